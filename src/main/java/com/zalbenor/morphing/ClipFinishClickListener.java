/*
 * Holds the clip screen it was built for and, on every click, ends that screen by calling its
 * finish method.
 */
package com.zalbenor.morphing;

import android.view.View;

/**
 * Closes the ClipActivity without setting a result.
 */
class ClipFinishClickListener implements View.OnClickListener {
    final ClipActivity activity;

    ClipFinishClickListener(ClipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
