/*
 * Draws a 270-degree dial open at the bottom: a faint track, a white arc for the current value,
 * and tick marks inside it. The value lives in one field that setValue moves through a
 * ValueAnimator and setValueNoAnmator and reset set at once. Each first cancels any running
 * animation, so only one animator writes the value at a time. onDraw derives all geometry from the
 * view's size on every frame.
 */
package com.melderel.zalteno_dongle.util.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree dial with tick marks whose arc fills as the value goes from 0 to the max value;
 * setValue animates to the new value, setValueNoAnmator jumps to it.
 */
public class DialProgress extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so 135 starts at the bottom left and a
     * 270-degree sweep ends at 45, the bottom right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    /**
     * The loop includes both ends, so 45 intervals give 46 ticks, one every 6 degrees.
     */
    private static final int TICKS = 45;
    private static final long ANIM_MS = 500;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxValue = 100;
    private float value;
    private ValueAnimator animator;

    public DialProgress(Context context) {
        this(context, null);
    }

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#33FFFFFF"));
        valuePaint.set(arcPaint);
        valuePaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(1.5f * density);
        tickPaint.setColor(Color.parseColor("#66FFFFFF"));
    }

    public void setMaxValue(float maxValue) {
        // A non-positive max becomes 1, keeping the divisions in onDraw finite. The current value
        // is not re-clamped here; it keeps its number until the next set.
        this.maxValue = maxValue <= 0 ? 1 : maxValue;
        invalidate();
    }

    /** Animates from the shown value to value. */
    public void setValue(float value) {
        cancelAnimation();
        // Starting from the shown value, not the last target, lets an interrupted animation carry
        // on from where it stopped.
        animator = ValueAnimator.ofFloat(this.value, clamp(value));
        animator.setDuration(ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The field is written straight, without clamp; both end points were clamped when
                // the animator was built.
                DialProgress.this.value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setValueNoAnmator(float value) {
        cancelAnimation();
        this.value = clamp(value);
        invalidate();
    }

    /** Back to 0 at once. */
    public void reset() {
        setValueNoAnmator(0);
    }

    private float clamp(float v) {
        return Math.max(0, Math.min(v, maxValue));
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference makes the next cancelAnimation a no-op until a new animation
            // starts.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // One stroke width of margin keeps the arc's round caps inside the shorter side of the
        // view.
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // e.g. value 50 of max 100 sweeps 135 degrees, ending at the top.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * value / maxValue, false, valuePaint);
        // Ticks span from two to one stroke widths inside the arc's centre line, so they stay
        // clear of it.
        float inner = radius - 2 * stroke;
        float outer = radius - stroke;
        for (int i = 0; i <= TICKS; i++) {
            // e.g. i = 1 gives 135 + 6 = 141 degrees; i = 0 and i = 45 fall on the arc's two ends.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / TICKS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, tickPaint);
        }
    }
}
