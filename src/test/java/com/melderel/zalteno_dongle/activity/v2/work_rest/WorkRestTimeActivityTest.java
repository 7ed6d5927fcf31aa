/*
 * Tests the time-ring schedule screen against a test server. The default ring times are saved for
 * a chosen set of weekdays, and out-of-range times or an empty day set are refused with a toast. A
 * new account starts with all seven days on, so tapping a day turns it off. Day numbers run from
 * Sunday as 1 to Saturday as 7.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;

import com.melderel.zalteno_dongle.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BedServer;
import server.TestUser;

/** Rest schedule on the time ring: switched on for chosen days and saved. */
@RunWith(RobolectricTestRunner.class)
public class WorkRestTimeActivityTest {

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
    public void scheduleForChosenDaysIsSaved() throws Exception {
        WorkRestTimeActivity screen = Robolectric.buildActivity(WorkRestTimeActivity.class).setup().get();
        // nothing set yet: the ring and its labels start at 22:00 to 08:00, ten hours
        assertEquals("22:00", screen.sleepTime.getText().toString());
        assertEquals("08:00", screen.wakeTime.getText().toString());
        // The span crosses midnight: 24 - 22 + 8 = 10 hours.
        assertEquals("10", screen.tvDuringHour.getText().toString());

        // every day is on for a new account: Monday and Friday are taken off
        screen.sbRest.setChecked(true);
        screen.tvMonday.performClick();
        screen.tvFriday.performClick();
        screen.findViewById(R.id.tv_save).performClick();
        await(screen::isFinishing);

        JSONObject user = (JSONObject) call(context, server, "user/getUserInfo", "{}");
        assertEquals(1, user.getInt("rest_switch"));
        assertEquals("22:00:00", user.getString("sleep_time"));
        assertEquals("08:00:00", user.getString("wake_time"));
        // With Monday (2) and Friday (6) off, Sunday 1, Tuesday 3, Wednesday 4, Thursday 5 and
        // Saturday 7 remain.
        assertEquals("1,3,4,5,7", user.getString("rest_cycle"));
    }

    @Test
    public void outOfRangeTimesAndNoDaysAreRefused() throws Exception {
        WorkRestTimeActivity screen = Robolectric.buildActivity(WorkRestTimeActivity.class).setup().get();
        screen.sbRest.setChecked(true);
        // Calls the presenter directly with wake at 13:00, past the 3-to-12 wake range.
        screen.presenter.saveSchedule("22:00", "13:00", true);
        assertEquals("起床时间范围为3点至12点哦", ShadowToast.getTextOfLatestToast());
        // 04:00 is outside the sleep range, which runs from 12 o'clock to 3 o'clock the next day,
        // while 08:00 is a valid wake time.
        screen.presenter.saveSchedule("04:00", "08:00", true);
        assertEquals("就寝时间范围为12点至次日3点哦", ShadowToast.getTextOfLatestToast());
        // every day is on for a new account; taking them all off leaves none
        for (int id : new int[]{R.id.tv_sunday, R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday,
                R.id.tv_thursday, R.id.tv_friday, R.id.tv_saturday}) {
            screen.findViewById(id).performClick();
        }
        // The default 22:00 to 08:00 times pass, so here the empty day set is what gets refused.
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择每周启用时间", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
