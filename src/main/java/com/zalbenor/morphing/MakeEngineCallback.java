/*
 * Listens to the make engine during a save. Each callback posts a runnable to the preview content
 * view so the UI work runs on the main thread, and progress is passed on without the total. It
 * carries the file's path, name and File for the steps after saving.
 */
package com.zalbenor.morphing;

import com.zalbenor.morphing.engine.MorphMakeEngine;

import java.io.File;

class MakeEngineCallback implements MorphMakeEngine.MorphMakeListener {
    final SaveClickListener saver;
    final String path;
    final String fileName;
    final File file;

    MakeEngineCallback(SaveClickListener saver, String path, String fileName, File file) {
        this.saver = saver;
        this.path = path;
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    public void onDone() {
        saver.activity.contentView.post(new SaveCompleteRunnable(this));
    }

    @Override
    public void onProgress(int progress, int total) {
        saver.activity.contentView.post(new ProgressUpdateRunnable(this, progress));
    }
}
