/*
 * Opens step one of the anti-snore setup under Robolectric against a local BedServer with a
 * signed-in user, sets the pickers directly and presses Next. One test checks that a 23:30 to
 * 07:00 schedule is saved in shared preferences and in the cached user info, and that step two is
 * started. The other checks that 03:00 to 05:00 is refused with a toast and nothing is saved.
 * Every screen opened through open is kept in a list so tearDown can destroy it before the server
 * stops.
 */
package com.melderel.zalteno_dongle.activity.v3.snore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.await;
import static server.TestUser.idleFor;

import android.content.Context;
import android.content.Intent;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BedServer;
import server.TestUser;

/** Step one of the anti-snore setup: the bedtime and wake time picked are saved as the rest schedule. */
@RunWith(RobolectricTestRunner.class)
public class SnoreStepOneActivityTest {

    private BedServer server;
    /** The screens a test opened, closed after it. */
    private final java.util.List<ActivityController<SnoreStepOneActivity>> screens = new java.util.ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
    }

    @After
    public void tearDown() {
        screens.forEach(c -> c.pause().stop().destroy());
        server.stop();
    }

    @Test
    public void pickedTimesAreSavedAndStepTwoOpens() throws Exception {
        SnoreStepOneActivity activity = open();
        // As these tests use them, the bedtime hour is the picker value plus 12, wrapping past 24
        // (11 gives 23, 15 gives 03), and the wake hour is the value plus 3 (4 gives 07, 2 gives
        // 05).
        activity.sleepHour.setValue(11); // 23
        activity.sleepMinute.setValue(30);
        activity.wakeHour.setValue(4); // 07
        activity.wakeMinute.setValue(0);
        activity.btNext.performClick();
        // await pumps the looper until the screen finishes, and the checks below rely on that.
        await(activity::isFinishing);

        // Times are stored with seconds, as HH:mm:ss.
        assertEquals("23:30:00", SharedPrefs.get(context, "sleeptime", ""));
        assertEquals("07:00:00", SharedPrefs.get(context, "waketime", ""));
        JSONObject user = new JSONObject((String) SharedPrefs.get(context, "user_info", "{}"));
        // rest_switch 1 shows that the schedule is switched on in the cached user record.
        assertEquals(1, user.getInt("rest_switch"));
        assertEquals("23:30:00", user.getString("sleep_time"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnoreStepTwoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void restUnderThreeHoursIsRefused() throws Exception {
        SnoreStepOneActivity activity = open();
        // 03:00 to 05:00 is two hours, under the three-hour minimum; the minute pickers are left
        // as they are.
        activity.sleepHour.setValue(15); // 03
        activity.wakeHour.setValue(2); // 05
        activity.btNext.performClick();
        // A full second of idling gives any late save time to show up before the checks that
        // nothing happened.
        idleFor(1000);

        assertEquals(context.getString(R.string.rest_more_three), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        // The empty default shows that the bedtime key was never written.
        assertEquals("", SharedPrefs.get(context, "sleeptime", ""));
    }

    private SnoreStepOneActivity open() {
        // An empty Intent gives the screen no extras.
        ActivityController<SnoreStepOneActivity> controller = Robolectric.buildActivity(SnoreStepOneActivity.class, new Intent()).setup();
        screens.add(controller);
        return controller.get();
    }
}
