/*
 * Handles touches on the control screen's begin image. A touch on this surface while the other one
 * is active only makes it the active surface, redraws and returns false, so editing needs a fresh
 * touch. In picture-adjust mode the scale detector sees every event and one-finger drags pan the
 * begin image. In the point modes a down looks up a begin point to select and an up either moves
 * that point or adds a new one. The selection lives in activity.selectedPoint, which the end-image
 * listener and the nudge buttons also use.
 */
package com.zalbenor.morphing;

import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.morphing.engine.MorphEditEngine;
import com.zalbenor.morphing.utils.ComplexUtil;

class ControlBeginTouchListener implements View.OnTouchListener {
    final ControlActivity activity;

    private float touchX;
    private float touchY;
    private float lastX;
    private float lastY;

    /**
     * Set when more than one pointer is seen in picture-adjust mode and cleared by the next
     * one-finger down, so panning stays off for the rest of a pinch.
     */
    private boolean multiTouch;
    /**
     * True after a down handled on the active surface; cleared when a touch only switches
     * surfaces, so that touch's up cannot edit a point.
     */
    private boolean pressed;

    ControlBeginTouchListener(ControlActivity activity) {
        this.activity = activity;
        touchX = -1;
        touchY = -1;
        lastX = -1;
        lastY = -1;
        multiTouch = false;
        pressed = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Comparing against the activity's active surface turns the first touch after a switch
        // into a selection step only.
        if (activity.activeSurface != activity.beginSurface) {
            activity.activeSurface = activity.beginSurface;
            activity.engine.setActiveHolder(MorphEditEngine.ActiveHolder.BEGIN);
            try {
                activity.engine.requestRenderControl();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pressed = false;
            // Returning false leaves the event unconsumed, so this touch does no editing.
            return false;
        }
        if (activity.mode == ControlActivity.State.PICTURE_ADJUST) {
            // picture adjust mode
            activity.beginScaleDetector.onTouchEvent(motionEvent);
            // Only single-pointer events reach the pan logic; multi-pointer events are left to the
            // scale detector.
            if (motionEvent.getPointerCount() == 1) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastX = motionEvent.getX();
                        lastY = motionEvent.getY();
                        pressed = true;
                        multiTouch = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!multiTouch && pressed) {
                            touchX = motionEvent.getX();
                            touchY = motionEvent.getY();
                            // Pans by the offset since the last event and passes the surface size
                            // along; last (200, 300) and now (190, 310) pan by (-10, 10).
                            activity.engine.panBeginParameter(touchX - lastX, touchY - lastY,
                                    activity.beginSurface.getWidth(), activity.beginSurface.getHeight());
                            try {
                                activity.engine.requestRenderControl();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Updating the last position keeps each pan step incremental.
                            lastX = touchX;
                            lastY = touchY;
                        }
                        break;
                }
            } else {
                multiTouch = true;
            }
            return true;
        } else {
            // point adding / adjusting mode
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    touchX = motionEvent.getX();
                    touchY = motionEvent.getY();
                    // In adjust mode the up position is passed as the first coordinate pair with
                    // -1 for the second; the end listener passes them the other way round.
                    if (activity.mode == ControlActivity.State.POINT_ADJUST && activity.selectedPoint != null) {
                        // The flag skips an up that no down on this active surface preceded.
                        if (pressed) {
                            activity.engine.updatePoint(touchX, touchY, -1, -1, activity.selectedPoint);
                        }
                    } else if (activity.mode == ControlActivity.State.POINT_ADDING) {
                        // Adding mode first unfixes and drops any selection, so updatePoint
                        // receives null and the point it returns becomes the new fixed selection.
                        if (activity.selectedPoint != null) {
                            activity.selectedPoint.fixed = false;
                            activity.selectedPoint = null;
                        }
                        activity.selectedPoint = activity.engine.updatePoint(touchX, touchY, touchX, touchY, activity.selectedPoint);
                        activity.selectedPoint.fixed = true;
                    }
                    try {
                        activity.engine.requestRenderControl();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastX = motionEvent.getX();
                    lastY = motionEvent.getY();
                    pressed = true;
                    if (activity.mode == ControlActivity.State.POINT_ADJUST) {
                        // Looks up a begin point at the down position with -1 as the third
                        // argument; the old selection is unfixed before the result, which may be
                        // null, replaces it.
                        ComplexUtil.MappingPoint point = activity.engine.findBeginPoint(lastX, lastY, -1);
                        if (activity.selectedPoint != null) {
                            activity.selectedPoint.fixed = false;
                        }
                        activity.selectedPoint = point;
                        if (activity.selectedPoint != null) {
                            activity.selectedPoint.fixed = true;
                        }
                    }
                    break;
                // A move only records the position; points change on the up, not while dragging.
                case MotionEvent.ACTION_MOVE:
                    touchX = motionEvent.getX();
                    touchY = motionEvent.getY();
                    break;
            }
            return true;
        }
    }
}
