package server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.api.BedApi;
import app.badge.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A user registered on the server stand-in and logged in on the app's side: the prefs the login
 * screen leaves behind (base URL, token, account, user id and info).
 */
public final class TestUser {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "secret1";
    /** Two beds of the account: the other one, and the selected one. */
    public static final String GUEST_BED = "ZT0012345678AB", OUR_BED = "ZT0087654321CD";

    private TestUser() {
    }

    /** Registers PHONE on the server, logs it in and stores what the app keeps after a login. */
    public static JSONObject signIn(Context context, BedServer server) throws Exception {
        String base = "http://127.0.0.1:" + server.port() + "/";
        SharedPrefs.put(context, BedApi.BASE_URL_KEY, base);
        register(server, PHONE);
        JSONObject login = post(base + "api/v1/user/login", null,
                "{\"user_account\":\"" + PHONE + "\",\"password\":\"" + PASSWORD + "\"}").getJSONObject("data");
        JSONObject user = login.getJSONObject("user_info");
        SharedPrefs.put(context, "loginname", PHONE);
        SharedPrefs.put(context, "alitoken", login.getString("token"));
        SharedPrefs.put(context, "loginstatus", true);
        SharedPrefs.put(context, "userid", user.getInt("id"));
        SharedPrefs.put(context, "user_info", user.toString());
        return user;
    }

    /** signIn, then GUEST_BED and OUR_BED bound to the account, OUR_BED selected as the app keeps it. */
    public static void signInWithTwoBeds(Context context, BedServer server) throws Exception {
        signIn(context, server);
        call(context, server, "device/bind", "{\"device_id\":\"" + GUEST_BED + "\"}");
        call(context, server, "device/bind", "{\"device_id\":\"" + OUR_BED + "\"}");
        SharedPrefs.put(context, "deviceid", OUR_BED);
        SharedPrefs.put(context, "select_flag", true);
    }

    /** Registers another phone (SMS code, verification, password) and answers its login token. */
    public static String register(BedServer server, String phone) throws Exception {
        String base = "http://127.0.0.1:" + server.port() + "/";
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            post(base + "api/v1/user/sendSmsCode", null, "{\"phone\":\"" + phone + "\"}");
        } finally {
            System.setOut(out);
        }
        Matcher sms = Pattern.compile(phone + ": (\\d{6})").matcher(printed.toString());
        if (!sms.find()) throw new AssertionError("no SMS code: " + printed);
        JSONObject verified = post(base + "api/v1/user/verifyCode", null,
                "{\"phone\":\"" + phone + "\",\"verification_code\":\"" + sms.group(1) + "\",\"target\":\"register\"}");
        return post(base + "api/v1/user/register", verified.getJSONObject("data").getString("token"),
                "{\"phone\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}").getJSONObject("data").getString("token");
    }

    /** Runs the main looper until done holds (network replies arrive on real threads), 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for that long in real time (the services' threads go on meanwhile). */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Posts to the stand-in with the signed-in user's token and answers the reply's data. */
    public static Object call(Context context, BedServer server, String path, String body) {
        try {
            return post("http://127.0.0.1:" + server.port() + "/api/v1/" + path,
                    (String) SharedPrefs.get(context, "alitoken", ""), body).get("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a JSON body as the app does and answers the server's reply, which must be ok. */
    public static JSONObject post(String url, String token, String body) throws Exception {
        JSONObject reply = send(url, token, body);
        if (reply.getInt("code") != 10000) throw new AssertionError(url + ": " + reply);
        return reply;
    }

    /** Posts a JSON body as the app does and answers the server's reply, whatever its code. */
    public static JSONObject send(String url, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
