package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.api.BedApi;
import app.badge.FastClickGuard;
import app.badge.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BedServer;
import server.TestUser;

/**
 * The server stand-in as the account screens' tests use it: started on a free port with the app's
 * base URL pointing at it, accounts made the way a user makes them (SMS code, verification,
 * password), and waits that run the main looper until a reply has been handled.
 */
public class AccountServer {

    public final BedServer server;
    final String base;
    public final Context context = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public AccountServer() throws Exception {
        server = BedServer.start(0);
        base = "http://127.0.0.1:" + server.port() + "/";
        SharedPrefs.put(context, BedApi.BASE_URL_KEY, base);
        // The stand-in prints each SMS code it "sends"; the tests read them from there.
        System.setOut(new PrintStream(printed, true));
    }

    /** Starts the screen; it is destroyed again in stop(), so it no longer takes replies. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(context, screen));
    }

    /**
     * The screen the activity started; an activity that finished itself is destroyed as the
     * system does once the next one shows.
     */
    public String next(Activity activity) {
        String next = nextScreen(activity);
        for (ActivityController<?> c : opened) {
            if (c.get() == activity && activity.isFinishing()) {
                c.pause().stop().destroy();
                opened.remove(c);
                break;
            }
        }
        return next;
    }

    public void stop() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        System.setOut(out);
        server.stop();
    }

    /** The last SMS code sent to the phone, waiting for it to be sent. */
    public String smsCode(String phone) {
        Pattern p = Pattern.compile(phone + ": (\\d{6})");
        String[] code = {null};
        await(() -> {
            Matcher m = p.matcher(printed.toString());
            while (m.find()) code[0] = m.group(1);
            return code[0] != null;
        });
        printed.reset();
        return code[0];
    }

    /** Verifies a new phone with its SMS code, as the register screen does; returns the token. */
    public String verified(String phone) throws Exception {
        post("api/v1/user/sendSmsCode", null, "{\"phone\":\"" + phone + "\"}");
        return post("api/v1/user/verifyCode", null, "{\"phone\":\"" + phone
                + "\",\"verification_code\":\"" + smsCode(phone) + "\",\"target\":\"register\"}")
                .getJSONObject("data").getString("token");
    }

    /** Registers the phone with the password and stores the login as LoginPresenter does. */
    public JSONObject loggedIn(String phone, String password) throws Exception {
        post("api/v1/user/register", verified(phone),
                "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}");
        JSONObject login = post("api/v1/user/login", null,
                "{\"user_account\":\"" + phone + "\",\"password\":\"" + password + "\"}").getJSONObject("data");
        SharedPrefs.put(context, "loginname", phone);
        SharedPrefs.put(context, "alitoken", login.getString("token"));
        SharedPrefs.put(context, "loginstatus", true);
        SharedPrefs.put(context, "userid", login.getJSONObject("user_info").getInt("id"));
        SharedPrefs.put(context, "user_info", login.getJSONObject("user_info").toString());
        return login;
    }

    /** The server's answer code for a login with these values (10000 when it succeeds). */
    public int loginCode(String phone, String password) throws Exception {
        return call("api/v1/user/login", null,
                "{\"user_account\":\"" + phone + "\",\"password\":\"" + password + "\"}").getInt("code");
    }

    /** The user as the server now holds it (via the stored token). */
    public JSONObject user() throws Exception {
        return post("api/v1/user/getUserInfo", (String) SharedPrefs.get(context, "alitoken", ""), "{}")
                .getJSONObject("data");
    }

    public JSONObject post(String path, String token, String body) throws Exception {
        JSONObject reply = call(path, token, body);
        assertEquals(reply.toString(), 10000, reply.getInt("code"));
        return reply;
    }

    private JSONObject call(String path, String token, String body) throws Exception {
        return TestUser.send(base + path, token, body);
    }

    /** Runs the main looper until the condition holds (replies arrive on real threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A tap as a user makes it, not right after the last one. */
    public static void click(View view) {
        FastClickGuard.lastClickTime = 0;
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView().findViewById(id));
    }

    /** A finger's touch on the window, at the middle of where the view shows. */
    public static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one and returns the name of that screen. */
    public static String nextScreen(Activity activity) {
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }
}
