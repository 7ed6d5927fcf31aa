/*
 * A ViewPager whose finger swiping can be switched off: while noScroll is true, both touch
 * handling and interception return false, so swipes neither turn pages nor get taken from child
 * views. Pages can still be changed from code through setCurrentItem.
 */
package com.melderel.zalteno_dongle.util.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public boolean noScroll = false;

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            default:
                return !noScroll && super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    /**
     * The one-argument form always passes false, so page changes made from code jump straight to
     * the page without animating.
     */
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
