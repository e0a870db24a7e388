package com.zalbenor.morphing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalbenor.morphing.utils.MappingPointWrapper;

/**
 * Opens ControlActivity with the points and both parameters under the shared keys. The result
 * returns to ClipActivity with request code 1. The same extras become ClipActivity's own result,
 * which MainActivity takes back under request code 3 when the clip screen closes.
 */
class EditClickListener implements View.OnClickListener {
    final ClipActivity activity;

    EditClickListener(ClipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ControlActivity.class);
        intent.putExtra("control_point", new MappingPointWrapper(activity.engine.getPoints()));
        intent.putExtra("begin_bitmap", activity.engine.getBeginParameter());
        intent.putExtra("end_bitmap", activity.engine.getEndParameter());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.startActivityForResult(intent, 1);
    }
}
