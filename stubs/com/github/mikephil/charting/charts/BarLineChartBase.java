// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase: an x/y chart with an x axis, two y axes, grid and labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Base for x/y charts. notifyDataSetChanged recomputes the axis ranges, then the content offsets
 * and both transformers from them. drawChart paints the grid background, the y axes, the x axis
 * and then the renderer's data. Unlike the library, drag, scale and pinch-zoom settings are only
 * stored and never read here, so the chart neither pans nor zooms. The grid background is also
 * drawn by default, where the library leaves it off.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground = true;
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mHighlighter = new ChartHighlighter<>(this);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calcMinMax();
        calculateOffsets();
        invalidate();
    }

    /** The axis ranges from the data (custom minimum/maximum kept). */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        float pad = (yMax - yMin) * 0.1f;
        mAxisLeft.calculate(yMin - pad, yMax + pad);
        mAxisRight.calculate(yMin - pad, yMax + pad);
    }

    protected void calculateOffsets() {
        float textSize = Utils.convertDpToPixel(mAxisLeft.getTextSize());
        mAxisPaint.setTextSize(textSize);
        float pad = Utils.convertDpToPixel(5f);
        float left = pad;
        float right = pad;
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left += mAxisPaint.measureText(label(mAxisLeft, mAxisLeft.getAxisMaximum())) + pad;
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            right += mAxisPaint.measureText(label(mAxisRight, mAxisRight.getAxisMaximum())) + pad;
        }
        float xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()
                ? Utils.convertDpToPixel(mXAxis.getTextSize()) * 1.6f : 0;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        mViewPortHandler.restrainViewPort(left, pad + (top ? xLabels : 0), right, pad + (bottom ? xLabels : 0));
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum,
                mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum,
                mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum, mAxisRight.mAxisMinimum);
    }

    private static String label(AxisBase axis, float value) {
        return axis.getValueFormatter().getAxisLabel(value, axis);
    }

    @Override
    protected float[] getPixelFor(float x, float y) {
        float[] pts = {x, y};
        mLeftAxisTransformer.pointValuesToPixel(pts);
        return pts;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        if (mViewPortHandler.contentWidth() <= 0 || mViewPortHandler.contentHeight() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            Paint bg = new Paint();
            bg.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), bg);
        }
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);
        drawXAxis(canvas);
        mRenderer.drawData(canvas);
    }

    /** Label values from min to max at a multiple of the granularity, at most maxCount of them. */
    private static float step(AxisBase axis, int maxCount) {
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        float granularity = axis.getGranularity() > 0 ? axis.getGranularity() : range / maxCount;
        float step = granularity;
        while (range / step > maxCount) {
            step += granularity;
        }
        return step;
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float textSize = Utils.convertDpToPixel(mXAxis.getTextSize());
        mAxisPaint.setTextSize(textSize);
        mAxisPaint.setColor(mXAxis.getTextColor());
        mAxisPaint.setTextAlign(Paint.Align.CENTER);
        float widest = mAxisPaint.measureText(label(mXAxis, mXAxis.mAxisMaximum)) + textSize;
        int maxCount = Math.max(1, (int) (mViewPortHandler.contentWidth() / Math.max(widest, 1f)));
        float step = step(mXAxis, maxCount);
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float first = (float) Math.ceil(mXAxis.mAxisMinimum / step) * step;
        for (float v = first; v <= mXAxis.mAxisMaximum; v += step) {
            float[] p = {v, 0};
            mLeftAxisTransformer.pointValuesToPixel(p);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(mXAxis.getGridColor());
                mLinePaint.setStrokeWidth(mXAxis.getGridLineWidth());
                canvas.drawLine(p[0], mViewPortHandler.contentTop(), p[0], mViewPortHandler.contentBottom(), mLinePaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float y = top ? mViewPortHandler.contentTop() - textSize * 0.4f : mViewPortHandler.contentBottom() + textSize * 1.2f;
                canvas.drawText(label(mXAxis, v), p[0], y, mAxisPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(Color.GRAY);
            mLinePaint.setStrokeWidth(1f);
            float y = top ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Transformer trans, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float textSize = Utils.convertDpToPixel(axis.getTextSize());
        mAxisPaint.setTextSize(textSize);
        mAxisPaint.setColor(axis.getTextColor());
        mAxisPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float step = step(axis, 6);
        float first = (float) Math.ceil(axis.mAxisMinimum / step) * step;
        for (float v = first; v <= axis.mAxisMaximum; v += step) {
            float[] p = {0, v};
            trans.pointValuesToPixel(p);
            if (axis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(axis.getGridColor());
                mLinePaint.setStrokeWidth(axis.getGridLineWidth());
                canvas.drawLine(mViewPortHandler.contentLeft(), p[1], mViewPortHandler.contentRight(), p[1], mLinePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = left ? mViewPortHandler.contentLeft() - textSize * 0.3f : mViewPortHandler.contentRight() + textSize * 0.3f;
                canvas.drawText(label(axis, v), x, p[1] + textSize / 3f, mAxisPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(Color.GRAY);
            mLinePaint.setStrokeWidth(1f);
            float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLinePaint);
        }
    }
}
