/*
 * Tests the control screen, opened from main with two equal 40 by 30 pictures so that no clip step
 * comes first. Setup shows both surfaces at 200 by 100 and keeps the engine's begin and end
 * parameters, which later assertions read as the screen changes them. One test walks through the
 * point modes: adding, moving, nudging with the arrow buttons, removing, surviving recreation and
 * clearing. The other covers picture mode: button zoom, panning, a pinch through the shadow
 * detector, and the hand-off to preview.
 */
package com.zalbenor.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.morphing.engine.MorphEditEngine;
import com.zalbenor.morphing.utils.ComplexUtil;
import com.zalbenor.morphing.widget.DrawableToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScaleGestureDetector;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
    private ActivityController<ControlActivity> controller;
    private ControlActivity control;
    private MorphEditEngine.BitmapParameter begin;
    private MorphEditEngine.BitmapParameter end;

    @Before
    public void openControlFromMain() throws Exception {
        Screens.mountStorage();
        MainActivity main = Screens.mainWith(Screens.picture("begin.png", 40, 30, Color.RED),
                Screens.picture("end.png", 40, 30, Color.BLUE)).get();
        main.findViewById(R.id.button_third).performClick();
        controller = Screens.next(main, ControlActivity.class);
        control = controller.get();
        Screens.showSurface(control.beginSurface, 200, 100);
        Screens.showSurface(control.endSurface, 200, 100);
        begin = control.engine.getBeginParameter();
        end = control.engine.getEndParameter();
    }

    /**
     * Maps a picture point to surface pixels as coordinate times scale plus offset, then sends a
     * down and an up there; with scale 2 and offset 30,0 the point 10,5 lands on 50,10.
     */
    private void tap(View surface, MorphEditEngine.BitmapParameter p, double x, double y) {
        float sx = (float) (x * p.scale + p.offsetX);
        float sy = (float) (y * p.scale + p.offsetY);
        Screens.touch(surface, MotionEvent.ACTION_DOWN, sx, sy);
        Screens.touch(surface, MotionEvent.ACTION_UP, sx, sy);
    }

    /**
     * The first id must be visible, and every other id must be GONE, not just invisible.
     */
    private void visible(int shown, int... hidden) {
        assertEquals(View.VISIBLE, control.findViewById(shown).getVisibility());
        for (int id : hidden) {
            assertEquals(View.GONE, control.findViewById(id).getVisibility());
        }
    }

    @Test
    public void pointsAreAddedMovedNudgedRemovedAndCleared() throws Exception {
        visible(R.id.point_adding_panel, R.id.point_adjust_panel, R.id.picture_adjust_panel);
        // In the starting add mode, one tap on begin adds a point whose source and target both sit
        // at the tapped spot, within half a pixel.
        tap(control.beginSurface, begin, 10, 5);
        assertEquals(1, control.engine.getPoints().size());
        ComplexUtil.MappingPoint point = control.engine.getPoints().get(0);
        assertEquals(10, point.source.x, 0.5);
        assertEquals(5, point.target.y, 0.5);

        control.findViewById(R.id.adjust_btn).performClick();
        visible(R.id.point_adjust_panel, R.id.point_adding_panel, R.id.picture_adjust_panel);
        assertTrue(((DrawableToggleButton) control.findViewById(R.id.adjust_btn)).isChecked());
        assertTrue(!((DrawableToggleButton) control.findViewById(R.id.add_btn)).isChecked());
        // In adjust mode, a tap on begin moves the point's source to 30,20 while its target stays
        // at x 10.
        tap(control.beginSurface, begin, 30, 20);
        assertEquals(30, point.source.x, 0.5);
        assertEquals(10, point.target.x, 0.5);

        // Arrow buttons react to touch events rather than clicks; one press on right moves the
        // source x from 30 to 31.
        Screens.touch(control.findViewById(R.id.right_btn), MotionEvent.ACTION_DOWN, 1, 1);
        Screens.touch(control.findViewById(R.id.right_btn), MotionEvent.ACTION_UP, 1, 1);
        assertEquals(31, point.source.x, 0.5);

        // Touching the end surface makes it the active one, so a down event alone on the down
        // arrow moves the target's y from 5 to 6 and leaves the source's y at 20.
        Screens.touch(control.endSurface, MotionEvent.ACTION_DOWN, 1, 1);
        assertSame(control.endSurface, control.activeSurface);
        Screens.touch(control.findViewById(R.id.down_btn), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(6, point.target.y, 0.5);
        assertEquals(20, point.source.y, 0.5);

        // Clicking select_point_btn here empties the one-point list.
        control.findViewById(R.id.select_point_btn).performClick();
        assertEquals(0, control.engine.getPoints().size());

        control.findViewById(R.id.add_btn).performClick();
        tap(control.beginSurface, begin, 10, 5);
        tap(control.beginSurface, begin, 20, 5);
        // Both new points must survive recreation, and fast_refresh_btn then clears all of them.
        controller.recreate();
        control = controller.get();
        assertEquals(2, control.engine.getPoints().size());
        control.findViewById(R.id.fast_refresh_btn).performClick();
        assertEquals(0, control.engine.getPoints().size());
    }

    @Test
    public void pictureModePansPinchesAndZoomsThenNextOpensPreview() throws Exception {
        control.findViewById(R.id.adjust_picture_btn).performClick();
        visible(R.id.picture_adjust_panel, R.id.point_adding_panel, R.id.point_adjust_panel);

        // fitted is the scale before any zoom; one press of zoom-in must multiply it by 1.2.
        double fitted = begin.scale;
        control.findViewById(R.id.zoom_in_btn).performClick();
        assertEquals(fitted * 1.2, begin.scale, 1e-4);
        int offset = begin.offsetX;
        // In picture mode, a 5-pixel drag to the right shifts offsetX by the same 5 pixels.
        Screens.drag(control.beginSurface, 50, 50, 5, 0);
        assertEquals(offset + 5, begin.offsetX);

        // Builds a two-pointer event by hand, with index 1 in the action's pointer-index bits, so
        // it reads as a second finger coming down.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        MotionEvent second = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        control.beginSurface.dispatchTouchEvent(second);
        // The shadow confirms that the event reached the begin scale detector. onScale is then
        // called directly with a factor of 1.5 at focus 100,50, which must compound with the
        // earlier 1.2.
        ShadowScaleGestureDetector pinch = shadowOf(control.beginScaleDetector);
        assertSame(second, pinch.getOnTouchEventMotionEvent());
        pinch.setScaleFactor(1.5f);
        pinch.setFocusXY(100, 50);
        pinch.getListener().onScale(control.beginScaleDetector);
        assertEquals(fitted * 1.2 * 1.5, begin.scale, 1e-4);

        control.findViewById(R.id.next_button).performClick();
        PreviewActivity preview = Screens.next(control, PreviewActivity.class).get();
        // Preview must receive the same begin image name through its make engine's source
        // parameter.
        assertEquals(begin.imageName, preview.makeEngine.getSourceParam().imageName);
        control.findViewById(R.id.cancel_button).performClick();
        assertTrue(control.isFinishing());
    }
}
