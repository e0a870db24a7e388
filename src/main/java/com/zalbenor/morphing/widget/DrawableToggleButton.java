package com.zalbenor.morphing.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A checkable button with an icon above its text. While checked it shows the on icon and colour,
 * otherwise the off ones.
 */
public class DrawableToggleButton extends CompoundButton {
    private Drawable onIcon = null;
    private Drawable offIcon = null;
    private int onColor;
    private int offColor;
    private double iconScale = -1.0;

    public DrawableToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * iconScale scales the icons' own size; a value of zero or less keeps that size.
     */
    public void setDrawablesAndColors(Drawable on, Drawable off, int onColor, int offColor, double iconScale) {
        this.onIcon = on;
        this.offIcon = off;
        this.onColor = onColor;
        this.offColor = offColor;
        this.iconScale = iconScale;
        updateLook();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateLook();
    }

    private void updateLook() {
        Drawable icon = isChecked() ? onIcon : offIcon;
        if (icon == null)
            return;
        double scale = iconScale > 0 ? iconScale : 1.0;
        icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * scale), (int) (icon.getIntrinsicHeight() * scale));
        icon.setTint(isChecked() ? onColor : offColor);
        setCompoundDrawables(null, icon, null, null);
        setTextColor(isChecked() ? onColor : offColor);
    }
}
