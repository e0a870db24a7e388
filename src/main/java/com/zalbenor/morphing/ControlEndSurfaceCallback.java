/*
 * Binds the control screen's end surface to the engine. Creation hands the holder over; a change
 * hands it over again, fits the end image to the view's current size with fitEndToView and redraws
 * the control views; destruction clears the holder.
 */
package com.zalbenor.morphing;

import android.view.SurfaceHolder;

class ControlEndSurfaceCallback implements SurfaceHolder.Callback {
    final ControlActivity activity;

    ControlEndSurfaceCallback(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        activity.engine.setEndSurface(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        activity.engine.setEndSurface(surfaceHolder);
        try {
            // The size is read from the activity's endSurface view, not from the integer arguments
            // of this callback.
            activity.engine.fitEndToView(activity.endSurface.getWidth(), activity.endSurface.getHeight());
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Without a holder the engine has no end surface until the next creation.
        activity.engine.setEndSurface(null);
    }
}
