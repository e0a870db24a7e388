/*
 * Turns each pinch step on the end surface into an engine zoom. The step's factor and focus go to
 * the engine along with the end surface's current size, and then the control view is asked to
 * redraw.
 */
package com.zalbenor.morphing;

import android.view.ScaleGestureDetector;

/**
 * Pinch on the end picture: each scale step zooms it about the gesture's focus point.
 */
class ControlEndScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ControlActivity activity;

    ControlEndScaleListener(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        activity.engine.zoomEndParameter(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(),
                activity.endSurface.getWidth(), activity.endSurface.getHeight());
        try {
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // True marks the step as consumed, so the detector measures the next factor from this
        // point.
        return true;
    }
}
