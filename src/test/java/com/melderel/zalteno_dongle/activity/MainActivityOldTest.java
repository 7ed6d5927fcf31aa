package com.melderel.zalteno_dongle.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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

import server.BedServer;
import server.TestUser;
import server.TestBed;

/**
 * The older main screen: its start-up fetches the selected bed, connects to it and names it on
 * the remote tab, whose keys move the bed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOldTest {

    private BedServer server;
    private BedSimulator bed;

    @Before
    public void setUp() throws Exception {
        bed = TestBed.openBed();
        bed.start();
        server = BedServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        // Binding must precede building the activity, since its start-up asks the server for the
        // selected bed; the URL uses the port the server reports.
        TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/device/bind",
                (String) SharedPrefs.get(context, "alitoken", ""), "{\"device_id\":\"BED-1\"}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        bed.close();
    }

    @Test
    public void startUpConnectsToTheSelectedBed() throws Exception {
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        // Polls up to 15 s, advancing the main looper 20 ms per round so the app's delayed posts
        // run.
        MainActivityTest.waitFor(() -> (boolean) SharedPrefs.get(activity, "socket_connect_status", false));
        MainActivityTest.waitFor(() -> activity.findViewById(R.id.iv_guide) != null);
        assertEquals("BED-1", ((TextView) activity.findViewById(R.id.tv_bed_name)).getText().toString());

        // zero gravity
        View key = activity.findViewById(R.id.iv_guide);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP 100 ms later at the same point, read as one tap.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        MainActivityTest.waitFor(() -> {
            try {
                // A failed status read is rethrown as an AssertionError, since BooleanSupplier
                // cannot throw checked exceptions.
                return TestBed.bedStatus()[15] == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
