/*
 * Tests the main screen. The first test picks a 40 by 30 PNG and a 50 by 20 JPEG tagged as rotated
 * by 90 degrees. It checks that the end picture is turned upright, that both crops take the
 * smaller width and height, and that the upright bitmap survives recreation. The second checks the
 * edit button: a toast when pictures are missing, request code 4 to control when the sizes match,
 * and request code 3 to clip when they differ. It also checks that state survives recreation and
 * that the fourth button finishes the screen.
 */
package com.zalbenor.morphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.ExifInterface;

import com.zalbenor.morphing.engine.MorphEditEngine;
import com.zalbenor.morphing.utils.ComplexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any picture file being written.
        Screens.mountStorage();
    }

    @Test
    public void galleryPicksAreTurnedUprightAndCutToTheCommonSize() throws Exception {
        File begin = Screens.picture("begin.png", 40, 30, Color.RED);
        File end = Screens.picture("end.jpg", 50, 20, Color.BLUE);
        ExifInterface exif = new ExifInterface(end.getAbsolutePath());
        // With orientation set to a 90-degree turn, the stored 50 by 20 image must be held as 20
        // wide and 50 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        IntroduceActivity intro = Screens.launch().get();
        intro.findViewById(R.id.next_button).performClick();
        ActivityController<MainActivity> picked = Screens.next(intro, MainActivity.class);
        MainActivity main = picked.get();
        // pick must return the request code it used: 1 for begin and 2 for end.
        assertEquals(1, Screens.pick(main, R.id.button_first, begin));
        assertEquals(2, Screens.pick(main, R.id.button_second, end));

        assertEquals(40, main.engine.getBeginBitmap().getWidth());
        assertEquals(20, main.engine.getEndBitmap().getWidth());
        assertEquals(50, main.engine.getEndBitmap().getHeight());
        for (MorphEditEngine.BitmapParameter p : new MorphEditEngine.BitmapParameter[]{
                main.engine.getBeginParameter(), main.engine.getEndParameter()}) {
            // The common crop takes the smaller width, 20 from the upright end picture, and the
            // smaller height, 30 from the begin picture.
            assertEquals(20, p.srcWidth);
            assertEquals(30, p.srcHeight);
        }
        assertEquals(begin.getAbsolutePath(), main.engine.getBeginParameter().imageName);
        // Recreation must keep the rotated end bitmap rather than load it again unrotated.
        picked.recreate();
        assertEquals(20, picked.get().engine.getEndBitmap().getWidth());
    }

    @Test
    public void editButtonOpensTheScreenThatFitsTheSizesAndStateSurvivesRecreation() throws Exception {
        IntroduceActivity intro = Screens.launch().get();
        intro.findViewById(R.id.next_button).performClick();
        MainActivity empty = Screens.next(intro, MainActivity.class).get();
        empty.findViewById(R.id.button_third).performClick();
        // With no pictures chosen, the edit button only shows the no_both_pics toast.
        assertEquals(empty.getString(R.string.no_both_pics_toast), ShadowToast.getTextOfLatestToast());

        File begin = Screens.picture("a.png", 40, 30, Color.RED);
        ActivityController<MainActivity> same = Screens.mainWith(begin, Screens.picture("b.png", 40, 30, Color.BLUE));
        same.get().findViewById(R.id.button_third).performClick();
        ShadowActivity.IntentForResult control = shadowOf(same.get()).getNextStartedActivityForResult();
        assertEquals(ControlActivity.class.getName(), control.intent.getComponent().getClassName());
        // Equal 40 by 30 pictures need no crop, so the edit button opens control directly.
        assertEquals(4, control.requestCode);

        ActivityController<MainActivity> differ = Screens.mainWith(begin, Screens.picture("c.png", 30, 40, Color.BLUE));
        differ.get().findViewById(R.id.button_third).performClick();
        ShadowActivity.IntentForResult clip = shadowOf(differ.get()).getNextStartedActivityForResult();
        assertEquals(ClipActivity.class.getName(), clip.intent.getComponent().getClassName());
        // 40 by 30 against 30 by 40 differ, so the clip screen opens instead.
        assertEquals(3, clip.requestCode);

        // A point put straight into the engine's list must survive recreation, along with the crop
        // width of 30 and the 30-pixel end bitmap.
        differ.get().engine.getPoints().add(new ComplexUtil.MappingPoint(3, 4, 5, 6));
        differ.recreate();
        MainActivity again = differ.get();
        assertEquals(1, again.engine.getPoints().size());
        assertEquals(6, again.engine.getPoints().get(0).target.y, 0);
        assertEquals(30, again.engine.getBeginParameter().srcWidth);
        assertEquals(30, again.engine.getEndBitmap().getWidth());

        // button_fourth must finish main.
        again.findViewById(R.id.button_fourth).performClick();
        assertTrue(again.isFinishing());
    }
}
