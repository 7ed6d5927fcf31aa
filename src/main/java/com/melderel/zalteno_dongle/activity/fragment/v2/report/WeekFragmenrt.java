/*
 * Fragment half of a presenter pair: WeekPresenter loads and calculates, and this class only
 * pushes its results into the views. Setup runs as onCreate (presenter), onCreateView (every view
 * lookup) and onViewCreated (HUD, axis formatter, saved week, PK tap); events from the base
 * class's requestData then reach the presenter. The one state shared across callbacks is
 * axisOffset: showBars sets it, and the left-axis formatter and addRange read it, so addRange uses
 * whatever offset the last showBars left.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base4Fragment;
import com.melderel.zalteno_dongle.activity.v2.work_rest.SleepPKActivity;
import com.melderel.zalteno_dongle.model.Report;
import com.melderel.zalteno_dongle.util.chart.SleepBarChart;
import com.melderel.zalteno_dongle.util.chart.marker.LineMarkerView;
import com.melderel.zalteno_dongle.util.ui.CircleProgress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.alarm.presenter.WeekPresenter;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.presenter.device.BarChartListener;

/**
 * The weekly sleep report page: one floating bar per night (from falling asleep down to waking,
 * on an axis of hours before noon), the average, the shares of short, enough and long nights and
 * the PK result, all driven by WeekPresenter through BarChartListener. A week picked in the
 * activity's calendar arrives as event 285 with its last day.
 */
public class WeekFragmenrt extends Base4Fragment implements BarChartListener {

    /**
     * Built in onCreate; onViewCreated, requestData, setDate and the PK tap all hand their work to
     * it.
     */
    public WeekPresenter weekPresenter;
    /**
     * Set by newInstance; a fragment the system recreates skips newInstance, so onCreate falls
     * back to getContext.
     */
    public Context context;
    /**
     * Shown by showTitle and hidden by clearChart; built once in onViewCreated.
     */
    public KProgressHUD progressHud;

    public SleepBarChart barChart;
    public TextView avgTimeText;
    public TextView noReportText;
    public TextView planSleepText;
    public TextView planWakeText;
    public TextView pkText;
    public TextView dayText;
    public ProgressBar insufficientBar;
    public ProgressBar ampleBar;
    public ProgressBar plethoraBar;
    public TextView insufficientText;
    public TextView ampleText;
    public TextView plethoraText;
    public TextView earlierSleepText;
    public TextView earlierWakeText;
    public TextView laterSleepText;
    public TextView laterWakeText;
    public CircleProgress debtProgress;
    public CircleProgress enoughProgress;
    public CircleProgress muchProgress;

    /** Hours before noon that the bars are shifted down by (from showBars). */
    public float axisOffset;

