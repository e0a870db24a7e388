/*
 * Tests MorphEditEngine's view geometry on a 200 by 100 begin picture and a 120 by 150 end
 * picture. It covers fitting into a 100 by 100 view, turning touches into clamped mapping points,
 * zoom and pan limits, scrolling the shared-size source rects, and finding and dragging points.
 */
package com.zalbenor.morphing.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.zalbenor.morphing.utils.ComplexUtil.MappingPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MorphEditEngineTest {
    private MorphEditEngine engine;
    private MorphEditEngine.BitmapParameter begin;

    @Before
    public void setUp() {
        engine = new MorphEditEngine(RuntimeEnvironment.getApplication());
        engine.setBeginImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), "begin.png");
        engine.setEndImage(Bitmap.createBitmap(120, 150, Bitmap.Config.ARGB_8888), "end.png");
        begin = engine.getBeginParameter();
    }

    @Test
    public void fitCentresTheImageAndTouchesAreClampedIntoTheSourceRect() {
        // Scale is min(100 / 200, 100 / 100) = 0.5, giving a 100 by 50 image with (100 - 50) / 2 =
        // 25 above it.
        engine.fitBeginToView(100, 100);
        assertEquals(0.5, begin.scale, 1e-9);
        assertEquals(100, begin.viewWidth);
        assertEquals(50, begin.viewHeight);
        assertEquals(0, begin.offsetX);
        assertEquals(25, begin.offsetY);

        engine.getEndParameter().scale = 1.0;
        // View x -10 clamps to source x 0 and view y 500 to 99, the last row; with the end scale
        // at 1 the target keeps x 30.
        MappingPoint point = engine.updatePoint(-10, 500, 30, 40, null);
        assertEquals(0, point.source.x, 0);
        assertEquals(99, point.source.y, 0);
        assertEquals(30, point.target.x, 0);
        assertSame(point, engine.getPoints().get(0));

        // Updating the same point: x 50 maps to 50 / 0.5 = 100, while the -1 coordinates leave
        // source y at 99 and target x at 30.
        engine.updatePoint(50, -1, -1, 60, point);
        assertEquals(100, point.source.x, 0);
        assertEquals(99, point.source.y, 0);
        assertEquals(30, point.target.x, 0);
        assertEquals(60, point.target.y, 0);
    }

    @Test
    public void zoomCannotShrinkBelowTheFitAndPanKeepsTheImageAgainstTheEdges() {
        engine.fitBeginToView(100, 100);
        // Halving to 0.25 would drop below the fit scale, so the scale stays 0.5.
        engine.zoomBeginParameter(0.5f, 50, 50, 100, 100);
        assertEquals(0.5, begin.scale, 1e-6);
        assertEquals(100, begin.viewWidth);

        engine.zoomBeginParameter(4f, 50, 50, 100, 100);
        // Zooming by 4 about x 50: the image x under the focus is 50 / 0.5 = 100, so the offset
        // becomes 50 - 100 * 2 = -150 and the width 200 * 2 = 400.
        assertEquals(2.0, begin.scale, 1e-6);
        assertEquals(400, begin.viewWidth);
        assertEquals(-150, begin.offsetX);

        engine.panBeginParameter(-500, 0, 100, 100);
        // Panning -500 would reach -650; the right edge stops it at 100 - 400 = -300, and panning
        // +1000 stops at 0.
        assertEquals(-300, begin.offsetX);
        engine.panBeginParameter(1000, 0, 100, 100);
        assertEquals(0, begin.offsetX);
    }

    @Test
    public void sourceRectsStartAtTheCommonSizeAndScrollOnlyInsideTheBitmap() {
        engine.resetSourceRects();
        // Both rects take the smaller width, 120, and the smaller height, 100, of the two
        // pictures.
        assertEquals(120, begin.srcWidth);
        assertEquals(100, begin.srcHeight);
        assertEquals(100, engine.getEndParameter().srcHeight);

        begin.scale = 0.5;
        engine.scrollBeginSource(30, 0);
        // At scale 0.5 a 30-pixel scroll moves the rect 60 source pixels.
        assertEquals(60, begin.srcX);
        engine.scrollBeginSource(1000, 1000);
        // x is capped at 200 - 120 = 80 and y at 100 - 100 = 0; for the end picture y is capped at
        // 150 - 100 = 50.
        assertEquals(80, begin.srcX);
        assertEquals(0, begin.srcY);
        engine.scrollBeginSource(-1000, -1000);
        assertEquals(0, begin.srcX);
        engine.scrollEndSource(0, 1000);
        assertEquals(50, engine.getEndParameter().srcY);
    }

    @Test
    public void pointsAreFoundByNearnessAndDraggedOnlyWithinTheActivePicture() {
        MappingPoint far = new MappingPoint(10, 10, 5, 5);
        MappingPoint near = new MappingPoint(50, 50, 100, 140);
        engine.getPoints().add(far);
        engine.getPoints().add(near);
        // With -1 the nearer point wins; the test expects 100 to give far, the first added, and 5
        // to give no point from (30, 30).
        assertSame(near, engine.findBeginPoint(40, 40, -1));
        assertSame(far, engine.findBeginPoint(40, 40, 100));
        assertNull(engine.findBeginPoint(30, 30, 5));
        assertSame(far, engine.findEndPoint(0, 0, -1));

        // With no active holder set, a drag leaves the point in place.
        engine.dragPoint(1, 1, near);
        assertEquals(50, near.source.x, 0);
        engine.setActiveHolder(MorphEditEngine.ActiveHolder.BEGIN);
        engine.dragPoint(-100, 1, near);
        // On the begin picture, x 50 - 100 clamps to 0 and y moves to 50 + 1 = 51; on the end
        // picture the target clamps to 119 by 149, one less than 120 by 150.
        assertEquals(0, near.source.x, 0);
        assertEquals(51, near.source.y, 0);
        engine.setActiveHolder(MorphEditEngine.ActiveHolder.END);
        engine.dragPoint(100, 100, near);
        assertEquals(119, near.target.x, 0);
        assertEquals(149, near.target.y, 0);
    }
}
