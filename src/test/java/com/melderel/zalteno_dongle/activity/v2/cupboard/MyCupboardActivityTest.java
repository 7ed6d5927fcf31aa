/*
 * Exercises the bed list against a server seeded with two beds for the signed-in user. The test
 * unbinds the selected bed through its row button and confirm dialog, then waits until the prefs,
 * the server and the presenter's reloaded list all show it unselected. Next it deletes the other
 * row's bed and checks that only OUR_BED remains on the server. Rows are fetched through a helper
 * that lays out the RecyclerView on every call, because reloads replace its children.
 */
package com.melderel.zalteno_dongle.activity.v2.cupboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static server.TestUser.OUR_BED;

import android.content.Context;
import android.view.View;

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
 * My beds: the list is loaded; unbinding the selected bed takes it off the selection and out of
 * the prefs; deleting a bed removes it from the account and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCupboardActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // The account gets two beds, and the test expects the one in the second row to be the
        // selected one.
        TestUser.signInWithTwoBeds(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unbindAndDeleteBeds() throws Exception {
        MyCupboardActivity page = Robolectric.buildActivity(MyCupboardActivity.class).setup().get();
        TestUser.await(() -> page.cupAdapter.getItemCount() == 2);

        row(page, 1).findViewById(R.id.bt_bind_or_unbind).performClick();
        // getLatestDialog returns the dialog the click just opened; its confirm button carries out
        // the unbind.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // select_flag false together with an empty deviceid shows the prefs no longer point at any
        // bed.
        TestUser.await(() -> !(Boolean) SharedPrefs.get(context, "select_flag", false));
        assertEquals("", SharedPrefs.get(context, "deviceid", ""));
        JSONArray beds = (JSONArray) TestUser.call(context, server, "device/list", "{}");
        assertFalse(beds.getJSONObject(1).getBoolean("select_status"));

        // The list reloaded after the unbind must be in before the delete, or it brings the row back.
        TestUser.await(() -> !page.presenter.deviceList.optJSONObject(1).optBoolean("select_status", true));
        // Row 0 holds the bed other than OUR_BED, since OUR_BED is the only bed left on the server
        // after this delete.
        row(page, 0).findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        TestUser.await(() -> page.cupAdapter.getItemCount() == 1);
        beds = (JSONArray) TestUser.call(context, server, "device/list", "{}");
        assertEquals(1, beds.length());
        assertEquals(OUR_BED, beds.getJSONObject(0).getString("device_id"));
    }

    /**
     * Measures with exact 1080x1920 specs and lays out before each lookup, so getChildAt returns a
     * row from the current data.
     */
    private static View row(MyCupboardActivity page, int row) {
        page.cupsRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.cupsRecycler.layout(0, 0, 1080, 1920);
        return page.cupsRecycler.getChildAt(row);
    }
}
