/*
 * Tests the daily clock-in screen on a frozen Joda clock against a test server. A wake clock-in is
 * sent and shown with its time, and reopening the screen finds it. The share button leads through
 * the card to a picture share, and the clock-in type follows the hour of day. setUp moves the
 * default Java and Joda zones to the server's zone. tearDown puts both back together with the Joda
 * system clock, so later tests see real time again.
 */
package com.melderel.zalteno_dongle.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import app.badge.DialogHelper;

import com.melderel.zalteno_dongle.R;

import java.io.File;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.BedServer;
import server.TestUser;

/** Daily clock-in: wake or sleep by the hour, sent to the server and shown with its time, and its share card. */
@RunWith(RobolectricTestRunner.class)
public class DialyActivityTest {

    /**
     * UTC+8, the zone both the frozen times and the server's hours are read in.
     */
    private static final DateTimeZone SERVER_ZONE = DateTimeZone.forID("Asia/Shanghai");
    private BedServer server;
    private Context context;
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void setUp() throws Exception {
        // on the server's own clock (UTC+8), so that local and server hours agree
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        // Java's default zone and Joda's are separate settings, so each one is set.
        TimeZone.setDefault(SERVER_ZONE.toTimeZone());
        DateTimeZone.setDefault(SERVER_ZONE);
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
        // Returns Joda's clock to system time after at() froze it.
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void morningClockInIsSavedAndShown() throws Exception {
        // Frozen at 07:30 in the server zone, inside the wake window.
        at(2026, 12, 16, 7, 30, 0);
        DialyActivity screen = Robolectric.buildActivity(DialyActivity.class).setup().get();
        assertEquals(context.getString(R.string.click_card_wake), screen.final_click_card_tv.getText().toString());
        // the server's answer (no clock-in yet) ends the loading and offers the clock-in
        await(() -> !screen.loadingHud.isShowing());
        // With no clock-in yet, the time label is hidden but keeps its space (INVISIBLE) and the
        // clock button shows.
        assertEquals(View.INVISIBLE, screen.clock_time_tv.getVisibility());
        assertEquals(View.VISIBLE, screen.push_clock.getVisibility());

        screen.push_clock.performClick();
        await(() -> screen.clock_time_tv.getVisibility() == View.VISIBLE);
        assertEquals("07:30", screen.clock_time_tv.getText().toString());
        // Asks the server for the wake-type (0) clock-in of the frozen day; its stored time is the
        // frozen clock, seconds included.
        JSONObject saved = (JSONObject) call(context, server, "clock/day",
                "{\"clock_in_type\":0,\"clock_day\":\"2026-12-16\"}");
        assertEquals("2026-12-16 07:30:00", saved.getString("clock_time"));

        // opened again the same morning: the clock-in is found and shown
        DialyActivity again = Robolectric.buildActivity(DialyActivity.class).setup().get();
        await(() -> !again.loadingHud.isShowing());
        assertEquals(View.VISIBLE, again.clock_time_tv.getVisibility());
        assertEquals("07:30", again.clock_time_tv.getText().toString());
    }

    @Test
    public void clockInCardIsSharedFromItsOwnButton() throws Exception {
        at(2026, 12, 16, 7, 30, 0);
        // Seeds an earlier wake clock-in on the server so the screen opens with one already shown.
        call(context, server, "clock/in", "{\"clock_in_type\":0,\"clock_time\":\"2026-12-16 07:05:00\"}");
        DialyActivity screen = Robolectric.buildActivity(DialyActivity.class).setup().get();
        await(() -> screen.clock_time_tv.getVisibility() == View.VISIBLE);

        // The share button opens the card on this screen itself (MainActivity, paused beneath it,
        // does not answer); the card leads to the share sheet, whose first target shares the
        // card's picture, and the card does not come back.
        screen.findViewById(R.id.bt_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // Runs the posted work that opens the share sheet after the card's confirm.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_share_layout).performClick();
        String shared = ShadowLog.getLogsForTag("UMShare").get(ShadowLog.getLogsForTag("UMShare").size() - 1).msg;
        // Group 1 captures the picture's file path so the file can be checked to be non-empty.
        Matcher picture = Pattern.compile("share to WEIXIN .* media=UMImage\\{(.+\\.png)\\}").matcher(shared);
        assertTrue(shared, picture.matches());
        assertTrue(new File(picture.group(1)).length() > 0);
        // DialogHelper keeps the share sheet in a static field, and the sheet must be closed after
        // the share.
        assertFalse(DialogHelper.shareDialog.isShowing());
    }

    @Test
    public void clockInTypeFollowsTheHour() throws Exception {
        // The controller is built before the clock is frozen, and setup runs afterwards, so
        // creation sees 02:59:59.
        ActivityController<DialyActivity> controller = Robolectric.buildActivity(DialyActivity.class);
        at(2026, 12, 16, 2, 59, 59);
        DialyActivity screen = controller.setup().get();
        // One second before 3 o'clock still counts as sleep time.
        assertEquals(screen.presenter.sleepType, screen.presenter.clockType);
        // Boundaries: 3:00:00 and 12:00:00 are both wake, while 12:00:01 is already sleep, so the
        // wake window runs from 3:00:00 through 12:00:00 inclusive.
        int[][] times = {{3, 0, 0}, {12, 0, 0}, {12, 0, 1}, {23, 0, 0}};
        int[] types = {screen.presenter.wakeType, screen.presenter.wakeType, screen.presenter.sleepType, screen.presenter.sleepType};
        for (int i = 0; i < times.length; i++) {
            at(2026, 12, 16, times[i][0], times[i][1], times[i][2]);
            // Pause and resume make the screen decide the type again from the newly frozen clock.
            controller.pause().resume();
            assertEquals(times[i][0] + ":" + times[i][1] + ":" + times[i][2], types[i], screen.presenter.clockType);
        }
        // The last time, 23:00, leaves the label on the sleep clock-in text.
        assertTrue(screen.final_click_card_tv.getText().toString().equals(context.getString(R.string.click_card_sleep)));
    }

    /**
     * Freezes Joda's current time at the given wall time in the server zone.
     */
    private static void at(int y, int mo, int d, int h, int mi, int s) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(y, mo, d, h, mi, s, SERVER_ZONE).getMillis());
    }
}
