/*
 * Draws a floating highlight bubble for a line chart. A dot bitmap marks the touched point, and a
 * rounded coloured box with a pointer shows the entry's value in the layout's time text view.
 * refreshContent fills the text and has the library re-measure the view. draw reads the measured
 * size to put the box above the point, or below when the top of the chart is too close, and shifts
 * it so it stays between the chart's left and right edges. The colour is chosen by markerType; the
 * dot bitmap and pixel sizes are resolved once at construction.
 */
package com.melderel.zalteno_dongle.util.chart.marker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.melderel.zalteno_dongle.R;

public class FloatLineChartMarkerView extends MarkerView {
    /**
     * These initialisers run before the constructor body but after MarkerView's constructor, so
     * resources are available; colours are looked up once per marker.
     */
    public final int marker1Color = getResources().getColor(R.color.marker_1);
    public final int marker2Color = getResources().getColor(R.color.marker_2);
    public final int reportLineBlueColor = getResources().getColor(R.color.report_line_blue);
    public final int marker4Color = getResources().getColor(R.color.marker_4);
    public final int marker5Color = getResources().getColor(R.color.marker_5);
    /**
     * Pixel sizes are truncated: 10dp at density 1.5 is exactly 15, while at 2.75 it becomes 27.
     */
    public final int arrowHeight = dpToPx(10);
    public final int arrowWidth = dpToPx(15);
    public final float pathPadding = dpToPx(2);
    public final float cornerRadius = dpToPx(2);
    /**
     * Colour selector for getColorByType; any value other than 2 to 5 behaves like 1.
     */
    public int markerType = 1;

    public TextView valueText;

    public Bitmap markerBitmap;

    public int bitmapWidth;
    public int bitmapHeight;

    public FloatLineChartMarkerView(Context context) {
        super(context, R.layout.layout_markerview);
        valueText = findViewById(R.id.tv_time);

        markerBitmap = loadDrawableBitmap(context, getRroundColorDrawable());
        bitmapWidth = markerBitmap.getWidth();
        bitmapHeight = markerBitmap.getHeight();
    }

    public FloatLineChartMarkerView(Context context, int markerType) {
        super(context, R.layout.layout_markerview);
        this.markerType = markerType;
        valueText = findViewById(R.id.tv_time);

        // The dot's bitmap and dimensions are kept for draw, which centres the dot on the point on
        // every redraw.
        markerBitmap = loadDrawableBitmap(context, getRroundColorDrawable());
        bitmapWidth = markerBitmap.getWidth();
        bitmapHeight = markerBitmap.getHeight();
    }

    public static Bitmap loadDrawableBitmap(Context context, int resId) {
        Bitmap bitmap;
        // Above API 21 the drawable is rendered at its intrinsic size into an ARGB_8888 bitmap, so
        // non-image drawables also work; older versions decode the resource file.
        if (Build.VERSION.SDK_INT > 21) {
            Drawable drawable = context.getDrawable(resId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }

    private int getRroundColorDrawable() {
        return R.drawable.iv_marker_point_blue;
    }

    private int getColorByType() {
        switch (markerType) {
            // default falls through to case 1, so an unexpected type such as 0 returns
            // marker1Color.
            default:
            case 1:
                return marker1Color;
            case 2:
                return marker2Color;
            case 3:
                return reportLineBlueColor;
            case 4:
                return marker4Color;
            case 5:
                return marker5Color;
        }
    }

    @Override
    public MPPointF getOffset() {
        // The library uses this offset, centred horizontally and lifted by the full height, only
        // in its default drawing, which draw below falls back to when no chart view exists.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry entry, Highlight highlight) {

        if (entry instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) entry;

            // The high value of a candle entry is shown with zero decimals and no thousands
            // separators.
            valueText.setText(Utils.formatNumber(ce.getHigh(), 0, false));
        } else {

            // Concatenation gives the same text as String.valueOf, for example 12.5f becomes
            // "12.5" and 3f becomes "3.0".
            valueText.setText(entry.getY() + "");
        }

        // Must follow setText: the library's refreshContent measures and lays out the view, and
        // draw relies on the resulting width and height.
        super.refreshContent(entry, highlight);
    }

    /**
     * 在draw方法我们可以通过canvas对我们的"气泡"做任何想做的事情
     *
     * @param canvas 我们用来做事情的"画板"
     * @param posX   气泡中心所在图表的横坐标
     * @param posY   气泡中心所在图表的纵坐标
     */
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Clamping to the chart's edges needs the chart's width; without it, the library's
        // standard placement is used.
        ViewGroup chartView = (ViewGroup) getChartView();
        if (null == chartView) {
            super.draw(canvas, posX, posY);
            return;
        }

        // The pointer and the box share one colour; drawing the pointer first and the box over it
        // hides their overlap.
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getColorByType());

