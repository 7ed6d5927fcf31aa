/*
 * A bar chart that replaces the stock bar renderer with SleepBarRenderer, uses a BarHighlighter
 * for touch selection, and pads both ends of the x axis.
 */
package com.melderel.zalteno_dongle.util.chart;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import app.sleep.core.util.chart.render.SleepBarRenderer;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.BarHighlighter;

public class SleepBarChart extends BarChart {

    public PointF touchPoint = new PointF();

    public SleepBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public SleepBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SleepBarChart(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // super.init() runs first so the renderer and highlighter assigned below are the ones left in
        // place.
        super.init();
        mRenderer = new SleepBarRenderer(this, mAnimator, mViewPortHandler);
        setHighlighter(new BarHighlighter(this));


        // Half an x unit of space on each side keeps bars centred on the first and last x values
        // from being cut off at the chart edges.
        getXAxis().setSpaceMin(0.5f);
        getXAxis().setSpaceMax(0.5f);
    }

}
