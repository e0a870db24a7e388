/*
 * Cancel button handler: it dismisses the dialog without calling the confirm listener.
 */
package com.zalbenor.morphing;

import android.view.View;

class ShareDialogCancelListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareDialogCancelListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
