/*
 * Turns one-finger drags on the clip screen into scrolls of the engine's end source. Each move
 * event passes the offset since the previous event to the engine and asks for the clip box to be
 * redrawn, and a release redraws once more. The previous position is kept between events, so a
 * drag needs its ACTION_DOWN for the first offset to be measured from the touch point.
 */
package com.zalbenor.morphing;

import android.view.MotionEvent;
import android.view.View;

class ClipMoveTouchListener implements View.OnTouchListener {
    final ClipActivity activity;
    private float touchX;
    private float touchY;
    /**
     * Position of the previous down or move event, -1 until the first touch.
     */
    private float lastX;
    private float lastY;

    ClipMoveTouchListener(ClipActivity activity) {
        this.activity = activity;
        touchX = -1;
        touchY = -1;
        lastX = -1;
        lastY = -1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                try {
                    activity.engine.requestRenderClipBox();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                // For example, last (100, 50) and now (110, 45) scroll the end source by (10, -5).
                activity.engine.scrollEndSource(touchX - lastX, touchY - lastY);
                try {
                    activity.engine.requestRenderClipBox();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Moving the last position forward keeps each offset incremental, not measured
                // from the down point.
                lastX = touchX;
                lastY = touchY;
                break;
        }
        // Returning true consumes the event, so later move and up events of the gesture keep
        // arriving here.
        return true;
    }
}
