/*
 * Keeps MainActivity's engine pointed at the begin surface's current holder: set on creation and
 * on change, cleared on destruction. On each change the begin image is refitted to the view and a
 * redraw is requested.
 */
package com.zalbenor.morphing;

import android.view.SurfaceHolder;

class BeginSurfaceCallback implements SurfaceHolder.Callback {
    final MainActivity activity;

    BeginSurfaceCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        this.activity.engine.setBeginSurface(sh);

        try {
            // The sizes come from the SurfaceView itself, not from the callback's width and height
            // arguments.
            this.activity.engine.fitBeginToView(this.activity.beginSurface.getWidth(), this.activity.beginSurface.getHeight());
            this.activity.engine.requestRender();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        this.activity.engine.setBeginSurface(sh);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        this.activity.engine.setBeginSurface(null);
    }
}
