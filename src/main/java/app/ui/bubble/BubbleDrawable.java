/*
 * Draws a rounded rectangle bubble with an optional triangular arrow on one side, as a fill plus
 * an optional stroked border. Setters only record values in bubbleShape or in fields. updateShape
 * turns them into borderShape and fillShape and their two Paths, and draw only paints those paths,
 * so updateShape must run after any geometry change and before draw. The border geometry is
 * derived first, including the arrow tip placed by the position policy and target. The fill
 * geometry is then derived from it, shrunk inside the stroke by the border width plus inset.
 */
package app.ui.bubble;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.cpiz.android.bubbleview.BubbleStyle;

/**
 * Drawable使用，绘制圆角多方向气泡
 */
public class BubbleDrawable extends Drawable {
    public Paint borderPaint;
    public Path borderPath;
    public Paint fillPaint;
    public Path fillPath;
    /**
     * Input geometry written by the setters; updateShape reads it but never writes it, so it keeps
     * the caller's full size including the room the arrow takes.
     */
    public BubbleShape bubbleShape;
    /**
     * Derived by updateBorderPath: bounds shrunk by half the stroke and by the arrow height on the
     * arrow side, with the tip computed; its outline is stroked.
     */
    public BubbleShape borderShape;
    /**
     * Derived by updateFillPath from borderShape and shrunk to sit inside the stroke; its outline
     * is filled.
     */
    public BubbleShape fillShape;
    /**
     * Extra shrink applied only to the fill beyond the border width; a positive value leaves a gap
     * between stroke and fill.
     */
    public float inset;
    public int fillColor;
    public int borderColor;
    /**
     * Read only while paths are rebuilt, so a new direction shows after the next updateShape.
     */
    public BubbleStyle.ArrowDirection arrowDirection;
    public BubbleStyle.ArrowPosPolicy arrowPosPolicy;
    /**
     * Treated as an offset from the border bounds' center, not an absolute point: under
     * TargetCenter computeArrowX/Y add it to centerX/centerY, and the other policies ignore it.
     */
    public PointF arrowTarget;

    /**
     * Scratch oval reused by every corner arc, so path building allocates no RectF.
     */
    public RectF arcRect;

    /**
     * Defaults give no arrow and zero size, border width and radii; both paths stay empty, and
     * draw paints nothing, until setters and updateShape run.
     */
    public BubbleDrawable() {
        bubbleShape = new BubbleShape();
        borderShape = new BubbleShape();
        fillShape = new BubbleShape();

        // Anti-aliasing smooths the curved corners and slanted arrow edges.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPath = new Path();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPath = new Path();
        inset = 0;
        // ARGB: alpha 0xCC of 0xFF makes the fill about 80% opaque black; the border defaults to
        // opaque white.
        fillColor = 0xCC000000;
        borderColor = 0xFFFFFFFF;

        arrowDirection = BubbleStyle.ArrowDirection.None;
        arrowPosPolicy = BubbleStyle.ArrowPosPolicy.TargetCenter;

        // 有了目标位置和箭头位置策略，就可以得到箭头在气泡上的位置
        arrowTarget = new PointF(0, 0);

        arcRect = new RectF();
    }

    /**
     * draw never reads the Drawable's own getBounds(), so this is the only source of the bubble's
     * extent, anchored at (0,0).
     */
    public void setSize(int width, int height) {
        bubbleShape.bounds.set(0, 0, width, height);
    }

    /**
     * Colors are read at draw time, so unlike the geometry setters they need no updateShape call.
     */
    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    /**
     * draw tests and uses borderShape's copied width, so a new width shows only after updateShape.
     */
    public void setBorderWidth(float width) {
        bubbleShape.borderWidth = width;
    }

