/*
 * Drives the preview screen end to end under Robolectric. Setup goes from the launcher through
 * picking a striped begin picture and a blue end picture, sets one mapping point and presses Next;
 * the tests then wait on the worker threads with Screens.waitFor. They check that frames are
 * computed into ImageCache and the temp folder, played onto a surface and replayed by Again. They
 * also check that Save writes, registers and offers to share an mp4, and that a failed write gives
 * the buttons back with a toast.
 */
package com.zalbenor.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.zalbenor.morphing.utils.ImageCache;
import com.zalbenor.morphing.widget.DrawableButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private PreviewActivity preview;
    private DrawableButton again;
    private DrawableButton save;

    /** Main with two pictures, the control screen with one point, then Next, as a user goes. */
    @Before
    public void openPreview() throws Exception {
        Screens.mountStorage();
        // Screens.picture draws vertical stripes, so the 48 by 32 begin picture is red in columns
        // 0 to 23 and white in 24 to 47, while the end picture is blue throughout.
        MainActivity main = Screens.mainWith(Screens.picture("begin.png", 48, 32, Color.RED, Color.WHITE),
                Screens.picture("end.png", 48, 32, Color.BLUE)).get();
        main.findViewById(R.id.button_third).performClick();
        ControlActivity control = Screens.next(main, ControlActivity.class).get();
        // A null last argument makes updatePoint add a new point, so the morph runs with this one
        // mapping point.
        control.engine.updatePoint(10, 10, 10, 10, null);
        control.findViewById(R.id.next_button).performClick();
        preview = Screens.next(control, PreviewActivity.class).get();
        again = preview.findViewById(R.id.button_again);
        save = preview.findViewById(R.id.button_save);
    }

    @Test
    public void morphFramesAreComputedThenPlayedAndAgainReplays() throws Exception {
        assertFalse(save.isEnabled());
        // The test takes both buttons being enabled as the sign that frame computation has
        // finished.
        Screens.waitFor(() -> save.isEnabled() && again.isEnabled());

        ImageCache cache = ImageCache.getInstance();
        // Frame 0 must match the begin picture (red at x 5, white at x 40) and frame 100 the end
        // picture, which is blue everywhere.
        assertEquals(Color.RED, cache.loadBitmap(0).getPixel(5, 5));
        assertEquals(Color.WHITE, cache.loadBitmap(0).getPixel(40, 5));
        assertEquals(Color.BLUE, cache.loadBitmap(100).getPixel(40, 5));
        // Halfway, frame 50 should mix red and blue equally, so each channel is 127 give or take
        // 1.
        int middle = cache.loadBitmap(50).getPixel(5, 5);
        assertEquals(127, Color.red(middle), 1);
        assertEquals(127, Color.blue(middle), 1);
        File frames = new File(Environment.getExternalStorageDirectory(), preview.getPackageName() + "/temp");
        // Frames 0 to 100 give 101 files in the temp folder under the package name on external
        // storage.
        assertEquals(101, frames.list().length);

        Canvas ring = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        preview.progressBar.draw(ring);
        // The progress ring is drawn onto a 10 by 10 canvas; its second drawn arc sweeping a full
        // 360 degrees shows progress reached its maximum.
        assertEquals(360f, shadowOf(ring).getDrawnArc(1).sweepAngle, 0.01);

        // Hands the fullscreen SurfaceView a ready 64 by 64 surface; each unlockCanvasAndPost then
        // counts one shown frame.
        Screens.CanvasHolder surface = Screens.showSurface(preview.findViewById(R.id.fullscreen_content), 64, 64);
        Screens.waitFor(() -> surface.posts > 0);
        int shown = surface.posts;
        // Again must disable both buttons, then replay enough frames to add more than 50 posts
        // beyond those counted before the click.
        again.performClick();
        assertFalse(again.isEnabled());
        assertFalse(save.isEnabled());
        Screens.waitFor(() -> save.isEnabled() && again.isEnabled());
        assertTrue(shown + " then " + surface.posts, surface.posts > shown + 50);
    }

    @Test
    public void saveEncodesTheFramesRegistersTheVideoAndOffersToShareIt() throws Exception {
        // The pass-through codec's buffers hold one 4:2:0 frame of 48 by 32, 48 * 32 * 3 / 2 =
        // 2304 bytes, and it copies each input to the output, so the file size counts the frames
        // written.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(48 * 32 * 3 / 2, 48 * 32 * 3 / 2,
                (in, out) -> out.put(in)));
        Screens.waitFor(() -> save.isEnabled());

        save.performClick();
        assertFalse(save.isEnabled());
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Save is disabled while the video is written and enabled again by the time the share
        // dialog shows.
        assertTrue(save.isEnabled());

        File[] videos = new File(Environment.getExternalStorageDirectory(), "morphing").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        // The test expects 100 frames of 2304 bytes, 230400 bytes in all, in the single mp4 in the
        // morphing folder.
        assertEquals(100 * 48 * 32 * 3 / 2, videos[0].length());
        // The first content resolver insert records the video's path in the MediaStore DATA
        // column.
        assertEquals(videos[0].getAbsolutePath(), shadowOf(preview.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Video.Media.DATA));

        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved to morphing/" + videos[0].getName(), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.button_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirm starts a chooser wrapping an ACTION_SEND intent whose stream Uri carries the
        // app's provider authority.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.zalbenor.morphing.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Clearing started activities first lets the null check below show that Cancel starts
        // nothing.
        shadowOf(preview).clearNextStartedActivities();
        dialog.show();
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void aVideoThatCannotBeWrittenGivesTheButtonsBackAndSaysSo() throws Exception {
        // A plain file named morphing takes the place of the video folder, so writing the video
        // there fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "morphing").createNewFile());
        Screens.waitFor(() -> save.isEnabled());

        save.performClick();

        // These checks follow the click with no wait, so the test expects the failure to be
        // handled, buttons and toast included, before performClick returns.
        assertTrue(save.isEnabled());
        assertTrue(again.isEnabled());
        assertEquals(preview.getString(R.string.save_failed_toast), ShadowToast.getTextOfLatestToast());
    }
}
