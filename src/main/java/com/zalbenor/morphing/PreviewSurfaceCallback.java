/*
 * Connects the preview SurfaceView to the preview engine. On both create and change, the holder is
 * passed in and rendering restarts through resetRender, with interrupts ignored. On destroy, the
 * engine's holder is set to null.
 */
package com.zalbenor.morphing;

import android.view.SurfaceHolder;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    final PreviewActivity activity;

    PreviewSurfaceCallback(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        activity.previewEngine.setSurfaceHolder(holder);
        try {
            activity.previewEngine.resetRender();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        activity.previewEngine.setSurfaceHolder(holder);
        try {
            activity.previewEngine.resetRender();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.previewEngine.setSurfaceHolder(null);
    }
}
