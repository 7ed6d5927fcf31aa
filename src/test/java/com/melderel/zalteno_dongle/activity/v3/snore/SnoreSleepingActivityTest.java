package com.melderel.zalteno_dongle.activity.v3.snore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.idleFor;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForSnoreReportActivity;
import com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import server.BedServer;
import server.TestUser;

/**
 * A night of snore monitoring: started on the screen at bedtime, recorded by the foreground
 * service, ended in the morning; the night is reported to the server and clocked in.
 */
@RunWith(RobolectricTestRunner.class)
public class SnoreSleepingActivityTest {

    private static final long HOUR = 3600 * 1000L;

    private BedServer server;
    private Application context;
    private TimeZone zone;
    private ServiceController<SnoreAndDurationService2> service;
    private ActivityController<SnoreSleepingActivity> screen;
    private boolean stopped = true;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        // The rest schedule step one leaves behind.
        SharedPrefs.put(context, "sleeptime", "22:00");
        SharedPrefs.put(context, "waketime", "07:00");
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A quiet bedroom.
        microphone();
        // The service the screen starts and binds.
        service = Robolectric.buildService(SnoreAndDurationService2.class).create();
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, SnoreAndDurationService2.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        if (!stopped) service.destroy();
        TimeZone.setDefault(zone);
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    @Test
    public void nightIsReportedAndClockedIn() throws Exception {
        setLocalHour(23);
        SnoreSleepingActivity activity = startSession();

        endInTheMorning(activity);
        // The night's length in minutes as the server counts it.
        assertEquals(8 * 60, new JSONObject(report().getString("statistical")).getInt("average"), 1);
        assertTrue(clockedIn(1));
        assertTrue(clockedIn(0));
        // A silent night: the report is made without snoring.
        assertEquals(context.getString(R.string.record_no_snore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snoringIsCountedAndIntervened() throws Exception {
        // 6 s of silence, then a loud low hum (120 Hz) for 36 s: the service takes a 6 s window a second.
        byte[] hum = new byte[96000];
        for (int i = 0; i < hum.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 120 * i / 16000));
            hum[2 * i] = (byte) sample;
            hum[2 * i + 1] = (byte) (sample >> 8);
        }
        microphone(new byte[96000], new byte[96000], hum, hum, hum, hum, hum, hum, hum, hum, hum, hum, hum, hum);
        setLocalHour(23);
        SnoreSleepingActivity activity = startSession();
        // The silent window is kept and not counted.
        await(() -> service.get().getCurrentVolumes().size() > 0);
        assertEquals(0, SharedPrefs.get(context, "snore_times", 0));
        // Snoring in 12 windows of the pool of 40 (the server's 30 %) starts the intervention.
        await(() -> (int) SharedPrefs.get(context, "antisnore_times", 0) == 1);
        assertTrue((int) SharedPrefs.get(context, "snore_times", 0) >= 12);
        idleFor(100); // the service sends the request on the main thread

        endInTheMorning(activity);
        // The report opens and the server's night counts the uploaded snoring windows and the intervention.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(H5ForSnoreReportActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        JSONObject night = post("snore/report", "{\"user_id\":" + SharedPrefs.get(context, "userid", -1) + ",\"start_time\":"
                + activity.controller.recordStartMillis / 1000 + ",\"end_time\":" + System.currentTimeMillis() / 1000 + "}");
        assertTrue(night.getInt("snore_times") >= 12);
        assertEquals(1, night.getInt("antisnore_times"));
    }

