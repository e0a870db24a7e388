/*
 * Runnable that calls hideControls on the PreviewActivity it holds, so the call can run later.
 */
package com.zalbenor.morphing;

class HideControlsRunnable implements Runnable {
    final PreviewActivity activity;

    HideControlsRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.hideControls();
    }
}
