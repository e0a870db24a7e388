/*
 * Runnable that sets a decoded frame on the animation thread's ImageView. Posting it to the view
 * makes setImageBitmap run on the UI thread instead of the loading thread.
 */
package com.zalbenor.morphing;

import android.graphics.Bitmap;

class ImageBitmapUpdater implements Runnable {
    final IntroduceActivity.FrameAnimationThread slideshowThread;
    final Bitmap bitmap;

    ImageBitmapUpdater(IntroduceActivity.FrameAnimationThread slideshowThread, Bitmap bitmap) {
        this.slideshowThread = slideshowThread;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.slideshowThread.imageView.setImageBitmap(bitmap);
    }
}
