/*
 * Confirm action of the dialog shown after saving. It follows the saving chain back to the preview
 * activity and the saved File, then shares that file.
 */
package com.zalbenor.morphing;

import java.io.File;

class ShareAfterSaveListener implements ShareDialog.ConfirmListener {
    final SaveCompleteRunnable outer;

    ShareAfterSaveListener(SaveCompleteRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
        PreviewActivity activity = outer.makeCallback.saver.activity;
        File file = outer.makeCallback.file;
        activity.shareVideo(file);
    }
}
