/*
 * Keeps MainActivity's engine pointed at the end surface's current holder: set on creation and on
 * change, cleared on destruction. On each change the end image is refitted to the view and a
 * redraw is requested.
 */
package com.zalbenor.morphing;

import android.view.SurfaceHolder;

class EndSurfaceCallback implements SurfaceHolder.Callback {
    final MainActivity activity;

    EndSurfaceCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        this.activity.engine.setEndSurface(sh);

        try {
            // The sizes come from the SurfaceView itself, not from the callback's width and height
            // arguments.
            this.activity.engine.fitEndBitmapToView(this.activity.endSurface.getWidth(), this.activity.endSurface.getHeight());
            this.activity.engine.requestRender();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        this.activity.engine.setEndSurface(sh);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        this.activity.engine.setEndSurface(null);
    }
}
