/*
 * Runs the clip step end to end. Main, holding an 80 by 30 begin picture and a 30 by 60 end
 * picture, opens the clip screen. Drags then scroll each crop window and stop at the picture's
 * edge. Next hands the begin crop to the control screen, and cancel returns both crops to main as
 * an OK result.
 */
package com.zalbenor.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.zalbenor.morphing.engine.MorphEditEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {

    @Test
    public void dragsScrollTheClipAndNextHandsItToControlAndBackToMain() throws Exception {
        Screens.mountStorage();
        MainActivity main = Screens.mainWith(Screens.picture("begin.png", 80, 30, Color.RED),
                Screens.picture("end.png", 30, 60, Color.BLUE)).get();
        main.findViewById(R.id.button_third).performClick();
        ShadowActivity.IntentForResult toClip = shadowOf(main).peekNextStartedActivityForResult();
        ClipActivity clip = Screens.next(main, ClipActivity.class).get();
        Screens.CanvasHolder beginHolder = Screens.showSurface(clip.beginSurface, 200, 100);
        Screens.CanvasHolder endHolder = Screens.showSurface(clip.endSurface, 200, 100);
        Screens.waitFor(() -> beginHolder.posts > 0 && endHolder.posts > 0);

        MorphEditEngine.BitmapParameter begin = clip.engine.getBeginParameter();
        MorphEditEngine.BitmapParameter end = clip.engine.getEndParameter();
        // The test expects the two pictures to share a 30 by 30 crop: the smaller width and the
        // smaller height.
        assertEquals(30, begin.srcWidth);
        assertEquals(30, end.srcHeight);
        int drawn = beginHolder.posts;
        // The drag spans 20 crop pixels times the display scale, so the crop's left edge should
        // move by exactly 20.
        Screens.drag(clip.beginSurface, 10, 10, (float) (20 * begin.scale), 0);
        assertEquals(20, begin.srcX);
        // Waiting for a further canvas post shows that the drag caused a redraw.
        Screens.waitFor(() -> beginHolder.posts > drawn);
        // An oversized drag must stop srcX at 50, which is the 80-pixel width minus the 30-pixel
        // crop.
        Screens.drag(clip.beginSurface, 10, 10, 1000, 0);
        assertEquals(50, begin.srcX);
        // The end picture is only as wide as its crop, so a vertical drag moves srcY by 12 while
        // srcX stays at 0.
        Screens.drag(clip.endSurface, 10, 10, 0, (float) (12 * end.scale));
        assertEquals(12, end.srcY);
        assertEquals(0, end.srcX);

        clip.findViewById(R.id.next_button).performClick();
        ShadowActivity.IntentForResult toControl = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(ControlActivity.class.getName(), toControl.intent.getComponent().getClassName());
        // The begin parameter travels as a Serializable extra under begin_bitmap and keeps the
        // clamped offset of 50.
        assertEquals(50, ((MorphEditEngine.BitmapParameter) toControl.intent.getSerializableExtra("begin_bitmap")).srcX);

        clip.findViewById(R.id.cancel_button).performClick();
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        // The result reaches main together with the request intent that opened the clip screen, as
        // on a normal return.
        shadowOf(main).receiveResult(toClip.intent, shadowOf(clip).getResultCode(), result);
        assertEquals(50, main.engine.getBeginParameter().srcX);
        assertEquals(12, main.engine.getEndParameter().srcY);
        // Main still holds the full 80-pixel begin bitmap; only the crop parameters have changed.
        assertEquals(80, main.engine.getBeginParameter().bitmap.getWidth());
    }
}
