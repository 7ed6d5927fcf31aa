/*
 * Opens each small page of the My tab, clicks one button and checks the intent it started. Most
 * pages go through clickOn, which builds a fresh activity, waits past a one-second guard against
 * double taps, clicks and returns the next started intent. The progress and customer pages are
 * also built to check what their WebViews load, and the asset files they load are opened to show
 * they are packaged. The after-sales page needs a dialog confirmation before it dials.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.AboutActivity;
import com.melderel.zalteno_dongle.activity.v2.VersionListActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.CustomerActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The "My" tab's small pages: each of their buttons opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        // Voice control: the speaker tutorials.
        Intent intent = clickOn(VoiceActivity.class, R.id.bt_voice_1);
        assertEquals(H5ForProgressActivity.class.getName(), intent.getComponent().getClassName());
        // The voice page passes the tutorial URL and title to H5ForProgressActivity as extras.
        assertEquals("https://files.vendor.example/e_bed/goodBedAPP/SmartSpeaker/MIAI_VoiceControlTutorial.html", intent.getStringExtra("url"));
        assertEquals("小爱同学", intent.getStringExtra("title"));

        // Shop: the store in the browser.
        intent = clickOn(ShopActivity.class, R.id.iv_jd);
        // The shop opens in whatever app handles ACTION_VIEW for the URL.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://jd-shop.example/", intent.getDataString());

        // Bind progress: the store's page.
        intent = clickOn(ProgressActivity.class, R.id.ll_jd);
        // The same intent, carrying status 1, is used to build H5ForProgressActivity, whose title
        // and loaded asset are then checked.
        assertEquals(1, intent.getIntExtra("status", -1));
        H5ForProgressActivity progress = Robolectric.buildActivity(H5ForProgressActivity.class, intent).setup().get();
        assertEquals("京东", progress.titleView.getText().toString());
        assertEquals("file:///android_asset/progress_jd.html", shadowOf(progress.webView).getLastLoadedUrl());
        // Opening the asset throws if the file is not packaged, so this line checks that it
        // exists.
        progress.getAssets().open("progress_jd.html").close();

        // Customer service: the page shipped with the app.
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        assertEquals("file:///android_asset/customer.html", shadowOf(customer.webView).getLastLoadedUrl());
        customer.getAssets().open("customer.html").close();

        // About: the feedback page and the version history.
        intent = clickOn(AboutActivity.class, R.id.tv_feedback);
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        intent = clickOn(AboutActivity.class, R.id.tv_version_list);
        assertEquals(VersionListActivity.class.getName(), intent.getComponent().getClassName());

        // After-sales: call the number shown, once confirmed.
        Activity saled = Robolectric.buildActivity(SaledActivity.class).setup().get();
        // Waits past the double-tap guard before the click, as clickOn does.
        Thread.sleep(1100);
        saled.findViewById(R.id.ll_tel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        intent = shadowOf(saled).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The dial URI uses the number shown on the page, read from finalPhoneView rather than
        // written into the test.
        assertEquals("tel:" + ((SaledActivity) saled).finalPhoneView.getText(), intent.getDataString());
    }

    /** Clicks the view on a fresh page, past the pages' one-second double-tap guard. */
    private static Intent clickOn(Class<? extends Activity> page, int id) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        // 1100 ms is just over the one-second guard, so the click is not thrown away as a double
        // tap.
        Thread.sleep(1100);
        activity.findViewById(id).performClick();
        // Idling runs posted work, so a start made after the click is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
