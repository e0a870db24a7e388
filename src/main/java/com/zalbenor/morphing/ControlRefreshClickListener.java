/*
 * On click, clears every control point in the engine and asks for the control views to be redrawn.
 */
package com.zalbenor.morphing;

import android.view.View;

class ControlRefreshClickListener implements View.OnClickListener {
    final ControlActivity activity;
    ControlRefreshClickListener(ControlActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        try {
            activity.engine.clearPoints();
            // The redraw follows the clear so the views stop showing the removed points.
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
