/*
 * Starts an export when Save is tapped. It locks the three buttons, prepares the make engine's
 * pictures at the activity's square resolution and picks a new file. It then starts encoding with
 * a MakeEngineCallback that carries the file's path, name and File for the completion and share
 * steps.
 */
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
    /**
     * The buttons are kept here so the steps after saving can unlock them.
     */
    final PreviewActivity activity;
    final DrawableButton closeButton;
    final DrawableButton againButton;
    final DrawableButton saveButton;

    SaveClickListener(PreviewActivity activity, DrawableButton closeButton, DrawableButton againButton, DrawableButton saveButton) {
        this.activity = activity;
        this.closeButton = closeButton;
        this.againButton = againButton;
        this.saveButton = saveButton;
    }

    @Override
    public void onClick(View v) {
        closeButton.setEnabled(false);
        againButton.setEnabled(false);
        saveButton.setEnabled(false);
        // Crop and fit come first. The encoder's size is then read from the source parameter's
        // srcWidth and srcHeight.
        activity.makeEngine.cropBitmaps();
        activity.makeEngine.fitToSize(activity.resolution, activity.resolution);
        File dir = new File(Environment.getExternalStorageDirectory(), "morphing");
        if (!dir.exists())
            dir.mkdir();
        // The file name is the current time in milliseconds followed by .mp4.
        final String fileName = System.currentTimeMillis() + ".mp4";
        final File file = new File(dir, fileName);
        final String filePath = file.getAbsolutePath();
        try {
            // The listener is set before encoding starts and the make is requested, so their
            // callbacks reach this file's MakeEngineCallback.
            activity.makeEngine.setListener(new MakeEngineCallback(this, filePath, fileName, file));
            activity.makeEngine.startEncoding(filePath,
                    activity.makeEngine.getSourceParam().srcWidth, activity.makeEngine.getSourceParam().srcHeight);
            activity.makeEngine.requestMake();
            activity.progressBar.setVisibility(View.VISIBLE);
        } catch (InterruptedException e) {
            // An interrupt is only printed: the buttons stay locked and the progress bar keeps its
            // state.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            closeButton.setEnabled(true);
            againButton.setEnabled(true);
            saveButton.setEnabled(true);
            Toast.makeText(activity, R.string.save_failed_toast, Toast.LENGTH_LONG).show();
        }
    }
}
