/*
 * Checks SetMemoryNameActivity for device BED-1, which setup binds on a local BedServer and stores
 * as the current deviceid. Saved names are read back with a device/memory post using the stored
 * alitoken, so each assertion sees what the server holds. The test saves twice: first with a name
 * that is too long, which must store nothing, then with one valid name and one empty name.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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
import org.robolectric.shadows.ShadowToast;

import server.BedServer;
import server.TestUser;

/**
 * Naming the two memory positions: names longer than four characters are refused, an empty one
 * becomes the default label, and the names reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetMemoryNameActivityTest {

    private BedServer server;
    private String api;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        // Base URL for direct API calls, built from the port the server actually bound.
        api = "http://127.0.0.1:" + server.port() + "/api/v1/";
        TestUser.post(api + "device/bind", (String) SharedPrefs.get(context, "alitoken", ""), "{\"device_id\":\"BED-1\"}");
        // Stored as the current device for the activity the test opens.
        SharedPrefs.put(context, "deviceid", "BED-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void namesAreCheckedThenSaved() throws Exception {
        SetMemoryNameActivity activity = Robolectric.buildActivity(SetMemoryNameActivity.class).setup().get();

        ((TextView) activity.findViewById(R.id.et_final_memory_1_tip)).setText("abcde");
        activity.findViewById(R.id.tv_final_memory_save).performClick();
        // Five characters, one over the limit of four, raise the bed_name_hint_1 toast and leave
        // the server with no memory entries.
        assertEquals(activity.getString(R.string.bed_name_hint_1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, memories().length());

        Thread.sleep(1100); // past the double-tap guard
        ((TextView) activity.findViewById(R.id.et_final_memory_1_tip)).setText("起床");
        ((TextView) activity.findViewById(R.id.et_final_memory_2_tip)).setText("");
        activity.findViewById(R.id.tv_final_memory_save).performClick();
        AccountServer.await(activity::isFinishing);

        JSONArray saved = memories();
        assertEquals("起床", saved.getJSONObject(0).getString("memory_name"));
        // The empty second field is saved as the R.string.memory label; index 0 holds the first
        // field and index 1 the second.
        assertEquals(activity.getString(R.string.memory), saved.getJSONObject(1).getString("memory_name"));
    }

    private JSONArray memories() throws Exception {
        String token = (String) SharedPrefs.get(RuntimeEnvironment.getApplication(), "alitoken", "");
        // The data array of the response holds the saved memory names and is empty before any
        // save.
        return TestUser.post(api + "device/memory", token, "{\"device_id\":\"BED-1\"}").getJSONArray("data");
    }
}
