/*
 * Turns MPAndroidChart axis values into text labels by taking the value's whole-number part modulo
 * the label count, so the list repeats along the axis.
 */
package c.d0.a.f.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.charts.BarLineChartBase;

import java.util.ArrayList;
import java.util.List;

public class LabelAxisFormatter extends ValueFormatter {

    public List<String> labels;

    public final BarLineChartBase<?> chart;

    public LabelAxisFormatter(BarLineChartBase<?> chart,ArrayList<String> labels) {
        this.chart = chart;
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value) {
        // Negative values get an empty label. For example, with three labels the value 4.7 gives
        // 4.7 % 3 = 1.7, which casts to 1 and selects the second label.
        if (value >= 0) {
            try {
                // labels repeat cyclically along the axis
                int index = (int) (((float) value) % labels.size());

                return labels.get(index);
            } catch (Exception e) {
                // An empty list makes the modulo NaN, which casts to 0, so get throws; the
                // exception is printed and an empty label is returned.
                e.printStackTrace();
            }
        }
        return "";
    }
}
