package com.zalbenor.morphing.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.zalbenor.morphing.utils.ComplexUtil.MappingPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MorphEngineTest {

    private static MorphEditEngine.BitmapParameter param(int width, int height) {
        MorphEditEngine.BitmapParameter p = new MorphEditEngine.BitmapParameter();
        p.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        p.srcWidth = width;
        p.srcHeight = height;
        return p;
    }

    @Test
    public void fitToSizeScalesLargePicturesWithTheirPointsAndCropsToBlocksOfEight() {
        MorphEngine engine = new MorphEngine(null);
        MorphEditEngine.BitmapParameter source = param(2000, 1004);
        MorphEditEngine.BitmapParameter target = param(803, 605);
        Vector<MappingPoint> points = new Vector<>();
        points.add(new MappingPoint(1000, 500, 400, 300));
        engine.setSourceParam(source);
        engine.setTargetParam(target);
        engine.setMappingPoints(points);

        engine.fitToSize(1024, 1024);

        assertEquals(1024, source.srcWidth);
        assertEquals(512, source.srcHeight);
        assertEquals(1024, source.bitmap.getWidth());
        assertEquals(512, source.bitmap.getHeight());
        assertEquals(512, points.get(0).source.x, 1e-9);
        assertEquals(256, points.get(0).source.y, 1e-9);
        assertEquals(800, target.srcWidth);
        assertEquals(600, target.bitmap.getHeight());
        assertEquals(400, points.get(0).target.x, 1e-9);
    }
}