    public static WeekFragmenrt newInstance(Context context) {
        WeekFragmenrt fragment = new WeekFragmenrt();
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getContext();
        }
        // Only the presenter is built here; callbacks that touch views need the lookups of
        // onCreateView, and loading starts in onViewCreated.
        weekPresenter = new WeekPresenter(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Every view field is looked up here, so each callback below that writes to a view depends
        // on this having run.
        View view = inflater.inflate(R.layout.fragment_week, container, false);
        barChart = view.findViewById(R.id.bc_week);
        avgTimeText = view.findViewById(R.id.tv_avg_time);
        noReportText = view.findViewById(R.id.tv_no_report);
        planSleepText = view.findViewById(R.id.tv_plan_sleep);
        planWakeText = view.findViewById(R.id.tv_plan_wake);
        pkText = view.findViewById(R.id.tv_pk);
        dayText = view.findViewById(R.id.tv_select_day);
        insufficientBar = view.findViewById(R.id.progress_insufficient);
        ampleBar = view.findViewById(R.id.progress_ample);
        plethoraBar = view.findViewById(R.id.progress_plethora);
        insufficientText = view.findViewById(R.id.tv_insufficient);
        ampleText = view.findViewById(R.id.tv_ample);
        plethoraText = view.findViewById(R.id.tv_plethora);
        earlierSleepText = view.findViewById(R.id.tv_earlier_sleep);
        earlierWakeText = view.findViewById(R.id.tv_earlier_wake);
        laterSleepText = view.findViewById(R.id.tv_later_sleep);
        laterWakeText = view.findViewById(R.id.tv_later_wake);
        debtProgress = view.findViewById(R.id.cp_debt);
        enoughProgress = view.findViewById(R.id.cp_enough);
        muchProgress = view.findViewById(R.id.cp_much);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built on the first view creation only; the fragment keeps the field across view
        // recreation, so later passes reuse the same HUD.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
        }
        // Left-axis values are shifted hours rather than times; each tick label goes back through
        // clockLabel and the current axisOffset.
        barChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return clockLabel(value);
            }
        });
        // The first visit shows the week the activity's label names (ending yesterday), as the
        // month tab starts from its month_date.
        SharedPrefs.put(getContext(), "week_date", AppUtils.getLastWeekDayName());
        weekPresenter.loadSavedWeek();
        // The PK page of the week shown, by its last day.
        pkText.setOnClickListener(v -> startActivity(new Intent(getActivity(), SleepPKActivity.class)
                .putExtra("date", weekPresenter.getSelectedDay())));
    }

    @Override
    public void requestData(ValueHolder data) {
        // The base class sees the event first, then every event reaches the presenter; code 285
        // also casts its data to String, so any other type there throws ClassCastException.
        super.requestData(data);
        weekPresenter.onResult(data);
        if (data.getCode() == 285) {
            weekPresenter.requestDay((String) data.getData());
        }
    }

    /** An axis value back to a clock time: value + axisOffset hours before the next noon. */
    private String clockLabel(float value) {
        // Axis values count hours before noon after the shift; adding axisOffset undoes it.
        float hoursBeforeNoon = value + axisOffset;
        // 36 is the next noon counted from the previous midnight, so 36 minus the hours before
        // noon gives a time of day, wrapped to 24 hours: 4 → 1920 min → 480 → 08:00; 14 → 1320 →
        // 22:00; 12 → 1440 → 00:00.
        int minutes = Math.round((36 - hoursBeforeNoon) * 60) % (24 * 60);
        // Java's % keeps the sign, so values past 36 come out negative: 38 → -120 → 1320 → 22:00.
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The title argument is not used; this callback only shows the spinner.
     */
    @Override
    public void showTitle(String title) {
        // The catch keeps any exception from showing, such as progressHud still null before
        // onViewCreated, from reaching the presenter.
        try {
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearChart() {
        // Same guard as showTitle: a failed dismiss is printed, not thrown.
        try {
            progressHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showBars(List<BarEntry> entries, ArrayList<String> labels, List<GradientColor> colors, float offset) {
        // Stored first so the axis formatter and the next addRange work on this week's shift.
        axisOffset = offset;
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setGradientColors(colors);
        dataSet.setDrawValues(false);
        BarData barData = new BarData(dataSet);
        // Nights sit at whole x values one unit apart, so a width of 0.4 leaves 0.6 of space
        // between bars.
        barData.setBarWidth(0.4f);
        barChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Ticks round to the nearest night index, 2.6 → 3; a tick outside the label list
                // gets an empty label.
                int i = Math.round(value);
                return i >= 0 && i < labels.size() ? labels.get(i) : "";
            }
        });
        barChart.setData(barData);
        barChart.invalidate();
    }

    /**
     * The axis spans the earliest sleep (top) to the latest wake (bottom) of the week and the
     * plan; sleepLine and wakeLine are the planned times on the same shifted scale.
     */
    @Override
    public void addRange(float sleepLine, float wakeLine, float earliestSleep, float latestWake) {
        try {
            // Top of the axis: earliestSleep shifted into axis units or the planned sleep line,
            // whichever is larger, rounded up to a whole hour; earliestSleep 14.3, axisOffset 10,
            // sleepLine 3.5 → max(4.3, 3.5) → 5.
            barChart.getAxisLeft().setAxisMaximum((float) Math.ceil(Math.max(earliestSleep - axisOffset, sleepLine)));
            // Bottom of the axis: the shifted latest wake or the planned wake line, whichever is
            // smaller, rounded down; latestWake 12.5, axisOffset 10, wakeLine 3 → min(2.5, 3) → 2.
            barChart.getAxisLeft().setAxisMinimum((float) Math.floor(Math.min(latestWake - axisOffset, wakeLine)));
            // Makes the chart take the new bounds before the redraw.
            barChart.notifyDataSetChanged();
            barChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPair(String sleepTime, String wakeTime) {
        planSleepText.setText(sleepTime);
        planWakeText.setText(wakeTime);
    }

    @Override
    public void showReports(List<Report> reports, boolean hasReport) {
        // Each call replaces the marker with one over the latest report list, even when there are
        // no reports.
        noReportText.setVisibility(hasReport ? View.GONE : View.VISIBLE);
        LineMarkerView marker = new LineMarkerView(context, reports, 0);
        marker.setChartView(barChart);
        barChart.setMarker(marker);
    }

    @Override
    public void setRange(int hours, int minutes) {
        // 0 h 0 min stands for no data and shows dashes, so an average of exactly zero shows the
        // placeholder too.
        if (hours == 0 && minutes == 0) {
            avgTimeText.setText("--小时--分钟");
        } else {
            avgTimeText.setText(hours + getString(R.string.hour) + minutes + getString(R.string.minute));
        }
    }

    @Override
    public void setSchedule(int insufficientValue, int ampleValue, int plethoraValue,
                            int insufficientProgress, int ampleProgress, int plethoraProgress,
                            int earlierWakeValue, int laterWakeValue, int earlierSleepValue,
                            int laterSleepValue) {
        insufficientText.setText(dayCount(insufficientValue));
        ampleText.setText(dayCount(ampleValue));
        plethoraText.setText(dayCount(plethoraValue));
        earlierWakeText.setText(dayCount(earlierWakeValue));
        laterWakeText.setText(dayCount(laterWakeValue));
        earlierSleepText.setText(dayCount(earlierSleepValue));
        laterSleepText.setText(dayCount(laterSleepValue));
        // Texts change at once and the six progress views 100 ms later; new Handler() binds to the
        // calling thread's looper, so this has to be called on a thread that has one, such as the
        // main thread.
        new Handler().postDelayed(() -> {
            debtProgress.setProgress(insufficientProgress);
            insufficientBar.setProgress(insufficientProgress);
            enoughProgress.setProgress(ampleProgress);
            ampleBar.setProgress(ampleProgress);
            muchProgress.setProgress(plethoraProgress);
            plethoraBar.setProgress(plethoraProgress);
        }, 100);
    }

    private String dayCount(int days) {
        // A count of 0 shows dashes instead of a zero; any other count fills the any_day format
        // string.
        return days == 0 ? "--天" : String.format(getResources().getString(R.string.any_day), days);
    }

    /** The PK result: the share of users this week's sleep beat. */
    @Override
    public void setDuration(int beatPercent) {
        pkText.setText(String.format(getResources().getString(R.string.beat_percent), beatPercent));
    }

    @Override
    public void showText(String text) {
        // Uses the context field, which newInstance or onCreate has set.
        AppUtils.showCenterToast(context, text);
    }

    @Override
    public void setDate(Date date) {
        // A date from the listener goes straight back to the presenter, which decides which week
        // to load.
        weekPresenter.requestDate(date);
    }

    @Override
    public void showLabel(String day) {
        dayText.setText(day);
    }

    /** No week data: every figure back to its placeholder. */
    @Override
    public void reloadChart() {
        try {
            // A failure in clear is printed, and the placeholders below are still reset.
            barChart.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zeros go through the zero checks of setRange and setSchedule, which put the dashes back;
        // the progress views drop to 0 after setSchedule's 100 ms delay.
        setRange(0, 0);
        setSchedule(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
}
