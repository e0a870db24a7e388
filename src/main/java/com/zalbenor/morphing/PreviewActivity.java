/*
 * Fullscreen preview of the morph, and export of it as a video. onCreate reads the points and both
 * parameters from the intent and decodes the two pictures again from their paths. It gives the
 * same data to a MorphEngine for the on-screen preview and to a MorphMakeEngine for encoding, and
 * onPostCreate crops and fits the preview pictures once. Engine callbacks post runnables to
 * contentView, which update the buttons and progress bar on the main thread. After a save,
 * registerVideo adds the file to the media store and shareVideo offers it through a chooser.
 */
package com.zalbenor.morphing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zalbenor.morphing.engine.MorphEditEngine;
import com.zalbenor.morphing.engine.MorphEngine;
import com.zalbenor.morphing.engine.MorphMakeEngine;
import com.zalbenor.morphing.utils.ComplexUtil;
import com.zalbenor.morphing.utils.ImageCache;
import com.zalbenor.morphing.utils.MappingPointWrapper;
import com.zalbenor.morphing.widget.DrawableButton;
import com.zalbenor.morphing.widget.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class PreviewActivity extends AppCompatActivity {

    private SurfaceView surfaceView;

    /**
     * Side length in pixels of the square the pictures are fitted to, both for the preview here
     * and for encoding in SaveClickListener.
     */
    final int resolution = 1024;

    private SurfaceHolder surfaceHolder;

    /**
     * The root content view, which is also the preview SurfaceView. Helper callbacks post to it so
     * their work runs on the main thread.
     */
    View contentView;

    /**
     * Shared by preview and save progress. Both runnables set raw progress values against the
     * maximum of 100 set in onPostCreate.
     */
    RoundProgressBar progressBar;

    MorphEngine previewEngine = new MorphEngine(this);
    MorphMakeEngine makeEngine = new MorphMakeEngine();

    /**
     * Guards the crop, fit and preprocessing in onPostCreate so that they run only once for this
     * instance.
     */
    private boolean firstRun = true;
    private Random random = new Random(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        controlsView = this.findViewById(R.id.fullscreen_content_controls);
        controlsShown = true;
        contentView = this.findViewById(R.id.fullscreen_content);
        progressBar = findViewById(R.id.progressBar);

        DrawableButton closeButton = findViewById(R.id.button_close);
        DrawableButton againButton = findViewById(R.id.button_again);
        DrawableButton saveButton = findViewById(R.id.button_save);

        closeButton.setIcons(getResources().getDrawable(R.drawable.ic_menu_continue),
                getResources().getDrawable(R.drawable.ic_menu_continue_pressed));
        closeButton.setBackColor(Color.BLACK);
        closeButton.setText(getResources().getString(R.string.button_finish));
        closeButton.setOnClickListener(new CloseClickListener(this));
        againButton.setIcons(getResources().getDrawable(R.drawable.ic_menu_hearts),
                getResources().getDrawable(R.drawable.ic_menu_hearts_pressed));
        againButton.setBackColor(Color.BLACK);
        againButton.setText(getResources().getString(R.string.button_again));
        // Again and Save start disabled until EnableButtonsRunnable enables them when the preview
        // engine reports a frame ready.
        againButton.setEnabled(false);
        againButton.setOnClickListener(new AgainClickListener(this, againButton, saveButton));
        saveButton.setIcons(getResources().getDrawable(R.drawable.ic_menu_save),
                getResources().getDrawable(R.drawable.ic_menu_save_pressed));
        saveButton.setBackColor(Color.BLACK);
        saveButton.setText(getResources().getString(R.string.button_save));
        saveButton.setEnabled(false);
        // SaveClickListener gets all three buttons so it can lock them while encoding.
        saveButton.setOnClickListener(new SaveClickListener(this, closeButton, againButton, saveButton));

        Intent passedIn = getIntent();
        // Each extra is cast without a check, so the starting intent has to carry all three keys.
        @SuppressWarnings("unchecked")
        Vector<ComplexUtil.MappingPoint> points = ((MappingPointWrapper) passedIn.getSerializableExtra("control_point")).getPoints();
        MorphEditEngine.BitmapParameter begin =
                (MorphEditEngine.BitmapParameter) passedIn.getSerializableExtra("begin_bitmap");
        // The bitmaps are decoded again from each parameter's image path rather than read from the
        // intent.
        begin.bitmap = MainActivity.decodeUpright(begin.imageName);
        MorphEditEngine.BitmapParameter end =
                (MorphEditEngine.BitmapParameter) passedIn.getSerializableExtra("end_bitmap");
        end.bitmap = MainActivity.decodeUpright(end.imageName);

        // The listener is set after the worker starts. An interrupt or IOException while starting
        // is ignored.
        try {
            previewEngine.startWorker();
            previewEngine.setListener(new PreviewEngineCallback(this, againButton, saveButton));
        } catch (InterruptedException ignored) {} catch (IOException ignored) {}

        // Both engines receive the same points and the same parameter objects.
        previewEngine.setMappingPoints(points);
        previewEngine.setSourceParam(begin);
        previewEngine.setTargetParam(end);

        makeEngine.setMappingPoints(points);
        makeEngine.setSourceParam(begin);
        makeEngine.setTargetParam(end);

        // The content view serves as the preview surface, and its callback hands the holder to the
        // preview engine.
        surfaceView = (SurfaceView) contentView;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new PreviewSurfaceCallback(this));
        // Created once here and reused by SaveCompleteRunnable after every save.
        shareDialog = new ShareDialog(this);
    }

    @Override
    protected void onDestroy() {
        try {
            previewEngine.stopWorker();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Sticky immersive fullscreen: the status and navigation bars are hidden and come back
        // only briefly after a swipe.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        controlsShown = true;

        // The cache directory is set and then cleared before the engines run. A failed clear is
        // ignored.
        ImageCache.getInstance().setCacheDir(getPackageName() + "/temp");

        progressBar.setMax(100);
        progressBar.setProgress(0);

        try {
            ImageCache.getInstance().clear();
        } catch (IOException ignored) {}

        if (firstRun) {
            firstRun = false;

            // Crop, fit to the square resolution and preprocessing run in this order. An interrupt
            // is printed and skips the remaining steps.
            try {
                previewEngine.cropBitmaps();
                previewEngine.fitToSize(resolution, resolution);
                previewEngine.resetPreptreat();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private final Runnable hideControlsRunnable = new HideControlsRunnable(this);

    /**
     * Created on the thread that constructs the activity, so every runnable posted here runs on
     * that thread.
     */
    private final Handler handler = new Handler();

    View controlsView;
    private boolean controlsShown;
    private final Runnable hideSystemUiRunnable = new HideSystemUiRunnable(this);
    private final Runnable showControlsRunnable = new ShowControlsRunnable(this);
    private final View.OnTouchListener touchListener = new TouchTimeoutListener(this);

    ShareDialog shareDialog = null;

    /**
     * Only one hide is pending at a time. Calling scheduleDelayed(3000) and again 1000 ms later
     * hides the controls 3000 ms after the second call.
     */
    final void scheduleDelayed(int milliseconds) {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, milliseconds);
    }

    /**
     * Hides the controls at once, cancels any pending showControlsRunnable and posts
     * hideSystemUiRunnable after 300 ms.
     */
    final void hideControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        controlsView.setVisibility(View.GONE);
        controlsShown = false;
        // Cancelling a queued show keeps it from bringing the controls back after this hide.
        handler.removeCallbacks(showControlsRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300L);
    }

    /**
     * Brings back what hideControls hides besides the controls view.
     */
    final void prepareControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.show();
    }

    /**
     * time is in milliseconds: date taken keeps it, while date added and modified take seconds.
     * Duration is divided by 1000, so 3333333 becomes 3333. The context argument is not read.
     */
    public static ContentValues buildVideoValues(Context context, File file, long time, long duration) {
        final ContentValues values = new ContentValues();

        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/3gp");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        // Both seconds fields use integer division, so a time of 123456789 gives 123456.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        // The size is read from the file when this runs, so the file should already be fully
        // written.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, duration/1000);

        return values;
    }

    public void shareVideo(File file) {
        Intent intent = new Intent();
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){//大于等于版本24（7.0）的场合
            // On API 24 and later, a content URI from the FileProvider authority is shared with
            // read permission granted, because file URIs passed to other apps are refused there.
            // Earlier versions share the plain file URI.
            uri = FileProvider.getUriForFile(this, "com.zalbenor.morphing.provider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else{
            uri = Uri.fromFile(file);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        // The chooser's title is the dialog_share_hint string.
        startActivity(Intent.createChooser(intent, getString(R.string.dialog_share_hint)));
    }

    public void registerVideo(String filePath, String fileName, long duration) {

        File f = new File(filePath);
        // Nothing happens when the file is missing.
        if (f.exists()) {
            ContentResolver contentResolver = this.getContentResolver();

            // The current time in milliseconds becomes the date taken, and buildVideoValues
            // converts it for the other date fields.
            ContentValues values = buildVideoValues(this, f, System.currentTimeMillis(), duration);

            Uri newUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);

            // The scan broadcast uses the URI returned by the insert.
            Intent broadCastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            broadCastIntent.setData(newUri);
            this.sendBroadcast(broadCastIntent);
        }
    }
}
