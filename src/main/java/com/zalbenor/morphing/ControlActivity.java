/*
 * Screen for placing and adjusting mapping points on two same-sized images, reached from
 * MainActivity when widths and heights match. One MorphEditEngine draws the begin and end images
 * on two surfaces, and each surface has its own touch listener and scale detector. The mode field,
 * switched through a three-button toggle group, decides which control panel is visible. onCreate
 * loads points and image parameters from the intent, wires every button, shows the panel for the
 * current mode and tells the engine which image is active. Saved state replaces the intent values
 * in onPostCreate, and the render thread runs from onCreate to onDestroy.
 */
package com.zalbenor.morphing;

import android.content.Intent;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalbenor.morphing.engine.MorphEditEngine;
import com.zalbenor.morphing.utils.ComplexUtil;
import com.zalbenor.morphing.utils.MappingPointWrapper;
import com.zalbenor.morphing.widget.DrawableButton;
import com.zalbenor.morphing.widget.DrawableToggleButton;
import com.zalbenor.morphing.widget.ToggleButtonGroup;

import java.util.Vector;

public class ControlActivity extends AppCompatActivity {
    /**
     * Created at construction with this activity as its context. It is package-visible so
     * listeners built from this activity can reach it.
     */
    MorphEditEngine engine = new MorphEditEngine(this);

    /**
     * Three editing modes, one per toggle button. updatePanels maps each mode to exactly one
     * visible panel.
     */
    enum State {
        POINT_ADDING,
        POINT_ADJUST,
        PICTURE_ADJUST;
    }
    /**
     * Starts as POINT_ADDING, so on first launch the add button is checked and only the adding
     * panel shows. A change here reaches the screen only after updatePanels runs.
     */
    State mode = State.POINT_ADDING;

    ComplexUtil.MappingPoint selectedPoint = null;

    /**
     * The surface views are package-visible so listeners built from this activity can reach them;
     * the holders stay private.
     */
    SurfaceView beginSurface;
    private SurfaceHolder beginHolder;

    SurfaceView endSurface;
    private SurfaceHolder endHolder;

    // surface whose image the engine treats as the active one
    SurfaceView activeSurface = beginSurface;

    // scale gesture detectors, one per surface
    ScaleGestureDetector beginScaleDetector = null;
    ScaleGestureDetector endScaleDetector = null;

    // panels to show relevant controls for mode
    private View pointAddingPanel = null;
    private View pointAdjustPanel = null;
    private View pictureAdjustPanel = null;


    /**
     * Every init method follows one pattern: find the button, set its icon with no second
     * drawable, set its label, then attach a listener.
     */
    protected void initRefreshButton() {
        final DrawableButton fastRefresh = findViewById(R.id.fast_refresh_btn);
        fastRefresh.setDrawables(getResources().getDrawable(R.drawable.ic_refresh_white_24dp), null);
        fastRefresh.setText(getResources().getString(R.string.refresh_button_name));
        fastRefresh.setOnClickListener(new ControlRefreshClickListener(this));
    }

    protected void initPointButtons() {
        // remove the selected point
        final DrawableButton removePointButton = findViewById(R.id.select_point_btn);
        // The button found as select_point_btn carries the point-selection icon and label, and its
        // clicks go to ControlRemovePointClickListener.
        removePointButton.setDrawables(getResources().getDrawable(R.drawable.ic_gps_fixed_white_24dp), null);
        removePointButton.setText(getResources().getString(R.string.point_selection));
        removePointButton.setOnClickListener(new ControlRemovePointClickListener(this));

        // direction buttons
        final DrawableButton leftButton = findViewById(R.id.left_btn);
        leftButton.setDrawables(getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_white_24dp), null);
        leftButton.setText(getResources().getString(R.string.left_button_name));
        // The direction buttons take an OnTouchListener instead of a click listener. Each nudge
        // listener therefore sees the down, move and up events of a press rather than a single
        // click.
        leftButton.setOnTouchListener(new ControlNudgeLeftListener(this));

