package com.melderel.zalteno_dongle.activity.fragment.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreSleepingActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreStepOneActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreStepTwoActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BedServer;
import server.TestUser;

/** The home page's sleep card: clocking in from it, and its anti-snore entry. */
@RunWith(RobolectricTestRunner.class)
public class Main3FragmentTest {

    private BedServer server;
    /** The host screens a test opened, closed after it. */
    private final Hosts hosts = new Hosts();
    private Context context;
    private FragmentActivity host;
    private Main3Fragment home;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        host = hosts.open(Robolectric.buildActivity(FragmentActivity.class).setup()).get();
        home = Main3Fragment.newInstance(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // MainActivity's report sync ends with 241, which sets the card's mode by the time of day.
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.api.ValueHolder(241, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        hosts.forEach(c -> c.pause().stop().destroy());
        server.stop();
    }

    @Test
    public void clockInIsSavedAndShown() throws Exception {
        // The card clocks in for the time of day it shows (wake or sleep).
        int type = home.presenter.mode;
        String before = new java.text.SimpleDateFormat("HH : mm").format(new java.util.Date());
        home.punchText.performClick();
        await(() -> clockIn(type) != null);

        // The card shows the clock-in at the local time it was made.
        await(() -> home.punchTimeText.getText().toString().equals(before)
                || home.punchTimeText.getText().toString().equals(new java.text.SimpleDateFormat("HH : mm").format(new java.util.Date())));
        assertEquals(View.VISIBLE, home.punchTimeLayout.getVisibility());
        assertEquals(View.INVISIBLE, home.punchText.getVisibility());
    }

    @Test
    public void snoreEntryFollowsTheSetupDone() throws Exception {
        // No rest schedule yet: the setup starts at step one.
        assertEquals(SnoreStepOneActivity.class.getName(), snoreEntry());
        JSONObject user = new JSONObject((String) SharedPrefs.get(context, "user_info", "{}"));
        user.put("rest_switch", 1).put("sleep_time", "23:00:00").put("wake_time", "07:00:00");
        SharedPrefs.put(context, "user_info", user.toString());
        SharedPrefs.put(context, "snore_set_rest", true);
        // Schedule set, anti-snore not yet: step two.
        assertEquals(SnoreStepTwoActivity.class.getName(), snoreEntry());
        SharedPrefs.put(context, "snore_set_anti", true);
        // Both done: straight to the night screen.
        assertEquals(SnoreSleepingActivity.class.getName(), snoreEntry());
    }

    /** The server's last clock-in of that type, or null. */
    private JSONObject clockIn(int type) {
        try {
            return TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/clock/day", (String) SharedPrefs.get(context, "alitoken", ""),
                    "{\"clock_in_type\":" + type + ",\"clock_day\":\"\"}").getJSONObject("data");
        } catch (Exception | AssertionError none) {
            return null;
        }
    }

    private String snoreEntry() {
        home.getView().findViewById(R.id.rl_snore).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static class Hosts extends java.util.ArrayList<ActivityController<FragmentActivity>> {
        ActivityController<FragmentActivity> open(ActivityController<FragmentActivity> host) {
            super.add(host);
            return host;
        }
    }
}
