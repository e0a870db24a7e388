/*
 * Zooms the active control image in by a factor of 1.2 about the centre of its surface, then asks
 * for a redraw. The active surface is the one the touch listeners last switched to.
 */
package com.zalbenor.morphing;

import android.view.View;

class ControlZoomInClickListener implements View.OnClickListener {
    final ControlActivity activity;

    ControlZoomInClickListener(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // If neither surface is active yet, nothing zooms, but the redraw is still requested.
        if (activity.activeSurface == activity.beginSurface) {
            // The centre uses integer halves of the view size, so a 1080 by 1500 view zooms about
            // (540, 750); the full width and height follow.
            activity.engine.zoomBeginParameter(1.2f,
                    activity.beginSurface.getWidth() / 2,
                    activity.beginSurface.getHeight() / 2,
                    activity.beginSurface.getWidth(),
                    activity.beginSurface.getHeight());
        } else if (activity.activeSurface == activity.endSurface) {
            activity.engine.zoomEndParameter(1.2f,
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