    /**
     * Paints the fill before the stroke so the stroke's inner half covers the fill edge; the
     * border is skipped when the derived width is 0 or less.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        canvas.drawPath(fillPath, fillPaint);

        if (borderShape.borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            // Round caps and joins round the stroked tip and corners; at the tip the join reaches
            // half the stroke past the tip point, which the half-width shrink in updateBorderPath
            // leaves room for.
            borderPaint.setStrokeCap(Paint.Cap.ROUND);
            borderPaint.setStrokeJoin(Paint.Join.ROUND);
            borderPaint.setStrokeWidth(borderShape.borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawPath(borderPath, borderPaint);
        }
    }
    /**
     * Alpha and color filter requests are ignored; transparency comes only from fillColor and
     * borderColor.
     */
    @Override
    public void setAlpha(int alpha) {
        // Do nothing.
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        // Do nothing.
    }
    /**
     * 0 is PixelFormat.UNKNOWN, so no opacity hint is given.
     */
    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Affects only the fill and is applied on the next updateShape.
     */
    public void setInset(float inset) {
        this.inset = inset;
    }

    /**
     * Copies borderShape, including the tip computeArrowPosition just placed, then shrinks bounds,
     * radii and arrow so the fill lies inside the stroke.
     */
    private void updateFillPath() {
        fillShape.copyFrom(borderShape);

        // Example: size 100x60, border 4, inset 0, a Down arrow of height 10 gives fill bounds
        // (4,4,96,46) while the border path runs at (2,2,98,48); the 4-wide stroke then spans 0..4
        // and 46..50, meeting the fill edge exactly.
        fillShape.borderWidth = 0;
        // 通过让填充范围内缩，来达到看起来绘制了一个边框的效果
        fillShape.bounds.set(
                bubbleShape.bounds.left + bubbleShape.borderWidth + inset + (arrowDirection.isLeft() ? bubbleShape.arrowHeight : 0),
                bubbleShape.bounds.top + bubbleShape.borderWidth + inset + (arrowDirection.isUp() ? bubbleShape.arrowHeight : 0),
                bubbleShape.bounds.right - bubbleShape.borderWidth - inset - (arrowDirection.isRight() ? bubbleShape.arrowHeight : 0),
                bubbleShape.bounds.bottom - bubbleShape.borderWidth - inset - (arrowDirection.isDown() ? bubbleShape.arrowHeight : 0));
        // 内缩，直角仍然是直角，其他带半径的角，半径则需要往内收缩
        fillShape.topLeftRadius = Math.max(0, bubbleShape.topLeftRadius - bubbleShape.borderWidth / 2 - inset);
        // The fill bounds lie borderWidth/2 + inset inside the border bounds, so shrinking each
        // radius by the same amount keeps the arcs concentric with the stroke; radius 8, border 4,
        // inset 0 gives 6.
        fillShape.topRightRadius = Math.max(0, bubbleShape.topRightRadius - bubbleShape.borderWidth / 2 - inset);
        fillShape.bottomLeftRadius = Math.max(0, bubbleShape.bottomLeftRadius - bubbleShape.borderWidth / 2 - inset);
        fillShape.bottomRightRadius = Math.max(0, bubbleShape.bottomRightRadius - bubbleShape.borderWidth / 2 - inset);

        // Angle between a slanted arrow side and its base; height 10 and width 12 give atan(10/6),
        // about 59 degrees.
        double angleRad = Math.atan(bubbleShape.arrowHeight / (bubbleShape.arrowWidth / 2));
        // Builds a similar, smaller triangle whose sides lie d = borderWidth/2 + inset inside the
        // border arrow's sides: narrow the width at the old base by 2d/sin(angle), turn it into a
        // height with height/width, add d because the fill base is d further in, then get the
        // width from the unchanged width/height ratio. With d 2, height 10 and width 12: 12 -
        // 4/0.857 = 7.33, times 10/12 = 6.11, plus 2 gives 8.11 high and 9.73 wide.
        fillShape.arrowWidth = (fillShape.arrowHeight = (float) ((bubbleShape.arrowWidth - (bubbleShape.borderWidth / 2 + inset) * 2 / Math.sin(angleRad)) * bubbleShape.arrowHeight / bubbleShape.arrowWidth + bubbleShape.borderWidth / 2 + inset)) * bubbleShape.arrowWidth / bubbleShape.arrowHeight;

        // In the example the fill tip lands at 46 + 8.11 = 54.11 against the border's 58, about
        // 3.89 apart, which is d divided by the sine of the half apex angle.
        computeArrowTip(arrowDirection, borderShape, fillShape);

        buildPath(fillShape, fillPath);
    }

