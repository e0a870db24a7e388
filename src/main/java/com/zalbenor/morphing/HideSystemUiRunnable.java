/*
 * Runnable that puts PreviewActivity's content view into immersive full screen by setting system
 * UI visibility flags.
 */
package com.zalbenor.morphing;

import android.annotation.SuppressLint;
import android.view.View;

class HideSystemUiRunnable implements Runnable {
    final PreviewActivity activity;

    HideSystemUiRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"InlinedApi"})
    public void run() {
        // The status and navigation bars are hidden and stay hidden after a swipe briefly reveals
        // them. The layout flags keep the content sized as if the bars were gone, so it does not
        // shift.
        activity.contentView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                  | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
