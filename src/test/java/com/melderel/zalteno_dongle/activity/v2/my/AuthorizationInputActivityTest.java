/*
 * Tests joining a bed by its share code against the local BedServer. setUp signs in the user,
 * registers a second phone as the owner, binds the bed to that owner and fetches a share code;
 * ownerCalls posts as the owner directly over HTTP. enter builds a fresh page, types the digits
 * and presses confirm. The tests then watch the prefs, the next started activity and the server's
 * device list, awaiting each outcome because the join runs asynchronously.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.badge.SharedPrefs;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.SetBedNameActivity;

import org.json.JSONArray;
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
 * Joining a shared bed with its 6-digit code: the bed becomes the user's selected bed in the prefs
 * and the naming page opens; a wrong code is refused; a bed gone before it could be loaded
 * (50007) leaves no bed in the prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationInputActivityTest {

    /**
     * The owner's phone differs from TestUser.PHONE, so the signed-in user joins the bed as a
     * non-owner.
     */
    private static final String BED = "ZT0012345678AB", OWNER = "13900139000";

    private BedServer server;
    private Context context;
    /**
     * Holds the value register returned for the owner; it is sent with each of the owner's
     * requests.
     */
    private String owner;
    private String code;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        owner = TestUser.register(server, OWNER);
        ownerCalls("device/bind", "{\"device_id\":\"" + BED + "\"}");
        // The code is the number field of the response's data object, and it is what the user
        // types.
        code = ownerCalls("share/code", "{\"device_id\":\"" + BED + "\"}").getString("number");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject ownerCalls(String path, String body) throws Exception {
        // Returns only the response's data object, or null when there is none, since it uses
        // optJSONObject.
        return TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/" + path, owner, body).optJSONObject("data");
    }

    private AuthorizationInputActivity enter(String digits) {
        AuthorizationInputActivity page = Robolectric.buildActivity(AuthorizationInputActivity.class).setup().get();
        page.codeInput.setText(digits);
        page.findViewById(R.id.tvConfirm).performClick();
        return page;
    }

    @Test
    public void codeJoinsTheBed() throws Exception {
        AuthorizationInputActivity page = enter(code);
        TestUser.await(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SetBedNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("flag", -1));
        // Joining stores the bed as selected with bedtypeid 1, and the server lists it for the
        // user with is_owner false.
        assertEquals(BED, SharedPrefs.get(context, "deviceid", ""));
        assertTrue((Boolean) SharedPrefs.get(context, "select_flag", false));
        assertEquals(1, SharedPrefs.get(context, "bedtypeid", -1));
        JSONArray mine = (JSONArray) TestUser.call(context, server, "device/list", "{}");
        assertEquals(BED, mine.getJSONObject(0).getString("device_id"));
        assertFalse(mine.getJSONObject(0).getBoolean("is_owner"));
    }

    @Test
    public void wrongCodeOrVanishedBedLeavesNoBed() throws Exception {
        // Picks a six-digit code that is sure to differ from the real one, so it cannot match by
        // chance.
        AuthorizationInputActivity page = enter(code.equals("000000") ? "000001" : "000000");
        // A refused code shows the server's message as a toast and leaves the page open with no
        // bed stored.
        TestUser.await(() -> "share code invalid or expired".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertEquals("", SharedPrefs.get(context, "deviceid", ""));

        // The code is right, but the owner deletes the bed before the page loads it: the stale bed
        // kept in the prefs goes.
        SharedPrefs.put(context, "deviceid", "ZT0000000000XX");
        SharedPrefs.put(context, "select_flag", true);
        page.codeInput.setText(code);
        page.findViewById(R.id.tvConfirm).performClick();
        // Polls for up to ten seconds until the bed's detail lists the user's phone, meaning the
        // join has reached the server; only then does the owner remove the bed, so the page's load
        // of it finds the bed gone.
        long end = System.currentTimeMillis() + 10000;
        while (!ownerCalls("device/detail", "{\"device_id\":\"" + BED + "\"}").getJSONArray("users").toString().contains(TestUser.PHONE)
                && System.currentTimeMillis() < end) Thread.sleep(20);
        ownerCalls("device/remove", "{\"device_id\":\"" + BED + "\"}");
        // The page finishes by itself and clears both the deviceid and the select_flag.
        TestUser.await(page::isFinishing);
        assertEquals("", SharedPrefs.get(context, "deviceid", ""));
        assertFalse((Boolean) SharedPrefs.get(context, "select_flag", false));
        // Idling first ensures no queued start is missed before asserting that no page was opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
