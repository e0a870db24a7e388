/*
 * Confirm button handler: it runs the dialog's confirm listener when one is set, then dismisses
 * the dialog either way.
 */
package com.zalbenor.morphing;

import android.view.View;

class ShareDialogConfirmListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareDialogConfirmListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.confirmListener != null)
            dialog.confirmListener.onConfirm();
        dialog.dismiss();
    }
}
