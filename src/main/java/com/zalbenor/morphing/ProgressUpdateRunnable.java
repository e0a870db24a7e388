/*
 * Posted from the make engine's progress callback. It sets the preview's progress bar to the raw
 * progress value on the main thread.
 */
package com.zalbenor.morphing;

class ProgressUpdateRunnable implements Runnable {
    final MakeEngineCallback owner;
    final int progress;

    ProgressUpdateRunnable(MakeEngineCallback owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.saver.activity.progressBar.setProgress(progress);
    }
}
