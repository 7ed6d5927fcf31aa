// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.BarHighlighter: picks the bar under a touch point.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;

public class BarHighlighter extends ChartHighlighter<BarDataProvider> {
    public BarHighlighter(BarDataProvider chart) {
        super(chart);
    }
}