        final Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getColorByType());

        float markerWidth = getWidth();
        float markerHeight = getHeight();

        // restoreToCount at the end undoes every translation made here.
        int saveId = canvas.save();

        // 绘制气泡位置
        canvas.translate(posX, posY);
        // After the first translate the origin is the highlighted point, and the dot is centred on
        // it.
        canvas.drawBitmap(markerBitmap, -bitmapWidth / 2f, -bitmapHeight / 2f, null);

        final Path path = new Path();
        // The space needed above the point is the bubble height plus the pointer height plus half
        // the dot. For example 50 + 27 + 15 = 92, so posY 70 puts the bubble below.
        if (posY < markerHeight + arrowHeight + bitmapHeight / 2f) {
            // The origin is now the box's bottom centre; the box occupies -markerHeight to 0 and
            // starts arrowHeight below the dot.
            canvas.translate(0, markerHeight + arrowHeight + bitmapHeight / 2f);

            // Right edge first: the box slides left by markerWidth / 2 - (chart width - posX). For
            // example, width 800, markerWidth 160 and posX 780 slide it 60, so its right edge
            // meets 800.
            if (posX > chartView.getWidth() - markerWidth / 2f) {
                //靠右边的情况
                canvas.translate(-(markerWidth / 2f - (chartView.getWidth() - posX)), 0f);

                //绘制"小三角"边框和填充部分
                path.moveTo(markerWidth / 2f - (chartView.getWidth() - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
                // The tip stays over the point, pathPadding into the dot. The base is cornerRadius
                // inside the box, so the triangle joins the box below its rounded corners.
                path.lineTo(arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(-arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.moveTo(markerWidth / 2f - (chartView.getWidth() - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
            } else if (posX > markerWidth / 2f) {
                //中间的情况
                path.moveTo(0, -(arrowHeight + markerHeight));
                // Middle case: the tip sits straight above the box centre at the dot's bottom
                // edge, with no shift.
                path.lineTo(arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(-arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(0, -(arrowHeight + markerHeight));
            } else {
                //靠左边的情况
                canvas.translate(markerWidth / 2f - posX, 0f);

                //绘制"小三角"边框和填充部分
                path.moveTo(-(markerWidth / 2f - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
                // Left case (posX up to markerWidth / 2): the canvas was moved right by
                // markerWidth / 2 - posX, for example 80 - 30 = 50, so the box begins at x 0 while
                // the tip points back at the point.
                path.lineTo(arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(-arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.moveTo(-(markerWidth / 2f - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
            }

            RectF rect = new RectF(-markerWidth / 2f, -markerHeight, markerWidth / 2f, 0f);
            // Once filled, the origin moves to the box's top-left so that View.draw renders the
            // value layout inside the box.
            canvas.drawPath(path, borderPaint);
            //最后绘制内容的填充背景色
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            //这里将气泡中心重新移动到绘制填充后的位置之后
            canvas.translate(-markerWidth / 2f, -markerHeight);
        } else {
            // With room above, the origin moves up to the box's top centre, so the box spans 0 to
            // markerHeight and ends arrowHeight above the dot.
            canvas.translate(0, -markerHeight - arrowHeight - bitmapHeight / 2f);
            // The left edge is checked before the right here, so when both apply the box is
            // aligned to the left edge.
            if (posX < markerWidth / 2f) {
                //靠左边的情况
                canvas.translate(markerWidth / 2f - posX, 0f);

                //绘制"小三角"边框和填充部分
                path.moveTo(-(markerWidth / 2f - posX) + pathPadding, arrowHeight + markerHeight + pathPadding);
                // The tip reaches down pathPadding past the dot's top edge; the base is
                // cornerRadius inside the box's bottom edge.
                path.lineTo(arrowWidth / 2f, markerHeight - cornerRadius);
                path.lineTo(-arrowWidth / 2f, markerHeight - cornerRadius);
                path.moveTo(-(markerWidth / 2f - posX) + pathPadding, arrowHeight + markerHeight + pathPadding);
            } else if (posX > chartView.getWidth() - markerWidth / 2f) {
                //靠右边的情况
                canvas.translate(-(markerWidth / 2f - (chartView.getWidth() - posX)), 0f);

                //绘制"小三角"边框和填充部分
                path.moveTo(markerWidth / 2f - (chartView.getWidth() - posX) + pathPadding, arrowHeight + markerHeight + pathPadding);
                path.lineTo(arrowWidth / 2f, markerHeight - cornerRadius);
                path.lineTo(-arrowWidth / 2f, markerHeight - cornerRadius);
                path.moveTo(markerWidth / 2f - (chartView.getWidth() - posX) + pathPadding, arrowHeight + markerHeight + pathPadding);
            } else {
                //中间的情况
                path.moveTo(0, arrowHeight + markerHeight);
                // Middle case: the tip sits directly below the box centre.
                path.lineTo(arrowWidth / 2f, markerHeight - cornerRadius);
                path.lineTo(-arrowWidth / 2f, markerHeight - cornerRadius);
                path.moveTo(0, arrowHeight + markerHeight);
            }

            RectF rect = new RectF(-markerWidth / 2f, 0f, markerWidth / 2f, markerHeight);
            // The origin is already on the box's top edge, so only the half-width move is needed
            // before View.draw.
            canvas.drawPath(path, borderPaint);
            //最后绘制内容的填充背景色
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            //这里将气泡中心重新移动到绘制填充后的位置之后
            canvas.translate(-markerWidth / 2f, 0f);
        }

        //调用draw方法绘制气泡内容
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * Multiplies dp by the display density and truncates to an int.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
