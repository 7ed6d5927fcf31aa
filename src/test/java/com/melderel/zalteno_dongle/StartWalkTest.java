/*
 * Sets up a user through TestUser with bound bed BED-1, bed type 4 and one alarm. It then follows
 * splash, guide, login and main with next(), which waits for each started intent and builds its
 * activity. Every control is reached by touch(), which checks that the view shows, has a size,
 * centres inside the window and is not covered. Only then does it dispatch a down and up pair to
 * the root view. Screens that are only launched are checked by the started intent's class name,
 * without being built.
 */
package com.melderel.zalteno_dongle;

import static com.melderel.zalteno_dongle.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.api.BedApi;
import app.badge.FastClickGuard;
import app.badge.SharedPrefs;

import bedsim.BedSimulator;

import com.melderel.zalteno_dongle.activity.v2.alarm.AlarmDetailActivity2;
import com.melderel.zalteno_dongle.activity.v3.music.MusicActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreStepTwoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.BedServer;
import server.TestBed;
import server.TestUser;

/**
 * The ways in from the start on a phone of 360 by 740 dp, each by a finger's touch: the guide's pages and
 * enter button, the login, the three tabs, a remote key, an alarm row of the list the Me tab opens, the
 * check-in card of the home tab, the music screen and the snore help's time pickers. Each
 * control touched must show with a size, lie on the screen and be the first to take a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest {

    @Test
    public void eachWayInFromTheStartIsReachedByTouch() throws Exception {
        BedSimulator bed = TestBed.openBed();
        bed.start();
        BedServer server = BedServer.start(0);
        try {
            String base = "http://127.0.0.1:" + server.port() + "/";
            // Stored before the splash starts, so the app's requests reach the local server.
            SharedPrefs.put(RuntimeEnvironment.getApplication(), BedApi.BASE_URL_KEY, base);
            // a registered user with a bed of the 300 remote (type 4) and an alarm
            String token = TestUser.register(server, TestUser.PHONE);
            TestUser.post(base + "api/v1/device/bind", token, "{\"device_id\":\"BED-1\"}");
            TestUser.post(base + "api/v1/device/setBedType", token, "{\"device_id\":\"BED-1\",\"bed_type_id\":4}");
            // The alarm gives the Me tab's alarm list a row, cl_alarm, to touch later.
            TestUser.post(base + "api/v1/alarm/add", token, "{\"type\":1,\"cron\":\"0 30 7 ? * 2,3,4,5,6\",\"effect\":1}");

            // The splash's first started activity is taken as the guide.
            Activity guide = next(Robolectric.buildActivity(classOf("com.melderel.zalteno_dongle.activity.SplashActivity")).setup().get());
            View banner = guide.findViewById(R.id.banner_guide_background);
            ViewPager pages = (ViewPager) ((ViewGroup) banner).getChildAt(0);
            // Swipes count − 1 times, each of which must advance one page; with three pages, two
            // swipes reach items 1 and 2.
            for (int page = 1; page < pages.getAdapter().getCount(); page++) {
                swipeLeft(banner);
                assertEquals(page, pages.getCurrentItem());
            }
            touch(guide.findViewById(R.id.btn_guide_enter));

            Activity login = next(guide);
            type(login.findViewById(R.id.et_phone), TestUser.PHONE);
            type(login.findViewById(R.id.et_pw), TestUser.PASSWORD);
            touch(login.findViewById(R.id.btn_login));

            Activity main = next(login);
            ViewPager tabs = main.findViewById(R.id.vp);
            // Waits until main has linked to the simulator before any remote key is pressed.
            waitFor(() -> (boolean) SharedPrefs.get(main, "socket_connect_status", false));
            touch(main.findViewById(R.id.ll_remote));
            assertEquals(1, tabs.getCurrentItem());
            // rlMassageTimer exists only once the remote page's views are built, hence the wait.
            waitFor(() -> main.findViewById(R.id.rlMassageTimer) != null);
            touch(main.findViewById(R.id.rlMassageTimer));
            TextView timer = main.findViewById(R.id.tvMassageTimerTip);
            // The timer tip must change to the ten-minute text after the touch.
            waitFor(() -> "10分钟".equals(timer.getText().toString()));

            touch(main.findViewById(R.id.ll_person));
            assertEquals(2, tabs.getCurrentItem());
            touch(main.findViewById(R.id.tvAlarm));
            // tvAlarm opens the alarm list, which is built and whose row is then touched.
            Activity alarms = next(main);
            waitFor(() -> alarms.findViewById(R.id.cl_alarm) != null);
            touch(alarms.findViewById(R.id.cl_alarm));
            // Touching the row must start AlarmDetailActivity2; only its intent is checked.
            assertEquals(AlarmDetailActivity2.class.getName(), started(alarms).getComponent().getClassName());

            touch(main.findViewById(R.id.ll_home));
            assertEquals(0, tabs.getCurrentItem());
            touch(main.findViewById(R.id.tv_punch));
            // Waits for the check-in card dialog to show; its iv_cancel must dismiss it.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog card = ShadowDialog.getLatestDialog();
            touch(card.findViewById(R.id.iv_cancel));
            assertFalse(card.isShowing());
            touch(main.findViewById(R.id.rl_music));
            assertEquals(MusicActivity.class.getName(), started(main).getComponent().getClassName());
            // the snore help's first step: the sleep and wake time pickers, then Next
            touch(main.findViewById(R.id.rl_snore));
            Activity snore = next(main);
            touch(snore.findViewById(R.id.wakeMinute));
            touch(snore.findViewById(R.id.btNext));
            assertEquals(SnoreStepTwoActivity.class.getName(), started(snore).getComponent().getClassName());
        } finally {
            server.stop();
            bed.close();
        }
    }

    /** Touches the view at its middle as a finger does, once a list has scrolled it into sight. */
    private static void touch(View view) {
        // Idling first lets pending layout finish; the view must have an id, since its entry name
        // labels the failures.
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " shows", view.isShown());
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        // With immediate set to true, a scrolling parent brings the view into sight before the
        // idle and the position read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // The middle point: a 100 × 40 view at (20, 300) is touched at (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue(name + " lies on the screen", x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        assertNull(name + " is covered", coverAt(view, x, y));
        // Cleared before every touch so the guard does not reject back-to-back touches as fast
        // clicks.
        FastClickGuard.lastClickTime = 0;
        long t = SystemClock.uptimeMillis();
        // Down and up share down time t, with the up 100 ms later: a tap, not a long press. They
        // go through the root view so normal hit testing picks the target.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View field, String text) {
        touch(field);
        // The tap must give the field focus before its text is set directly.
        assertTrue(field.hasFocus());
        ((TextView) field).setText(text);
    }

    /** A view drawn above this one that would take a touch at that point before it does. */
    private static View coverAt(View view, float x, float y) {
        // Walks up from the view; at each level, siblings after the child in index order are drawn
        // later and so lie above it.
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View above = takerAt(parent.getChildAt(i), x, y);
                if (above != null) return above;
            }
        }
        return null;
    }

    private static View takerAt(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges are exclusive, so a point on them misses this view.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            // Children are searched from last to first, so the topmost one that would take the
            // point wins; otherwise the view itself counts if it is clickable or long-clickable.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View taker = takerAt(((ViewGroup) view).getChildAt(i), x, y);
                if (taker != null) return taker;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** A finger's swipe from right to left across the view's middle. */
    private static void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // From 90% to 10% of the width at mid-height; a 360-wide view at x = 0 is swiped from 324
        // to 36.
        float y = at[1] + view.getHeight() / 2f, from = at[0] + view.getWidth() * 0.9f, to = at[0] + view.getWidth() * 0.1f;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 30 ms apart, then the up at 330 ms; the 1 s idle after it lets the pager
        // settle before its page is read.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 30, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screen the activity started, built and shown. */
    private static Activity next(Activity from) throws Exception {
        Intent next = started(from);
        // setup() creates, starts and resumes the activity on the intent it was started with.
        return Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get();
    }

    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = {null};
        // getNextStartedActivity pops the intent, so each call to started() or next() takes a
        // different one; an array holds it because a lambda cannot assign a local.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }
}
