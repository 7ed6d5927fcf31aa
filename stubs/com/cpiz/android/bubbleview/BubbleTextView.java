// Stand-in for BubbleView's com.cpiz.android.bubbleview.BubbleTextView: text in a rounded bubble with an arrow.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView implements BubbleStyle {
    private ArrowDirection arrowDirection = ArrowDirection.Up;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrow;
    private final float corner;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        arrow = 6 * density;
        corner = 4 * density;
        // The fill colour, arrow size and corner radius are fixed and no attributes are read,
        // unlike BubbleView, which takes them from the layout.
        fill.setColor(Color.WHITE);
        applyPadding();
    }

    @Override
    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        applyPadding();
        invalidate();
    }

    @Override
    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    /** Keeps the text clear of the arrow. */
    private void applyPadding() {
        int a = (int) arrow;
        setPadding(getPaddingLeft() + (arrowDirection.isLeft() ? a : 0), getPaddingTop() + (arrowDirection.isUp() ? a : 0),
                getPaddingRight() + (arrowDirection.isRight() ? a : 0), getPaddingBottom() + (arrowDirection.isDown() ? a : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF body = new RectF(arrowDirection.isLeft() ? arrow : 0, arrowDirection.isUp() ? arrow : 0,
                getWidth() - (arrowDirection.isRight() ? arrow : 0), getHeight() - (arrowDirection.isDown() ? arrow : 0));
        Path path = new Path();
        path.addRoundRect(body, corner, corner, Path.Direction.CW);
        Path tip = new Path();
        // The arrow is always centred on its side; ArrowPosPolicy is never applied, though
        // BubbleView uses it to place the arrow.
        float cx = body.centerX();
        float cy = body.centerY();
        switch (arrowDirection) {
            case Up:
                tip.moveTo(cx - arrow, body.top);
                tip.lineTo(cx, 0);
                tip.lineTo(cx + arrow, body.top);
                break;
            case Down:
                tip.moveTo(cx - arrow, body.bottom);
                tip.lineTo(cx, getHeight());
                tip.lineTo(cx + arrow, body.bottom);
                break;
            case Left:
                tip.moveTo(body.left, cy - arrow);
                tip.lineTo(0, cy);
                tip.lineTo(body.left, cy + arrow);
                break;
            case Right:
                tip.moveTo(body.right, cy - arrow);
                tip.lineTo(getWidth(), cy);
                tip.lineTo(body.right, cy + arrow);
                break;
            default:
                break;
        }
        tip.close();
        canvas.drawPath(path, fill);
        canvas.drawPath(tip, fill);
        super.onDraw(canvas);
    }
}
