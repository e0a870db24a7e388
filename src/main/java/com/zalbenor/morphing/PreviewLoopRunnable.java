package com.zalbenor.morphing;

/**
 * Hides the preview controls when it runs.
 */
class PreviewLoopRunnable implements Runnable {
    final PreviewActivity activity;

    PreviewLoopRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.hideControls();
    }
}
