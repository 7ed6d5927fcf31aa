// Stand-in for CircleTimePicker's com.kyesun.ly.CircleTimePicker.widget.CirclePicker: a clock ring whose start and end knobs pick a time span.
package com.kyesun.ly.CircleTimePicker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kyesun.ly.CircleTimePicker.callback.OnTimeChangeListener;

/** Values run 0..720 for 24 hours (one turn of the ring is 360, i.e. 12 hours). */
public class CirclePicker extends View {
    private static final float CYCLE = 720f;
    private static final int NONE = 0;
    private static final int START = 1;
    private static final int END = 2;
    private static final int BOTH = 3;

    private float startDegree;
    private float endDegree = 240f;
    private OnTimeChangeListener listener;
    private Bitmap clockBg;
    private Bitmap startBtnBg;
    private Bitmap endBtnBg;
    private int startBtnColor = Color.rgb(255, 167, 38);
    private int endBtnColor = Color.rgb(66, 165, 245);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint btnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragging = NONE;
    private float lastAngle;

    public CirclePicker(Context context) {
        this(context, null);
    }

    public CirclePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.rgb(230, 230, 230));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnTimerChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    /** Sets both knobs (0..720) and reports them as the initial span. */
    public void setInitialTime(float start, float end) {
        startDegree = wrap(start);
        endDegree = wrap(end);
        invalidate();
        if (listener != null) {
            listener.onTimeInitail(startDegree, endDegree);
        }
    }

    public void setmClockBg(Bitmap bitmap) {
        clockBg = bitmap;
    }

    public void setmStartBtnBg(Bitmap bitmap) {
        startBtnBg = bitmap;
    }

    public void setmEndBtnBg(Bitmap bitmap) {
        endBtnBg = bitmap;
    }

    public void setmStartBtnColor(int color) {
        startBtnColor = color;
    }

    public void setmEndBtnColor(int color) {
        endBtnColor = color;
    }

    private static float wrap(float v) {
        float r = v % CYCLE;
        return r < 0 ? r + CYCLE : r;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.85f;
    }

    private float ringWidth() {
        return Math.min(getWidth(), getHeight()) * 0.08f;
    }

    /** Angle on the ring (0 at the top, clockwise) of a value. */
    private static float ringAngle(float value) {
        return value % 360f;
    }

    private float[] knob(float value) {
        double rad = Math.toRadians(ringAngle(value) - 90);
        return new float[]{getWidth() / 2f + (float) (radius() * Math.cos(rad)),
                getHeight() / 2f + (float) (radius() * Math.sin(rad))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        float w = ringWidth();
        if (clockBg != null) {
            float inner = r - w;
            canvas.drawBitmap(clockBg, null, new RectF(cx - inner, cy - inner, cx + inner, cy + inner), null);
        }
        ringPaint.setStrokeWidth(w);
        canvas.drawCircle(cx, cy, r, ringPaint);
        float sweep = wrap(endDegree - startDegree) % 360f;
        arcPaint.setStrokeWidth(w);
        arcPaint.setColor(endBtnColor);
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), ringAngle(startDegree) - 90, sweep, false, arcPaint);
        drawKnob(canvas, knob(startDegree), startBtnColor, startBtnBg, w);
        drawKnob(canvas, knob(endDegree), endBtnColor, endBtnBg, w);
    }

    private void drawKnob(Canvas canvas, float[] at, int color, Bitmap bg, float size) {
        btnPaint.setColor(color);
        canvas.drawCircle(at[0], at[1], size / 2f, btnPaint);
        if (bg != null) {
            float half = size * 0.4f;
            canvas.drawBitmap(bg, null, new Rect((int) (at[0] - half), (int) (at[1] - half),
                    (int) (at[0] + half), (int) (at[1] + half)), null);
        }
    }

    private float touchAngle(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90;
        return (float) ((deg + 360) % 360);
    }

    private static float distance(float[] p, float x, float y) {
        return (float) Math.hypot(p[0] - x, p[1] - y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float reach = ringWidth() * 1.5f;
                float toStart = distance(knob(startDegree), x, y);
                float toEnd = distance(knob(endDegree), x, y);
                float fromCentre = (float) Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f);
                if (Math.min(toStart, toEnd) <= reach) {
                    dragging = toStart <= toEnd ? START : END;
                } else if (Math.abs(fromCentre - radius()) <= ringWidth()) {
                    dragging = BOTH;
                } else {
                    dragging = NONE;
                    return false;
                }
                lastAngle = touchAngle(x, y);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    return false;
                }
                float angle = touchAngle(x, y);
                float delta = angle - lastAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastAngle = angle;
                if (dragging == START || dragging == BOTH) {
                    startDegree = wrap(startDegree + delta);
                }
                if (dragging == END || dragging == BOTH) {
                    endDegree = wrap(endDegree + delta);
                }
                invalidate();
                if (listener != null) {
                    if (dragging == START) {
                        listener.startTimeChanged(startDegree, endDegree);
                    } else if (dragging == END) {
                        listener.endTimeChanged(startDegree, endDegree);
                    } else {
                        listener.onAllTimeChanaged(startDegree, endDegree);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
