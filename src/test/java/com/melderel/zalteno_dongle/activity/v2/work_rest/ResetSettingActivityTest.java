/*
 * Opens the rest-settings screen against a test server with a signed-in user and picks an option
 * in each of its two dialogs. It then checks that each choice reaches the server and shows in its
 * label. Each pick is saved on its own, so the test waits for the server after the first pick
 * before making the second.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import static org.junit.Assert.assertEquals;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;

import app.badge.DialogHelper;

import com.melderel.zalteno_dongle.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BedServer;
import server.TestUser;

/** Rest cycle and advance reminder, each saved as soon as it is picked. */
@RunWith(RobolectricTestRunner.class)
public class ResetSettingActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps one test's saved settings from reaching the next.
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cycleAndReminderAreSaved() throws Exception {
        ResetSettingActivity screen = Robolectric.buildActivity(ResetSettingActivity.class).setup().get();
        // A new account starts on the every-day cycle and the on-time reminder.
        assertEquals("每天", screen.tvCycle.getText().toString());
        assertEquals("准时提醒", screen.tvAdvanceRemindTime.getText().toString());

        // The click opens the cycle dialog, which DialogHelper holds in a static field; its second
        // row is the weekday choice.
        screen.tvCycle.performClick();
        DialogHelper.alarmCycleDialog.findViewById(R.id.rl_2).performClick(); // Monday to Friday
        // Days are numbered from Sunday as 1, so Monday to Friday is saved as 2 to 6; await polls
        // the server until the save lands.
        await(() -> rest().optString("rest_cycle").equals("2,3,4,5,6"));
        screen.tvAdvanceRemindTime.performClick();
        DialogHelper.advanceRemindDialog.findViewById(R.id.rl_2).performClick(); // half an hour before
        // Half an hour is saved as 30 minutes.
        await(() -> rest().optInt("advance_remind_time") == 30);

        assertEquals("周一至周五", screen.tvCycle.getText().toString());
        assertEquals("提前半小时", screen.tvAdvanceRemindTime.getText().toString());
    }

    /**
     * Reads the user record back from the server, since the rest settings are fields on it.
     */
    private JSONObject rest() {
        return (JSONObject) call(context, server, "user/getUserInfo", "{}");
    }
}
