/*
 * Shows one sleep report in the chart's highlight popup, using the highlighted entry's x value as
 * an index into the report list given at construction. refreshContent hides the popup body when
 * that report lacks a sleep or wake time. Otherwise it works out the sleep duration from the two
 * clock times and fills two text views in an arrangement chosen by displayType.
 */
package com.melderel.zalteno_dongle.util.chart.marker;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.badge.AppUtils;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.Report;

import java.util.ArrayList;
import java.util.List;

public class LineMarkerView extends MarkerView {
    public List<Report> reports = new ArrayList<>();
    public int displayType = 0;
    public TextView timeText;
    public TextView totalText;

    public ConstraintLayout mainLayout;

    public LineMarkerView(Context context, List<Report> reports, int displayType) {
        super(context, R.layout.layout_markerview);
        // The caller's list is kept by reference, not copied; every entry's x must stay a valid
        // index into it.
        this.reports = reports;
        mainLayout =  findViewById(R.id.cl_main);
        timeText = findViewById(R.id.tv_time);
        totalText = findViewById(R.id.tv_total);
        this.displayType = displayType;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is truncated, so 3.0 and 3.9 both read reports.get(3).
        int i = (int) e.getX();
        if (reports.get(i).getReal_sleep_time() == null || reports.get(i).getReal_wake_time() == null) {
            mainLayout.setVisibility(GONE);
        } else {
            mainLayout.setVisibility(VISIBLE);
            String startString = AppUtils.formatTimeHourMinute(reports.get(i).getReal_sleep_time());
            String endString = AppUtils.formatTimeHourMinute(reports.get(i).getReal_wake_time());
            String[] start = startString.split(":");
            String[] end = endString.split(":");

            // The duration uses clock times only and wraps past midnight. Sleep 23:30 and wake
            // 07:15 give hour -16 and minute -15, then minute 45 and hour -17, then hour 7, so 7
            // hours 45 minutes. The split expects hour:minute with numeric parts.
            int hour = Integer.parseInt(end[0]) - Integer.parseInt(start[0]);
            int minute = Integer.parseInt(end[1]) - Integer.parseInt(start[1]);
            if (minute < 0) {
                hour -= 1;
                minute += 60;
            }
            if (hour < 0) {
                hour += 24;
            }
            // 0 shows the time range above the duration in hours and minutes; 1 shows the duration
            // above the report date in 9sp text; other values leave both texts unchanged.
            switch (displayType) {
                case 0:
                    totalText.setTextSize(12);
                    timeText.setText(startString + "-" + endString);
                    totalText.setText(hour + "小时" + minute + "分钟");
                    break;
                case 1:
                    totalText.setTextSize(9);
                    timeText.setText(hour + "小时" + minute + "分钟");
                    totalText.setText(AppUtils.formatDateChinese(reports.get(i).getDay()));
                    break;
            }

            super.refreshContent(e, highlight);
        }
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
