/*
 * Checks that warpImage, given a source, a target, mapping points and a fraction, yields the
 * source at 0, the target at 1, and moves matched pixels part of the way between. The test
 * pictures are flat colours with a small white square, so where that square lands in the output
 * shows how far pixels have moved.
 */
package com.zalbenor.morphing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ImageMorpherTest {

    /** A 40x30 picture of one colour with a white 3x3 square centred on (x, y). */
    private static Bitmap picture(int color, int x, int y) {
        int[] pixels = new int[40 * 30];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major, so index 415 gives px = 15, py = 10.
            int px = i % 40;
            int py = i / 40;
            pixels[i] = Math.abs(px - x) <= 1 && Math.abs(py - y) <= 1 ? Color.WHITE : color;
        }
        return Bitmap.createBitmap(pixels, 40, 30, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void withoutMovedPointsTheEndsAreTheTwoPictures() {
        Bitmap source = picture(Color.RED, 10, 10);
        Bitmap target = picture(Color.BLUE, 25, 20);
        Vector<ComplexUtil.MappingPoint> points = new Vector<>();
        // A point mapped onto itself leaves nothing to move, so the two ends should show each
        // picture unwarped.
        points.add(new ComplexUtil.MappingPoint(20, 15, 20, 15));

        Bitmap first = ImageMorpher.warpImage(source, target, points, 0.0);
        Bitmap last = ImageMorpher.warpImage(source, target, points, 1.0);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                int begin = first.getPixel(x, y);
                int end = last.getPixel(x, y);
                assertTrue(x + "," + y, begin == Color.RED || begin == Color.WHITE);
                assertTrue(x + "," + y, end == Color.BLUE || end == Color.WHITE);
            }
        }
        assertEquals(Color.WHITE, first.getPixel(10, 10));
        assertEquals(Color.WHITE, last.getPixel(25, 20));
    }

    @Test
    public void aMovedPointCarriesItsPixelAlong() {
        Bitmap source = picture(Color.BLACK, 10, 10);
        Bitmap target = picture(Color.BLACK, 20, 10);
        Vector<ComplexUtil.MappingPoint> points = new Vector<>();
        points.add(new ComplexUtil.MappingPoint(10, 10, 20, 10));

        Bitmap middle = ImageMorpher.warpImage(source, target, points, 0.5);

        // Halfway along, the white square moving from (10, 10) towards (20, 10) should sit at (15,
        // 10). White has red 255 and black has red 0, so red above 200 means the pixel is mostly
        // white.
        assertTrue(Color.red(middle.getPixel(15, 10)) > 200);
        assertEquals(Color.BLACK, middle.getPixel(10, 10));
        assertEquals(Color.BLACK, middle.getPixel(20, 10));
        // A null target is still expected to give a bitmap.
        assertNotNull(ImageMorpher.warpImage(source, null, points, 0.5));
    }
}
