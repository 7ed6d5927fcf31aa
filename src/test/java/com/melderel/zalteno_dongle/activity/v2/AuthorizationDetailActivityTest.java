/*
 * Sets up a shared bed on a local BedServer. The signed-in owner binds it and asks for a share
 * code, and a second registered user joins with that code using its own token. In the owner test,
 * the bed's detail page leads through the share row to the authorization detail page, where the
 * share is cancelled via a confirm dialog; a later detail request from the friend then fails. The
 * second test switches the prefs to the friend's login and checks that the same row starts nothing
 * and shows a dialog instead. detail() opens the detail page with MODE 1 and waits for both
 * presenter loads before any label is read.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
 * A shared bed: the owner's detail page says it is shared and opens the share's details, where the
 * owner cancels the share; the user it was shared with cannot share it on.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationDetailActivityTest {

    /**
     * The friend's phone is also the text the authorization page is expected to show.
     */
    private static final String BED = "ZT0012345678AB", FRIEND = "13900139000";

    private BedServer server;
    private Context context;
    /**
     * The token returned by register, used for every request made as the friend.
     */
    private String friend;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        TestUser.call(context, server, "device/bind", "{\"device_id\":\"" + BED + "\"}");
        // The share reply's "number" is the code the friend joins with.
        String code = ((JSONObject) TestUser.call(context, server, "share/code", "{\"device_id\":\"" + BED + "\"}")).getString("number");
        friend = TestUser.register(server, FRIEND);
        // reply_account names the joining phone.
        friendCalls("share/join", "{\"number\":\"" + code + "\",\"reply_account\":\"" + FRIEND + "\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject friendCalls(String path, String body) throws Exception {
        // A refusal comes back as an AssertionError that carries the server's message, which the
        // owner test catches and inspects.
        return TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/" + path, friend, body);
    }

    private BedDetailActivity detail() throws Exception {
        BedDetailActivity page = Robolectric.buildActivity(BedDetailActivity.class, new Intent(context, BedDetailActivity.class)
                .putExtra("device_id", BED).putExtra("MODE", 1)).setup().get();
        // Waits for both the bed and the authorization loads, since either reply may arrive last.
        TestUser.await(() -> page.presenter.bedInfoLoaded && page.presenter.authInfoLoaded);
        return page;
    }

    @Test
    public void ownerCancelsTheShare() throws Exception {
        BedDetailActivity bed = detail();
        assertEquals("已分享", bed.shareLabel.getText().toString());
        bed.findViewById(R.id.rlModeThree).performClick();
        Intent next = shadowOf(bed).getNextStartedActivity();
        assertEquals(AuthorizationDetailActivity.class.getName(), next.getComponent().getClassName());

        // Builds the next page from the exact intent the detail page started, so it gets the
        // extras that were handed over.
        AuthorizationDetailActivity page = Robolectric.buildActivity(AuthorizationDetailActivity.class, next).setup().get();
        assertEquals(FRIEND, page.phoneView.getText().toString());
        page.findViewById(R.id.tvShareCancel).performClick();
        page.getWindow().getDecorView().findViewById(R.id.tvConfirm).performClick();
        // The page finishes itself once the cancel reply has been handled.
        TestUser.await(page::isFinishing);
        assertEquals("取消分享成功", ShadowToast.getTextOfLatestToast());
        // The friend may no longer use the bed.
        try {
            friendCalls("device/detail", "{\"device_id\":\"" + BED + "\"}");
            // Reaching fail() would mean the friend could still read the bed.
            fail();
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage().contains("not your bed"));
        }
    }

    @Test
    public void sharedBedCannotBeSharedOn() throws Exception {
        // The friend's phone, logged in on this app.
        SharedPrefs.put(context, "loginname", FRIEND);
        // With the friend's token in prefs, the pages make their requests as the friend.
        SharedPrefs.put(context, "alitoken", friend);
        BedDetailActivity bed = detail();
        assertEquals("不可分享", bed.shareLabel.getText().toString());
        bed.findViewById(R.id.rlModeThree).performClick();
        // No intent is started, so the friend is not taken to the share details.
        assertNull(shadowOf(bed).getNextStartedActivity());
        // The warning naming the owner is shown instead.
        assertNotNull(bed.getWindow().getDecorView().findViewById(R.id.tvConfirm));
    }
}
