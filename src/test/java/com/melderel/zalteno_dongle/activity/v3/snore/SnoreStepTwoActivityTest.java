package com.melderel.zalteno_dongle.activity.v3.snore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestUser.await;
import static server.TestUser.idleFor;

import android.content.Context;
import android.content.Intent;

import app.badge.SharedPrefs;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BedServer;
import server.TestUser;

/** Step two of the anti-snore setup: the level picked on the screen is saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class SnoreStepTwoActivityTest {

    private BedServer server;
    /** The screens a test opened, closed after it. */
    private final java.util.List<ActivityController<SnoreStepTwoActivity>> screens = new java.util.ArrayList<>();
    private Context context;
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        userId = TestUser.signIn(context, server).getInt("id");
    }

    @After
    public void tearDown() {
        screens.forEach(c -> c.pause().stop().destroy());
        server.stop();
    }

    @Test
    public void pickedLevelIsSavedAndSleepScreenOpens() throws Exception {
        SnoreStepTwoActivity activity = open();
        // The screen first shows the level the server holds (1 for a new user).
        await(() -> activity.tvLow.isSelected());

        activity.sbLevel.setChecked(true);
        activity.tvHigh.performClick();
        activity.btNext.performClick();
        await(activity::isFinishing);

        assertEquals(3, antiSettings().getInt("snore_level"));
        assertTrue((Boolean) SharedPrefs.get(context, "snore_set_anti", false));
        // the settings are fetched again after the save (the reply may come after the finish)
        await(() -> ((String) SharedPrefs.get(context, "anti_info", "{}")).contains("\"snore_level\":3"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnoreSleepingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void switchedOnWithoutLevelSendsNothing() throws Exception {
        SnoreStepTwoActivity activity = open();
        await(() -> activity.tvLow.isSelected());
        // Switching on, off and on again clears the picked level; Next is then refused.
        activity.sbLevel.setChecked(true);
        activity.sbLevel.setChecked(false);
        activity.sbLevel.setChecked(true);
        activity.btNext.performClick();
        idleFor(1000);

        assertTrue(!activity.isFinishing());
        assertEquals(1, antiSettings().getInt("snore_level"));
    }

    private JSONObject antiSettings() throws Exception {
        return TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/user/getAntiSnoreSettings",
                (String) SharedPrefs.get(context, "alitoken", ""), "{\"user_id\":" + userId + "}").getJSONObject("data");
    }

    private SnoreStepTwoActivity open() {
        ActivityController<SnoreStepTwoActivity> controller = Robolectric.buildActivity(SnoreStepTwoActivity.class, new Intent()).setup();
        screens.add(controller);
        return controller.get();
    }
}
