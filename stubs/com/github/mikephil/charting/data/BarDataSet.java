// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet: bars with a colour or gradient per bar.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private List<GradientColor> gradientColors;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setGradientColors(List<GradientColor> colors) {
        gradientColors = colors;
    }

    @Override
    public List<GradientColor> getGradientColors() {
        return gradientColors;
    }

    @Override
    public GradientColor getGradientColor(int index) {
        // Gives null when no gradients are set, whereas the library indexes its list without
        // checking for null or empty.
        return gradientColors == null || gradientColors.isEmpty() ? null : gradientColors.get(index % gradientColors.size());
    }
}
