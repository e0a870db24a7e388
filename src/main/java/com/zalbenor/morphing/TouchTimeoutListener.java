/*
 * Touch listener that calls PreviewActivity.scheduleDelayed with 3000 on every touch event.
 */
package com.zalbenor.morphing;

import android.view.MotionEvent;
import android.view.View;

class TouchTimeoutListener implements View.OnTouchListener {
    final PreviewActivity activity;

    TouchTimeoutListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.scheduleDelayed(3000);

        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
