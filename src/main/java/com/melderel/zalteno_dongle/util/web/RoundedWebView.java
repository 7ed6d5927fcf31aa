/*
 * A WebView that draws rounded corners. After normal drawing, it clears every pixel outside a
 * rounded rectangle with the given radius. width and height come from onSizeChanged, and a radius
 * of 0 skips the effect.
 */
package com.melderel.zalteno_dongle.util.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RoundedWebView extends WebView {

    public int radius = 0;
    public int width;
    public int height;

    public RoundedWebView(Context context) {
        super(context);
    }

    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建用于清除圆角外区域的画笔
     * @return Paint
     */
    private Paint createClipPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // CLEAR makes the pixels it covers transparent instead of painting a colour over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (radius == 0) return;

        Path path = new Path();
        // Inverse fill covers everything outside the rounded rectangle, so only the area beyond
        // each corner curve is cleared.
        path.setFillType(Path.FillType.INVERSE_WINDING);

        // 圆角区域需加上当前的滚动偏移量
        path.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + width, getScrollY() + height), radius, radius, Path.Direction.CW);

        canvas.drawPath(path, createClipPaint());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }

    /**
     * 设置圆角大小
     *
     * @param currentRadius 当前圆角大小
     */
    public void setRadius(int currentRadius) {
        this.radius = currentRadius;
    }
}
