/*
 * Checks that the feedback page sends the typed text to the local BedServer, and that nothing is
 * sent when the box is empty. One controller is built per test and destroyed in tearDown before
 * the server stops. What the server stored is read through reflection from BedServer's feedback
 * field.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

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

/** The feedback page sends the typed text with the user's phone to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private BedServer server;
    private ActivityController<FeedBackActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        TestUser.signIn(RuntimeEnvironment.getApplication(), server);
        controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The activity is taken down before the server it talks to stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedBackActivity page = controller.get();
        page.questionEdit.setText("the bed squeaks");
        // With text typed, the confirm view is enabled.
        assertTrue(page.confirmView.isEnabled());
        page.confirmView.performClick();

        // Polls for up to ten seconds, idling the main looper each time so posted work runs and
        // the page can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!page.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.isFinishing());
        List<?> stored = feedback();
        assertEquals(1, stored.size());
        // The stored entry holds the typed text and the signed-in user's phone, in that key order.
        assertEquals("{\"feedback_content\":\"the bed squeaks\",\"user_account\":\"" + TestUser.PHONE + "\"}", stored.get(0).toString());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        FeedBackActivity page = controller.get();
        // With an empty field the click must neither start a submission nor reach the server; the
        // sleep and the idle give any request time to arrive before the checks.
        page.confirmView.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.submitting);
        assertTrue(feedback().isEmpty());
    }

    private List<?> feedback() throws Exception {
        // setAccessible lets the field be read even if it is private.
        java.lang.reflect.Field f = BedServer.class.getDeclaredField("feedback");
        f.setAccessible(true);
        return (List<?>) f.get(server);
    }
}