    /**
     * Traces clockwise on screen from the tip: to the base's left end on the bottom edge, round
     * all four corners, back along the bottom to the base's right end and to the tip; the base
     * spans arrowTipX ± arrowWidth/2.
     */
    private void buildDownArrowPath(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        path.moveTo(shape.arrowTipX, shape.arrowTipY);
        path.lineTo(shape.arrowTipX - shape.arrowWidth / 2.0f, drawBounds.bottom);
        path.lineTo(drawBounds.left + shape.bottomLeftRadius, drawBounds.bottom);
        addBottomLeftCorner(shape, path);
        path.lineTo(drawBounds.left, drawBounds.top + shape.topLeftRadius);
        addTopLeftCorner(shape, path);
        path.lineTo(drawBounds.right - shape.topRightRadius, drawBounds.top);
        addTopRightCorner(shape, path);
        path.lineTo(drawBounds.right, drawBounds.bottom - shape.bottomRightRadius);
        addBottomRightCorner(shape, path);
        path.lineTo(shape.arrowTipX + shape.arrowWidth / 2.0f, drawBounds.bottom);
        path.lineTo(shape.arrowTipX, shape.arrowTipY);
    }

    /**
     * Same clockwise order, starting rightward along the top edge, with the base spanning
     * arrowTipX ± arrowWidth/2 on bounds.top.
     */
    private void buildUpArrowPath(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        path.moveTo(shape.arrowTipX, shape.arrowTipY);
        path.lineTo(shape.arrowTipX + shape.arrowWidth / 2.0f, drawBounds.top);
        path.lineTo(drawBounds.right - shape.topRightRadius, drawBounds.top);
        addTopRightCorner(shape, path);
        path.lineTo(drawBounds.right, drawBounds.bottom - shape.bottomRightRadius);
        addBottomRightCorner(shape, path);
        path.lineTo(drawBounds.left + shape.bottomLeftRadius, drawBounds.bottom);
        addBottomLeftCorner(shape, path);
        path.lineTo(drawBounds.left, drawBounds.top + shape.topLeftRadius);
        addTopLeftCorner(shape, path);
        path.lineTo(shape.arrowTipX - shape.arrowWidth / 2.0f, drawBounds.top);
        path.lineTo(shape.arrowTipX, shape.arrowTipY);
    }

    /**
     * Base spans arrowTipY ± arrowWidth/2 on the left edge; the trace goes up first, then
     * clockwise round the corners.
     */
    private void buildLeftArrowPath(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        path.moveTo(shape.arrowTipX, shape.arrowTipY);
        path.lineTo(drawBounds.left, shape.arrowTipY - shape.arrowWidth / 2.0f);
        path.lineTo(drawBounds.left, drawBounds.top + shape.topLeftRadius);
        addTopLeftCorner(shape, path);
        path.lineTo(drawBounds.right - shape.topRightRadius, drawBounds.top);
        addTopRightCorner(shape, path);
        path.lineTo(drawBounds.right, drawBounds.bottom - shape.bottomRightRadius);
        addBottomRightCorner(shape, path);
        path.lineTo(drawBounds.left + shape.bottomLeftRadius, drawBounds.bottom);
        addBottomLeftCorner(shape, path);
        path.lineTo(drawBounds.left, shape.arrowTipY + shape.arrowWidth / 2.0f);
        path.lineTo(shape.arrowTipX, shape.arrowTipY);
    }

