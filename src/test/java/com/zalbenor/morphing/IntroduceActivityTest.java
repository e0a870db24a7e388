/*
 * Covers the intro screen. It must ask for storage read and write permission and show credits with
 * one link. It plays numbered frames forward and then backward, holds still while paused and moves
 * again after stop and start. Its next button opens main and stops the playback.
 */
package com.zalbenor.morphing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

    /** The red of the frame shown now: it grows from t0.jpg to t99.jpg. */
    private static int shownRed(ImageView view) {
        // Scans only row 28 and keeps the largest red channel, taken from bits 16 to 23 of each
        // ARGB pixel.
        Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int red = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            red = Math.max(red, (frame.getPixel(x, 28) >> 16) & 0xff);
        }
        return red;
    }

    @Test
    public void introAsksForStoragePlaysFramesForwardThenBackPausesResumesAndStartOpensMain() throws Exception {
        ActivityController<IntroduceActivity> screen = Screens.launch();
        IntroduceActivity intro = screen.get();

        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        CharSequence credits = ((TextView) intro.findViewById(R.id.textView_space)).getText();
        assertEquals(1, ((Spanned) credits).getSpans(0, credits.length(), URLSpan.class).length);

        ImageView animation = intro.findViewById(R.id.animation);
        List<Integer> reds = new ArrayList<>();
        // Samples about every 100 ms for 11 seconds, idling the main looper so that posted frame
        // updates are applied; an empty view counts as 0.
        long end = System.currentTimeMillis() + 11000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            reds.add(animation.getDrawable() == null ? 0 : shownRed(animation));
        }
        // top is the first sample holding the highest red. The forward check wants a rise of more
        // than 100 from the second sample, and the peak at least 10 samples before the end.
        int top = reds.indexOf(reds.stream().max(Integer::compare).get());
        String seen = reds.get(1) + " .. " + reds.get(top) + " .. " + reds.get(reds.size() - 1);
        assertTrue("forward: " + seen, reds.get(1) < reds.get(top) - 100 && top < reds.size() - 10);
        // Right after the peak, red may drop by less than 30, which rules out a jump, and the last
        // sample must be more than 40 below the peak.
        assertTrue("then back step by step: " + seen + " then " + reds.get(top + 1),
                reds.get(top + 1) > reds.get(top) - 30 && reds.get(reds.size() - 1) < reds.get(top) - 40);

        // After pause, running must be false. The first idle after 200 ms applies any update
        // already posted, and after that the drawable must stay the same object.
        screen.pause();
        assertFalse(intro.running);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Drawable paused = animation.getDrawable();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(paused, animation.getDrawable());
        // Stop and then start must bring playback back, seen as a different drawable 300 ms later.
        screen.stop().start();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(paused, animation.getDrawable());

        intro.findViewById(R.id.next_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertFalse(intro.running);
    }
}
