/*
 * Click handler on MainActivity that opens the next editing screen once both images are loaded. It
 * chooses the screen by comparing the two bitmaps' sizes. It passes the engine's mapping points
 * and both image parameters as intent extras, then starts that screen for a result under its own
 * request code.
 */
package com.zalbenor.morphing;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalbenor.morphing.utils.MappingPointWrapper;

class ActivityLauncherClickListener implements View.OnClickListener {
    final MainActivity activity;

    ActivityLauncherClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // If either image is missing, only a toast is shown and no screen starts.
        if(this.activity.engine.getBeginBitmap() == null || this.activity.engine.getEndBitmap() == null){
            Toast.makeText(activity, this.activity.getResources().getString(R.string.no_both_pics_toast), Toast.LENGTH_SHORT).show();
        }else{
            // Equal sizes, say 800x600 and 800x600, go to ControlActivity with code 4. Any
            // mismatch, say 800x600 against 600x800, goes to ClipActivity with code 3.
            if(this.activity.engine.getBeginBitmap().getWidth() == this.activity.engine.getEndBitmap().getWidth()
                    && this.activity.engine.getBeginBitmap().getHeight() == this.activity.engine.getEndBitmap().getHeight()){
                Intent intent = new Intent(this.activity, ControlActivity.class);
                // The points are wrapped in MappingPointWrapper so they travel as one Serializable
                // extra. The receiving screens decode each bitmap again from its imageName.
                intent.putExtra("control_point", new MappingPointWrapper(this.activity.engine.getPoints()));
                intent.putExtra("begin_bitmap", this.activity.engine.getBeginParameter());
                intent.putExtra("end_bitmap", this.activity.engine.getEndParameter());

                this.activity.startActivityForResult(intent, 4);
            }else{
                Intent intent = new Intent(this.activity, ClipActivity.class);
                intent.putExtra("control_point", new MappingPointWrapper(this.activity.engine.getPoints()));
                intent.putExtra("begin_bitmap", this.activity.engine.getBeginParameter());
                intent.putExtra("end_bitmap", this.activity.engine.getEndParameter());

                this.activity.startActivityForResult(intent, 3);
            }
        }
    }
}