    /**
     * Base spans arrowTipY ± arrowWidth/2 on the right edge; the trace goes down first to the
     * bottom-right corner, then clockwise back to the tip.
     */
    private void buildRightArrowPath(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        path.moveTo(shape.arrowTipX, shape.arrowTipY);
        path.lineTo(drawBounds.right, shape.arrowTipY + shape.arrowWidth / 2.0f);
        path.lineTo(drawBounds.right, drawBounds.bottom - shape.bottomRightRadius);
        addBottomRightCorner(shape, path);
        path.lineTo(drawBounds.left + shape.bottomLeftRadius, drawBounds.bottom);
        addBottomLeftCorner(shape, path);
        path.lineTo(drawBounds.left, drawBounds.top + shape.topLeftRadius);
        addTopLeftCorner(shape, path);
        path.lineTo(drawBounds.right - shape.topRightRadius, drawBounds.top);
        addTopRightCorner(shape, path);
        path.lineTo(drawBounds.right, shape.arrowTipY - shape.arrowWidth / 2.0f);
        path.lineTo(shape.arrowTipX, shape.arrowTipY);
    }

    /**
     * Plain rounded rectangle traced clockwise from the left edge just below the top-left arc and
     * back to that point; no arrow field is read.
     */
    private void buildNoArrowPath(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        path.moveTo(drawBounds.left, drawBounds.top + shape.topLeftRadius);
        addTopLeftCorner(shape, path);
        path.lineTo(drawBounds.right - shape.topRightRadius, drawBounds.top);
        addTopRightCorner(shape, path);
        path.lineTo(drawBounds.right, drawBounds.bottom - shape.bottomRightRadius);
        addBottomRightCorner(shape, path);
        path.lineTo(drawBounds.left + shape.bottomLeftRadius, drawBounds.bottom);
        addBottomLeftCorner(shape, path);
        path.lineTo(drawBounds.left, drawBounds.top + shape.topLeftRadius);
    }

    /**
     * Clears the target path first, since each update rebuilds into the same Path object and would
     * otherwise stack outlines; the branch follows the arrowDirection field, so border and fill
     * use one direction.
     */
    private void buildPath(BubbleShape shape, Path path) {
        path.reset();
        switch (arrowDirection) {
            case Down:
                buildDownArrowPath(shape, path);
                break;
            case Up:
                buildUpArrowPath(shape, path);
                break;
            case Left:
                buildLeftArrowPath(shape, path);
                break;
            case Right:
                buildRightArrowPath(shape, path);
                break;
            // Any direction other than the four sides gives the arrowless outline;
            // computeArrowPosition leaves the tip untouched in that case.
            case None:
            default:
                buildNoArrowPath(shape, path);
                break;
        }
    }

    /**
     * updateFillPath copies borderShape, tip included, so reversing the two calls would shape the
     * fill from the previous border; call this after any change to size, border width, radii,
     * arrow values, inset, direction, policy or target.
     */
    public void updateShape() {

        // 先计算边框，再计算填充色
        updateBorderPath();
        updateFillPath();
    }

    /**
     * Example: size 100x60, border 4 and a Down arrow of height 10 give bounds (2,2,98,48) and a
     * tip at y 58; with the round join reaching 2 further, the stroke ends at the bubble's bottom
     * edge 60. Radii are copied unchanged, so the border arcs use the caller's radii.
     */
    private void updateBorderPath() {
        borderShape.copyFrom(bubbleShape);

        // 边框范围内缩半个笔宽，并为箭头留出空间
        borderShape.bounds.set(
                bubbleShape.bounds.left + bubbleShape.borderWidth / 2 + (arrowDirection.isLeft() ? bubbleShape.arrowHeight : 0),
                bubbleShape.bounds.top + bubbleShape.borderWidth / 2 + (arrowDirection.isUp() ? bubbleShape.arrowHeight : 0),
                bubbleShape.bounds.right - bubbleShape.borderWidth / 2 - (arrowDirection.isRight() ? bubbleShape.arrowHeight : 0),
                bubbleShape.bounds.bottom - bubbleShape.borderWidth / 2 - (arrowDirection.isDown() ? bubbleShape.arrowHeight : 0));

        // 计算气泡箭头位置：沿boundary从左到右、从上到下，横、纵坐标
        computeArrowPosition(arrowDirection, arrowPosPolicy, arrowTarget, borderShape);

        buildPath(borderShape, borderPath);
    }

