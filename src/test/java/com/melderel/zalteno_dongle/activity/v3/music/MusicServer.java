/*
 * Starts a local BedServer on a free port and signs a test user into the app against it. It also
 * offers calls that the music tests use to seed and query the server over plain HttpURLConnection.
 * addMusic registers each track both with the server and with Robolectric's media player shadow,
 * so the player can prepare its URL. await pumps the main looper until a condition holds while
 * replies arrive on other threads.
 */
package com.melderel.zalteno_dongle.activity.v3.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.BedServer;
import server.TestUser;

/** The server stand-in with a music catalogue, and a user logged in as the music screens read it. */
final class MusicServer {

    final BedServer server;
    final String base;
    final int userId;

    MusicServer(Context context) throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = BedServer.start(0);
        base = "http://127.0.0.1:" + server.port() + "/";
        // The signed-in user's id is kept for the query strings of favorites and knowsLastPlayed.
        userId = TestUser.signIn(context, server).getInt("id");
    }

    /** Adds a half-hour track through the server's administration call; the player can open its url. */
    JSONObject addMusic(String type, String name) throws Exception {
        String url = base + "media/" + type + "/" + name + ".mp3";
        // The shadow player needs info for a data source before it can prepare it; 1800000 ms
        // equals the 1800 seconds sent below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1800000, 0));
        return post("api/v1/admin/addMusic", new JSONObject().put("music_type", type).put("music_name", name)
                .put("music_url", url).put("duration", 1800)).getJSONObject("data");
    }

    JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Any reply code other than 10000 fails the test, with the whole reply as the message.
            assertEquals(reply.toString(), 10000, reply.getInt("code"));
            return reply;
        }
    }

    /** The user's favourite music ids as the server holds them. */
    String favorites() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "api/v1/music/getUserFavoriteMusicList?user_id=" + userId).openConnection();
        try (InputStream in = c.getInputStream()) {
            org.json.JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            StringBuilder ids = new StringBuilder();
            // Joins the ids with commas, so ids 3 and 7 give "3,7"; an empty list gives an empty
            // string.
            for (int i = 0; i < list.length(); i++) ids.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getInt("music_id"));
            return ids.toString();
        }
    }

    /** Whether the server's sleep settings name a last played track. */
    boolean knowsLastPlayed() {
        try {
            return post("api/v1/user/getSleepSettings?type=1&user_id=" + userId, new JSONObject())
                    .getJSONObject("data").has("last_played_music");
        } catch (Exception e) {
            // Checked failures are wrapped so the method fits BooleanSupplier, which cannot throw
            // them.
            throw new AssertionError(e);
        }
    }

    void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; replies arrive from real network threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds; the condition is checked right after each idle, so one that
        // already holds returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The 20 ms pause lets network threads post their replies before the looper is idled
            // again.
            Thread.sleep(20);
        }
    }
}
