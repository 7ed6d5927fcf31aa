// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer: maps chart values to pixels and back.
package com.github.mikephil.charting.utils;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float xMin;
    private float xMax = 1;
    private float yMin;
    private float yMax = 1;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * A zero range is widened to 1 here, while MPAndroidChart's Transformer sets the scale for
     * that axis to zero.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xMax = xChartMin + (deltaX == 0 ? 1 : deltaX);
        yMin = yChartMin;
        yMax = yChartMin + (deltaY == 0 ? 1 : deltaY);
    }

    /** Turns x,y value pairs in place into pixel positions. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - xMin) / (xMax - xMin) * mViewPortHandler.contentWidth();
            pts[i + 1] = mViewPortHandler.contentBottom() - (pts[i + 1] - yMin) / (yMax - yMin) * mViewPortHandler.contentHeight();
        }
    }

    /** The chart value at the given pixel. */
    public MPPointF getValuesByTouchPoint(float x, float y) {
        float vx = xMin + (x - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * (xMax - xMin);
        float vy = yMin + (mViewPortHandler.contentBottom() - y) / mViewPortHandler.contentHeight() * (yMax - yMin);
        return new MPPointF(vx, vy);
    }
}
