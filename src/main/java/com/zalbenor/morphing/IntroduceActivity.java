/*
 * Opening screen that plays a back-and-forth frame animation from bundled assets, asks for storage
 * permission, installs the crash handler, shows attribution text with working links and loads a
 * banner ad. The animation runs on its own thread, which decodes frames and posts each one to the
 * ImageView. The volatile running flag ties that thread to the lifecycle: onStart sets it and
 * starts or replaces the thread, while onPause and onDestroy clear it.
 */
package com.zalbenor.morphing;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.morphing.utils.CrashHandler;

import java.io.IOException;
import java.io.InputStream;

public class IntroduceActivity extends AppCompatActivity {
    /**
     * An inner class, so it reads the activity's running flag and assets directly.
     */
    protected class FrameAnimationThread extends Thread
    {
        ImageView imageView = null;

        public FrameAnimationThread(ImageView view)
        {
            imageView = view;
        }

        @Override
        public void run()
        {
            while(running)
            {
                // Frames t0.jpg to t99.jpg play forward, then 99 down to 0. One full cycle is 200
                // frames of at least 50 ms each, about 10 s, and the end frames show twice at each
                // turn.
                for(int i=0;i<100;i++)
                {
                    // running is checked before every frame, so clearing it stops the thread
                    // within about one frame.
                    if(!running)
                        break;
                    try {
                        Thread.sleep(50);
                        InputStream is = getAssets().open("t" + i + ".jpg");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // decodeStream gives null for data it cannot decode, and such a frame is
                        // skipped. A missing asset throws IOException and is skipped the same way.
                        if(bitmap != null) {
                            // Posting runs the setter on the UI thread, since the ImageView must
                            // not be changed from this thread.
                            imageView.post(new BitmapSetterRunnable(this, bitmap));
                        }
                    }catch(IOException e)
                    {

                    }catch(InterruptedException e2){

                    }
                }
                for(int i=99;i>=0;i--)
                {
                    if(!running)
                        break;
                    try {
                        Thread.sleep(50);
                        InputStream is = getAssets().open("t" + i + ".jpg");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        if(bitmap != null) {
                            imageView.post(new ImageBitmapUpdater(this, bitmap));
                        }
                    }catch(IOException e)
                    {

                    }catch(InterruptedException e2){

                    }
                }
            }
            // Cleared only when the thread leaves its outer loop.
            animationActive = false;
        }
    }

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only the write permission is checked. If it is missing, read and write are requested
     * together under request code 1.
     */
    public static void requestStoragePermission(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    storagePermissions,
                    1
            );
        }
    }

    /**
     * volatile because the UI thread writes it while the animation thread reads it.
     */
    protected volatile boolean running = true;
    protected boolean animationActive = true;
    private FrameAnimationThread animationThread = null;
    private ImageView imageView = null;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        CrashHandler.getInstance().init(this, getApplication());

        requestStoragePermission(this);

        imageView = findViewById(R.id.animation);
        Button startButton = findViewById(R.id.next_button);
        startButton.setOnClickListener(new IntroduceStartClickListener(this));

        animationThread = new FrameAnimationThread(imageView);

        TextView textView = findViewById(R.id.textView_space);
        // fromHtml turns the attribution string into styled text, and LinkMovementMethod makes its
        // links respond to taps.
        textView.setText(Html.fromHtml(getString(R.string.music_attr)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        MobileAds.initialize( this,
                              "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        adView = findViewById(R.id.adView_opening);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        running = false;

        if(adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(adView != null) {
            adView.pause();
        }

        super.onPause();

        // Clearing running makes the animation thread leave its loops at the next frame check;
        // onStart sets it again.
        running = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        running = true;
        // a finished thread cannot be started again, so a new one replaces it
        if (!animationThread.isAlive()) {
            if (animationThread.getState() != Thread.State.NEW) {
                animationThread = new FrameAnimationThread(imageView);
            }
            animationThread.start();
        }
    }
}
