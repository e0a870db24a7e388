/*
 * Checks the video encoding path against Robolectric's ShadowMediaCodec. The first test records
 * every buffer the encoder feeds a pass-through AVC codec, then checks one 8 by 8 frame's byte
 * layout and the empty buffer that follows it. The second checks that a MediaWriter released
 * before any frame leaves both its muxer and its codec null.
 */
package com.zalbenor.morphing.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameEncoderTest {

    @Test
    public void framesReachTheCodecAsNv12AndStoppingEndsTheStream() throws Exception {
        List<byte[]> fed = new ArrayList<>();
        // 96 bytes is one 8 by 8 frame in NV12: 64 luma bytes, then 32 interleaved chroma bytes,
        // one pair per 2 by 2 block.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(96, 96,
                (ByteBuffer in, ByteBuffer out) -> {
                    byte[] data = new byte[in.remaining()];
                    in.get(data);
                    out.put(data);
                    fed.add(data);
                }));
        int[] pixels = new int[64];
        for (int i = 0; i < 64; i++) {
            // Columns 0 to 3 of each row are white and columns 4 to 7 red.
            pixels[i] = i % 8 < 4 ? Color.WHITE : Color.RED;
        }
        File video = File.createTempFile("frame", ".mp4");
        FrameEncoder encoder = new FrameEncoder();
        encoder.startRecording(video.getAbsolutePath(), 333333L, 8, 8, 30);

        encoder.encodeFrame(Bitmap.createBitmap(pixels, 8, 8, Bitmap.Config.ARGB_8888), 0);
        encoder.stopRecording();

        // The frame is one input and stopRecording adds a second, empty one, which the test takes
        // as the end of the stream.
        assertEquals(2, fed.size());
        assertEquals(0, fed.get(1).length);
        byte[] nv12 = fed.get(0);
        assertEquals(96, nv12.length);
        // White gives luma 255 at index 0; index 7 ends row 0 and index 63 ends the last row, both
        // in red columns, so both hold the same value.
        assertEquals(255, nv12[0] & 0xff);
        assertEquals(76, nv12[7] & 0xff);
        assertEquals(76, nv12[63] & 0xff);
        // Chroma starts at 64 with the pair for white columns 0 and 1 (128, 128); 70 and 71 are
        // row 0's pair for red columns 6 and 7, and 94 starts the last chroma row's pair for those
        // columns.
        assertEquals(128, nv12[64] & 0xff);
        assertEquals(128, nv12[65] & 0xff);
        assertEquals(90, nv12[70] & 0xff);
        assertEquals(255, nv12[71] & 0xff);
        assertEquals(90, nv12[94] & 0xff);
    }

    @Test
    public void aWriterThatGotNoFrameIsReleasedWithoutStoppingItsMuxer() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(96, 96,
                (ByteBuffer in, ByteBuffer out) -> out.put(in)));
        EncodeConfig config = new EncodeConfig();
        config.width = 8;
        config.height = 8;
        config.frameRate = 30;
        MediaWriter writer = new MediaWriter();
        writer.startMuxing(File.createTempFile("none", ".mp4").getAbsolutePath(), config);

        // Release with no frame written must still succeed and drop both the muxer and the track's
        // codec.
        writer.release();

        assertNull(writer.muxer);
        assertNull(writer.videoTrack.codec);
    }
}
