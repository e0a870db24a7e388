/*
 * Runs on the main thread when PreviewEngineCallback reports a frame ready, and enables the
 * preview's Again and Save buttons.
 */
package com.zalbenor.morphing;

class EnableButtonsRunnable implements Runnable {
    final PreviewEngineCallback owner;

    EnableButtonsRunnable(PreviewEngineCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.againButton.setEnabled(true);
        owner.saveButton.setEnabled(true);
    }
}
