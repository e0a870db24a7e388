/*
 * Turns each pinch step on the begin surface into an engine zoom. The step's factor and focus go
 * to the engine together with the surface's current width and height, and then a redraw of the
 * control view is requested.
 */
package com.zalbenor.morphing;

import android.view.ScaleGestureDetector;

/**
 * Pinch on the begin picture: each scale step zooms it about the gesture's focus point.
 */
class ControlBeginScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ControlActivity activity;

    ControlBeginScaleListener(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        activity.engine.zoomBeginParameter(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(),
                activity.beginSurface.getWidth(), activity.beginSurface.getHeight());
        // If waiting on the render request is interrupted, the zoom is already applied but no
        // redraw is asked for.
        try {
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Returning true tells the detector this step is used up, so the next factor is measured
        // from here.
        return true;
    }
}
