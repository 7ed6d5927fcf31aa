/*
 * Line background span that draws one filled dot centred under each line of text it covers. It
 * uses the paint passed in by the layout and puts the paint's colour back afterwards.
 */
package app.ui.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

// 自定义LineBackgroundSpan，实现在行底部下方绘制小圆点
public class CircleLineBackgroundSpan implements LineBackgroundSpan {
    public final float radius;
    public final int color;

    public static final float DEFAULT_RADIUS = 3f;

    public CircleLineBackgroundSpan() {
        this.radius = DEFAULT_RADIUS;
        // Color.TRANSPARENT is 0, which drawBackground treats as "keep the paint's colour", so the
        // no-colour constructors draw in whatever colour the paint already has.
        this.color = Color.TRANSPARENT;
    }

    public CircleLineBackgroundSpan(float radius) {
        this.radius = radius;
        this.color = Color.TRANSPARENT;
    }

    public CircleLineBackgroundSpan(int color) {
        this.color = color;
        this.radius = DEFAULT_RADIUS;
    }

    public CircleLineBackgroundSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        // 保存画笔的初始颜色
        int originalColor = paint.getColor();
        if (color != 0) {
            paint.setColor(color);
        }
        // 计算圆点的位置
        float circleX = (left + right) / 2;
        // The dot's centre sits one radius below the line's bottom, so its top edge touches that
        // bottom. circleX comes from integer division: left 0 and right 101 give 50.
        float circleY = bottom + radius;
        // 绘制圆点
        canvas.drawCircle(circleX, circleY, radius, paint);
        // 恢复画笔颜色
        paint.setColor(originalColor);
    }
}
