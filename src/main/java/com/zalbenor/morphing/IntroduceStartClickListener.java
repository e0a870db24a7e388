/*
 * Starts the main screen when clicked and clears the intro activity's running flag.
 */
package com.zalbenor.morphing;

import android.content.Intent;
import android.view.View;

class IntroduceStartClickListener implements View.OnClickListener {
    final IntroduceActivity activity;
    IntroduceStartClickListener(IntroduceActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // The flag is cleared after startActivity, and the intro activity is not finished here.
        activity.running = false;
    }
}
