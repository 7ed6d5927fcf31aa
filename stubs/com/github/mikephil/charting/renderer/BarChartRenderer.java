// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.BarChartRenderer: draws each bar (stacked parts, gradients) of a bar chart.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    protected final BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(c, data.getDataSetByIndex(i), i);
        }
    }

    /** Draws the bars of one data set, as far as the animation has got. */
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        // This stub always uses the left-axis transformer, while MPAndroidChart's renderer takes
        // the transformer of the data set's own axis dependency.
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        float half = mChart.getBarData().getBarWidth() / 2f;
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        for (int j = 0; j < count; j++) {
            BarEntry e = dataSet.getEntryForIndex(j);
            float[] parts = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
            float bottom = 0;
            for (int k = 0; k < parts.length; k++) {
                float top = bottom + parts[k] * mAnimator.getPhaseY();
                float[] pts = {e.getX() - half, top, e.getX() + half, bottom};
                trans.pointValuesToPixel(pts);
                GradientColor gradient = dataSet.getGradientColor(j);
                if (gradient != null) {
                    mRenderPaint.setShader(new LinearGradient(pts[0], pts[1], pts[0], pts[3],
                            gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
                } else {
                    mRenderPaint.setShader(null);
                    mRenderPaint.setColor(dataSet.getColor(parts.length > 1 ? k : j));
                }
                c.drawRect(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]),
                        Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]), mRenderPaint);
                bottom = top;
            }
            // Values are drawn here inside drawData, while MPAndroidChart draws them in a separate
            // drawValues pass.
            if (dataSet.isDrawValuesEnabled()) {
                float[] at = {e.getX(), e.getY()};
                trans.pointValuesToPixel(at);
                mValuePaint.setColor(dataSet.getValueTextColor());
                mValuePaint.setTextSize(Utils.convertDpToPixel(dataSet.getValueTextSize()));
                c.drawText(dataSet.getValueFormatter().getPointLabel(e), at[0], at[1] - mValuePaint.descent(), mValuePaint);
            }
        }
        mRenderPaint.setShader(null);
    }
}
