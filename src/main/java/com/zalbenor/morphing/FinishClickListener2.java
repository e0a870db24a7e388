package com.zalbenor.morphing;

import android.view.View;

/**
 * Closes the ClipActivity without setting a result.
 */
class FinishClickListener2 implements View.OnClickListener {
    final ClipActivity activity;

    FinishClickListener2(ClipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
