/*
 * Closes the control screen when the view is clicked, by finishing the activity it was built with.
 */
package com.zalbenor.morphing;

import android.view.View;

class ControlFinishClickListener implements View.OnClickListener {
    final ControlActivity activity;
    ControlFinishClickListener(ControlActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
