/*
 * Keeps the engine's end-image surface in step with the clip screen's surface lifecycle: it hands
 * the holder over on creation and on each change, refits the end bitmap to the view and asks for a
 * clip-box redraw, and clears the holder on destruction.
 */
package com.zalbenor.morphing;

import android.view.SurfaceHolder;

class ClipEndSurfaceCallback implements SurfaceHolder.Callback {
    final ClipActivity clipActivity;

    ClipEndSurfaceCallback(ClipActivity clipActivity) {
        this.clipActivity = clipActivity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        clipActivity.engine.setEndSurface(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        clipActivity.engine.setEndSurface(surfaceHolder);
        try {
            // The size comes from the activity's endSurface view, not from the width and height
            // arguments this callback receives.
            clipActivity.engine.fitEndBitmapToView(clipActivity.endSurface.getWidth(), clipActivity.endSurface.getHeight());
            clipActivity.engine.requestRenderClipBox();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Passing null leaves the engine with no end surface until the next creation.
        clipActivity.engine.setEndSurface(null);
    }
}
