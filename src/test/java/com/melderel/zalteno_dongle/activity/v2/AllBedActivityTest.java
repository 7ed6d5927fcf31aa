/*
 * Runs the all-beds screen against a local BedServer whose signed-in user has two beds. The
 * connect test taps a row's action, confirms the dialog, and waits for the bed to appear in the
 * "deviceid" pref and in the row's label. Tapping again and confirming reverts the label, clears
 * "select_flag" and "deviceid", and leaves neither bed selected in the server's device list. The
 * expired-login test stores a token the server rejects. It checks that the page lists nothing and
 * shows a confirm dialog, and that confirming opens LoginActivity with the token and device
 * cleared from prefs.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.GUEST_BED;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.badge.SharedPrefs;
import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BedServer;
import server.TestUser;

/**
 * All beds: the account's beds are listed; connecting one makes it the selected bed (server and
 * prefs), cancelling the connection takes it off again and forgets it in the prefs; an expired
 * login sends the user to the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class AllBedActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // Leaves the token in prefs, which both the activity and TestUser.call use.
        TestUser.signInWithTwoBeds(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectAndDisconnectABed() throws Exception {
        AllBedActivity page = Robolectric.buildActivity(AllBedActivity.class).setup().get();
        // Rows come from a server reply on another thread; await runs the looper until both are in
        // the adapter.
        TestUser.await(() -> page.bedAdapter.getItemCount() == 2);
        assertEquals("连接", action(page, 0).getText().toString());

        action(page, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // After the first row is connected, the selected device pref must equal GUEST_BED.
        TestUser.await(() -> GUEST_BED.equals(SharedPrefs.get(context, "deviceid", "")));
        TestUser.await(() -> "取消连接".equals(action(page, 0).getText().toString()));
        // The second row keeps its original label, since only the tapped bed changed.
        assertEquals("连接", action(page, 1).getText().toString());

        action(page, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        TestUser.await(() -> "连接".equals(action(page, 0).getText().toString()));
        assertFalse((Boolean) SharedPrefs.get(context, "select_flag", false));
        assertEquals("", SharedPrefs.get(context, "deviceid", ""));
        // Asks the server directly, so the check covers the stored state and not only the screen.
        JSONArray beds = (JSONArray) TestUser.call(context, server, "device/list", "{}");
        assertEquals(2, beds.length());
        for (int i = 0; i < beds.length(); i++) assertFalse(beds.getJSONObject(i).getBoolean("select_status"));
    }

    @Test
    public void expiredLoginLeadsToTheLoginPage() throws Exception {
        // A token the server does not know plays the part of an expired login.
        SharedPrefs.put(context, "alitoken", "no-longer-valid");
        AllBedActivity page = Robolectric.buildActivity(AllBedActivity.class).setup().get();
        // The confirm view exists only once the rejected reply has been handled and its dialog
        // shown.
        TestUser.await(() -> page.getWindow().getDecorView().findViewById(R.id.tvConfirm) != null);
        assertEquals(0, page.bedAdapter.getItemCount());

        page.getWindow().getDecorView().findViewById(R.id.tvConfirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPrefs.get(context, "deviceid", ""));
        assertEquals("", SharedPrefs.get(context, "alitoken", ""));
    }

    /** The connect / cancel button of a row, once the list is laid out. */
    private static TextView action(AllBedActivity page, int row) {
        // An exact 1080 by 1920 measure and layout binds rows into child views so getChildAt(row)
        // finds the row; it is redone on each call because the labels change between calls.
        page.bedsRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.bedsRecycler.layout(0, 0, 1080, 1920);
        return page.bedsRecycler.getChildAt(row).findViewById(R.id.tvSelectOrUnselect);
    }
}
