/*
 * Opens VersionListActivity for a signed-in user on a local BedServer whose version list holds one
 * entry, 2.2.0. Rows are read by forcing a layout of the RecyclerView, since its child views exist
 * only after one. Tapping a row expands its feature text and starts VersionDetailActivity, which
 * the test builds from the recorded intent to check its heading.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melderel.zalteno_dongle.R;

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
 * Version history: the server's app versions are listed, a row opens to show its features, and a
 * version's own page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionListActivityTest {

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void versionsAreListedAndShown() throws Exception {
        VersionListActivity page = Robolectric.buildActivity(VersionListActivity.class).setup().get();
        // The list loads from the server, so the test waits until the adapter holds the single
        // version.
        TestUser.await(() -> page.adapter.getItemCount() == 1);
        assertTrue(((TextView) row(page).findViewById(R.id.tv_version)).getText().toString().contains("2.2.0"));
        // A row's feature text starts collapsed.
        assertEquals(View.GONE, row(page).findViewById(R.id.tv_content).getVisibility());
        row(page).findViewById(R.id.cl_version).performClick();
        assertEquals(View.VISIBLE, row(page).findViewById(R.id.tv_content).getVisibility());

        // The tap also opens the version's own page.
        Intent next = shadowOf(page).getNextStartedActivity();
        VersionDetailActivity detail = Robolectric.buildActivity(VersionDetailActivity.class, next).setup().get();
        assertEquals("Version 2.2.0", detail.tvVersion.getText().toString());
    }

    private static View row(VersionListActivity page) {
        // Measures and lays out the list at exactly 1080 × 1920 so that the adapter binds rows,
        // then returns the first row. It runs again on every call, so a row's changed visibility
        // is read after a fresh layout.
        page.rvVersion.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.rvVersion.layout(0, 0, 1080, 1920);
        return page.rvVersion.getChildAt(0);
    }
}
