/*
 * Records one night of eight and a half hours and opens the PK screen for that night's day. It
 * checks the card's figures, then taps share and reads the share call from the log. The screen's
 * day comes from the "date" extra in yyyy-MM-dd form, formatted in the default time zone. The
 * beaten share is awaited because the card fills in from the server after setup.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;
import android.content.Intent;

import com.melderel.zalteno_dongle.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.BedServer;
import server.TestUser;

/** The PK card of a day: share of users beaten and the week's sleep counts, shared as a picture. */
@RunWith(RobolectricTestRunner.class)
public class SleepPKActivityTest {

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
    public void pkOfADayIsShown() throws Exception {
        long end = System.currentTimeMillis() / 1000 - 60;
        // 8 * 3600 + 30 * 60 = 30600 seconds, which the card shows as 8h30min.
        call(context, server, "snore/report", new JSONObject().put("user_id", user.getInt("id"))
                .put("start_time", end - 8 * 3600 - 30 * 60).put("end_time", end).toString());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(end * 1000));

        SleepPKActivity screen = Robolectric.buildActivity(SleepPKActivity.class,
                new Intent().putExtra("date", day)).setup().get();
        // With this one user on the server, the card is expected to show 100 percent beaten.
        String beaten = context.getString(R.string.beat_percent, 100);
        await(() -> screen.tvBeatNum.getText().toString().equals(beaten));
        assertEquals("8h30min", screen.tvAvgTime.getText().toString());
        // The one recorded night counts as one day of enough sleep and none of sleep debt.
        assertEquals(context.getString(R.string.any_day, 1), screen.tvEnoughDays.getText().toString());
        assertEquals(context.getString(R.string.any_day, 0), screen.tvDebtDays.getText().toString());

        // The share sends a picture of the PK card to the share stand-in.
        screen.findViewById(R.id.ivShare).performClick();
        // The last entry under this log tag is expected to name the share target and a .png image.
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("UMShare");
        assertTrue(shares.get(shares.size() - 1).msg.matches("share to WEIXIN .*media=UMImage\\{.+\\.png\\}"));
    }
}
