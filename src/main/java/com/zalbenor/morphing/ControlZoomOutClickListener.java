/*
 * Zooms the active control image out by a factor of 0.8 about the centre of its surface and
 * redraws; the active surface is set by the touch listeners.
 */
package com.zalbenor.morphing;

import android.view.View;

class ControlZoomOutClickListener implements View.OnClickListener {
    final ControlActivity activity;

    ControlZoomOutClickListener(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With no active surface the zoom is skipped, though a redraw is still requested.
        if (activity.activeSurface == activity.beginSurface) {
            // Halves use integer division, so a 1081 by 1921 view zooms about (540, 960), with the
            // full size passed as well.
            activity.engine.zoomBeginParameter(0.8f,
                    activity.beginSurface.getWidth() / 2,
                    activity.beginSurface.getHeight() / 2,
                    activity.beginSurface.getWidth(),
                    activity.beginSurface.getHeight());
        } else if (activity.activeSurface == activity.endSurface) {
            activity.engine.zoomEndParameter(0.8f,
                    activity.endSurface.getWidth() / 2,
                    activity.endSurface.getHeight() / 2,
                    activity.endSurface.getWidth(),
                    activity.endSurface.getHeight());
        }

        try {
            activity.engine.requestRenderControl();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
