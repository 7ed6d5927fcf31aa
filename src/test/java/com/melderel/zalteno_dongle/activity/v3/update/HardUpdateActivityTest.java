/*
 * Drives the firmware upgrade screen under Robolectric against a local server. setUp signs a user
 * in, binds bed BED and releases firmware 1.1. Each test waits for the bed list, taps a row's
 * upgrade button and follows that row's label from the upgrade offer, through upgrading, to up to
 * date. The status poll runs by calling the screen's timerTask directly, not by waiting on its
 * timer. The second test also checks that destroying the screen leaves its timer field null.
 */
package com.melderel.zalteno_dongle.activity.v3.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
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

/**
 * Firmware: a bed on an old firmware offers the upgrade; the upgrade job is submitted, polled and
 * the bed then shows the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class HardUpdateActivityTest {

    /**
     * The bed bound in setUp; it has the same id as TestUser.GUEST_BED.
     */
    private static final String BED = "ZT0012345678AB";

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        TestUser.call(context, server, "device/bind", "{\"device_id\":\"" + BED + "\"}");
        // The bound bed is asserted at 1.0 below, so this release is what makes the screen offer
        // an upgrade.
        server.releaseFirmware("1.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bedIsUpgraded() throws Exception {
        HardUpdateActivity page = Robolectric.buildActivity(HardUpdateActivity.class).setup().get();
        // The list arrives over the network on real threads; await keeps idling the main looper
        // until the adapter holds the one bound bed, and fails after 10 s.
        TestUser.await(() -> page.bedsAdapter.getItemCount() == 1);
        assertEquals("1.0", text(page, 0, R.id.tvVersion));
        assertEquals("立即升级", text(page, 0, R.id.tvUpdate));

        row(page, 0).findViewById(R.id.tvUpdate).performClick();
        TestUser.await(() -> "升级中...".equals(text(page, 0, R.id.tvUpdate)));
        // The status poll the screen's timer makes.
        page.timerTask.run();
        // After the poll's reply the label reads up to date and the row's version changes from 1.0
        // to 1.1.
        TestUser.await(() -> "已是最新".equals(text(page, 0, R.id.tvUpdate)));
        assertEquals("1.1", text(page, 0, R.id.tvVersion));
        // Checks that the server's own device list records 1.1, not only the screen.
        JSONArray beds = (JSONArray) TestUser.call(context, server, "device/list", "{}");
        assertEquals("1.1", beds.getJSONObject(0).getString("software_version"));
    }

    @Test
    public void aSecondUpgradeRunsAndItsTimerStopsWithTheScreen() throws Exception {
        // A second bed, so another upgrade can start after the first one has finished.
        TestUser.call(context, server, "device/bind", "{\"device_id\":\"ZT0012345678AC\"}");
        ActivityController<HardUpdateActivity> controller = Robolectric.buildActivity(HardUpdateActivity.class).setup();
        HardUpdateActivity page = controller.get();
        TestUser.await(() -> page.bedsAdapter.getItemCount() == 2);
        row(page, 0).findViewById(R.id.tvUpdate).performClick();
        TestUser.await(() -> "升级中...".equals(text(page, 0, R.id.tvUpdate)));
        page.timerTask.run();
        TestUser.await(() -> "已是最新".equals(text(page, 0, R.id.tvUpdate)));

        // The next bed's upgrade starts the status timer again; leaving the screen stops it.
        row(page, 1).findViewById(R.id.tvUpdate).performClick();
        TestUser.await(() -> "升级中...".equals(text(page, 1, R.id.tvUpdate)));
        // Takes the screen through onDestroy while the second bed's upgrade is still in progress.
        controller.pause().stop().destroy();
        assertNull(page.timer);
    }

    private static View row(HardUpdateActivity page, int index) {
        // Measures and lays out the list at a fixed 1080x1920 so getChildAt has row views; each
        // call lays it out again, so the rows show the adapter's latest data.
        page.bedsList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.bedsList.layout(0, 0, 1080, 1920);
        return page.bedsList.getChildAt(index);
    }

    private static String text(HardUpdateActivity page, int index, int id) {
        // Reads the text of one view in the given row; the tests read tvVersion and tvUpdate.
        return ((TextView) row(page, index).findViewById(id)).getText().toString();
    }
}
