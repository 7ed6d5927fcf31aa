// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider: what renderers and highlighters read from an x/y chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider {
    ChartData<?> getData();

    Transformer getTransformer(YAxis.AxisDependency axis);
}
