/*
 * Drives the anti-snore page against a local BedServer with a freshly signed-in user. The page
 * loads the user's level from the server, and the level picker dialog is then used to choose a new
 * one. The choice is checked three ways: the label on the page, the server's stored settings
 * fetched with the saved login token, and the "anti_info" prefs entry together with the
 * presenter's first-level flag. Each test gets its own server on a free port and its own host
 * screens, and both are torn down afterwards.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.TestUser.await;

import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Hosts;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BedServer;
import server.TestUser;

/** The anti-snore settings page: the level shown is the server's, and a level picked is saved there. */
@RunWith(RobolectricTestRunner.class)
public class AntiSnoreFragmentTest {

    private BedServer server;
    /** The host screens a test opened, closed after it. */
    private final Hosts hosts = new Hosts();
    private Context context;
    private int userId;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which is read back later through server.port().
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // signIn leaves the login token in prefs; the id is kept to build the settings request
        // body.
        userId = TestUser.signIn(context, server).getInt("id");
    }

    @After
    public void tearDown() {
        hosts.close();
        server.stop();
    }

    @Test
    public void pickedLevelIsSavedAndShown() throws Exception {
        FragmentActivity host = hosts.open();
        AntiSnoreFragment page = AntiSnoreFragment.newInstance(host);
        // commitNow attaches the page synchronously, so its views and presenter exist before the
        // await below polls tvValue.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // A new user's level (1) is shown.
        await(() -> "\u4f4e".equals(page.tvValue.getText().toString()));

        page.getView().findViewById(R.id.bt_level).performClick();
        // getLatestDialog returns the picker that the click just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first time a level must be picked before confirming.
        picker.findViewById(R.id.bt_confirm).performClick();
        // The dialog staying open shows that confirming with nothing picked was refused.
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.ll_level_3).performClick();
        picker.findViewById(R.id.bt_confirm).performClick();

        await(() -> "\u9ad8".equals(page.tvValue.getText().toString()));
        // Reads the level back through the server's own API with the token signIn left in prefs,
        // so the check does not rest on what the page shows.
        JSONObject anti = TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/user/getAntiSnoreSettings",
                (String) SharedPrefs.get(context, "alitoken", ""), "{\"user_id\":" + userId + "}").getJSONObject("data");
        assertEquals(3, anti.getInt("snore_level"));
        // After the pick, the kept prefs hold 1 for the first-level field, and the presenter no
        // longer reports it unset.
        assertEquals(1, new JSONObject((String) SharedPrefs.get(context, "anti_info", "{}")).getInt("snore_level_first"));
        assertTrue(!page.presenter.isFirstLevelUnset());
    }
}
