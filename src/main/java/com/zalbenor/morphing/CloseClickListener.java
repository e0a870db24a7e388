/*
 * Click listener that finishes the PreviewActivity it was built with, closing that screen.
 */
package com.zalbenor.morphing;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final PreviewActivity activity;

    CloseClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
