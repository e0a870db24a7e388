/*
 * Wraps one bitmap in a Runnable that, when run, shows it in the image view held by the given
 * animation thread object.
 */
package com.zalbenor.morphing;

import android.graphics.Bitmap;

class BitmapSetterRunnable implements Runnable {
    final IntroduceActivity.FrameAnimationThread holder;
    final Bitmap bitmap;

    BitmapSetterRunnable(IntroduceActivity.FrameAnimationThread holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

     @Override
                public void run() {
                    // Touches the view directly, so this must run on the thread that owns the
                    // view, such as by posting it to the UI thread.
                    holder.imageView.setImageBitmap(bitmap);
                }
}
