/*
 * Each test gets a BedServer started on a free port and an app signed in with two beds, and the
 * server is stopped afterwards. The single test builds the page with the extras the bed list
 * passes, waits for both presenter loads, then checks the four labels. It clicks each row and
 * reads the intent that row started, and finally confirms the delete and asks the server which
 * beds remain. The order matters: started intents are taken off a queue one at a time, and the
 * delete runs last because it changes the account the earlier checks read.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.GUEST_BED;
import static server.TestUser.OUR_BED;

import android.content.Context;
import android.content.Intent;

import com.melderel.zalteno_dongle.R;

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

/**
 * A bed's detail page: it shows the bed, its rows open the naming, bed type and sharing pages for
 * that bed, and deleting removes the bed from the account.
 */
@RunWith(RobolectricTestRunner.class)
public class BedDetailActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the test reaches the server only through the
        // returned object.
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // The closing check expects exactly one bed, OUR_BED, to remain after GUEST_BED is
        // deleted.
        TestUser.signInWithTwoBeds(context, server);
    }

    @After
    public void tearDown() {
        // Running in @After stops the server even when an assertion in the test failed.
        server.stop();
    }

    @Test
    public void showsTheBedOpensItsPagesAndDeletesIt() throws Exception {
        // As the all-beds list opens it (ActivityNavigator.openBedDetail).
        BedDetailActivity page = Robolectric.buildActivity(BedDetailActivity.class, new Intent(context, BedDetailActivity.class)
                .putExtra("device_id", GUEST_BED).putExtra("MODE", 1)).setup().get();
        // The labels are filled by two separate loads, so both flags must be set before any label
        // is read.
        TestUser.await(() -> page.presenter.bedInfoLoaded && page.presenter.authInfoLoaded);
        assertEquals("2345678AB", page.idLabel.getText().toString());
        assertEquals(GUEST_BED, page.nameLabel.getText().toString());
        assertEquals("bed type 1", page.typeLabel.getText().toString());
        assertEquals("未分享", page.shareLabel.getText().toString());

        page.findViewById(R.id.rlModeOne).performClick();
        // getNextStartedActivity removes the intent it returns, so each row's click is checked
        // against its own intent and not an earlier one.
        Intent name = shadowOf(page).getNextStartedActivity();
        assertEquals(SetBedNameActivity.class.getName(), name.getComponent().getClassName());
        assertEquals(GUEST_BED, new JSONObject(name.getStringExtra("bed")).getString("device_id"));
        page.findViewById(R.id.rlModeTwo).performClick();
        Intent type = shadowOf(page).getNextStartedActivity();
        assertEquals(BedTypeActivity.class.getName(), type.getComponent().getClassName());
        assertEquals(GUEST_BED, new JSONObject(type.getStringExtra("bed")).getString("device_id"));
        // The detail page passes flag 1, while the bind flow in the bed type tests passes flag 0.
        assertEquals(1, type.getIntExtra("flag", -1));
        page.findViewById(R.id.rlModeThree).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(AuthorizationOutActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(GUEST_BED, new JSONObject(share.getStringExtra("bed")).getString("device_id"));

        page.findViewById(R.id.tvDelete).performClick();
        // The confirm button is looked up from the page window's decor view, where the delete
        // confirmation places it, not among the content views.
        page.getWindow().getDecorView().findViewById(R.id.tvConfirm).performClick();
        // The delete goes to the server first, so the next page is awaited with peek, which leaves
        // the intent queued for the check below.
        TestUser.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(AllBedActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The bed list is read straight from the server, so the check covers the delete request
        // and not only the page change.
        JSONArray beds = (JSONArray) TestUser.call(context, server, "device/list", "{}");
        assertEquals(1, beds.length());
        assertEquals(OUR_BED, beds.getJSONObject(0).getString("device_id"));
    }
}
