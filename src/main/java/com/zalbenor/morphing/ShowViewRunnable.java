package com.zalbenor.morphing;

import android.view.View;

/**
 * Fills the controls before making them visible.
 */
class ShowViewRunnable implements Runnable {
    final PreviewActivity activity;

    ShowViewRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.prepareControls();
        this.activity.controlsView.setVisibility(View.VISIBLE);
    }
}
