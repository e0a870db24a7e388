package com.zalbenor.morphing.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button: an icon above its text. The pressed icon shows while the button is held; a
 * disabled button is drawn faded.
 */
public class DrawableButton extends Button {

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null pressed icon leaves the plain icon in every state.
     */
    public void setIcons(Drawable icon, Drawable pressedIcon) {
        StateListDrawable states = new StateListDrawable();
        if (pressedIcon != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
        }
        states.addState(new int[]{}, icon);
        setCompoundDrawablesWithIntrinsicBounds(null, states, null, null);
    }

    public void setDrawables(Drawable icon, Drawable pressedIcon) {
        setIcons(icon, pressedIcon);
    }

    public void setBackColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.4f);
    }
}
