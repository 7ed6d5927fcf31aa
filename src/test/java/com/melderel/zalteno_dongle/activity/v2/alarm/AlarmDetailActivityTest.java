/*
 * Adds one alarm through the older AlarmDetailActivity for a signed-in user on a local BedServer,
 * choosing days by tapping weekday views. It then reads the server's alarm list to check the saved
 * cron string and type.
 */
package com.melderel.zalteno_dongle.activity.v2.alarm;

import static org.junit.Assert.assertEquals;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;
import android.content.Intent;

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

/** The older alarm editor: an alarm on tapped weekdays is added. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailActivityTest {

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
    public void alarmOnTappedDaysIsAdded() throws Exception {
        AlarmDetailActivity screen = Robolectric.buildActivity(AlarmDetailActivity.class,
                new Intent().putExtra("isEdit", false)).setup().get();
        screen.hourPicker.setValue(6);
        screen.minutePicker.setValue(45);
        // Tapping Monday and Friday selects both days, which the cron lists as 2 and 6, with
        // Sunday as 1.
        screen.tvMonday.performClick();
        screen.tvFriday.performClick();
        screen.findViewById(R.id.bt_save_alarm).performClick();
        await(screen::isFinishing);

        JSONObject saved = ((JSONArray) call(context, server, "alarm/list", "{}")).getJSONObject(0);
        // The cron gives seconds 0, minute 45, hour 6, any day of the month, every month, on days
        // 2 and 6; type 1 matches the repeating alarm in AlarmDetailActivity2Test.
        assertEquals("0 45 6 ? * 2,6", saved.getString("cron"));
        assertEquals(1, saved.getInt("type"));
    }
}
