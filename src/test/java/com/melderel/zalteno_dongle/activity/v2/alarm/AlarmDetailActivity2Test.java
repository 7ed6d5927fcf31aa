/*
 * Drives AlarmDetailActivity2 through adding, editing and deleting one alarm for a signed-in user
 * on a local BedServer, reading the server's alarm list after each step. Repeat and angle choices
 * go through the static dialogs that DialogHelper holds, so each dialog must be opened by its row
 * before its option is clicked. The saved alarm is checked as a Quartz-style cron string, seconds
 * first, with days of the week numbered from Sunday as 1, along with its type and effect.
 */
package com.melderel.zalteno_dongle.activity.v2.alarm;

import static org.junit.Assert.assertEquals;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;
import android.content.Intent;

import app.badge.DialogHelper;

import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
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

/** The alarm editor: adds an alarm with a repeat preset and a lift angle, edits it, deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailActivity2Test {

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
    public void addEditAndDeleteAnAlarm() throws Exception {
        AlarmDetailActivity2 add = Robolectric.buildActivity(AlarmDetailActivity2.class,
                new Intent().putExtra("isEdit", false)).setup().get();
        add.hourPicker.setValue(7);
        add.minutePicker.setValue(30);
        add.findViewById(R.id.rlCycle).performClick();
        DialogHelper.alarmDefaultCycleDialog.findViewById(R.id.rl_2).performClick(); // Monday to Friday
        add.findViewById(R.id.iv_alarm_angle).performClick();
        DialogHelper.alarmModeDialog.findViewById(R.id.rl_1).performClick(); // TV angle
        add.findViewById(R.id.btSaveAlarm).performClick();
        await(add::isFinishing);
        JSONObject saved = alarms().getJSONObject(0);
        // 7:30 on Monday to Friday gives seconds 0, minute 30, hour 7, any day of the month, every
        // month and days 2 to 6; type 1 goes with the repeat and effect 1 with the TV angle.
        assertEquals("0 30 7 ? * 2,3,4,5,6", saved.getString("cron"));
        assertEquals(1, saved.getInt("type"));
        assertEquals(1, saved.getInt("effect"));

        // Opened as the list opens it; changed to 6:05, one-off, zero-g.
        JSONObject alarm = new JSONObject().put("id", saved.getInt("id")).put("type", 1).put("effect", 1)
                .put("hour", 7).put("minute", 30).put("day_of_week", "2,3,4,5,6");
        AlarmDetailActivity2 edit = Robolectric.buildActivity(AlarmDetailActivity2.class,
                new Intent().putExtra("isEdit", true).putExtra("alarm", alarm.toString())).setup().get();
        // The day-of-week string 2,3,4,5,6 is shown as the Monday-to-Friday label, and the minute
        // picker starts on 30.
        assertEquals("周一至周五", edit.cycleView.getText().toString());
        assertEquals("30", edit.minutePicker.getContentByCurrValue());
        edit.hourPicker.setValue(6);
        edit.minutePicker.setValue(5);
        edit.findViewById(R.id.rlCycle).performClick();
        DialogHelper.alarmDefaultCycleDialog.findViewById(R.id.rl_0).performClick(); // once
        edit.findViewById(R.id.iv_alarm_angle).performClick();
        DialogHelper.alarmModeDialog.findViewById(R.id.rl_0).performClick();
        Thread.sleep(1000); // past the double-tap guard of the first save
        edit.findViewById(R.id.btSaveAlarm).performClick();
        await(edit::isFinishing);
        saved = alarms().getJSONObject(0);
        // A one-off alarm at 6:05 is stored with all seven days, 1 to 7, and type 0; the first
        // angle option gives effect 0.
        assertEquals("0 5 6 ? * 1,2,3,4,5,6,7", saved.getString("cron"));
        assertEquals(0, saved.getInt("type"));
        assertEquals(0, saved.getInt("effect"));

        // Opened on the same alarm id as the edit.
        AlarmDetailActivity2 delete = Robolectric.buildActivity(AlarmDetailActivity2.class,
                new Intent().putExtra("isEdit", true).putExtra("alarm", alarm.toString())).setup().get();
        delete.findViewById(R.id.btDelete).performClick();
        // The delete confirmation's button is looked up from the window's decor view.
        delete.getWindow().getDecorView().findViewById(R.id.tvConfirm).performClick();
        await(delete::isFinishing);
        assertEquals(0, alarms().length());
    }

    private JSONArray alarms() {
        return (JSONArray) call(context, server, "alarm/list", "{}");
    }
}
