/*
 * Posted from the preview engine's progress callback. It sets the preview progress bar to the raw
 * progress value on the main thread.
 */
package com.zalbenor.morphing;

class PreviewProgressRunnable implements Runnable {
    final PreviewEngineCallback owner;
    final int progress;

    PreviewProgressRunnable(PreviewEngineCallback owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.activity.progressBar.setProgress(progress);
    }
}
