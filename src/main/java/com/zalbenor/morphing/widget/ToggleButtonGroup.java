/*
 * Keeps the added buttons in order and sets itself as each one's click listener, so every click
 * goes through setCheckedButton and then the optional listener.
 */
package com.zalbenor.morphing.widget;

import android.view.View;

import java.util.Vector;

/**
 * Makes its toggle buttons one radio group: a click checks that button, unchecks the others and
 * tells the listener.
 */
public class ToggleButtonGroup implements View.OnClickListener {

    public interface OnToggleListener {
        void onButtonSelected(DrawableToggleButton toggleButton);
    }

    private final Vector<DrawableToggleButton> buttons = new Vector<>();
    private OnToggleListener listener = null;

    public void addButton(DrawableToggleButton button) {
        buttons.add(button);
        button.setOnClickListener(this);
    }

    public void setCheckedButton(DrawableToggleButton checked) {
        for (DrawableToggleButton button : buttons) {
            // The comparison is by identity, so passing null or a button outside the group
            // unchecks every member.
            button.setChecked(button == checked);
        }
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Checking comes before the callback, so the listener sees the new state; the cast relies
        // on clicks coming only from buttons added here.
        setCheckedButton((DrawableToggleButton) view);
        if (listener != null) {
            listener.onButtonSelected((DrawableToggleButton) view);
        }
    }
}
