package com.melderel.zalteno_dongle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.api.BedApi;
import app.badge.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bedsim.BedSimulator;
import server.BedServer;
import server.TestUser;

/**
 * The host's part of a start: runs the server and bed stand-ins on loopback, starts the launcher, follows
 * the screens it opens (guide, then login for a new user), logs in a registered user and prints
 * each screen reached with the texts it shows.
 * Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = TestUser.PASSWORD;

    @Test
    public void start() throws Exception {
        BedServer server = BedServer.start(0);
        // the bed listens where the app connects: 127.0.0.1, port 20000
        BedSimulator bed = new BedSimulator(20000);
        bed.start();
        try {
            String base = "http://127.0.0.1:" + server.port() + "/";
            Context context = RuntimeEnvironment.getApplication();
            SharedPrefs.put(context, BedApi.BASE_URL_KEY, base);

            // the launcher, as the manifest names it
            Activity splash = Robolectric.buildActivity(
                    classOf("com.melderel.zalteno_dongle.activity.SplashActivity")).setup().get();
            Activity guide = follow(splash);
            print(guide);

            // the user pages to the guide's last page, where its enter button shows, and taps it
            ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.banner_guide_background)).getChildAt(0);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            print(guide);
            guide.findViewById(R.id.btn_guide_enter).performClick();
            Activity login = follow(guide);
            print(login);

            TestUser.register(server, PHONE);
            ((TextView) login.findViewById(R.id.et_phone)).setText(PHONE);
            ((TextView) login.findViewById(R.id.et_pw)).setText(PASSWORD);
            login.findViewById(R.id.btn_login).performClick();
            Intent next = awaitNextStarted(login);
            print(Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get());
        } finally {
            server.stop();
            bed.close();
        }
    }

    /** The activity that from started, created and shown. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = awaitNextStarted(from);
        return Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get();
    }

    private static Intent awaitNextStarted(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " opened nothing");
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println(activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
