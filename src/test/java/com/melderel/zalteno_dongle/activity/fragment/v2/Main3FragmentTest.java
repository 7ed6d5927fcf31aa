package com.melderel.zalteno_dongle.activity.fragment.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.await;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreSleepingActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreStepOneActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreStepTwoActivity;
import com.melderel.zalteno_dongle.sql.entity.NightVolume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BedServer;
import server.TestUser;

/** The home page's cards: clocking in, the last night and its snoring, and the anti-snore entry. */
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
        host = hosts.open();
        home = Main3Fragment.newInstance(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // MainActivity's report sync ends with 241, which sets the card's mode by the time of day.
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.api.ValueHolder(241, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        hosts.close();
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

    @Test
    public void lastNightIsShownOnTheCards() throws Exception {
        // Two nights uploaded as the night screen does; the last one ends yesterday, 6 h 45 long,
        // with two minutes of snoring peaking at 63.8 dB.
        int userId = (Integer) SharedPrefs.get(context, "userid", -1);
        long end = System.currentTimeMillis() - 24 * 3600 * 1000L, start = end - (6 * 60 + 45) * 60 * 1000L;
        Uploads uploads = new Uploads();
        EventBus.getDefault().register(uploads);
        SleepRequests.getSnoreReport(context, userId, start - 24 * 3600 * 1000L - 90 * 60 * 1000L, end - 24 * 3600 * 1000L);
        SleepRequests.getSnoreReport(context, userId, start, end);
        List<NightVolume> snores = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            NightVolume v = new NightVolume();
            v.start_date = (int) (start / 1000) + 3600 + 6 * i;
            v.end_date = v.start_date + 6;
            v.is_snoring = 1;
            v.decibel = i == 5 ? 63.8f : 50f;
            snores.add(v);
        }
        SleepRequests.uploadNightVolumes(context, userId, "BED-1", snores);
        await(() -> uploads.done == 3);
        EventBus.getDefault().unregister(uploads);

        // The home refreshes (as MainActivity does on resume, by renewing the token).
        SleepRequests.loadCommonConfig(context);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        String night = new SimpleDateFormat("yyyy/MM/dd").format(new Date(end)) + "\n" + hm.format(new Date(start)) + " - " + hm.format(new Date(end));
        await(() -> night.equals(home.restTodayText.getText().toString()));
        assertEquals(View.VISIBLE, home.restLengthLayout.getVisibility());
        assertTrue(home.restLengthText.getText().toString().endsWith("6" + context.getString(R.string.hour) + "45" + context.getString(R.string.minute)));
        assertEquals(View.INVISIBLE, home.finalRestText.getVisibility());
        assertEquals(View.VISIBLE, home.snoreReportLayout.getVisibility());
        assertEquals(View.INVISIBLE, home.finalSnoreText.getVisibility());
        assertEquals("63" + context.getString(R.string.volumn), home.snoreMaxDbText.getText().toString());
        assertEquals("2" + context.getString(R.string.minute), home.snoreMaxTimeText.getText().toString());
    }

    /** Counts the server's answers to the uploads (events 213 and 246). */
    public static class Uploads {
        int done;

        @Subscribe
        public void onReply(ValueHolder reply) {
            if ((reply.getCode() == 213 || reply.getCode() == 246) && reply.getCount() == 0) done++;
        }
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
}
