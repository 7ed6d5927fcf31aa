/*
 * A WebView that takes part in nested scrolling as a child. Every nested-scroll call goes to one
 * NestedScrollingChildHelper that each constructor creates. onTouchEvent turns vertical finger
 * movement into offers to the parent, one before the page scrolls itself and one after. lastY,
 * nestedOffsetY and the two arrays carry state from one event to the next, and ACTION_DOWN resets
 * the offset. While the parent is taking the movement, the WebView's own gesture is cancelled, and
 * a synthetic down event restarts it once the parent stops.
 */
package com.melderel.zalteno_dongle.util.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public int lastY;
    /**
     * These arrays are reused across events and only index 1, the vertical value, is read.
     */
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];
    /**
     * Total vertical shift the parent has given this view during the current gesture. It is added
     * to each copied event so that its coordinates stay in the frame where the gesture began.
     */
    public int nestedOffsetY;

    public NestedScrollingChildHelper childHelper;

    public NestedScrollWebView(Context context) {
        super(context);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildHelper();
    }

    /**
     * Each constructor calls this, and every delegating method below depends on childHelper
     * already being set.
     */
    private void initChildHelper() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * 是否正在拖动
     */
    public boolean isDragging;
    public float downX;
    public float downY;
    public MotionEvent downEvent;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The copy is the one that gets shifted and passed on, so the caller's event is left
        // unchanged; the copy is recycled before returning.
        final MotionEvent event = MotionEvent.obtain(ev);
        boolean returnValue = false;
        final int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        int eventY = (int) ev.getY();

        event.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.lastY = eventY;
                // Start Nested Scroll
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(ev);
                isDragging = false;
                downX = ev.getX();
                downY = ev.getY();
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(ev);
                break;
            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves up. For example, lastY 300 and eventY 280 give a
                // deltaY of 20.
                int deltaY = lastY - eventY;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                final int oldY = getScrollY();
                // 记录扣除父控件偏移后的触摸位置
                lastY = eventY - scrollOffset[1];
                // The view's own scroll cannot go above the top. For example, oldY 5 and deltaY
                // -20 give newScrollY 0, dyConsumed -5 and dyUnconsumed -15, and the unconsumed
                // part is offered to the parent next.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;

                // NestedScroll
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed,
                        scrollOffset)) {
                    lastY -= scrollOffset[1];
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // A nonzero value in either array means the parent consumed movement or moved this
                // view. In that case the WebView's own gesture is cancelled once the finger is 10
                // pixels from lastY; otherwise the event goes to the WebView.
                boolean canScroll = (scrollConsumed[1] != 0 || scrollOffset[1] != 0);
                if (canScroll) {
                    if (Math.abs(lastY - eventY) >= 10) {
                        if (!isDragging) {
                            isDragging = true;
                            // 向父类发送取消事件
                            MotionEvent cancelEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                            super.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                    }
                } else {
                    // When the parent stops taking movement in the middle of a gesture, a
                    // synthetic ACTION_DOWN restarts the WebView's own tracking from the current
                    // point.
                    if (isDragging) {
                        isDragging = false;
                        event.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(event);
                    } else {
                        returnValue = super.onTouchEvent(event);
                    }
                }

                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger going down also ends nested scrolling, so later moves are no longer
            // offered to the parent.
            case MotionEvent.ACTION_POINTER_DOWN:
                stopNestedScroll();
                returnValue = super.onTouchEvent(event);
                break;
        }
        event.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
