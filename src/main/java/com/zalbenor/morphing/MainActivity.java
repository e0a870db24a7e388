/*
 * Main editing screen: a begin and an end picture are picked from the gallery, decoded upright and
 * handed to a MorphEditEngine, which draws them on two SurfaceViews through a render thread
 * started in onCreate and stopped in onDestroy. Results come back through onActivityResult: codes
 * 1 and 2 load a picture, and code 3 takes edited parameters back from the clip screen. The points
 * and both parameters are saved under control_point, begin_bitmap and end_bitmap, the same keys
 * the other screens' intents use, and they are restored in onPostCreate.
 */
package com.zalbenor.morphing;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalbenor.morphing.engine.MorphEditEngine;
import com.zalbenor.morphing.utils.ComplexUtil;
import com.zalbenor.morphing.utils.MappingPointWrapper;
import com.zalbenor.morphing.widget.DrawableButton;

import java.io.IOException;
import java.util.Vector;

public class MainActivity extends AppCompatActivity {

    /**
     * Package-private, like the two surfaces, so classes in this package that are given this
     * activity can reach it.
     */
    MorphEditEngine engine = new MorphEditEngine(this);

    /**
     * The current sizes of these views are what the engine fits each picture to.
     */
    SurfaceView beginSurface;
    SurfaceView endSurface;
    private SurfaceHolder beginHolder, endHolder;

