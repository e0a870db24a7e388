/*
 * Binds the control screen's begin surface to the engine. Creation hands over the holder, a change
 * hands it over again, refits the begin bitmap to the view's current size and redraws the control
 * views, and destruction clears the holder.
 */
package com.zalbenor.morphing;

import android.view.SurfaceHolder;

class ControlBeginSurfaceCallback implements SurfaceHolder.Callback {
    final ControlActivity activity;

    ControlBeginSurfaceCallback(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        activity.engine.setBeginSurface(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        activity.engine.setBeginSurface(surfaceHolder);
        try {
            // Takes width and height from the activity's beginSurface view rather than from the
            // callback's integer arguments.
            activity.engine.fitBeginBitmapToView(activity.beginSurface.getWidth(), activity.beginSurface.getHeight());
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Null leaves the engine with no begin surface to draw on.
        activity.engine.setBeginSurface(null);
    }
}
