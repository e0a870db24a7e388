/*
 * Dialog with a message and Cancel and Confirm buttons. The message is set before show, because
 * onCreate copies it into its view then. Confirm runs the set listener and then dismisses, while
 * cancel only dismisses.
 */
package com.zalbenor.morphing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

public class ShareDialog extends Dialog {

    /**
     * Converts dp to pixels by scaling with densityDpi over the 160 dpi default and truncating, so
     * 20 dp at 480 dpi gives 60.
     */
    protected int dpToPx(double dp)
    {
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        return  (int)(dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public ShareDialog(Context context) {
        super(context);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    ConfirmListener confirmListener;
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private String message;
    public void setMessage(String message) {
        this.message = message;
    }
    private TextView messageView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_share);
        Button cancel = super.findViewById(R.id.button_cancel);
        Button confirm = super.findViewById(R.id.button_confirm);
        Drawable drawableCancel = this.getContext().getResources().getDrawable(R.drawable.ic_menu_cancel);
        // setCompoundDrawables uses these bounds as given. At 60 px per 20 dp, the icon is 60 by
        // 60 and spans 30 to 90 vertically.
        drawableCancel.setBounds(0, dpToPx(20) / 2, dpToPx(20), 3 * dpToPx(20) / 2);
        cancel.setCompoundDrawables(null, drawableCancel, null, null);
        Drawable drawableConfirm = this.getContext().getResources().getDrawable(R.drawable.ic_menu_ok);
        drawableConfirm.setBounds(0, dpToPx(20) / 2, dpToPx(20), 3 * dpToPx(20) / 2);
        confirm.setCompoundDrawables(null, drawableConfirm, null, null);
        messageView = super.findViewById(R.id.dialog_message);
        // With no message set, the layout's own text stays.
        if (this.message != null)
            messageView.setText(this.message);
        confirm.setOnClickListener(new ShareDialogConfirmListener(this));
        cancel.setOnClickListener(new ShareDialogCancelListener(this));
    }
}
