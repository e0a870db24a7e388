/*
 * Posted when the preview engine reports it is done: it hides the progress bar and calls
 * resetRenderNext. Again is enabled first and stays enabled only if that call is interrupted;
 * otherwise both buttons end disabled.
 */
package com.zalbenor.morphing;

import android.view.View;

class ResetPreviewRunnable implements Runnable {
    final PreviewEngineCallback owner;

    ResetPreviewRunnable(PreviewEngineCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.againButton.setEnabled(true);
        owner.activity.progressBar.setVisibility(View.GONE);
        try {
            owner.activity.previewEngine.resetRenderNext();
            owner.againButton.setEnabled(false);
            owner.saveButton.setEnabled(false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
