/*
 * Click listener that finishes the MainActivity it was built with, closing that screen.
 */
package com.zalbenor.morphing;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final MainActivity activity;

    FinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
