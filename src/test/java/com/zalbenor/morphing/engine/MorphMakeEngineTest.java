/*
 * Tests MorphMakeEngine: fitting pictures to the video size when only their width is too large,
 * and that stopping straight after a make request still lets every cached frame into the file.
 */
package com.zalbenor.morphing.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Environment;

import com.zalbenor.morphing.utils.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MorphMakeEngineTest {

    @Test
    public void aPictureWiderThanTheVideoButNotTallerIsFittedToItsWidth() {
        MorphMakeEngine engine = new MorphMakeEngine();
        MorphEditEngine.BitmapParameter source = new MorphEditEngine.BitmapParameter();
        source.bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        source.srcWidth = 2000;
        source.srcHeight = 1000;
        MorphEditEngine.BitmapParameter target = new MorphEditEngine.BitmapParameter();
        target.bitmap = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        target.srcWidth = 1200;
        target.srcHeight = 600;
        engine.setSourceParam(source);
        engine.setTargetParam(target);

        // 2000 by 1000 scales by 1024 / 2000 = 0.512 to 1024 by 512, and 1200 by 600 by 1024 /
        // 1200 to 1024 by 512.
        engine.fitToSize(1024, 2048);

        assertEquals(1024, source.bitmap.getWidth());
        assertEquals(512, source.srcHeight);
        assertEquals(1024, target.bitmap.getWidth());
        assertEquals(512, target.srcHeight);
    }

    @Test
    public void stoppingWhileFramesAreEncodedLetsThemAllReachTheFile() throws Exception {
        // The pass-through codec copies each 96-byte input, one 8 by 8 frame at 8 * 8 * 3 / 2,
        // straight to the output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(96, 96,
                (in, out) -> out.put(in)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageCache.getInstance().setCacheDir("make-test/temp");
        // Frames 0 to 99 are cached beforehand, so the make run has 100 to encode.
        for (int i = 0; i < 100; i++) {
            ImageCache.getInstance().saveBitmap(i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        File video = File.createTempFile("make", ".mp4");
        MorphMakeEngine engine = new MorphMakeEngine();

        engine.startEncoding(video.getAbsolutePath(), 8, 8);
        engine.requestMake();
        // stop follows requestMake at once; the expected size, 100 * 96 bytes, means the test
        // expects stop to return only after all 100 frames are written.
        engine.stop();

        assertEquals(100 * 96, video.length());
    }
}
