/*
 * The setup starts a bed simulator, then a BedServer on a free port, and signs in; teardown stops
 * the server and closes the bed. The key test binds BED-1 and stores two memory names through raw
 * posts to the server's API. It then builds the remote and waits first for the socket connection
 * pref, then for the first memory label, and only after that taps a key and reads the result back
 * from the simulator. The other tests change prefs and check the dialog, the cleared prefs, and
 * the routes from settings and the guide.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestBed.bedStatus;
import static server.TestBed.openBed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.badge.SharedPrefs;

import bedsim.BedSimulator;

import com.melderel.zalteno_dongle.R;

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
 * The elder-mode remote: it asks the server for the selected bed, connects to it, shows the
 * bed's memory names, and its keys move the bed; without a bed it offers to leave elder mode.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMode2ActivityTest {

    private BedServer server;
    private BedSimulator bed;
    private Context context;
    private String api;

    @Before
    public void setUp() throws Exception {
        // The bed is started before any activity is built, so it is already listening when the
        // remote connects.
        bed = openBed();
        bed.start();
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        // The base URL uses the port the server picked, so the raw posts below reach the same
        // server the user signed in to.
        api = "http://127.0.0.1:" + server.port() + "/api/v1/";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        bed.close();
    }

    @Test
    public void keyMovesTheSelectedBed() throws Exception {
        // The token the sign-in stored authorizes the raw posts.
        String token = (String) SharedPrefs.get(context, "alitoken", "");
        TestUser.post(api + "device/bind", token, "{\"device_id\":\"BED-1\"}");
        // memory_1 on the remote is expected to show the first of these names, "看书".
        TestUser.post(api + "device/setMemory", token, "{\"device_id\":\"BED-1\",\"memory_location\":"
                + "[{\"memory_id\":1,\"memory_name\":\"看书\"},{\"memory_id\":2,\"memory_name\":\"睡觉\"}]}");

        OldMode2Activity activity = Robolectric.buildActivity(OldMode2Activity.class).setup().get();
        // Waiting for the socket_connect_status pref keeps the key from being tapped before the
        // connection it travels over is up.
        AccountServer.await(() -> (boolean) SharedPrefs.get(context, "socket_connect_status", false));
        // findViewById is checked for null before the cast, because the label may not be in place
        // yet while the wait polls.
        AccountServer.await(() -> activity.findViewById(R.id.memory_1) != null
                && "看书".equals(((TextView) activity.findViewById(R.id.memory_1)).getText().toString()));

        // alternate massage, tapped where it shows in the window (below the circle)
        AccountServer.tap(activity, activity.findViewById(R.id.v_key_1030));
        // The result is read from the simulator's status, so the check covers the whole path from
        // the tap to the bed.
        AccountServer.await(() -> bedStatus()[16] == 2);
    }

    @Test
    public void withoutABedItOffersToLeaveElderMode() throws Exception {
        // A bed is marked as selected and an address is stored, but no bed is bound to the account
        // on the server.
        SharedPrefs.put(context, "select_flag", true);
        SharedPrefs.put(context, "deviceip", "127.0.0.1");

        OldMode2Activity activity = Robolectric.buildActivity(OldMode2Activity.class).setup().get();
        AccountServer.await(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(activity.getString(R.string.exit_old_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // Both values are reset: the selected flag to false and the stored address to empty.
        assertFalse((boolean) SharedPrefs.get(context, "select_flag", false));
        assertEquals("", SharedPrefs.get(context, "deviceip", ""));
    }

    @Test
    public void elderModeChosenInSettingsStaysAfterARestart() throws Exception {
        SharedPrefs.put(context, "select_flag", true);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.rl_select_mode).performClick();
        Intent elder = shadowOf(settings).getNextStartedActivity();
        assertEquals(OldMode2Activity.class.getName(), elder.getComponent().getClassName());
        // the home below ends with it, so its bed connection no longer sends the keys as well
        assertTrue((elder.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // the next start: the guide's enter button leads to elder mode again
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_guide_enter).performClick();
        assertEquals(OldMode2Activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
