// Stand-in for haibin CalendarView (com.haibin.calendarview.CalendarView): a month grid for picking a date range.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws one month as a plain 7 by 7 grid, a weekday header row over up to six weeks, and always
 * acts in range-select mode; the library's CalendarView is a FrameLayout holding paged month and
 * week views, with its select mode chosen by a setting.
 */
public class CalendarView extends View {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int shownYear;
    private int shownMonth;
    private int minKey = 0;
    private int maxKey = Integer.MAX_VALUE;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarRangeSelectListener rangeSelectListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    /** Days outside min..max cannot be picked. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        invalidate();
    }

    /** Marks the given days (keyed by Calendar.toString()) with their scheme colour. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes == null ? new HashMap<>() : schemes;
        invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        // The day argument is ignored in this stub and only the month is shown; the library
        // scrolls to that exact date.
        showMonth(year, month);
    }

    public void scrollToNext() {
        int y = shownMonth == 12 ? shownYear + 1 : shownYear;
        int m = shownMonth == 12 ? 1 : shownMonth + 1;
        if (y * 10000 + m * 100 + 1 <= maxKey) {
            showMonth(y, m);
        }
    }

    public void scrollToPre() {
        int y = shownMonth == 1 ? shownYear - 1 : shownYear;
        int m = shownMonth == 1 ? 12 : shownMonth - 1;
        if (y * 10000 + m * 100 + daysIn(y, m) >= minKey) {
            showMonth(y, m);
        }
    }

    /** Selects start..end and reports both ends to the range listener. */
    public void setSelectCalendarRange(Calendar start, Calendar end) {
        // Stores both ends as given and always reports them; the library returns without selecting
        // when either end is null or the end falls before the start.
        rangeStart = start;
        rangeEnd = end;
        invalidate();
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(start, false);
            rangeSelectListener.onCalendarRangeSelect(end, true);
        }
    }

    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private static int daysIn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Weekday column (0 = Sunday) of the 1st of the shown month. */
    private int firstColumn() {
        Calendar first = day(1);
        return first.getWeek();
    }

    private Calendar day(int d) {
        Calendar c = new Calendar();
        c.setYear(shownYear);
        c.setMonth(shownMonth);
        c.setDay(d);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f;
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * i + cellW / 2, cellH / 2 + baseline, textPaint);
        }
        int offset = firstColumn();
        int days = daysIn(shownYear, shownMonth);
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float cx = cellW * (cell % 7) + cellW / 2;
            float cy = cellH * (cell / 7 + 1) + cellH / 2;
            Calendar c = day(d);
            boolean selected = rangeStart != null && c.key() >= rangeStart.key()
                    && c.key() <= (rangeEnd != null ? rangeEnd.key() : rangeStart.key());
            if (selected) {
                fillPaint.setColor(0xff40DB25);
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2.4f, fillPaint);
            }
            Calendar scheme = schemes.get(c.toString());
            if (scheme != null) {
                fillPaint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + cellH / 3, cellH / 16, fillPaint);
            }
            boolean enabled = c.key() >= minKey && c.key() <= maxKey;
            textPaint.setColor(selected ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(String.valueOf(d), cx, cy + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int col = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
        int d = row * 7 + col - firstColumn() + 1;
        if (row < 0 || d < 1 || d > daysIn(shownYear, shownMonth)) {
            return true;
        }
        Calendar c = day(d);
        if (rangeSelectListener == null) {
            return true;
        }
        if (c.key() < minKey || c.key() > maxKey) {
            rangeSelectListener.onCalendarSelectOutOfRange(c);
            return true;
        }
        if (rangeStart == null || rangeEnd != null || c.key() < rangeStart.key()) {
            rangeStart = c;
            rangeEnd = null;
            invalidate();
            rangeSelectListener.onCalendarRangeSelect(c, false);
        } else {
            rangeEnd = c;
            invalidate();
            rangeSelectListener.onCalendarRangeSelect(c, true);
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
