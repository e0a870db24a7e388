/*
 * Maps three toggle buttons of a ToggleButtonGroup to the control screen's editing modes: point
 * adding, point adjusting and picture adjusting. The touch listeners read activity.mode on each
 * event, so the new mode applies from the next touch, and updatePanels refreshes the screen for
 * it.
 */
package com.zalbenor.morphing;

import com.zalbenor.morphing.widget.DrawableToggleButton;
import com.zalbenor.morphing.widget.ToggleButtonGroup;

class ControlStateRadioListener implements ToggleButtonGroup.OnToggleListener {
    final ControlActivity activity;
    final DrawableToggleButton pointButton;
    final DrawableToggleButton adjustButton;
    final DrawableToggleButton pictureButton;

    ControlStateRadioListener(ControlActivity activity,
                              DrawableToggleButton pointButton,
                              DrawableToggleButton adjustButton,
                              DrawableToggleButton pictureButton
    ) {
        this.activity = activity;
        this.pointButton = pointButton;
        this.adjustButton = adjustButton;
        this.pictureButton = pictureButton;
    }

    @Override
    public void onButtonSelected(DrawableToggleButton toggleButton) {
        // Buttons are matched by identity; a button other than the three leaves the mode as it was
        // but still refreshes the panels.
        if (toggleButton == pointButton) {
            activity.mode = ControlActivity.State.POINT_ADDING;
        } else if (toggleButton == adjustButton) {
            activity.mode = ControlActivity.State.POINT_ADJUST;
        } else if (toggleButton == pictureButton) {
            activity.mode = ControlActivity.State.PICTURE_ADJUST;
        }
        activity.updatePanels();
    }
}
