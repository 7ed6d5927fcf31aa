package com.melderel.zalteno_dongle.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to maxProgress (layout
 * attributes app:maxProgress, app:progressColor, app:ringColor, app:ringWidth). Every change is
 * reported to the listener.
 */
public class CircleProgress extends View {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface OnProgressListener {
        /**
         * @param progress     the progress as a percentage of maxProgress
         * @param progressTime the progress value as set
         * @param maxProgress  the value at which the ring is full
         */
        void onProgress(float progress, float progressTime, float maxProgress);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private float maxProgress = 100;
    private OnProgressListener listener;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        float width = 6 * density;
        int progressColor = Color.parseColor("#4A7BF7");
        int ringColor = Color.parseColor("#E6E9F0");
        if (attrs != null) {
            maxProgress = attrs.getAttributeIntValue(APP_NS, "maxProgress", 100);
            progressColor = attrs.getAttributeIntValue(APP_NS, "progressColor", progressColor);
            ringColor = attrs.getAttributeIntValue(APP_NS, "ringColor", ringColor);
            width = attrs.getAttributeFloatValue(APP_NS, "ringWidth", 6) * density;
        }
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(width);
        ringPaint.setColor(ringColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /** Sets the progress (clamped to 0..maxProgress), redraws and tells the listener. */
    public void setProgress(float value) {
        progress = Math.max(0, Math.min(value, maxProgress));
        invalidate();
        if (listener != null) {
            listener.onProgress(progress * 100f / maxProgress, progress, maxProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360 * progress / maxProgress, false, progressPaint);
    }
}
