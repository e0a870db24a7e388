/*
 * A task for the preview screen: when it runs, the activity prepares its controls first, and then
 * the controls view is set visible.
 */
package com.zalbenor.morphing;

import android.view.View;

/**
 * Fills the controls before making them visible.
 */
class ShowControlsRunnable implements Runnable {
    final PreviewActivity activity;

    ShowControlsRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.prepareControls();
        this.activity.controlsView.setVisibility(View.VISIBLE);
    }
}
