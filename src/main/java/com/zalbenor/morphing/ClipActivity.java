/*
 * Screen reached from MainActivity when the two images differ in size; it shows the begin and end
 * image on two surfaces driven by one MorphEditEngine. onCreate reads the mapping points and both
 * image parameters from the launching intent, rebuilds each bitmap from its file name and hands
 * everything to the engine. The begin surface takes ClipScrollTouchListener and the end surface
 * ClipMoveTouchListener. The render thread lives from onCreate to onDestroy, and the same three
 * keys carry state through onSaveInstanceState and back in onPostCreate.
 */
package com.zalbenor.morphing;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalbenor.morphing.engine.MorphEditEngine;
import com.zalbenor.morphing.utils.ComplexUtil;
import com.zalbenor.morphing.utils.MappingPointWrapper;
import com.zalbenor.morphing.widget.DrawableButton;

import java.util.Vector;

public class ClipActivity extends AppCompatActivity {
    /**
     * One engine per activity holds the images, points and render thread. It is package-visible so
     * the listeners and callbacks built with this activity can reach it.
     */
    MorphEditEngine engine = new MorphEditEngine(this);

    SurfaceView beginSurface;
    private SurfaceHolder beginHolder;

    SurfaceView endSurface;
    private SurfaceHolder endHolder;

    private SurfaceView spareSurface = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clip_activity);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        beginSurface = findViewById(R.id.begin_image_view);
        endSurface = findViewById(R.id.end_image_view);

        final DrawableButton nextButton = findViewById(R.id.next_button);
        final DrawableButton prevButton = findViewById(R.id.cancel_button);

        nextButton.setDrawables(getResources().getDrawable(R.drawable.ic_navigate_next_white_24dp), null);
        nextButton.setText(getResources().getString(R.string.next_button_name));

        prevButton.setDrawables(getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp), null);
        prevButton.setText(getResources().getString(R.string.previous_button_name));

        prevButton.setOnClickListener(new ClipFinishClickListener(this));
        nextButton.setOnClickListener(new EditClickListener(this));

        // The render thread is started before any image is set. An interruption here is ignored
        // and the activity carries on.
        try{
            engine.startRenderThread();
        }catch(InterruptedException e){
        }

        final Intent intent = getIntent();
        final MappingPointWrapper pointWrapper = (MappingPointWrapper)intent.getSerializableExtra("control_point");
        final Vector<ComplexUtil.MappingPoint> mappingPoints = pointWrapper.getPoints();
        final MorphEditEngine.BitmapParameter beginParameter = (MorphEditEngine.BitmapParameter)intent.getSerializableExtra("begin_bitmap");
        // The bitmap field is replaced by a fresh decode of the file named by imageName.
        beginParameter.bitmap = MainActivity.decodeUpright(beginParameter.imageName);
        final MorphEditEngine.BitmapParameter endParameter = (MorphEditEngine.BitmapParameter)intent.getSerializableExtra("end_bitmap");
        endParameter.bitmap = MainActivity.decodeUpright(endParameter.imageName);

        engine.setBeginParameter(beginParameter);
        engine.setEndParameter(endParameter);
        engine.setPoints(mappingPoints);

        beginHolder = beginSurface.getHolder();
        beginHolder.addCallback(new ClipSurfaceCallback(this));

        endHolder = endSurface.getHolder();
        endHolder.addCallback(new ClipEndSurfaceCallback(this));

        beginSurface.setOnTouchListener(new ClipScrollTouchListener(this));
        endSurface.setOnTouchListener(new ClipMoveTouchListener(this));
    }

    @Override
    protected void onDestroy() {
        try{
            // This stop pairs with the start in onCreate; an interruption is only logged.
            engine.stopRenderThread();
        }catch(InterruptedException e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onCreate and after the system restores state, so values saved
        // before a recreation overwrite the ones just read from the intent. Each key is read back
        // with the same cast it was written with.
        if (savedInstanceState != null) {
            final MappingPointWrapper pointWrapper =
                    (MappingPointWrapper) savedInstanceState.getSerializable("control_point");
            final Vector<ComplexUtil.MappingPoint> mappingPoints = pointWrapper.getPoints();
            final MorphEditEngine.BitmapParameter beginParameter =
                    (MorphEditEngine.BitmapParameter) savedInstanceState.getSerializable("begin_bitmap");
            beginParameter.bitmap = MainActivity.decodeUpright(beginParameter.imageName);
            final MorphEditEngine.BitmapParameter endParameter =
                    (MorphEditEngine.BitmapParameter) savedInstanceState.getSerializable("end_bitmap");
            endParameter.bitmap = MainActivity.decodeUpright(endParameter.imageName);

            // Only non-null values replace what onCreate installed.
            if (mappingPoints != null) {
                engine.setPoints(mappingPoints);
            }

            if (beginParameter != null) {
                engine.setBeginParameter(beginParameter);
            }

            if (endParameter != null) {
                engine.setEndParameter(endParameter);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The points go in wrapped in MappingPointWrapper so the vector is stored as one
        // Serializable. The keys match the intent extras, so onPostCreate reads saved state and
        // intent extras alike.
        outState.putSerializable("control_point", new MappingPointWrapper(engine.getPoints()));
        outState.putSerializable("begin_bitmap", engine.getBeginParameter());
        outState.putSerializable("end_bitmap", engine.getEndParameter());
    }
}
