/*
 * Drives the alarm list screen against a local BedServer with a signed-in user, checking both the
 * rows it renders and the server state its actions leave behind. Each test starts a fresh server
 * and stops it afterwards, so alarms and tokens never carry over between tests. The first test
 * takes one alarm through listing, switching off, opening for edit and deleting. The second checks
 * that a rejected token brings up a dialog that leads back to login and clears the stored token.
 */
package com.melderel.zalteno_dongle.activity.v2.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.await;
import static server.TestUser.call;

import android.content.Context;
import android.content.Intent;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.LoginActivity;
import com.melderel.zalteno_dongle.activity.adapter.v2.AlarmsAdapter;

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

/** The alarm list: loads the account's alarms, switches one off, opens it for editing, deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; signIn must come after start because it talks
        // to the running server before storing the user's token in the prefs.
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listSwitchOffOpenAndDelete() throws Exception {
        // The alarm is created on the server before the activity is built, so the list's first
        // load already contains it; the cron fires at 07:30 on days 2 through 6, which the row
        // later shows as five day labels.
        call(context, server, "alarm/add", "{\"type\":1,\"cron\":\"0 30 7 ? * 2,3,4,5,6\",\"effect\":1}");
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        // The list loads asynchronously, so the test polls the adapter instead of asserting right
        // after setup.
        await(() -> list.alarmsAdapter.getItemCount() == 1);
        // Under Robolectric the RecyclerView has no size until it is laid out, and without that
        // findViewHolderForAdapterPosition finds no holder.
        list.alarmListView.layout(0, 0, 1080, 1920);
        AlarmsAdapter.AlarmViewHolder row = (AlarmsAdapter.AlarmViewHolder) list.alarmListView.findViewHolderForAdapterPosition(0);
        assertEquals("07:30", row.timeText.getText().toString());
        // Runs of spaces are collapsed because the row may pad between day labels.
        assertEquals("周一 周二 周三 周四 周五", row.weekText.getText().toString().replaceAll(" +", " "));
        assertEquals("电视模式", row.statusText.getText().toString());
        assertTrue(row.switchOpen.isChecked());

        row.switchOpen.performClick();
        // Switching off is checked on the server, where the alarm then reads is_use 1.
        await(() -> alarms().optJSONObject(0).optInt("is_use") == 1);

        row.alarmLayout.performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmDetailActivity2.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        JSONObject alarm = new JSONObject(edit.getStringExtra("alarm"));
        assertEquals(7, alarm.getInt("hour"));
        assertEquals(30, alarm.getInt("minute"));
        assertEquals("2,3,4,5,6", alarm.getString("day_of_week"));

        list.alarmPresenter.requestDelete(0, 0); // the row's swipe menu: delete
        // The delete waits for the confirm dialog, whose button is found through the window's
        // decor view because it is not in the activity's content view.
        list.getWindow().getDecorView().findViewById(R.id.tvConfirm).performClick();
        await(() -> alarms().length() == 0 && list.alarmsAdapter.getItemCount() == 0);
    }

    @Test
    public void expiredLoginAsksToLogInAgain() throws Exception {
        // A token the server does not know makes its next call fail, which is how an expired login
        // is produced here.
        SharedPrefs.put(context, "alitoken", "expired");
        AlarmDetailActivity2 editor = Robolectric.buildActivity(AlarmDetailActivity2.class,
                new Intent().putExtra("isEdit", false)).setup().get();
        editor.findViewById(R.id.btSaveAlarm).performClick();
        await(() -> editor.getWindow().getDecorView().findViewById(R.id.tvConfirm) != null);
        // On the rejected save the editor shows the confirm dialog and stays open instead of
        // finishing.
        assertFalse(editor.isFinishing());

        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        await(() -> list.getWindow().getDecorView().findViewById(R.id.tvConfirm) != null);
        // Confirming the list's dialog must start the login screen and empty the stored token.
        list.getWindow().getDecorView().findViewById(R.id.tvConfirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPrefs.get(context, "alitoken", ""));
    }

    /**
     * Reads the account's alarms straight from the server, without going through the activity, to
     * check what its actions saved.
     */
    private JSONArray alarms() {
        return (JSONArray) call(context, server, "alarm/list", "{}");
    }
}
