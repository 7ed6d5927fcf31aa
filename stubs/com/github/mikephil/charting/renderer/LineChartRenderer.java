// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.LineChartRenderer: draws the lines, fills and points of a line chart.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {
    protected final LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(c, data.getDataSetByIndex(i));
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        // This stub always uses the left-axis transformer, while MPAndroidChart takes the
        // transformer of the data set's own axis dependency.
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        float density = Utils.convertDpToPixel(1f);
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        float[] pts = new float[count * 2];
        for (int j = 0; j < count; j++) {
            Entry e = dataSet.getEntryForIndex(j);
            pts[2 * j] = e.getX();
            pts[2 * j + 1] = e.getY() * mAnimator.getPhaseY();
        }
        trans.pointValuesToPixel(pts);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth() * density);
        // HORIZONTAL_BEZIER gets the same cubic curve here, while MPAndroidChart puts both control
        // points of each segment at its horizontal midpoint, at the heights of the two ends.
        if (dataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER || dataSet.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
            Path path = cubicPath(pts, dataSet.getCubicIntensity());
            mRenderPaint.setColor(dataSet.getColor());
            c.drawPath(path, mRenderPaint);
            drawFill(c, dataSet, path, pts);
        } else {
            for (int j = 0; j + 1 < count; j++) {
                mRenderPaint.setColor(dataSet.getColor(j));
                if (dataSet.getMode() == LineDataSet.Mode.STEPPED) {
                    c.drawLine(pts[2 * j], pts[2 * j + 1], pts[2 * j + 2], pts[2 * j + 1], mRenderPaint);
                    c.drawLine(pts[2 * j + 2], pts[2 * j + 1], pts[2 * j + 2], pts[2 * j + 3], mRenderPaint);
                } else {
                    c.drawLine(pts[2 * j], pts[2 * j + 1], pts[2 * j + 2], pts[2 * j + 3], mRenderPaint);
                }
            }
            if (count > 1) {
                Path path = new Path();
                path.moveTo(pts[0], pts[1]);
                for (int j = 1; j < count; j++) {
                    path.lineTo(pts[2 * j], pts[2 * j + 1]);
                }
                drawFill(c, dataSet, path, pts);
            }
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < count; j++) {
            if (dataSet.isDrawCirclesEnabled()) {
                mRenderPaint.setColor(dataSet.getColor(j));
                c.drawCircle(pts[2 * j], pts[2 * j + 1], dataSet.getCircleRadius() * density, mRenderPaint);
            }
            // Values are drawn here inside drawData, while MPAndroidChart draws them in a separate
            // drawValues pass.
            if (dataSet.isDrawValuesEnabled()) {
                mValuePaint.setColor(dataSet.getValueTextColor());
                mValuePaint.setTextSize(dataSet.getValueTextSize() * density);
                c.drawText(dataSet.getValueFormatter().getPointLabel(dataSet.getEntryForIndex(j)),
                        pts[2 * j], pts[2 * j + 1] - dataSet.getCircleRadius() * density - mValuePaint.descent(), mValuePaint);
            }
        }
    }

    private static Path cubicPath(float[] pts, float intensity) {
        Path path = new Path();
        int n = pts.length / 2;
        if (n == 0) {
            return path;
        }
        path.moveTo(pts[0], pts[1]);
        for (int j = 1; j < n; j++) {
            int prev = Math.max(j - 2, 0);
            int next = Math.min(j + 1, n - 1);
            float dx1 = (pts[2 * j] - pts[2 * prev]) * intensity;
            float dy1 = (pts[2 * j + 1] - pts[2 * prev + 1]) * intensity;
            float dx2 = (pts[2 * next] - pts[2 * (j - 1)]) * intensity;
            float dy2 = (pts[2 * next + 1] - pts[2 * (j - 1) + 1]) * intensity;
            path.cubicTo(pts[2 * (j - 1)] + dx1, pts[2 * (j - 1) + 1] + dy1,
                    pts[2 * j] - dx2, pts[2 * j + 1] - dy2, pts[2 * j], pts[2 * j + 1]);
        }
        return path;
    }

    private void drawFill(Canvas c, ILineDataSet dataSet, Path line, float[] pts) {
        if (!dataSet.isDrawFilledEnabled() || pts.length < 4) {
            return;
        }
        Path fill = new Path(line);
        // The fill closes at the content bottom here, while MPAndroidChart closes it at the level
        // the data set's fill formatter returns.
        fill.lineTo(pts[pts.length - 2], mViewPortHandler.contentBottom());
        fill.lineTo(pts[0], mViewPortHandler.contentBottom());
        fill.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dataSet.getFillColor());
        paint.setAlpha(85);
        c.drawPath(fill, paint);
    }
}
