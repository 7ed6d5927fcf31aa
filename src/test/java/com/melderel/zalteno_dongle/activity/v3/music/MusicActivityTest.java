/*
 * Drives the sleep-music screen under Robolectric against a local server. The tests check that
 * white-noise sounds load into the fragment's category lists and that a tapped sound plays through
 * StarrySky. They also check that the sleep timer stops playback after the screen is destroyed,
 * that the last played track is queued on reopen, and that an unreachable base URL shows a retry
 * view. Each test builds the screen with setup(), uses await to pump the main looper while replies
 * come from network threads, and uses click to tap and drain the looper. The controller field is
 * shared with tearDown.
 */
package com.melderel.zalteno_dongle.activity.v3.music;

import static com.melderel.zalteno_dongle.activity.v3.music.MusicServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.BedApi;
import app.badge.SharedPrefs;
import app.badge.SleepTimerManager;

import com.lzx.starrysky.StarrySky;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v3.WhiteNoiseFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sleep-music screen's white-noise tab: sounds from the server, tap to play, the sleep timer stops them. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /**
     * Created fresh for every test, so each test starts with its own catalogue and signed-in user.
     */
    private MusicServer server;
    /**
     * tearDown destroys this only when it is not null, so a test that destroys the screen itself
     * sets it to null to avoid a second destroy.
     */
    private ActivityController<MusicActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MusicServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The screen goes first; the sleep timer and player are then reset through static calls,
        // because they outlive the activity; the server stops last.
        if (controller != null) controller.pause().stop().destroy();
        SleepTimerManager.cancel();
        StarrySky.release();
        server.stop();
    }

    @Test
    public void tappedSoundPlaysUntilTheSleepTimerRunsOut() throws Exception {
        // The returned row's music_id is what the player later reports as the playing song id.
        JSONObject rain = server.addMusic("101", "rain");
        server.addMusic("104", "birds");
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity activity = controller.get();
        // Index 0 is taken as the white-noise tab; the cast fails the test if it is anything else.
        WhiteNoiseFragment noise = (WhiteNoiseFragment) activity.fragments.get(0);
        // "全部" holds both sounds, "雨声" only the rain.
        await(() -> noise.lists0.size() == 2 && noise.lists1.size() == 1 && noise.lists4.size() == 1);

        // The tap goes to the title's parent row; click asserts that performClick returned true,
        // so the row must handle the click.
        click(find(activity, "rain").getParent());
        await(() -> StarrySky.with().isPlaying());
        assertEquals(String.valueOf(rain.getInt("music_id")), StarrySky.with().getNowPlayingSongId());

        // Sleep timer: 15 minutes, turned off again: the sound goes on.
        click(activity.findViewById(R.id.iv_time));
        click(activity.getWindow().getDecorView().findViewById(R.id.radioButton2));
        click(activity.findViewById(R.id.iv_time));
        click(activity.getWindow().getDecorView().findViewById(R.id.radioButton1));
        // An empty label is the visible sign that no countdown is running.
        assertEquals("", noise.tv_time.getText().toString());
        // Idling 16 minutes, one past the option's 15, shows that no cancelled timer still fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(StarrySky.with().isPlaying());

        // 15 minutes again: the sound stops when it runs out.
        click(activity.findViewById(R.id.iv_time));
        click(activity.getWindow().getDecorView().findViewById(R.id.radioButton2));
        // Ten of the fifteen minutes pass: playback goes on and the label shows the remaining time
        // with its fixed suffix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(StarrySky.with().isPlaying());
        assertTrue(noise.tv_time.getText().toString().endsWith("后停止播放"));
        // Left before it runs out: it still stops the sound.
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(StarrySky.with().isPlaying());
        assertEquals("", noise.tv_time.getText().toString());
        // The default -1 would mean the key was never written; 0 is what the timer leaves after it
        // fires.
        assertEquals(0, SharedPrefs.get(activity, "musicplaytimestatus", -1));
    }

    @Test
    public void lastPlayedSoundIsQueuedWhenTheScreenOpensAgain() throws Exception {
        server.addMusic("101", "rain");
        // Both tracks share one category, so that list holds two and the player's queue has two
        // entries on reopen.
        JSONObject storm = server.addMusic("101", "storm");
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        WhiteNoiseFragment noise = (WhiteNoiseFragment) controller.get().fragments.get(0);
        await(() -> noise.lists1.size() == 2);
        click(find(controller.get(), "storm").getParent());
        await(() -> StarrySky.with().isPlaying());
        // Reopening before the server records the track could read sleep settings without it.
        await(server::knowsLastPlayed);
        controller.pause().stop().destroy();
        // Releasing the player drops its queue, so the queue seen after reopen is built by the new
        // screen.
        StarrySky.release();

        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        await(() -> StarrySky.with().getPlayList().size() == 2);
        assertEquals(String.valueOf(storm.getInt("music_id")), StarrySky.with().getNowPlayingSongId());
        // The track is queued and selected but not started.
        assertFalse(StarrySky.with().isPlaying());
    }

    @Test
    public void unreachableServerOffersARetry() throws Exception {
        server.addMusic("101", "rain");
        // Nothing normally listens on loopback port 1, so the first load fails with a refused
        // connection.
        SharedPrefs.put(RuntimeEnvironment.getApplication(), BedApi.BASE_URL_KEY, "http://127.0.0.1:1/");
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        WhiteNoiseFragment noise = (WhiteNoiseFragment) controller.get().fragments.get(0);
        await(() -> noise.tv_unconnect.getVisibility() == View.VISIBLE);
        // Nothing loaded: play has nothing to start.
        click(controller.get().findViewById(R.id.btnPlayState));
        assertFalse(StarrySky.with().isPlaying());

        // The base URL is restored before the retry tap so the reload can succeed.
        SharedPrefs.put(RuntimeEnvironment.getApplication(), BedApi.BASE_URL_KEY, server.base);
        click(noise.tv_unconnect);
        await(() -> noise.lists0.size() == 1);
        assertEquals(View.GONE, noise.tv_unconnect.getVisibility());
    }

    @Test
    public void playStartsTheCategoryInView() throws Exception {
        server.addMusic("101", "rain");
        JSONObject birds = server.addMusic("104", "birds");
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity activity = controller.get();
        WhiteNoiseFragment noise = (WhiteNoiseFragment) activity.fragments.get(0);
        await(() -> noise.lists0.size() == 2 && noise.lists4.size() == 1);
        // The second sound of "全部" played and stopped again.
        click(find(activity, "birds").getParent());
        await(() -> StarrySky.with().isPlaying());
        // A second tap on the playing row stops it.
        click(find(activity, "birds").getParent());
        assertFalse(StarrySky.with().isPlaying());

        // "动物" stays in view when the sounds come in again, and play starts its first sound.
        click(find(activity, "动物").getParent().getParent());
        // The current adapter is kept so the wait below can tell when the retry tap has rebuilt
        // the pages.
        Object pages = noise.pagerAdapter;
        click(noise.tv_unconnect);
        await(() -> noise.pagerAdapter != pages);
        // Page 4 is the category that stayed in view; it must survive the adapter being replaced.
        assertEquals(4, noise.viewPager.getCurrentItem());
        click(activity.findViewById(R.id.btnPlayState));
        await(() -> StarrySky.with().isPlaying());
        assertEquals(String.valueOf(birds.getInt("music_id")), StarrySky.with().getNowPlayingSongId());
    }

    /**
     * This takes Object because getParent returns a ViewParent. Draining the main looper after the
     * tap runs posted work before the next assertion.
     */
    static void click(Object view) {
        assertTrue(((View) view).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view with this text, after laying the screen out. */
    static TextView find(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at 1080 by 1920 lets lists that add their rows during layout
        // have them in place before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        TextView found = find(root, text);
        assertTrue("no view shows " + text, found != null);
        return found;
    }

    /**
     * This is a depth-first search in child order that returns the first match. contentEquals
     * compares the text without turning it into a String, and isShown skips views hidden by
     * themselves or by an ancestor.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
