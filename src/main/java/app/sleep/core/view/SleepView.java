/*
 * Callbacks a presenter uses to update the weekly sleep page: loading and session state, the rest
 * switch and schedule times, average and per-night durations, the week chart with its schedule
 * lines, and the report list.
 */
package app.sleep.core.view;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;
import com.melderel.zalteno_dongle.model.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * The weekly sleep page as SleepPresenter drives it (no screen creates SleepPresenter yet).
 */
public interface SleepView {
    void dismissLoading();

    void onLoginExpired();

    void onWeekReportFailed();

    void showMessage(String message);

    void showNotice(String notice);

    void setStatisticsEnabled(boolean enabled);

    void setRestSwitch(boolean checked);

    void setRestEnabled(boolean enabled);

    void showSleepTime(String time);

    void showWakeTime(String time);

    void setScheduleTimes(String sleepTime, String wakeTime);

    /**
     * Hours and minutes arrive as separate ints for the dial, while setScheduleTimes takes ready
     * strings.
     */
    void setDialTimes(int sleepHour, int sleepMinute, int wakeHour, int wakeMinute);

    void showSleepDuration(int hours, int minutes);

    void showAverageSleep(int hours, int minutes, ArrayList<String> days);

    /**
     * The chart receives its bar entries, x labels and gradient list in one call, together with
     * two float bounds.
     */
    void showWeekChart(List<BarEntry> entries, ArrayList<String> labels, List<GradientColor> limitLines,
                       float sleepOffsetMax, float wakeOffsetMin);

    void showScheduleLines(float sleepLine, float wakeLine, float sleepBar, float wakeBar);

    void showScheduleLabels(String sleepTime, String wakeTime);

    void showReports(List<Report> reports, boolean samplesFound);

    void showSamples(boolean show);
}
