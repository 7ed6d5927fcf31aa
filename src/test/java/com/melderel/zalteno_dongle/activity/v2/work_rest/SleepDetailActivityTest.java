/*
 * Records one night on the test server, opens the sleep analysis screen and checks that its week
 * and month calendars each mark that night alone. The screen loads its marks from the server after
 * setup, so the test waits until both lists are filled before comparing.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import static org.junit.Assert.assertEquals;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;

import java.util.Calendar;
import java.util.Collections;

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

/** The analysis screen's calendars mark the days and months that hold a recorded night. */
@RunWith(RobolectricTestRunner.class)
public class SleepDetailActivityTest {

    private BedServer server;
    private Context context;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        user = TestUser.signIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void calendarsMarkRecordedNights() throws Exception {
        // The night ends a minute in the past and lasts eight hours; server times are in seconds.
        long end = System.currentTimeMillis() / 1000 - 60;
        call(context, server, "snore/report", new JSONObject().put("user_id", user.getInt("id"))
                .put("start_time", end - 8 * 3600).put("end_time", end).toString());
        Calendar night = Calendar.getInstance();
        // Calendar takes milliseconds, hence the factor of 1000.
        night.setTimeInMillis(end * 1000);

        SleepDetailActivity screen = Robolectric.buildActivity(SleepDetailActivity.class).setup().get();
        await(() -> !screen.weekDatePoints.isEmpty() && !screen.monthDatePoints.isEmpty());
        // The week list holds days of the month, and the month list holds month numbers counted
        // from 1. Calendar.MONTH counts from 0, hence the +1: a night in March gives 2 + 1 = 3.
        assertEquals(Collections.singletonList(night.get(Calendar.DAY_OF_MONTH)), screen.weekDatePoints);
        assertEquals(Collections.singletonList(night.get(Calendar.MONTH) + 1), screen.monthDatePoints);
    }
}
