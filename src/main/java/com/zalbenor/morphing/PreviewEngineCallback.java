package com.zalbenor.morphing;

import com.zalbenor.morphing.engine.MorphEngine;
import com.zalbenor.morphing.widget.DrawableButton;

/**
 * firstButton and secondButton are the preview's Again and Save buttons. Every callback posts to
 * the content view, so UI changes happen on the main thread.
 */
class PreviewEngineCallback implements MorphEngine.MorphEngineListener {
    final PreviewActivity activity;
    final DrawableButton firstButton;
    final DrawableButton secondButton;

    PreviewEngineCallback(PreviewActivity activity, DrawableButton firstButton, DrawableButton secondButton) {
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public void onDone() {
        activity.contentView.post(new ResetPreviewRunnable(this));
    }

    @Override
    public void onProgress(int progress, int total) {
        activity.contentView.post(new PreviewProgressRunnable(this, progress));
    }

    @Override
    public void onFrameReady() {
        activity.contentView.post(new EnableButtonsRunnable(this));
    }
}
