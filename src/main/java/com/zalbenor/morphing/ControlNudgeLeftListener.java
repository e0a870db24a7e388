/*
 * Nudges the selected point one unit left (dx -1, dy 0) through the engine on each touch event
 * other than the release, then asks for the control views to be redrawn.
 */
package com.zalbenor.morphing;

import android.view.MotionEvent;
import android.view.View;

class ControlNudgeLeftListener implements View.OnTouchListener {
    final ControlActivity activity;
    ControlNudgeLeftListener(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The release is ignored, so a tap moves the point once on its down, plus once per move
        // event while held.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }

        activity.engine.dragPoint(-1, 0, activity.selectedPoint);
        try {
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }
}
