/*
 * Draws a chart-highlight bubble. It places a dot bitmap on the touched point and a filled rounded
 * box with a triangular pointer, and the box holds the entry's value text from the inflated
 * layout. refreshContent sets the text first and then lets the library measure the view. draw then
 * uses that width and height to put the box above the point, or below it when there is too little
 * room above. It also slides the box sideways so it stays inside the chart. The box colour comes
 * from markerType, and the dot bitmap and dp sizes are fixed when the object is built.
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

public class CustomMPLineChartMarkerView extends MarkerView {
    /**
     * Field initialisers run after the MarkerView constructor and before this class's constructor
     * body, so getResources() works here and each colour is resolved once per instance.
     */
    public final int marker1Color = getResources().getColor(R.color.marker_1);
    public final int marker2Color = getResources().getColor(R.color.marker_2);
    public final int reportLineBlueColor = getResources().getColor(R.color.report_line_blue);
    public final int marker4Color = getResources().getColor(R.color.marker_4);
    public final int marker5Color = getResources().getColor(R.color.marker_5);
    /**
     * dp sizes are truncated to whole pixels: at a density of 2.75, 10dp is 27.5 and is stored as
     * 27.
     */
    public final int arrowHeight = dpToPx(10);
    public final int arrowWidth = dpToPx(15);
    public final float pathPadding = dpToPx(2);
    public final float cornerRadius = dpToPx(2);
    /**
     * Selects the fill colour in getColorByType; 1 is also what unknown values fall back to.
     */
    public int markerType = 1;

    public TextView valueText;

    public Bitmap markerBitmap;

    public int bitmapWidth;
    public int bitmapHeight;

    public CustomMPLineChartMarkerView(Context context) {
        super(context, R.layout.custom_markerview_auto);
        valueText = findViewById(R.id.tv_value);

        // The dot bitmap and its size are cached because draw centres it on the highlighted point
        // every time the marker is drawn.
        markerBitmap = loadDrawableBitmap(context, getRroundColorDrawable());
        bitmapWidth = markerBitmap.getWidth();
        bitmapHeight = markerBitmap.getHeight();
    }

    public CustomMPLineChartMarkerView(Context context, int markerType) {
        super(context, R.layout.custom_markerview_auto);
        this.markerType = markerType;
        valueText = findViewById(R.id.tv_value);

        markerBitmap = loadDrawableBitmap(context, getRroundColorDrawable());
        bitmapWidth = markerBitmap.getWidth();
        bitmapHeight = markerBitmap.getHeight();
    }

    public static Bitmap loadDrawableBitmap(Context context, int resId) {
        Bitmap bitmap;
        // Above API 21 the drawable is painted at its intrinsic size into a new ARGB_8888 bitmap,
        // which also covers drawables that are not plain image files; older versions decode the
        // resource directly.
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
        int color;
        switch (markerType) {
            // default shares case 1's branch, so any markerType outside 2 to 5, such as 0 or 7,
            // gets marker1Color.
            default:
            case 1:
                color = marker1Color;
                break;
            case 2:
                color = marker2Color;
                break;
            case 3:
                color = reportLineBlueColor;
                break;
            case 4:
                color = marker4Color;
                break;
            case 5:
                color = marker5Color;
                break;
        }
        return color;
    }

    @Override
    public MPPointF getOffset() {
        // Centres the view on the point and lifts it by its full height. The library applies this
        // offset only in its own drawing, which this class reaches only when there is no chart
        // view.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry entry, Highlight highlight) {

        if (entry instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) entry;

            // Candle entries show their high value rounded to zero decimals, with no thousands
            // separators.
            valueText.setText(Utils.formatNumber(ce.getHigh(), 0, false));
        } else {

            // Other entries show getY() through formatValue, so 7f appears as "7.0".
            valueText.setText(formatValue(entry.getY()));
        }

        // The library's refreshContent measures and lays out the view, so it must come after
        // setText for getWidth and getHeight in draw to fit the new text.
        super.refreshContent(entry, highlight);
    }

    /**
     * Plain String.valueOf: whole values keep a trailing ".0", and values of ten million or more
     * switch to exponent form such as "1.0E7".
     */
    public static String formatValue(float value) {
        return String.valueOf(value);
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
        // Edge clamping needs the chart's width, so without a chart view the library's default
        // placement is used instead.
        ViewGroup chartView = (ViewGroup) getChartView();
        if (null == chartView) {
            super.draw(canvas, posX, posY);
            return;
        }

        // Both paints carry the same fill colour, so the pointer and the box read as one shape;
        // the pointer is drawn first and the box is painted over it.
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

        // All the translations below are undone by restoreToCount at the end, so later chart
        // drawing is not shifted.
        int saveId = canvas.save();

        // 绘制气泡位置
        canvas.translate(posX, posY);
        // The origin is now the highlighted point, and the dot is centred on it.
        canvas.drawBitmap(markerBitmap, -bitmapWidth / 2f, -bitmapHeight / 2f, null);

        final Path path = new Path();
        // The bubble needs its height plus the pointer plus half the dot above the point; if that
        // room is missing, it goes below. Example: markerHeight 60, arrowHeight 27 and a 30px dot
        // need 102, so posY 80 takes this branch.
        if (posY < markerHeight + arrowHeight + bitmapHeight / 2f) {
            // Moves the origin to the box's bottom centre, so the box spans -markerHeight to 0 and
            // its top edge sits arrowHeight below the dot's lower edge.
            canvas.translate(0, markerHeight + arrowHeight + bitmapHeight / 2f);

            // The right edge is tested before the middle, so a box wider than the chart is aligned
            // right. The shift lines the box's right edge up with the chart's: chart width 1000,
            // markerWidth 200 and posX 950 shift left by 50, giving a box from 800 to 1000.
            if (posX > chartView.getWidth() - markerWidth / 2f) {
                //靠右边的情况
                canvas.translate(-(markerWidth / 2f - (chartView.getWidth() - posX)), 0f);

                //绘制"小三角"边框和填充部分
                path.moveTo(markerWidth / 2f - (chartView.getWidth() - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
                // The pointer tip sits back over the point, offset by the shift and reaching
                // pathPadding into the dot. Its base lies cornerRadius inside the box, so the two
                // fills overlap with no gap at the rounded corners.
                path.lineTo(arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(-arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.moveTo(markerWidth / 2f - (chartView.getWidth() - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
            } else if (posX > markerWidth / 2f) {
                //中间的情况
                path.moveTo(0, -(arrowHeight + markerHeight));
                // Middle case: there is no sideways shift, and the tip is straight above the box
                // centre at the dot's lower edge.
                path.lineTo(arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(-arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(0, -(arrowHeight + markerHeight));
            } else {
                //靠左边的情况
                canvas.translate(markerWidth / 2f - posX, 0f);

                //绘制"小三角"边框和填充部分
                path.moveTo(-(markerWidth / 2f - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
                // The left case covers posX up to markerWidth / 2. The canvas was shifted right by
                // markerWidth / 2 - posX, so posX 40 with markerWidth 200 moves it 60 and the box
                // starts at x 0; the tip is drawn back over the point.
                path.lineTo(arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.lineTo(-arrowWidth / 2f, -(markerHeight - cornerRadius));
                path.moveTo(-(markerWidth / 2f - posX) - pathPadding, -(arrowHeight + markerHeight + pathPadding));
            }

            RectF rect = new RectF(-markerWidth / 2f, -markerHeight, markerWidth / 2f, 0f);
            // After the fills, the origin moves to the box's top-left, so View.draw(canvas) lays
            // the text layout over the box.
            canvas.drawPath(path, borderPaint);
            //最后绘制内容的填充背景色
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            //这里将气泡中心重新移动到绘制填充后的位置之后
            canvas.translate(-markerWidth / 2f, -markerHeight);
        } else {
            // There is enough room above, so the origin moves to the box's top centre. The box
            // spans 0 to markerHeight, and its bottom sits arrowHeight above the dot's upper edge.
            canvas.translate(0, -markerHeight - arrowHeight - bitmapHeight / 2f);
            // Here the left edge is tested first, so when both edges apply the box is aligned
            // left; the shift amounts match the below-point branch.
            if (posX < markerWidth / 2f) {
                //靠左边的情况
                canvas.translate(markerWidth / 2f - posX, 0f);

                //绘制"小三角"边框和填充部分
                path.moveTo(-(markerWidth / 2f - posX) + pathPadding, arrowHeight + markerHeight + pathPadding);
                // The tip points down toward the dot, reaching pathPadding past its upper edge,
                // and the base lies cornerRadius inside the box's bottom.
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
                // Middle case: the tip is directly below the box centre, at the dot's upper edge.
                path.lineTo(arrowWidth / 2f, markerHeight - cornerRadius);
                path.lineTo(-arrowWidth / 2f, markerHeight - cornerRadius);
                path.moveTo(0, arrowHeight + markerHeight);
            }

            RectF rect = new RectF(-markerWidth / 2f, 0f, markerWidth / 2f, markerHeight);
            // The origin already lies on the box's top edge here, so only the -markerWidth / 2
            // horizontal move is needed before View.draw.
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
     * Scales dp by the display density and drops the fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
