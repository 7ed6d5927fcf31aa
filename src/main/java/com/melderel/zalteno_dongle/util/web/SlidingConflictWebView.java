/*
 * Settles swipe conflicts between this WebView and an enclosing ViewPager. On touch down it asks
 * the nearest ViewPager ancestor not to intercept, so the page receives horizontal swipes, and on
 * up or cancel it withdraws that request. When horizontal scrolling reaches an edge, it lets the
 * pager intercept again, unless requestDisallowIntercept has set disallowIntercept, which stays
 * set until the gesture ends.
 */
package com.melderel.zalteno_dongle.util.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

public class SlidingConflictWebView extends NestedScrollWebView {

    /**
     * Set by requestDisallowIntercept and cleared on up or cancel. While it is set, reaching a
     * horizontal edge does not hand the swipe back to the pager.
     */
    public boolean disallowIntercept;
    private void init(Context context){

    }
    public SlidingConflictWebView(Context context) {
        super(context);
        init(context);
    }

    public SlidingConflictWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingConflictWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 找到第一个 ViewPager 父控件
     */
    private ViewParent findViewPagerParent() {
        // Walks up through every ancestor, so the pager need not be the direct parent; returns
        // null when there is none.
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ViewPager) {
                return parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public void requestDisallowIntercept() {
        disallowIntercept = true;
        // Unlike the touch handlers, this goes to the direct parent, and ViewGroup passes the
        // request on up the hierarchy.
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = findViewPagerParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ViewParent parent = findViewPagerParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                disallowIntercept = false;
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedX && !disallowIntercept) {
            ViewParent parent = findViewPagerParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }
}
