// Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview.library): a wheel of values picked by dragging.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private OnValueChangeListener listener;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private int downValue;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(20 * density);
        selectedPaint.setColor(Color.BLACK);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(15 * density);
        normalPaint.setColor(Color.GRAY);
        // Only the displayed values and min and max attributes are read; NumberPickerView also
        // takes text colours, text sizes and dividers from layout attributes.
        if (attrs != null) {
            int arrayId = attrs.getAttributeResourceValue(NS, "npv_DisplayedValues", 0);
            if (arrayId != 0) {
                refreshByNewDisplayedValues(context.getResources().getStringArray(arrayId));
            }
            minValue = attrs.getAttributeIntValue(NS, "npv_MinValue", minValue);
            maxValue = attrs.getAttributeIntValue(NS, "npv_MaxValue", maxValue);
            value = minValue;
        }
    }

    /** Shows the new values as the choices 0..length-1 and keeps the value in range. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        minValue = 0;
        maxValue = values.length - 1;
        value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setMinValue(int min) {
        minValue = min;
        if (value < min) {
            value = min;
        }
        invalidate();
    }

    public void setMaxValue(int max) {
        maxValue = max;
        if (value > max) {
            value = max;
        }
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setValue(int newValue) {
        value = Math.max(minValue, Math.min(maxValue, newValue));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /** The text shown for the current value. */
    public String getContentByCurrValue() {
        return contentOf(value);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private String contentOf(int v) {
        if (displayedValues != null && v - minValue >= 0 && v - minValue < displayedValues.length) {
            return displayedValues[v - minValue];
        }
        return String.valueOf(v);
    }

    private int wrap(int v) {
        int count = maxValue - minValue + 1;
        if (count <= 0) {
            return minValue;
        }
        // The wheel always wraps here, while NumberPickerView can be set not to wrap.
        return minValue + Math.floorMod(v - minValue, count);
    }

    private float itemHeight() {
        return getHeight() > 0 ? getHeight() / 3f : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float h = itemHeight();
        // Three rows are always drawn; NumberPickerView lets the layout choose how many rows are
        // shown.
        for (int i = -1; i <= 1; i++) {
            Paint paint = i == 0 ? selectedPaint : normalPaint;
            float y = h * (i + 1) + h / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(contentOf(wrap(value + i)), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int steps = Math.round((downY - event.getY()) / itemHeight());
                int next = wrap(downValue + steps);
                if (event.getAction() == MotionEvent.ACTION_UP && steps == 0) {
                    // a tap above or below the middle moves one step that way
                    next = wrap(value + (event.getY() < itemHeight() ? -1 : event.getY() > 2 * itemHeight() ? 1 : 0));
                }
                if (next != value) {
                    int old = value;
                    // The value jumps straight to the new item, with none of the smooth scrolling
                    // NumberPickerView animates.
                    value = next;
                    invalidate();
                    if (listener != null) {
                        listener.onValueChange(this, old, next);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
