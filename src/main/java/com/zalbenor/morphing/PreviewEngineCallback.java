package com.zalbenor.morphing;

import com.zalbenor.morphing.engine.MorphEngine;
import com.zalbenor.morphing.widget.DrawableButton;

/**
 * againButton and saveButton are the preview's Again and Save buttons. Every callback posts to
 * the content view, so UI changes happen on the main thread.
 */
class PreviewEngineCallback implements MorphEngine.MorphEngineListener {
    final PreviewActivity activity;
    final DrawableButton againButton;
    final DrawableButton saveButton;

    PreviewEngineCallback(PreviewActivity activity, DrawableButton againButton, DrawableButton saveButton) {
        this.activity = activity;
        this.againButton = againButton;
        this.saveButton = saveButton;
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
