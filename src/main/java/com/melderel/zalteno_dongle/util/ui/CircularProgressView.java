/*
 * Draws a fixed 5dp ring: a light grey track and a blue arc from 12 o'clock whose length follows
 * an integer percentage. setProgress clamps the value and invalidates, and onDraw recomputes the
 * oval from the view's current size. No layout attributes are read by this class, so colours and
 * width cannot be changed from XML.
 */
package com.melderel.zalteno_dongle.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a percentage (0..100), filled clockwise from the top.
 */
public class CircularProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 5 * context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(width);
        backPaint.setColor(Color.parseColor("#E6E9F0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#4A7BF7"));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: -5 shows an empty ring, 150 a full one.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = backPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole stroke inside the view's bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // -90 degrees is the top; 360f makes the division floating point, so 33 sweeps 118.8
        // degrees instead of 118.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
