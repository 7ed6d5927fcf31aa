package com.melderel.zalteno_dongle.activity.fragment.v2.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.await;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.badge.SharedPrefs;
import app.sleep.dao.realm.RealmWeekDao;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Hosts;
import com.melderel.zalteno_dongle.activity.v2.work_rest.SleepPKActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BedServer;
import server.TestUser;

/** The week report page built from the nights the server holds, opening its PK page; a loaded week is kept for offline use. */
@RunWith(RobolectricTestRunner.class)
public class WeekFragmenrtTest {

    private BedServer server;
    /** The host screens a test opened, closed after it. */
    private final Hosts hosts = new Hosts();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        int userId = TestUser.signIn(context, server).getInt("id");
        new RealmWeekDao(Realm.getDefaultInstance()).clearWeeks();
        // Two nights: 23:00 to 06:30 yesterday, 22:00 to 07:00 the day before.
        night(userId, 1, 6, 30, 7.5);
        night(userId, 2, 7, 0, 9);
    }

    @After
    public void tearDown() {
        hosts.close();
        server.stop();
    }

    @Test
    public void weekIsBuiltFromNightsAndKept() throws Exception {
        // First open: the week ending yesterday, as the activity's label shows.
        WeekFragmenrt week = show();
        String average = "8" + context.getString(R.string.hour) + "15" + context.getString(R.string.minute);
        await(() -> average.equals(week.avgTimeText.getText().toString()));
        assertEquals(View.GONE, week.noReportText.getVisibility());
        assertEquals(String.format(context.getString(R.string.any_day), 2), week.ampleText.getText().toString());
        assertEquals(2, week.barChart.getData().getDataSetByIndex(0).getEntryCount() - emptyBars(week));
        // Nobody else slept that day: the PK result is 100 %.
        await(() -> String.format(context.getString(R.string.beat_percent), 100).equals(week.pkText.getText().toString()));
        // The PK text opens the PK page of the week's last day.
        week.pkText.performClick();
        Intent pk = shadowOf(week.getActivity()).getNextStartedActivity();
        assertEquals(SleepPKActivity.class.getName(), pk.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)), pk.getStringExtra("date"));

        // Offline, the page shows the kept week.
        server.stop();
        WeekFragmenrt again = show();
        await(() -> average.equals(again.avgTimeText.getText().toString()));
    }

    private static int emptyBars(WeekFragmenrt week) {
        int empty = 0;
        for (int i = 0; i < week.barChart.getData().getDataSetByIndex(0).getEntryCount(); i++)
            if (week.barChart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY() == 0f) empty++;
        return empty;
    }

    private WeekFragmenrt show() {
        FragmentActivity host = hosts.open();
        WeekFragmenrt week = WeekFragmenrt.newInstance(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, week).commitNow();
        return week;
    }

    /** A night reported to the server, ending daysAgo days back at hour:minute and lasting hours. */
    private void night(int userId, int daysAgo, int hour, int minute, double hours) throws Exception {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, -daysAgo);
        end.set(Calendar.HOUR_OF_DAY, hour);
        end.set(Calendar.MINUTE, minute);
        long endSeconds = end.getTimeInMillis() / 1000;
        TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/snore/report", (String) SharedPrefs.get(context, "alitoken", ""),
                "{\"user_id\":" + userId + ",\"start_time\":" + (endSeconds - (long) (hours * 3600)) + ",\"end_time\":" + endSeconds + "}");
    }
}
