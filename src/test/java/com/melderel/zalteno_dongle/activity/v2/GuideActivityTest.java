/*
 * Builds each screen with Robolectric and reads which screen it starts through nextScreen. after
 * writes both login flags to SharedPrefs before it builds a fresh guide, so each route depends
 * only on the values stored at that moment. The swipe test moves the guide's banner pager to its
 * last page, then sends a leftward drag through the whole activity.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.nextScreen;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.MainActivity;
import com.melderel.zalteno_dongle.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start route: splash, guide, then login, main or elder mode by the stored login. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private String after(boolean loggedIn, boolean oldMode) {
        // Each call of after sets both flags rather than relying on values left by an earlier call
        // in the same test.
        SharedPrefs.put(RuntimeEnvironment.getApplication(), "loginstatus", loggedIn);
        SharedPrefs.put(RuntimeEnvironment.getApplication(), "old_mode", oldMode);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_guide_enter).performClick();
        return nextScreen(guide);
    }

    @Test
    public void startRouteFollowsTheLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), nextScreen(splash));

        assertEquals(LoginActivity.class.getName(), after(false, false));
        assertEquals(MainActivity.class.getName(), after(true, false));
        assertEquals(OldMode2Activity.class.getName(), after(true, true));
    }

    @Test
    public void aLeftSwipeOnTheLastPageEntersAsTheButtonDoes() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.backgroundBanner.getChildAt(0)).setCurrentItem(2, false);
        long t = SystemClock.uptimeMillis();
        // The finger goes from x 300 to x 20, a leftward drag of 280 pixels in 40 ms. It is
        // dispatched through the activity, so handling at the activity level sees it.
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 200, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 200, 0));
        // No login is stored in this test, so entering leads to LoginActivity, just as
        // after(false, false) does.
        assertEquals(LoginActivity.class.getName(), nextScreen(guide));
    }
}
