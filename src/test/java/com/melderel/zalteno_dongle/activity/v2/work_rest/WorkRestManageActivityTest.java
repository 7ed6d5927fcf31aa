/*
 * Tests the hour-picker rest schedule screen against a test server with a signed-in user. A valid
 * pair is saved, switches the schedule on and is shown on the next screen. A pair under three
 * hours is refused with nothing sent. The loading dialog is rebuilt for a new screen. The sleep
 * hour picker counts from 12 o'clock and the wake hour picker from 3 o'clock, so a picker index is
 * an offset from that start.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.await;
import static server.TestUser.call;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import app.badge.LoadingDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BedServer;
import server.TestUser;

/** Rest schedule by hour pickers: saved on the server, then shown on the schedule screen. */
@RunWith(RobolectricTestRunner.class)
public class WorkRestManageActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void restTimesAreSavedAndShown() throws Exception {
        // a new user: the login leaves the unset 00:00 pair, shown as 22:00 to 06:00
        SharedPrefs.put(context, "sleeptime", "00:00:00");
        SharedPrefs.put(context, "waketime", "00:00:00");
        WorkRestManageActivity screen = Robolectric.buildActivity(WorkRestManageActivity.class).setup().get();
        // Sleep index 10 gives 12 + 10 = 22, and wake index 3 gives 3 + 3 = 6.
        assertEquals("22", screen.sleepHourPicker.getContentByCurrValue());
        assertEquals("06", screen.wakeHourPicker.getContentByCurrValue());

        // 12 + 11 = 23.
        screen.sleepHourPicker.setValue(11); // 23
        screen.sleepMinutePicker.setValue(30);
        // 3 + 4 = 7; the wake minute stays at 00, as the saved 07:00:00 shows.
        screen.wakeHourPicker.setValue(4); // 07
        screen.findViewById(R.id.btNext).performClick();
        // Saving is asynchronous, and the screen finishes only after the server accepts it.
        await(screen::isFinishing);

        JSONObject user = (JSONObject) call(context, server, "user/getUserInfo", "{}");
        // A successful save also turns the schedule on; times are stored with seconds.
        assertEquals(1, user.getInt("rest_switch"));
        assertEquals("23:30:00", user.getString("sleep_time"));
        assertEquals("07:00:00", user.getString("wake_time"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The next screen is built from the intent the manage screen started, and it shows the
        // pair as HH:mm joined by a dash.
        WorkRestActivity rest = Robolectric.buildActivity(WorkRestActivity.class, next).setup().get();
        assertEquals("23:30 - 07:00", rest.restTimeText.getText().toString());
    }

    @Test
    public void restShorterThanThreeHoursIsRefused() throws Exception {
        WorkRestManageActivity screen = Robolectric.buildActivity(WorkRestManageActivity.class).setup().get();
        // (12 + 14) mod 24 = 2, so sleep is at 02:00.
        screen.sleepHourPicker.setValue(14); // 02:00
        // Wake index 1 is 4 o'clock, so the span from 02:00 to 04:59 is 2h59m, one minute short of
        // three hours.
        screen.wakeHourPicker.setValue(1); // 04:59, not three whole hours
        screen.wakeMinutePicker.setValue(59);
        screen.findViewById(R.id.btNext).performClick();

        assertEquals(context.getString(R.string.rest_more_three), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The refusal comes before any loading dialog shows or any request is sent, so the
        // server's rest_switch stays 0.
        assertFalse(LoadingDialog.progressHud != null && LoadingDialog.progressHud.isShowing());
        assertEquals(0, ((JSONObject) call(context, server, "user/getUserInfo", "{}")).getInt("rest_switch"));
    }

    @Test
    public void loadingShowsOnTheNextScreenAfterTheLastOneClosedWithoutIt() {
        WorkRestManageActivity first = Robolectric.buildActivity(WorkRestManageActivity.class).setup().get();
        first.showLoading();
        // Dismissing the dialog directly leaves the static hud reference pointing at a dialog of
        // the first screen.
        ShadowDialog.getLatestDialog().dismiss(); // its window went first
        first.hideLoading();

        // The second screen's showLoading must build a new dialog on itself instead of reusing the
        // old one, and the base context check proves which activity owns it.
        WorkRestManageActivity next = Robolectric.buildActivity(WorkRestManageActivity.class).setup().get();
        next.showLoading();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertSame(next, ((ContextWrapper) hud.getContext()).getBaseContext());
        assertTrue(hud.isShowing());
    }
}