    /**
     * The oval is the 2r square in the corner; start 90 with sweep 90 runs clockwise from its
     * bottom point to its left point, so r 8 at left 2, bottom 48 goes from (10,48) to (2,40).
     */
    private void addBottomLeftCorner(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        // addArc 和 arcTo 的区别是：addArc是独立的，与前面的path无关，会moveTo(start)，而arcTo则是与前面路线相连的，默认是与前面的end相连。
        addArc(path,
                drawBounds.left,
                drawBounds.bottom - 2 * shape.bottomLeftRadius,
                drawBounds.left + 2 * shape.bottomLeftRadius,
                drawBounds.bottom,
                90, 90);
    }

    /**
     * Runs from the oval's right point (0) to its bottom point (90), matching the trace coming
     * down the right edge.
     */
    private void addBottomRightCorner(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        addArc(path,
                drawBounds.right - 2 * shape.bottomRightRadius,
                drawBounds.bottom - 2 * shape.bottomRightRadius,
                drawBounds.right,
                drawBounds.bottom,
                0, 90);
    }

    /**
     * Runs from the oval's left point (180) to its top point (270).
     */
    private void addTopLeftCorner(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        addArc(path,
                drawBounds.left,
                drawBounds.top,
                drawBounds.left + 2 * shape.topLeftRadius,
                drawBounds.top + 2 * shape.topLeftRadius,
                180, 90);
    }

    /**
     * Runs from the oval's top point (270) round to its right point (360).
     */
    private void addTopRightCorner(BubbleShape shape, Path path) {
        RectF drawBounds = shape.bounds;
        addArc(path,
                drawBounds.right - 2 * shape.topRightRadius,
                drawBounds.top,
                drawBounds.right,
                drawBounds.top + 2 * shape.topRightRadius,
                270, 90);
    }

    /**
     * Each preceding lineTo already ends at the arc's start point, so the connecting segment arcTo
     * adds has no length; s is the start angle and e the sweep, both in degrees.
     */
    private void addArc(Path path, float l, float t, float r, float b, float s, float e) {
        arcRect.set(l, t, r, b);
        path.arcTo(arcRect, s, e);
    }

    /**
     * The arrow height is taken out of the size given to setSize, not added to it: with height 60,
     * border 4 and a 10-high Down arrow, the border body spans y 2 to 48.
     */
    public void setArrowHeight(float height) {
        bubbleShape.arrowHeight = height;
    }

    public void setArrowWidth(float width) {
        bubbleShape.arrowWidth = width;
    }

    /**
     * Used only by the SelfBegin and SelfEnd policies, as the distance in from the border bounds'
     * start or end edge.
     */
    public void setArrowPosOffset(float offset) {
        bubbleShape.arrowPosOffset = offset;
    }

    public void setArrowDirection(BubbleStyle.ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
    }

    /**
     * A null policy makes the switch in computeArrowX or computeArrowY throw NullPointerException
     * during updateShape whenever the direction is one of the four sides.
     */
    public void setArrowPosPolicy(BubbleStyle.ArrowPosPolicy arrowPosPolicy) {
        this.arrowPosPolicy = arrowPosPolicy;
    }

    public void setArrowTarget(float x, float y) {
        arrowTarget.x = x;
        arrowTarget.y = y;
    }

