package com.zalbenor.morphing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the user and the outside world for the screen tests: pictures on mounted external storage,
 * a gallery that answers a pick with the picture's media DATA column, surfaces whose holder hands
 * out a canvas, touches, and the waits for the app's worker threads.
 */
final class Screens {
    private Screens() {
    }

    /** The gallery: content://media/external/images/media/N gives the path of picture N. */
    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A surface that is ready: it hands out a canvas over a bitmap of its size and counts posts. */
    static class CanvasHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final int width;
        final int height;
        volatile int posts = 0;
        volatile Canvas lastCanvas = null;

        CanvasHolder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastCanvas = canvas;
            posts++;
        }
    }

    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.paths.clear();
    }

    /** Writes a picture (JPEG for a .jpg name, else PNG) of vertical stripes, one a colour, and returns it. */
    static File picture(String name, int width, int height, int... colors) throws Exception {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colors[i % width * colors.length / width];
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the launcher activity as a launcher does. */
    static ActivityController<IntroduceActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(IntroduceActivity.class, intent).setup();
    }

    /** Starts the activity that the given one started last, with the intent it built. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** From the launcher, Start, then the begin and end pictures picked with buttons 1 and 2. */
    static ActivityController<MainActivity> mainWith(File begin, File end) {
        IntroduceActivity intro = launch().get();
        intro.findViewById(R.id.next_button).performClick();
        ActivityController<MainActivity> main = next(intro, MainActivity.class);
        pick(main.get(), R.id.button_first, begin);
        pick(main.get(), R.id.button_second, end);
        return main;
    }

    /** Presses a gallery button, answers the pick with the given picture and gives the request code. */
    static int pick(MainActivity main, int button, File picture) {
        main.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Gallery.paths.add(picture.getAbsolutePath());
        Intent data = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(Gallery.paths.size() - 1)));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        return Intent.ACTION_PICK.equals(request.intent.getAction())
                && MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(request.intent.getData()) ? request.requestCode : -1;
    }

    /** Tells the surface's callbacks that it was created and sized, as the window would. */
    static CanvasHolder showSurface(SurfaceView view, int width, int height) {
        CanvasHolder holder = new CanvasHolder(width, height);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, width, height);
        }
        return holder;
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Runs the main looper until the condition holds, failing after 30 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