    @Test
    public void sessionUnderThreeHoursIsNeitherReportedNorClockedIn() throws Exception {
        setLocalHour(5);
        SnoreSleepingActivity activity = startSession();
        activity.controller.recordStartMillis -= 2 * HOUR;
        activity.controller.sleepStartMillis -= 2 * HOUR;
        setLocalHour(7);
        activity.endButton.performClick();
        stopService();

        await(() -> context.getString(R.string.record_too_short).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals(0, nights());
        // Started at 05:00 (no bedtime clock-in) and too short for the wake clock-in.
        assertFalse(clockedIn(1));
        assertFalse(clockedIn(0));
    }

    @Test
    public void sleepAidHandsItsSessionOver() throws Exception {
        // The sleep-aid screen started recording half an hour ago, then opens this screen.
        long begun = System.currentTimeMillis() - 30 * 60 * 1000L;
        service.withIntent(new Intent(context, SnoreAndDurationService2.class).putExtra("startRecord", true)).startCommand(0, 1);
        await(() -> service.get().sleepStartMillis != 0);
        idleFor(200);
        screen = Robolectric.buildActivity(SnoreSleepingActivity.class,
                new Intent(context, SnoreSleepingActivity.class).putExtra("obj", true).putExtra("time", begun)).setup();
        SnoreSleepingActivity activity = screen.get();

        // The night goes on at once, counted from the hand-over time.
        await(() -> "30".equals(activity.sleepMinuteView.getText().toString()));
        assertEquals(begun, activity.controller.recordStartMillis);
        assertTrue(activity.controller.isRecording());
        assertEquals(android.view.View.VISIBLE, activity.endButton.getVisibility());
        stopped = false;
    }

    /** Opens the screen, presses start (and the first-night tip), and runs the service it starts. */
    private SnoreSleepingActivity startSession() throws Exception {
        screen = Robolectric.buildActivity(SnoreSleepingActivity.class, new Intent()).setup();
        SnoreSleepingActivity activity = screen.get();
        await(() -> ((String) SharedPrefs.get(context, "anti_info", "{}")).contains("snore_level"));
        activity.startButton.performClick();
        activity.findViewById(R.id.btKnown).performClick();
        idleFor(100);
        Intent started = shadowOf(context).getNextStartedService();
        assertNotNull(started);
        assertEquals(SnoreAndDurationService2.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("startRecord", false));
        service.withIntent(started).startCommand(0, 1);
        // The service's start reaches the screen (event 221).
        await(() -> activity.controller.recordStartMillis != 0);
        assertTrue(activity.controller.isRecording());
        return activity;
    }

    /** The night passes: eight hours later it is morning, the session is ended and the server keeps the night. */
    private void endInTheMorning(SnoreSleepingActivity activity) throws Exception {
        activity.controller.recordStartMillis -= 8 * HOUR;
        activity.controller.sleepStartMillis -= 8 * HOUR;
        setLocalHour(7);
        activity.endButton.performClick();
        stopService();
        await(() -> nights() == 1);
    }

    private void stopService() throws Exception {
        Intent stopped = shadowOf(context).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(SnoreAndDurationService2.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
    }

    /** The microphone (16 kHz, 16 bit): the given 3 s chunks at once, then silence at its real pace. */
    private static void microphone(byte[]... chunks) {
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int read = reads.getAndIncrement();
                if (read < chunks.length) {
                    System.arraycopy(chunks[read], 0, data, offset, size);
                    return size;
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** How many nights of the last week the server holds for this user. */
    private int nights() throws Exception {
        JSONArray days = new JSONArray(report().getString("report"));
        int nights = 0;
        for (int i = 0; i < days.length(); i++) if (days.getJSONObject(i).getInt("data_source") != 3) nights++;
        return nights;
    }

    private JSONObject report() throws Exception {
        return post("report/get", "{\"user_account\":\"" + TestUser.PHONE + "\",\"report_type\":0,\"report_day\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "\"}");
    }

    /** Whether the server holds a clock-in of that type (it answers the last one, or refuses). */
    private boolean clockedIn(int type) throws Exception {
        try {
            post("clock/day", "{\"clock_in_type\":" + type + ",\"clock_day\":\"\"}");
            return true;
        } catch (AssertionError refused) {
            return false;
        }
    }

    private JSONObject post(String path, String body) throws Exception {
        JSONObject reply = TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/" + path,
                (String) SharedPrefs.get(context, "alitoken", ""), body);
        return reply.get("data") instanceof JSONObject ? reply.getJSONObject("data") : reply;
    }

    /** Moves the device's clock zone so that the local hour is the given one. */
    private static void setLocalHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = hour - utc.get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * HOUR), "GMT" + offset));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.holds());
    }
}
