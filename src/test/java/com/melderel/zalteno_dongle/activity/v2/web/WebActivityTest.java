/*
 * Opens the web screen the way the yoga-help navigation does, then checks the loaded address, the
 * title and the page's script bridge. The user id and account go into shared preferences first,
 * because the address is built from them. The intent the navigator starts from a plain activity is
 * then fed to WebActivity. The bridge's button method runs on its own thread, as a page would call
 * it, and the toast it posts shows only after the main looper is idled.
 */
package com.melderel.zalteno_dongle.activity.v2.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import app.badge.ActivityNavigator;
import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.util.js.YogaScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The sleep-yoga web page: the user's page under its title, and the page's bed buttons. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void yogaPageLoadsAndAnswersItsScript() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The loaded address carries this id and the account below as query parameters.
        SharedPrefs.put(context, "userid", 7);
        SharedPrefs.put(context, "user_account", "13800138000");
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openYogaHelp(opener);

        // openYogaHelp only starts an intent, so the screen is built from the intent it recorded.
        ActivityController<WebActivity> controller =
                Robolectric.buildActivity(WebActivity.class, shadowOf(opener).getNextStartedActivity()).setup();
        WebActivity page = controller.get();
        assertEquals("https://files.vendor.example/e_bed/ObedientBedWeb/yoga.html?user_id=7&phone=13800138000",
                shadowOf(page.agentWeb.getWebView()).getLastLoadedUrl());
        assertEquals("Sleep yoga", page.tvTitle.getText().toString());

        // The page's "flat" button, called from the bridge thread.
        YogaScript script = (YogaScript) shadowOf(page.agentWeb.getWebView()).getJavascriptInterface("yogaScript");
        Thread bridge = new Thread(script::flat);
        bridge.start();
        bridge.join();
        // The bridge's reply reaches the main thread as a posted task, so the looper must run it
        // before the toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("放平", ShadowToast.getTextOfLatestToast());
        // Takes the screen through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
