package com.zalbenor.morphing;

import android.view.View;

import com.zalbenor.morphing.widget.DrawableButton;

/**
 * Again: replays the morph from its first frame. Both buttons are disabled only if resetRenderNext
 * returns normally, and come back through onFrameReady when the run ends; on an interruption they
 * stay enabled.
 */
class ButtonDisableClickListener implements View.OnClickListener {

    final PreviewActivity activity;
    final DrawableButton firstButton;
    final DrawableButton secondButton;

    ButtonDisableClickListener(PreviewActivity activity, DrawableButton btn1, DrawableButton btn2) {
        this.activity = activity;
        this.firstButton = btn1;
        this.secondButton = btn2;
    }

    @Override
    public void onClick(View view) {
        try {
            this.activity.previewEngine.resetRenderNext();
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
