package com.zalbenor.morphing;

import android.view.View;

import com.zalbenor.morphing.widget.DrawableButton;

/**
 * Again: replays the morph from its first frame. Both buttons are disabled only if resetRenderNext
 * returns normally, and come back through onFrameReady when the run ends; on an interruption they
 * stay enabled.
 */
class AgainClickListener implements View.OnClickListener {

    final PreviewActivity activity;
    final DrawableButton againButton;
    final DrawableButton saveButton;

    AgainClickListener(PreviewActivity activity, DrawableButton againButton, DrawableButton saveButton) {
        this.activity = activity;
        this.againButton = againButton;
        this.saveButton = saveButton;
    }

    @Override
    public void onClick(View view) {
        try {
            this.activity.previewEngine.resetRenderNext();
            againButton.setEnabled(false);
            saveButton.setEnabled(false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
