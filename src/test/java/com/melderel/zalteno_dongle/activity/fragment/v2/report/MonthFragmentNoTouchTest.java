/*
 * Reports three nights of the current month to a local BedServer and points the month page at the
 * first of this month through the "month_date" pref. It then checks the counts the page shows: two
 * ample nights and one insufficient. Next it stops the server and asks the presenter for the same
 * month again; the ample count coming back shows the page answers from what it kept after the
 * first load. night() builds each record from the current calendar, so the data always falls in
 * the month the test runs in.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.report;

import static org.junit.Assert.assertEquals;
import static server.TestUser.await;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Hosts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BedServer;
import server.TestUser;

/** The month report page built from the month's nights; a loaded month is shown again offline. */
@RunWith(RobolectricTestRunner.class)
public class MonthFragmentNoTouchTest {

    private BedServer server;
    /** The host screens a test opened, closed after it. */
    private final Hosts hosts = new Hosts();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // The id goes into every night report body.
        int userId = TestUser.signIn(context, server).getInt("id");
        // Three nights of this month, one of them short.
        night(userId, 1, 8);
        night(userId, 2, 8);
        night(userId, 3, 5);
        // The current year and month with day 01, the month the page opens on.
        SharedPrefs.put(context, "month_date", new SimpleDateFormat("yyyy-MM").format(new Date()) + "-01");
    }

    @After
    public void tearDown() {
        hosts.close();
        server.stop();
    }

    @Test
    public void monthIsBuiltFromNightsAndKept() throws Exception {
        MonthFragmentNoTouch month = show();
        // any_day is a format string that takes a day count; 2 gives the expected text for the two
        // 8-hour nights.
        String ample = String.format(context.getString(R.string.any_day), 2);
        await(() -> ample.equals(month.ampleText.getText().toString()));
        assertEquals(String.format(context.getString(R.string.any_day), 1), month.insufficientText.getText().toString());
        // A hidden no-report text shows that the month had data.
        assertEquals(View.GONE, month.noReportText.getVisibility());

        // Offline, picking the same month again shows the kept month.
        server.stop();
        // Clearing the label first means the await below passes only once the page writes it
        // again.
        month.ampleText.setText("");
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so adding 1 gives the 1 to 12 month the presenter takes.
        month.monthPresenter.selectMonth(String.valueOf(now.get(Calendar.YEAR)), now.get(Calendar.MONTH) + 1);
        await(() -> ample.equals(month.ampleText.getText().toString()));
    }

    private MonthFragmentNoTouch show() {
        FragmentActivity host = hosts.open();
        MonthFragmentNoTouch month = MonthFragmentNoTouch.newInstance(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, month).commitNow();
        return month;
    }

    /** A night reported to the server, ending at 07:00 on the given day of this month. */
    private void night(int userId, int dayOfMonth, int hours) throws Exception {
        Calendar end = Calendar.getInstance();
        // Setting only the day keeps the current year and month; the hour and minute are fixed
        // below, while seconds and millis stay as they are now.
        end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        end.set(Calendar.HOUR_OF_DAY, 7);
        end.set(Calendar.MINUTE, 0);
        // Converts to epoch seconds; the start lies hours × 3600 earlier, for example 18000
        // seconds before the end for the 5-hour night.
        long endSeconds = end.getTimeInMillis() / 1000;
        TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/snore/report", (String) SharedPrefs.get(context, "alitoken", ""),
                "{\"user_id\":" + userId + ",\"start_time\":" + (endSeconds - hours * 3600L) + ",\"end_time\":" + endSeconds + "}");
    }
}
