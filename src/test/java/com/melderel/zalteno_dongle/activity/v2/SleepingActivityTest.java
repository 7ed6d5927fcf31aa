/*
 * Runs SleepingActivity, the older night-recording screen, for a signed-in user on a local
 * BedServer. Opening it must start SnoreService and put the presenter into recording. Holding the
 * snore button then runs a countdown on the main looper, which the tests move forward with
 * Robolectric's looper clock. A full hold stops the service, opens the snore report page and adds
 * one night to today's daily report, while a short hold leaves recording on. The local await polls
 * for results that arrive off the main thread and drains the main looper between tries.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForSnoreReportActivity;
import com.melderel.zalteno_dongle.util.snore.SnoreService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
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

/** The older night screen: recording starts on opening; holding the button for the countdown ends the night and reports it. */
@RunWith(RobolectricTestRunner.class)
public class SleepingActivityTest {

    private BedServer server;
    private Application context;
    /**
     * Kept so that tearDown can take the screen through pause, stop and destroy; it stays null if
     * a test fails before opening it.
     */
    private ActivityController<SleepingActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        // The recording service needs the native detector, which the JVM lacks: it is started, not bound.
        shadowOf(context).declareComponentUnbindable(new ComponentName(context, SnoreService.class));
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void holdingEndsTheNightAndOpensItsReport() throws Exception {
        SleepingActivity activity = open();
        // Eight hours later, with snoring counted by the service.
        activity.presenter.startTime -= 8 * 3600 * 1000L;
        // The snore count is put straight into preferences, as the service would store it.
        SharedPrefs.put(context, "snore_times", 3);

        View button = activity.findViewById(R.id.iv_snore);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // While the finger stays down, four seconds pass in one-second steps, letting the
        // countdown reach its end.
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SnoreService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());

        // The report activity can start only after work off the main thread, so the test polls for
        // it instead of reading once.
        Intent report = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(H5ForSnoreReportActivity.class.getName(), report.getComponent().getClassName());
        // Exactly one entry from this session counts; nights() skips entries with data_source 3.
        assertEquals(1, nights());
    }

    @Test
    public void releasingBeforeTheCountdownEndsKeepsRecording() throws Exception {
        SleepingActivity activity = open();
        View button = activity.findViewById(R.id.iv_snore);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The finger lifts two seconds into the hold, and three more seconds pass, so any
        // countdown still scheduled would have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(activity.presenter.isRecord());
        // No stopped service was recorded, so SnoreService keeps running.
        assertEquals(null, shadowOf(context).getNextStoppedService());
    }

    private SleepingActivity open() throws Exception {
        screen = Robolectric.buildActivity(SleepingActivity.class).setup();
        // Idling runs the work posted during setup, including the service start checked on the
        // next lines.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertNotNull(started);
        assertEquals(SnoreService.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.get().presenter.isRecord());
        return screen.get();
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // A touch at (50, 50) whose down time and event time are both now, with no meta state.
        return MotionEvent.obtain(now, now, action, 50, 50, 0);
    }

    private int nights() throws Exception {
        JSONObject report = TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/report/get",
                (String) SharedPrefs.get(context, "alitoken", ""), "{\"user_account\":\"" + TestUser.PHONE
                        + "\",\"report_type\":0,\"report_day\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\"}")
                .getJSONObject("data");
        // The report field is itself a JSON array held as a string, so it is parsed a second time.
        JSONArray days = new JSONArray(report.getString("report"));
        int nights = 0;
        // Counts the entries whose data_source is not 3; for example, sources [3, 1] give 1.
        for (int i = 0; i < days.length(); i++) if (days.getJSONObject(i).getInt("data_source") != 3) nights++;
        return nights;
    }

    /**
     * A supplier that may throw, so awaited lookups can call JSON or server code directly.
     */
    interface Value<T> {
        T get() throws Exception;
    }

    /**
     * Polls value every 20 ms for up to 10 seconds and idles the main looper between tries, so
     * callbacks posted from other threads can run. It returns the first non-null result, or fails
     * assertNotNull if none arrived in time.
     */
    private static <T> T await(Value<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T v = value.get();
        while (v == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            v = value.get();
        }
        assertNotNull(v);
        return v;
    }
}
