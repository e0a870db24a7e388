/*
 * Checks the singleton cache on real files: a frame saved under a number appears as temp_42.png in
 * the configured folder, loads back intact, and clear deletes it but keeps the subfolder.
 */
package com.zalbenor.morphing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void framesAreSavedUnderTheirTimeLoadedBackAndClearedWithoutSubfolders() throws Exception {
        // Reports external storage as mounted in Robolectric's shadow environment before the cache
        // is given its folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageCache cache = ImageCache.getInstance();
        cache.setCacheDir("cache-test/temp");
        File dir = new File(Environment.getExternalStorageDirectory(), "cache-test/temp");
        File kept = new File(dir, "keep");
        assertTrue(kept.mkdirs());

        cache.saveBitmap(42, Bitmap.createBitmap(new int[]{Color.GREEN, Color.RED}, 2, 1, Bitmap.Config.ARGB_8888));
        assertTrue(new File(dir, "temp_42.png").isFile());
        // The 2x1 bitmap is green then red, so reading red at (1, 0) shows the pixels load back in
        // their original order.
        assertEquals(Color.RED, cache.loadBitmap(42).getPixel(1, 0));

        cache.clear();
        assertEquals(1, dir.list().length);
        assertTrue(kept.isDirectory());
        assertFalse(new File(dir, "temp_42.png").exists());
    }
}
