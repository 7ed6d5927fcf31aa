// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: the chart's data set labels.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
