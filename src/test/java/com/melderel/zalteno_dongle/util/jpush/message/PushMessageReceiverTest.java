/*
 * Broadcasts a JPush receive intent for a notification under Robolectric and follows what it does.
 * The shown notification raises the badge count kept in SharedPrefs under point_number. Sending
 * its content intent clears that count and starts MainActivity, with the title and content as JSON
 * in the aim extra. A second notification names MainActivity in uri_activity. The test builds the
 * started MainActivity from that intent and looks for its reportNotificationOpened line in the
 * JPush log.
 */
package com.melderel.zalteno_dongle.util.jpush.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.BedServer;
import server.TestUser;

/** A push delivered through the JPush service: the badge count, the tap that opens the main screen, the report. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @Test
    public void deliveredNotificationRaisesTheBadgeAndOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BedServer server = BedServer.start(0);
        TestUser.signIn(app, server);

        // A notification: shown, counted; its tap reaches the receiver, which opens the main screen.
        Notification shown = deliver(app, "m1", null);
        // One delivery gives a count of 1; the tap below brings it back to 0.
        assertEquals(1, SharedPrefs.get(app, "point_number", 0));
        shown.contentIntent.send();
        // The pending intent is handled only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SharedPrefs.get(app, "point_number", 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"title\":\"睡眠报告\",\"content\":\"昨晚睡了8小时\"}", opened.getStringExtra("aim"));

        // One that names the main screen opens it directly, and the main screen reports the open.
        deliver(app, "m2", MainActivity.class.getName()).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent goes to a real MainActivity, so that the activity itself makes the
        // report.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The log line must carry msg_id m2 exactly as the second delivery sent it.
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.equals("reportNotificationOpened m2 0")));
        main.pause().stop().destroy();
        server.stop();
    }

    private static Notification deliver(Application app, String msgId, String uriActivity) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clearing first makes index 0 below the notification this delivery posts.
        manager.cancelAll();
        // setPackage keeps the broadcast to this app's receivers; with a null uri_activity, the
        // first tap goes through the receiver.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("operation", "notification").putExtra("msg_id", msgId).putExtra("title", "睡眠报告")
                .putExtra("content", "昨晚睡了8小时").putExtra("uri_activity", uriActivity));
        // Lets the receiver run and post the notification before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