    private AdView adView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1 and 2 are gallery picks for the begin and end picture. The file path is read
        // from the DATA column of the row behind the returned URI.
        if (requestCode == 1 || requestCode == 2)
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        Bitmap bitmap = decodeUpright(imagePath);
                        // A null from a failed decode changes nothing in the engine.
                        if (bitmap != null) {
                            // The path goes to the engine with the bitmap, and the picture is then
                            // scaled to its own surface's current size.
                            if (requestCode == 1) {
                                engine.setBeginImage(bitmap, imagePath);
                                engine.fitBeginToView(beginSurface.getWidth(), beginSurface.getHeight());
                            } else if (requestCode == 2) {
                                engine.setEndImage(bitmap, imagePath);
                                engine.fitEndBitmapToView(endSurface.getWidth(), endSurface.getHeight());
                            }
                            // Source rects are reset after either pick, and then a full render is
                            // requested. An interrupt only shows its message in a toast.
                            engine.resetSourceRects();
                            try {
                                engine.requestRender();
                            } catch (InterruptedException e) {
                                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Closed whether or not a row was found.
                    cursor.close();
                }
            }
        // Code 3 carries parameters back from the clip screen. Their bitmaps are replaced by the
        // ones already in the engine, so only the other returned fields take effect. Both pictures
        // are then refitted to their surfaces before the clip box is redrawn.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                MorphEditEngine.BitmapParameter begin;
                begin = (MorphEditEngine.BitmapParameter) data.getSerializableExtra("begin_bitmap");
                MorphEditEngine.BitmapParameter end;
                end = (MorphEditEngine.BitmapParameter) data.getSerializableExtra("end_bitmap");
                begin.bitmap = engine.getBeginParameter().bitmap;
                end.bitmap = engine.getEndParameter().bitmap;
                engine.setBeginParameter(begin);
                engine.setEndParameter(end);
                engine.fitBeginToView(beginSurface.getWidth(), beginSurface.getHeight());
                engine.fitEndBitmapToView(endSurface.getWidth(), endSurface.getHeight());
                try {
                    engine.requestRenderClipBox();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Decodes a picture from its path, turned upright by its EXIF orientation: for a gallery pick,
     * and again for a screen that gets only the path, so that it keeps the size its parameters were
     * made for. Null if it can't be decoded.
     */
    static Bitmap decodeUpright(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null)
            return null;

        // degrees stays 0 for the normal orientation and for every other EXIF value, such as the
        // mirrored ones, so those pictures come back unrotated.
        int degrees = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
            // A rotated copy is made with filtering on. For example, a 4000 by 3000 bitmap tagged
            // ROTATE_90 comes back 3000 by 4000.
            if (degrees > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException ignored) {}
        // If EXIF cannot be read, the bitmap as decoded is used.
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        beginSurface = findViewById(R.id.surface_begin);
        endSurface = findViewById(R.id.surface_end);

        try {
            // The render thread starts before the surface callbacks are registered below. An
            // interrupt here is ignored.
            engine.startRenderThread();
        } catch (InterruptedException ignored) {}

        DrawableButton firstButton = findViewById(R.id.button_first);
        DrawableButton secondButton = findViewById(R.id.button_second);
        DrawableButton thirdButton = findViewById(R.id.button_third);
        DrawableButton fourthButton = findViewById(R.id.button_fourth);

        firstButton.setIcons(getResources().getDrawable(R.drawable.ic_menu_portrait), null);
        firstButton.setText(getResources().getString(R.string.button_choose_portrait));
        secondButton.setIcons(getResources().getDrawable(R.drawable.ic_menu_portrait), null);
        secondButton.setText(getResources().getString(R.string.button_choose_target));
        thirdButton.setIcons(getResources().getDrawable(R.drawable.ic_menu_edit), null);
        thirdButton.setText(getResources().getString(R.string.button_control));
        fourthButton.setIcons(getResources().getDrawable(R.drawable.ic_menu_continue), null);
        fourthButton.setText(getResources().getString(R.string.button_finish));
        firstButton.setOnClickListener(new BeginButtonListener(this));
        secondButton.setOnClickListener(new EndButtonListener(this));
        thirdButton.setOnClickListener(new ActivityLauncherClickListener(this));
        fourthButton.setOnClickListener(new FinishClickListener(this));

        // Each surface reports its lifecycle to its own callback class, which is constructed with
        // this activity.
        beginHolder = beginSurface.getHolder();
        beginHolder.addCallback(new BeginSurfaceCallback(this));
        endHolder = endSurface.getHolder();
        endHolder.addCallback(new EndSurfaceCallback(this));

        // The banner is loaded once here and follows the activity's pause, resume and destroy
        // below.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.main_ad);
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            // The render thread is stopped before super.onDestroy runs, and an interrupt is only
            // printed.
            engine.stopRenderThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action, and every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Restores what onSaveInstanceState stored. Bitmaps are not taken from the bundle; each is
        // decoded again upright from its parameter's imageName, and is null if that file is gone.
        super.onPostCreate(savedInstanceState);
        // The bundle is null on a fresh start, so nothing is restored then. Otherwise the casts
        // below expect all three keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            Vector<ComplexUtil.MappingPoint> points =
                    ((MappingPointWrapper) savedInstanceState.getSerializable("control_point")).getPoints();
            MorphEditEngine.BitmapParameter begin =
                    (MorphEditEngine.BitmapParameter) savedInstanceState.getSerializable("begin_bitmap");
            begin.bitmap = decodeUpright(begin.imageName);
            MorphEditEngine.BitmapParameter end =
                    (MorphEditEngine.BitmapParameter) savedInstanceState.getSerializable("end_bitmap");
            end.bitmap = decodeUpright(end.imageName);
            // Points and parameters are passed to the engine only when they are present.
            if (points != null) {
                engine.setPoints(points);
            }
            if (begin != null) {
                engine.setBeginParameter(begin);
            }
            if (end != null) {
                engine.setEndParameter(end);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The points are wrapped in MappingPointWrapper so they go into the bundle as one
        // Serializable. The two parameters go in as they are, under the keys onPostCreate reads
        // back.
        outState.putSerializable("control_point", new MappingPointWrapper(engine.getPoints()));
        outState.putSerializable("begin_bitmap", engine.getBeginParameter());
        outState.putSerializable("end_bitmap", engine.getEndParameter());
    }


}
