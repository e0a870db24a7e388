package com.zalbenor.morphing;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.zalbenor.morphing.widget.DrawableButton;

import java.io.File;
import java.io.IOException;

/**
 * Encodes the morph to an mp4 in a morphing folder under external storage. The buttons stay
 * disabled until SaveCompleteRunnable re-enables them, or until the file cannot be written.
 */
class SaveClickListener implements View.OnClickListener {
    final PreviewActivity activity;
    final DrawableButton firstButton;
    final DrawableButton secondButton;
    final DrawableButton thirdButton;

    SaveClickListener(PreviewActivity activity, DrawableButton firstButton, DrawableButton secondButton, DrawableButton thirdButton) {
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    @Override
    public void onClick(View v) {
        firstButton.setEnabled(false);
        secondButton.setEnabled(false);
        thirdButton.setEnabled(false);
        activity.makeEngine.cropBitmaps();
        activity.makeEngine.fitToSize(activity.resolution, activity.resolution);
        // mkdir creates only this one folder under the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), "morphing");
        if (!dir.exists())
            dir.mkdir();
        // The name is the current time in milliseconds plus .mp4, so each save gets a new file.
        String dateTime = String.valueOf(System.currentTimeMillis()) + ".mp4";
        final File file = new File(dir, dateTime);
        final String fileName = dateTime;
        final String filePath = file.getAbsolutePath();
        try {
            // The listener is set before encoding starts so no progress or done event is missed.
            activity.makeEngine.setListener(new MakeEngineCallback(this, filePath, fileName, file));
            // The output size is the source parameter's srcWidth and srcHeight after the fit
            // above.
            activity.makeEngine.startEncoding(filePath,
                    activity.makeEngine.getSourceParam().srcWidth, activity.makeEngine.getSourceParam().srcHeight);
            activity.makeEngine.requestMake();
            activity.progressBar.setVisibility(View.VISIBLE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            thirdButton.setEnabled(true);
            Toast.makeText(activity, R.string.save_failed_toast, Toast.LENGTH_LONG).show();
        }
    }
}
