/*
 * Callback contract fed with MPAndroidChart Entry points, labels and Integer colors, plus the same
 * range, date, duration, schedule, report and title calls as BarChartListener.
 */
package app.presenter.device;

import com.github.mikephil.charting.data.Entry;
import com.melderel.zalteno_dongle.model.Report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface ChartDataListener {
    void clearChart();

    void addPoint(float maxValue, float minValue);

    void setRange(int min, int max);

    /**
     * Same ten-int order as BarChartListener.setSchedule, so a class implementing both can share
     * one handler.
     */
    void setSchedule(int homeRes, int scheduleId, int sampleFrequency, int samplingInterval,
                     int buttonRes, int statusCode, int defaultProgress, int inactiveProgress,
                     int activeBackgroundRes, int maxProgress);

    void setDate(Date date);

    void showEntries(List<Entry> entries, ArrayList<String> labels, List<Integer> colors);

    void showReports(List<Report> reports, boolean hasReport);

    void showTitle(String title);

    void setDuration(int duration);

    void showHint(String message);

    void reloadChart();
}
