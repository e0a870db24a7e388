/*
 * Keeps ClipActivity's engine pointed at the begin surface's holder: it is set on create and
 * change, and cleared on destroy. Each change also refits the begin picture to the surface view's
 * current size and requests a clip box render; an interrupt there is only printed.
 */
package com.zalbenor.morphing;

import android.view.SurfaceHolder;

class ClipSurfaceCallback implements SurfaceHolder.Callback {
    final ClipActivity activity;

    ClipSurfaceCallback(ClipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        activity.engine.setBeginSurface(holder);
        try {
            activity.engine.fitBeginToView(activity.beginSurface.getWidth(), activity.beginSurface.getHeight());
            activity.engine.requestRenderClipBox();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        activity.engine.setBeginSurface(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.engine.setBeginSurface(null);
    }
}
