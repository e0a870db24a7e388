/*
 * On click, removes the selected point from the engine and redraws the control views; with no
 * point selected the click does nothing.
 */
package com.zalbenor.morphing;

import android.view.View;

class ControlRemovePointClickListener implements View.OnClickListener {
    final ControlActivity activity;
    ControlRemovePointClickListener(ControlActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // A selection can be null, for example after an adjust-mode down that found no point.
        if (activity.selectedPoint != null) {
            activity.engine.removePoint(activity.selectedPoint);
            try {
                activity.engine.requestRenderControl();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