    /**
     * Argument order runs clockwise from top-left and ends at bottom-left.
     */
    public void setCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        bubbleShape.topLeftRadius = topLeftRadius;
        bubbleShape.topRightRadius = topRightRadius;
        bubbleShape.bottomRightRadius = bottomRightRadius;
        bubbleShape.bottomLeftRadius = bottomLeftRadius;
    }

    /**
     * Parameters shadow the fields of the same names; updateBorderPath passes borderShape as
     * bubbleShape, so bounds here are already shrunk for stroke and arrow. The tip sits
     * arrowHeight outside the arrow-side edge, and its position along that edge is the policy's
     * coordinate passed to MathUtil.clamp between a lower and an upper limit.
     */
    private void computeArrowPosition(BubbleStyle.ArrowDirection arrowDirection, BubbleStyle.ArrowPosPolicy arrowPosPolicy, PointF target, BubbleShape bubbleShape) {
        switch (arrowDirection) {
            case Down:
                // The limits keep the base (arrowWidth/2 each side) plus half the stroke clear of
                // the bottom corner arcs: left 2, radius 8, width 12, border 4 gives 2 + 8 + 6 + 2
                // = 18, right 98 gives 98 - 8 - 6 - 2 = 82, and a TargetCenter x of 50 asks for 50
                // + 50 = 100.
                bubbleShape.arrowTipX = MathUtil.clamp(bubbleShape.bounds.left + bubbleShape.bottomLeftRadius + bubbleShape.arrowWidth / 2 + bubbleShape.borderWidth / 2,
                        computeArrowX(arrowPosPolicy, target, bubbleShape),
                        bubbleShape.bounds.right - bubbleShape.bottomRightRadius - bubbleShape.arrowWidth / 2 - bubbleShape.borderWidth / 2);
                bubbleShape.arrowTipY = bubbleShape.bounds.bottom + bubbleShape.arrowHeight;
                break;
            case Up:
                bubbleShape.arrowTipX = MathUtil.clamp(bubbleShape.bounds.left + bubbleShape.topLeftRadius + bubbleShape.arrowWidth / 2 + bubbleShape.borderWidth / 2,
                        computeArrowX(arrowPosPolicy, target, bubbleShape),
                        bubbleShape.bounds.right - bubbleShape.topRightRadius - bubbleShape.arrowWidth / 2 - bubbleShape.borderWidth / 2);
                bubbleShape.arrowTipY = bubbleShape.bounds.top - bubbleShape.arrowHeight;
                break;
            case Left:
                // For side arrows the edge fixes the tip's x, and the left-side corner radii set
                // the limits on its y.
                bubbleShape.arrowTipX = bubbleShape.bounds.left - bubbleShape.arrowHeight;
                bubbleShape.arrowTipY = MathUtil.clamp(bubbleShape.bounds.top + bubbleShape.topLeftRadius + bubbleShape.arrowWidth / 2 + bubbleShape.borderWidth / 2,
                        computeArrowY(arrowPosPolicy, target, bubbleShape),
                        bubbleShape.bounds.bottom - bubbleShape.bottomLeftRadius - bubbleShape.arrowWidth / 2 - bubbleShape.borderWidth / 2);
                break;
            case Right:
                bubbleShape.arrowTipX = bubbleShape.bounds.right + bubbleShape.arrowHeight;
                bubbleShape.arrowTipY = MathUtil.clamp(bubbleShape.bounds.top + bubbleShape.topRightRadius + bubbleShape.arrowWidth / 2 + bubbleShape.borderWidth / 2,
                        computeArrowY(arrowPosPolicy, target, bubbleShape),
                        bubbleShape.bounds.bottom - bubbleShape.bottomRightRadius - bubbleShape.arrowWidth / 2 - bubbleShape.borderWidth / 2);
                break;
            case None:
            default:
                break;
        }
    }

    /**
     * Stateless: takes the along-edge coordinate from one shape and recomputes the across-edge
     * coordinate from the other's bounds and arrow height, so both tips lie on one line
     * perpendicular to the edge.
     */
    public static void computeArrowTip(BubbleStyle.ArrowDirection arrowDirection, BubbleShape from, BubbleShape to) {
        // 只变化尖角的点位置
        switch (arrowDirection) {
            case Down:
                to.arrowTipX = from.arrowTipX;
                to.arrowTipY = to.bounds.bottom + to.arrowHeight;
                break;
            case Up:
                to.arrowTipX = from.arrowTipX;
                to.arrowTipY = to.bounds.top - to.arrowHeight;
                break;
            case Left:
                to.arrowTipX = to.bounds.left - to.arrowHeight;
                to.arrowTipY = from.arrowTipY;
                break;
            case Right:
                to.arrowTipX = to.bounds.right + to.arrowHeight;
                to.arrowTipY = from.arrowTipY;
                break;
            case None:
            default:
                break;
        }
    }

    /**
     * Returns the requested tip x before limiting, measured on the given shape's bounds; with
     * bounds 2..98 and offset 10, SelfBegin gives 12, SelfEnd 88, SelfCenter 50, and TargetCenter
     * 50 plus target.x.
     */
    public static float computeArrowX(BubbleStyle.ArrowPosPolicy policy, PointF target, BubbleShape bubbleShape) {
        switch (policy) {
            case TargetCenter:
                return bubbleShape.bounds.centerX() + target.x;
            case SelfBegin:
                return bubbleShape.bounds.left + bubbleShape.arrowPosOffset;
            case SelfCenter:
                return bubbleShape.bounds.centerX();
            case SelfEnd:
                return bubbleShape.bounds.right - bubbleShape.arrowPosOffset;
        }
        // Reached only for a policy constant not matched above.
        return 0;
    }

    /**
     * Vertical counterpart for Left and Right arrows, using the top and bottom edges and target.y.
     */
    public static float computeArrowY(BubbleStyle.ArrowPosPolicy policy, PointF target, BubbleShape bubbleShape) {
        switch (policy) {
            case TargetCenter:
                return bubbleShape.bounds.centerY() + target.y;
            case SelfBegin:
                return bubbleShape.bounds.top + bubbleShape.arrowPosOffset;
            case SelfCenter:
                return bubbleShape.bounds.centerY();
            case SelfEnd:
                return bubbleShape.bounds.bottom - bubbleShape.arrowPosOffset;
        }
        return 0;
    }

    /**
     * Mutable geometry record used for all three shapes; arrowTipX and arrowTipY are written only
     * by the tip computations, and the other fields come from setters, direct writes or copyFrom.
     */
    public static class BubbleShape {
        /**
         * For bubbleShape the full size including arrow room; for borderShape and fillShape only
         * the body, with the arrow outside it.
         */
        public RectF bounds;
        public float borderWidth;
        public float arrowHeight;
        public float arrowWidth;
        public float arrowPosOffset;
        public float arrowTipX;
        public float arrowTipY;
        public float topLeftRadius;
        public float topRightRadius;
        public float bottomLeftRadius;
        public float bottomRightRadius;

        public BubbleShape() {
            bounds = new RectF();
            borderWidth = 0;
            arrowHeight = 0;
            arrowWidth = 0;
            arrowPosOffset = 0;
            arrowTipX = 0;
            arrowTipY = 0;
            topLeftRadius = 0;
            topRightRadius = 0;
            bottomLeftRadius = 0;
            bottomRightRadius = 0;
        }

        /**
         * Copies values into this instance's own RectF rather than sharing other's, so later
         * bounds.set calls on a derived shape leave the source unchanged.
         */
        public void copyFrom(BubbleShape other) {
            bounds.set(other.bounds);
            borderWidth = other.borderWidth;
            arrowHeight = other.arrowHeight;
            arrowWidth = other.arrowWidth;
            arrowPosOffset = other.arrowPosOffset;
            arrowTipX = other.arrowTipX;
            arrowTipY = other.arrowTipY;
            topLeftRadius = other.topLeftRadius;
            topRightRadius = other.topRightRadius;
            bottomLeftRadius = other.bottomLeftRadius;
            bottomRightRadius = other.bottomRightRadius;
        }
    }
}
