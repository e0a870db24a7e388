/*
 * Nudges the selected point one unit down (dx 0, dy +1) through the engine on every touch event
 * except the release, then redraws the control views.
 */
package com.zalbenor.morphing;

import android.view.MotionEvent;
import android.view.View;

class ControlNudgeDownListener implements View.OnTouchListener {
    final ControlActivity activity;
    ControlNudgeDownListener(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Because ACTION_UP is skipped, a tap nudges once on its down and each move event while
        // the finger stays down nudges again.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }

        activity.engine.dragPoint(0, 1, activity.selectedPoint);
        try {
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }
}