        final DrawableButton rightButton = findViewById(R.id.right_btn);
        rightButton.setDrawables(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white_24dp), null);
        rightButton.setText(getResources().getString(R.string.right_button_name));
        rightButton.setOnTouchListener(new ControlNudgeRightListener(this));

        final DrawableButton upButton = findViewById(R.id.up_btn);
        upButton.setDrawables(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp), null);
        upButton.setText(getResources().getString(R.string.up_button_name));
        upButton.setOnTouchListener(new ControlNudgeUpListener(this));

        final DrawableButton downButton = findViewById(R.id.down_btn);
        downButton.setDrawables(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp), null);
        downButton.setText(getResources().getString(R.string.down_button_name));
        downButton.setOnTouchListener(new ControlNudgeDownListener(this));
    }

    /**
     * Builds the three-way mode selector. Each button uses the same icon for both states and
     * differs only by its on and off foreground colors.
     */
    protected void initToggleButtons() {
        // three primary modes:
        // 1. add points
        // 2. adjust points
        // 3. alter picture

        final DrawableToggleButton addButton = findViewById(R.id.add_btn);
        final DrawableToggleButton adjustButton = findViewById(R.id.adjust_btn);
        final DrawableToggleButton adjustPictureButton = findViewById(R.id.adjust_picture_btn);

        addButton.setDrawablesAndColors(getResources().getDrawable(R.drawable.ic_add_location_white_24dp),
                getResources().getDrawable(R.drawable.ic_add_location_white_24dp),
                getResources().getColor(R.color.button_fg_on),
                getResources().getColor(R.color.button_fg_off),
                -1.0);

        adjustButton.setDrawablesAndColors(getResources().getDrawable(R.drawable.ic_edit_location_white_24dp),
                getResources().getDrawable(R.drawable.ic_edit_location_white_24dp),
                getResources().getColor(R.color.button_fg_on),
                getResources().getColor(R.color.button_fg_off),
                -1.0);

        adjustPictureButton.setDrawablesAndColors(getResources().getDrawable(R.drawable.ic_find_replace_white_24dp),
                getResources().getDrawable(R.drawable.ic_find_replace_white_24dp),
                getResources().getColor(R.color.button_fg_on),
                getResources().getColor(R.color.button_fg_off),
                -1.0);

        addButton.setText(getResources().getString(R.string.add_point_button_name));
        adjustButton.setText(getResources().getString(R.string.adjust_point_button_name));
        adjustPictureButton.setText(getResources().getString(R.string.adjust_picture_button_name));

        final ToggleButtonGroup toggleButtonGroup = new ToggleButtonGroup();

        toggleButtonGroup.addButton(addButton);
        toggleButtonGroup.addButton(adjustButton);
        toggleButtonGroup.addButton(adjustPictureButton);

        // The initially checked button follows mode; with the default POINT_ADDING that is
        // addButton.
        switch (mode) {
            case POINT_ADDING:
                toggleButtonGroup.setCheckedButton(addButton);
                break;
            case POINT_ADJUST:
                toggleButtonGroup.setCheckedButton(adjustButton);
                break;
            case PICTURE_ADJUST:
                toggleButtonGroup.setCheckedButton(adjustPictureButton);
                break;
        }

        // Attached only after the initial check above, and given all three buttons together with
        // the activity.
        toggleButtonGroup.setListener(new ControlStateRadioListener(this, addButton, adjustButton, adjustPictureButton));
    }

    protected void initBottomButtons() {
        // zoom in
        final DrawableButton zoomInButton = findViewById(R.id.zoom_in_btn);
        zoomInButton.setDrawables(getResources().getDrawable(R.drawable.ic_zoom_in_white_24dp), null);
        zoomInButton.setText(getResources().getString(R.string.zoom_in_button_name));
        zoomInButton.setOnClickListener(new ControlZoomInClickListener(this));

        // zoom out
        final DrawableButton zoomOutButton = findViewById(R.id.zoom_out_btn);
        zoomOutButton.setDrawables(getResources().getDrawable(R.drawable.ic_zoom_out_white_24dp), null);
        zoomOutButton.setText(getResources().getString(R.string.zoom_out_button_name));
        zoomOutButton.setOnClickListener(new ControlZoomOutClickListener(this));
    }

    // the initialization method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before any findViewById below, or the lookups find nothing.
        setContentView(R.layout.control_activity);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The panels are looked up here because updatePanels, called at the end of onCreate, needs
        // all three.
        pointAddingPanel = findViewById(R.id.point_adding_panel);
        pointAdjustPanel = findViewById(R.id.point_adjust_panel);
        pictureAdjustPanel = findViewById(R.id.picture_adjust_panel);

        beginSurface = findViewById(R.id.begin_image_view);
        endSurface = findViewById(R.id.end_image_view);

        beginScaleDetector = new ScaleGestureDetector(this, new ControlBeginScaleListener(this));
        endScaleDetector = new ScaleGestureDetector(this, new ControlEndScaleListener(this));

        final DrawableButton nextButton = findViewById(R.id.next_button);
        final DrawableButton prevButton = findViewById(R.id.cancel_button);

        nextButton.setDrawables(getResources().getDrawable(R.drawable.ic_navigate_next_white_24dp), null);
        nextButton.setText(getResources().getString(R.string.next_button_name));

        prevButton.setDrawables(getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp), null);
        prevButton.setText(getResources().getString(R.string.previous_button_name));

        prevButton.setOnClickListener(new ControlFinishClickListener(this));
        nextButton.setOnClickListener(new ControlPreviewClickListener(this));

        // As in ClipActivity, the render thread starts before any image is set, and an
        // interruption is ignored.
        try {
            engine.startRenderThread();
        } catch (InterruptedException e) {
        }

        // The extras arrive from MainActivity under these three keys. Each bitmap is rebuilt by
        // decoding the file named by imageName.
        final Intent intent = getIntent();
        final MappingPointWrapper pointWrapper = (MappingPointWrapper) intent.getSerializableExtra("control_point");
        final Vector<ComplexUtil.MappingPoint> mappingPoints = pointWrapper.getPoints();
        final MorphEditEngine.BitmapParameter beginParameter = (MorphEditEngine.BitmapParameter) intent.getSerializableExtra("begin_bitmap");
        beginParameter.bitmap = MainActivity.decodeUpright(beginParameter.imageName);
        final MorphEditEngine.BitmapParameter endParameter = (MorphEditEngine.BitmapParameter) intent.getSerializableExtra("end_bitmap");
        endParameter.bitmap = MainActivity.decodeUpright(endParameter.imageName);

        engine.setBeginParameter(beginParameter);
        engine.setEndParameter(endParameter);
        engine.setPoints(mappingPoints);

        // The surface callbacks are attached only after the engine already has its images and
        // points.
        beginHolder = beginSurface.getHolder();
        beginHolder.addCallback(new ControlBeginSurfaceCallback(this));

        endHolder = endSurface.getHolder();
        endHolder.addCallback(new ControlEndSurfaceCallback(this));

        beginSurface.setLongClickable(true);
        beginSurface.setOnTouchListener(new ControlBeginTouchListener(this));

        endSurface.setLongClickable(true);
        endSurface.setOnTouchListener(new ControlEndTouchListener(this));

        // initToggleButtons and updatePanels both read mode, so the checked button and the visible
        // panel start out matching.
        initToggleButtons();
        initRefreshButton();
        initPointButtons();
        initBottomButtons();
        updatePanels();

        // The field initializer copied beginSurface while it was still null, because initializers
        // run before onCreate assigns the views. This line sets the real begin surface.
        if (activeSurface == null) {
            activeSurface = beginSurface;
        }

        // Tells the engine which image is active, to match activeSurface. After the line above,
        // onCreate always picks BEGIN here.
        if (activeSurface == beginSurface) {
            engine.setActiveHolder(MorphEditEngine.ActiveHolder.BEGIN);
        } else if (activeSurface == endSurface) {
            engine.setActiveHolder(MorphEditEngine.ActiveHolder.END);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // This stop pairs with the start in onCreate; an interruption is only logged.
            engine.stopRenderThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Runs after onCreate and after state restoration, so saved points and images replace
        // those just read from the intent. Only non-null values are applied.
        super.onPostCreate(savedInstanceState);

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

        // Stored under the intent's keys so onPostCreate reads saved state and intent extras the
        // same way. The points are wrapped to travel as one Serializable.
        outState.putSerializable("control_point", new MappingPointWrapper(engine.getPoints()));
        outState.putSerializable("begin_bitmap", engine.getBeginParameter());
        outState.putSerializable("end_bitmap", engine.getEndParameter());
    }

    /**
     * Shows exactly one panel, the one for mode, and sets the other two to GONE so they take no
     * layout space; for POINT_ADJUST that is pointAdjustPanel alone. Nothing in this class updates
     * the panels when mode changes, so call this after every change.
     */
    protected void updatePanels() {
        switch (mode) {
            case POINT_ADDING:
                pointAddingPanel.setVisibility(View.VISIBLE);
                pointAdjustPanel.setVisibility(View.GONE);
                pictureAdjustPanel.setVisibility(View.GONE);
                break;
            case POINT_ADJUST:
                pointAddingPanel.setVisibility(View.GONE);
                pointAdjustPanel.setVisibility(View.VISIBLE);
                pictureAdjustPanel.setVisibility(View.GONE);
                break;
            case PICTURE_ADJUST:
                pointAddingPanel.setVisibility(View.GONE);
                pointAdjustPanel.setVisibility(View.GONE);
                pictureAdjustPanel.setVisibility(View.VISIBLE);
                break;
        }
    }
}
