/*
 * Keeps a max and a progress value, and each setter calls invalidate so that onDraw paints the
 * ring again with the new values.
 */
package com.zalbenor.morphing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws progress as a ring: a grey track with a white arc that sweeps clockwise from the top.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side and the ring's box is inset by one stroke, so
        // a 200 by 100 view gives a stroke of 10 and a box from 10,10 to 190,90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // Angle zero points to three o'clock, hence the start at -90. The sweep is 360 times
        // progress over max, so 25 of 100 sweeps 90 degrees.
        canvas.drawArc(ring, -90, 360f * progress / max, false, paint);
    }
}
