/*
 * Callback contract a chart view implements so a caller can clear it, set ranges, dates, durations
 * and schedule values, and pass it MPAndroidChart BarEntry data with labels, GradientColor markers
 * and a bar width, or Report lists.
 */
package app.presenter.device;

import com.github.mikephil.charting.data.BarEntry;
import com.melderel.zalteno_dongle.model.Report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.github.mikephil.charting.model.GradientColor;

public interface BarChartListener {
    void clearChart();

    void addRange(float start, float end, float segmentRatio, float percentage);

    void setRange(int min, int max);

    /**
     * Ten int parameters in a row, so the compiler cannot catch swapped arguments and callers must
     * keep this exact order.
     */
    void setSchedule(int homeRes, int scheduleId, int sampleFrequency, int samplingInterval,
                     int buttonRes, int statusCode, int defaultProgress, int inactiveProgress,
                     int activeBackgroundRes, int maxProgress);

    void showText(String text);

    void setDate(Date date);

    /**
     * Labels are typed as ArrayList, not List, so callers must pass that concrete type.
     */
    void showBars(List<BarEntry> entries, ArrayList<String> labels, List<GradientColor> markers, float barWidth);

    void showReports(List<Report> reports, boolean hasReport);

    void showPair(String targetValue, String durationText);

    void setDuration(int duration);

    void showTitle(String title);

    void reloadChart();

    void showLabel(String text);
}
