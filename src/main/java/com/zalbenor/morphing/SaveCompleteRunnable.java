/*
 * Runs on the main thread once encoding is done. It stops the make engine, registers the file with
 * the media store, unlocks the three buttons and hides the progress bar. It then shows the share
 * dialog, whose confirm action shares the saved file.
 */
package com.zalbenor.morphing;

import android.view.View;

class SaveCompleteRunnable implements Runnable {
    final MakeEngineCallback makeCallback;

    SaveCompleteRunnable(MakeEngineCallback makeCallback) {
        this.makeCallback = makeCallback;
    }

    @Override
    public void run() {
        try {
            makeCallback.saver.activity.makeEngine.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The duration passed is a fixed value, not one measured from the file.
        makeCallback.saver.activity.registerVideo(makeCallback.path, makeCallback.fileName, 3333333);
        makeCallback.saver.closeButton.setEnabled(true);
        makeCallback.saver.againButton.setEnabled(true);
        makeCallback.saver.saveButton.setEnabled(true);
        makeCallback.saver.activity.progressBar.setVisibility(View.GONE);
        String msg = makeCallback.saver.activity.getResources().getString(R.string.dialog_saved_hint);
        // Appends the folder name SaveClickListener writes into, so the message ends in the file's
        // path under external storage.
        msg += "morphing/" + makeCallback.fileName;
        makeCallback.saver.activity.shareDialog.setMessage(msg);
        makeCallback.saver.activity.shareDialog.setConfirmListener(new ShareAfterSaveListener(this));
        makeCallback.saver.activity.shareDialog.show();
    }
}
