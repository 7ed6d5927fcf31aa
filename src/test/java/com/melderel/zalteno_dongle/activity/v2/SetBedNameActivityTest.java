package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.badge.SharedPrefs;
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

    private static final String GUEST_BED = "ZT0012345678AB", OUR_BED = "ZT0087654321CD";

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        TestUser.call(context, server, "device/bind", "{\"device_id\":\"" + GUEST_BED + "\"}");
        TestUser.call(context, server, "device/bind", "{\"device_id\":\"" + OUR_BED + "\"}");
        SharedPrefs.put(context, "deviceid", OUR_BED);
        SharedPrefs.put(context, "select_flag", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SetBedNameActivity openFromDetailOf(String deviceId) {
        // What BedDetailActivity hands over (ActivityNavigator.openSetBedName): the bed's detail.
        Object detail = TestUser.call(context, server, "device/detail", "{\"device_id\":\"" + deviceId + "\"}");
        return Robolectric.buildActivity(SetBedNameActivity.class, new Intent(context, SetBedNameActivity.class)
                .putExtra("bed", detail.toString()).putExtra("flag", 1)).setup().get();
    }

    @Test
    public void shownBedIsRenamed() throws Exception {
        SetBedNameActivity page = openFromDetailOf(GUEST_BED);
        assertEquals(GUEST_BED, page.etNick.getText().toString());

        page.etNick.setText("客卧的床");
        page.findViewById(R.id.tvConfirm).performClick();
        TestUser.await(page::isFinishing);

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("客卧的床", detail(GUEST_BED).getString("custom_name"));
        assertEquals(OUR_BED, detail(OUR_BED).getString("custom_name"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        SetBedNameActivity page = openFromDetailOf(GUEST_BED);
        page.etNick.setText("");
        page.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入床的名称", ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
        assertEquals(GUEST_BED, detail(GUEST_BED).getString("custom_name"));
    }

    private JSONObject detail(String deviceId) {
        return (JSONObject) TestUser.call(context, server, "device/detail", "{\"device_id\":\"" + deviceId + "\"}");
    }
}
