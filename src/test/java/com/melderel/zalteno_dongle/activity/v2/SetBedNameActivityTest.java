/*
 * Opens SetBedNameActivity directly with the bed detail that the detail page would pass. The user
 * is signed in with two beds on a local BedServer. Bed details are fetched and later re-read
 * through TestUser.call on device/detail, so each check sees the custom_name stored on the server,
 * which starts equal to the device id. One test renames the guest bed and the other submits an
 * empty name.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.TestUser.GUEST_BED;
import static server.TestUser.OUR_BED;

import android.content.Context;
import android.content.Intent;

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

/**
 * Renaming a bed from its detail page (flag 1): the bed shown is renamed, even when another bed is
 * the selected one, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SetBedNameActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signInWithTwoBeds(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SetBedNameActivity openFromDetailOf(String deviceId) {
        // What BedDetailActivity hands over (ActivityNavigator.openSetBedName): the bed's detail.
        Object detail = TestUser.call(context, server, "device/detail", "{\"device_id\":\"" + deviceId + "\"}");
        // The bed extra carries the detail JSON as text and flag 1 marks the detail-page entry;
        // setup() brings the activity to resumed.
        return Robolectric.buildActivity(SetBedNameActivity.class, new Intent(context, SetBedNameActivity.class)
                .putExtra("bed", detail.toString()).putExtra("flag", 1)).setup().get();
    }

    @Test
    public void shownBedIsRenamed() throws Exception {
        SetBedNameActivity page = openFromDetailOf(GUEST_BED);
        // The name field is prefilled from the passed detail, where an unrenamed bed's custom_name
        // is its device id.
        assertEquals(GUEST_BED, page.etNick.getText().toString());

        page.etNick.setText("客卧的床");
        page.findViewById(R.id.tvConfirm).performClick();
        // The rename goes to the server, so the test waits for the page to finish before it reads
        // the toast and the stored names.
        TestUser.await(page::isFinishing);

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("客卧的床", detail(GUEST_BED).getString("custom_name"));
        // The other bed keeps its device id as its name.
        assertEquals(OUR_BED, detail(OUR_BED).getString("custom_name"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        SetBedNameActivity page = openFromDetailOf(GUEST_BED);
        page.etNick.setText("");
        page.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入床的名称", ShadowToast.getTextOfLatestToast());
        // An empty name is refused locally: the page stays open and the server still holds the old
        // name.
        assertTrue(!page.isFinishing());
        assertEquals(GUEST_BED, detail(GUEST_BED).getString("custom_name"));
    }

    private JSONObject detail(String deviceId) {
        return (JSONObject) TestUser.call(context, server, "device/detail", "{\"device_id\":\"" + deviceId + "\"}");
    }
}
