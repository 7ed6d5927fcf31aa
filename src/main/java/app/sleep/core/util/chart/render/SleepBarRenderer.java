/*
 * Replaces MPAndroidChart's bar drawing so each bar hangs between two y values instead of rising
 * from zero, with fully rounded ends. drawDataSet walks the entries the x animation has reached,
 * turns each bar's value rectangle into pixels with the left-axis transformer and fills it with a
 * vertical gradient or the plain colour. The library's mRenderPaint and the barRect field are
 * reused for every bar.
 */
package app.sleep.core.util.chart.render;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the week's sleep bars as floating, rounded bars. Each entry is stacked as
 * {gap up to the wake time, time asleep}: the first part only lifts the bar and is not drawn,
 * the second is drawn in the bar's colour (its GradientColor).
 */
public class SleepBarRenderer extends BarChartRenderer {

    /**
     * Reused for every bar so drawing allocates no rectangles; it holds only the bar of the
     * current loop pass.
     */
    private final RectF barRect = new RectF();

    public SleepBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        float half = mChart.getBarData().getBarWidth() / 2f;
        // Entries are revealed left to right: phaseX 0.5 with 7 entries draws ceil(3.5) = 4 bars.
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        for (int j = 0; j < count; j++) {
            BarEntry e = dataSet.getEntryForIndex(j);
            float[] parts = e.getYVals();
            float bottom;
            float length;
            // A stacked entry uses its first two values as start and length; a plain entry starts
            // at 0 with its y as length.
            if (parts != null && parts.length > 1) {
                bottom = parts[0];
                length = parts[1];
            } else {
                bottom = 0;
                length = e.getY();
            }
            // Zero or negative lengths are skipped, leaving that night without a bar.
            if (length <= 0) {
                continue;
            }
            // phaseY grows the bar from its fixed bottom while the y animation runs.
            float top = bottom + length * mAnimator.getPhaseY();
            float[] pts = {e.getX() - half, top, e.getX() + half, bottom};
            trans.pointValuesToPixel(pts);
            // Pixel y grows downward and the axis may be inverted, so min and max keep left below
            // right and top below bottom.
            barRect.set(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]),
                    Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
            GradientColor gradient = dataSet.getGradientColor(j);
            if (gradient != null) {
                mRenderPaint.setShader(new LinearGradient(barRect.left, barRect.top, barRect.left, barRect.bottom,
                        gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
            } else {
                mRenderPaint.setShader(null);
                mRenderPaint.setColor(dataSet.getColor(j));
            }
            // A radius of half the width makes both ends semicircles.
            float radius = barRect.width() / 2f;
            c.drawRoundRect(barRect, radius, radius, mRenderPaint);
        }
        // Clears the gradient so later drawing with the shared paint is not tinted by the last
        // bar.
        mRenderPaint.setShader(null);
    }
}
