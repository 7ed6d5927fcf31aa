/*
 * Opens the share page for a bed that the signed-in owner has bound on a local BedServer, passing
 * the bed's detail JSON as the "bed" extra. Once the server's share code arrives, it checks the
 * six-digit code, a QR drawable, an expiry text with a date and minute time, and the bed name. It
 * then registers a second user who joins with the shown code, which shows the server accepts that
 * code.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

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

/**
 * Sharing a bed: the owner's share page shows the server's share code as digits and as a QR image,
 * with its expiry, and another user can join the bed with that code.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationOutActivityTest {

    private static final String BED = "ZT0012345678AB";

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        TestUser.call(context, server, "device/bind", "{\"device_id\":\"" + BED + "\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shareCodeIsShownAndWorks() throws Exception {
        // The bed's detail, as BedDetailActivity hands it over.
        Object detail = TestUser.call(context, server, "device/detail", "{\"device_id\":\"" + BED + "\"}");
        AuthorizationOutActivity page = Robolectric.buildActivity(AuthorizationOutActivity.class,
                new Intent(context, AuthorizationOutActivity.class).putExtra("bed", detail.toString())).setup().get();
        // The code is filled in from a reply on another thread; the wait ends once six characters
        // are present.
        TestUser.await(() -> page.codeView.getText().length() == 6);
        assertNotNull(page.codeImageView.getDrawable());
        // The shown time is passed as the failure message, so a mismatch reports what was actually
        // displayed.
        assertTrue(page.timeView.getText().toString(), page.timeView.getText().toString().matches(".*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*"));
        // The name shown equals the bed id, since no other name was given when binding.
        assertEquals(BED, page.nickView.getText().toString());

        String friend = TestUser.register(server, "13900139000");
        JSONObject joined = TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/share/join", friend,
                "{\"number\":\"" + page.codeView.getText() + "\",\"reply_account\":\"13900139000\"}");
        // The bed in the join reply is the owner's bed, so the shown code is tied to it.
        assertEquals(BED, joined.getJSONObject("data").getJSONObject("bed_info").getString("device_id"));
    }
}
