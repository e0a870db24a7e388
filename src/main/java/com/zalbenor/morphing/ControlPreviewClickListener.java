/*
 * Opens the preview screen with the current morph setup. The engine's point list is wrapped in
 * MappingPointWrapper so it can travel as an Intent extra, and the begin and end parameters are
 * added under fixed string keys.
 */
package com.zalbenor.morphing;

import android.content.Intent;
import android.view.View;

import com.zalbenor.morphing.utils.MappingPointWrapper;

class ControlPreviewClickListener implements View.OnClickListener {
    final ControlActivity activity;
    ControlPreviewClickListener(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("control_point",
                new MappingPointWrapper(activity.engine.getPoints()));
        // The two bitmap keys carry whatever getBeginParameter and getEndParameter return, not the
        // surfaces' pixels.
        intent.putExtra("begin_bitmap", activity.engine.getBeginParameter());
        intent.putExtra("end_bitmap", activity.engine.getEndParameter());
        activity.startActivity(intent);
    }
}
