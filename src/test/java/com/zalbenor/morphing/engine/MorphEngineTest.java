/*
 * Tests MorphEngine's preparation. fitToSize must scale an oversized pair of pictures together
 * with their mapping points and crop them. A worker run must finish with an unchanged number of
 * progress reports when a redraw is requested part way.
 */
package com.zalbenor.morphing.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zalbenor.morphing.utils.ComplexUtil.MappingPoint;
import com.zalbenor.morphing.utils.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MorphEngineTest {

    /**
     * Builds a parameter whose source rect covers its whole blank bitmap.
     */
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
        MorphEditEngine.BitmapParameter target = param(1030, 605);
        Vector<MappingPoint> points = new Vector<>();
        points.add(new MappingPoint(1000, 500, 400, 300));
        engine.setSourceParam(source);
        engine.setTargetParam(target);
        engine.setMappingPoints(points);

        // The source scales by 1024 / 2000 = 0.512: height 1004 * 0.512 = 514 crops to 512, a
        // multiple of eight, and point (1000, 500) becomes (512, 256).
        engine.fitToSize(1024, 2048);

        assertEquals(1024, source.srcWidth);
        assertEquals(512, source.srcHeight);
        assertEquals(1024, source.bitmap.getWidth());
        assertEquals(512, source.bitmap.getHeight());
        assertEquals(512, points.get(0).source.x, 1e-9);
        assertEquals(256, points.get(0).source.y, 1e-9);
        // The target scales by 1024 / 1030: height 605 becomes about 601, cropped to 600, and
        // target x scales by the same factor.
        assertEquals(1024, target.srcWidth);
        assertEquals(600, target.bitmap.getHeight());
        assertEquals(400 * 1024 / 1030.0, points.get(0).target.x, 1e-9);
    }

    @Test
    public void aRedrawWhileTheFramesArePreparedLeavesThePreparationRunAlone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage and a cache folder give ImageCache somewhere to write the prepared
        // frames.
        ImageCache.getInstance().setCacheDir("engine-test/temp");
        MorphEngine engine = new MorphEngine(null);
        engine.setSourceParam(param(8, 8));
        engine.setTargetParam(param(8, 8));
        AtomicInteger reports = new AtomicInteger();
        CountDownLatch sixth = new CountDownLatch(1);
        CountDownLatch redrawn = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        engine.setListener(new MorphEngine.MorphEngineListener() {
            @Override
            public void onDone() {
                done.countDown();
            }

            @Override
            public void onProgress(int cur, int max) {
                // The sixth report blocks the worker until the test has called resetRender, so the
                // redraw request lands in the middle of preparation.
                if (reports.incrementAndGet() == 6) {
                    sixth.countDown();
                    try {
                        redrawn.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            @Override
            public void onFrameReady() {
            }
        });
        engine.startWorker();

        engine.resetPreptreat();
        sixth.await();
        engine.resetRender();
        redrawn.countDown();

        // The run must still end, and with 101 reports, the count the test expects from one
        // preparation run; a restart would add more.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        engine.stopWorker();
        assertEquals(101, reports.get());
    }
}
