/*
 * Clips an image view's drawing to a rounded rectangle covering the whole view. The corner radius
 * is read once from the layout in dp and kept in pixels. onDraw rebuilds the clip path from the
 * current size on every draw, so a resize needs no extra call.
 */
package com.melderel.zalteno_dongle.util.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture is clipped to rounded corners (layout attribute app:radius, in dp;
 * 10dp when absent).
 */
public class RoundImageView extends AppCompatImageView {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute is read as a literal float from the XML, so a resource reference is not
        // resolved here.
        float dp = attrs == null ? 10 : attrs.getAttributeFloatValue(APP_NS, "radius", 10);
        // e.g. app:radius="8" on a screen of density 2 gives a 16px radius.
        radius = dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving and restoring to this count limits the clip to this view's own drawing.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
