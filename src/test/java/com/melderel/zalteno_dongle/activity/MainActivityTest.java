package com.melderel.zalteno_dongle.activity;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestBed.bedStatus;
import static server.TestBed.openBed;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.badge.SharedPrefs;

import bedsim.BedSimulator;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.AllBedActivity;
import com.melderel.zalteno_dongle.activity.v2.Experience2Activity;
import com.lzx.starrysky.StarrySky;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import server.BedServer;
import server.TestUser;

/**
 * The main screen's remote tab against the server stand-in (which reports the bed at 127.0.0.1)
 * and the bed stand-in on the app's port 20000: a key press reaches the bed, and the status the
 * bed answers is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BedServer server;
    private BedSimulator bed;
    private ActivityController<MainActivity> controller;
    private String api;
    private String token;

    @Before
    public void setUp() throws Exception {
        bed = openBed();
        bed.start();
        server = BedServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        // the user's bed, bound and selected (type 1: the 200 remote with a memory key)
        api = "http://127.0.0.1:" + server.port() + "/api/v1/";
        token = (String) SharedPrefs.get(context, "alitoken", "");
        TestUser.post(api + "device/bind", token, "{\"device_id\":\"BED-1\"}");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        bed.close();
    }

    @Test
    public void remoteTabKeyReachesTheBedAndShowsItsStatus() throws Exception {
        // type 4: the 300 remote with massage keys
        openRemote(4);
        MainActivity activity = controller.get();
        // the bootstrap asked the server for the selected bed and connected to its address
        assertEquals("127.0.0.1", SharedPrefs.get(activity, "deviceip", ""));
        TextView timerTip = activity.findViewById(R.id.tvMassageTimerTip);
        assertEquals("关闭", timerTip.getText().toString());
        // the no-bed prompt hides with its panel
        assertFalse(activity.findViewById(R.id.tvNoBed).isShown());

        press(activity.findViewById(R.id.rlMassageTimer));

        // the bed's massage timer went from off to 10 minutes, and the screen shows it
        waitFor(() -> "10分钟".equals(timerTip.getText().toString()));
        assertEquals(1, bedStatus()[14]);
    }

    @Test
    public void holdingTheMemoryKeySavesANamedPosition() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> (boolean) SharedPrefs.get(activity, "socket_connect_status", false));
        activity.findViewById(R.id.ll_remote).performClick();
        waitFor(() -> activity.findViewById(R.id.rlMemory) != null);
        View memoryKey = activity.findViewById(R.id.rlMemory);

        // held until the countdown has run out and the name popup is shown, then let go
        long t = SystemClock.uptimeMillis();
        memoryKey.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> activity.findViewById(R.id.etPop) != null);
        memoryKey.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ((TextView) activity.findViewById(R.id.etPop)).setText("午休");
        activity.findViewById(R.id.tvConfirm).performClick();

        // the server keeps the name and the key shows it
        TextView memoryName = activity.findViewById(R.id.tvMemory);
        waitFor(() -> "午休".equals(memoryName.getText().toString()));
        assertEquals("午休", TestUser.post(api + "device/memory", (String) SharedPrefs.get(activity, "alitoken", ""), "{\"device_id\":\"BED-1\"}")
                .getJSONArray("data").getJSONObject(0).getString("memory_name"));
    }

    @Test
    public void withoutABedTheRemoteTabOffersTheBedList() throws Exception {
        TestUser.post(api + "device/remove", token, "{\"device_id\":\"BED-1\"}");
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.put(context, "select_flag", true);
        SharedPrefs.put(context, "deviceip", "127.0.0.1");
        // at home on Wi-Fi (with a bed stored and no Wi-Fi the screen only asks for Wi-Fi)
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.ll_remote).performClick();
        // the server has no bed for the user: the stored bed is forgotten and the bed list opens
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AllBedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, SharedPrefs.get(context, "select_flag", false));
        assertEquals("", SharedPrefs.get(context, "deviceip", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlNoSelect).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flRemote).getVisibility());
    }

    @Test
    public void sleepAidFromTheHomeTabRunsTheBedAndTheMusic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = api + "media/101/rain.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1800000, 0));
        TestUser.post(api + "admin/addMusic", null, "{\"music_type\":\"101\",\"music_name\":\"rain\",\"music_url\":\"" + url + "\",\"duration\":1800}");
        // chosen on the sleep aid's settings screen: music plays with it
        TestUser.post(api + "user/setSleepSettings", token, "{\"user_id\":" + SharedPrefs.get(context, "userid", -1)
                + ",\"type\":2,\"autoplay_music\":1,\"music_duration\":30,\"auto_anti_snore_after_music\":0}");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        waitFor(() -> (boolean) SharedPrefs.get(context, "socket_connect_status", false));

        home.findViewById(R.id.rl_fast).performClick();
        ActivityController<Experience2Activity> screen = Robolectric.buildActivity(Experience2Activity.class, shadowOf(home).getNextStartedActivity()).setup();
        Experience2Activity aid = screen.get();
        waitFor(() -> aid.bedDeviceManager.state == 0 && aid.bedDeviceManager.isConnected() && aid.recommendSongInfos.size() == 1);
        // the screen's introduction first, then the start icon
        tap(aid, aid.getWindow().getDecorView().findViewById(R.id.tvConfirm));
        tap(aid, aid.findViewById(R.id.start_experience));

        // the bed runs its sleep-aid program, the countdown shows and the music plays
        waitFor(() -> bedStatus()[16] == 5);
        assertEquals(View.VISIBLE, aid.findViewById(R.id.stop_experience).getVisibility());
        assertEquals("15min31s", aid.timeText.getText().toString());
        waitFor(() -> StarrySky.with().isPlaying());
        // its play list opens with the music's row
        aid.findViewById(R.id.btnPlayList).performClick();
        waitFor(() -> aid.getWindow().getDecorView().findViewById(R.id.cl_main) != null);

        // a tap above the list closes it, then the shown Stop button stops the bed
        tap(aid, aid.findViewById(R.id.tvTitle));
        tap(aid, aid.findViewById(R.id.stop_experience));
        waitFor(() -> bedStatus()[16] == 0);
        screen.pause().stop().destroy();
    }

    @Test
    public void sleepAidPlayKeyPlaysTheFirstRecommendedMusicBeforeAnyWasPlayed() throws Exception {
        String url = api + "media/101/rain.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1800000, 0));
        TestUser.post(api + "admin/addMusic", null, "{\"music_type\":\"101\",\"music_name\":\"rain\",\"music_url\":\"" + url + "\",\"duration\":1800}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rl_fast).performClick();
        ActivityController<Experience2Activity> screen = Robolectric.buildActivity(Experience2Activity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        Experience2Activity aid = screen.get();
        waitFor(() -> aid.recommendSongInfos.size() == 1);
        aid.findViewById(R.id.btnPlayState).performClick();
        waitFor(() -> StarrySky.with().isPlaying());
        screen.pause().stop().destroy();
    }

    @Test
    public void moreListOfThe300RemoteReachesTheBed() throws Exception {
        openRemote(4);
        tapMoreItem("电视模式");
        waitFor(() -> bedStatus()[15] == 4);
        tapMoreItem("阅读模式");
        waitFor(() -> bedStatus()[15] == 5);
        tapMoreItem("打鼾干预");
        waitFor(() -> bedStatus()[15] == 3);
    }

    @Test
    public void moreListOfThe700RemoteReachesTheBed() throws Exception {
        openRemote(7);
        tapMoreItem("床底灯");
        waitFor(() -> (bedStatus()[13] & 0x40) != 0);
        tapMoreItem("电视模式");
        waitFor(() -> bedStatus()[15] == 4);
        tapMoreItem("打鼾干预");
        waitFor(() -> bedStatus()[15] == 3);
    }

    /** Starts the main screen with the user's bed of that type, connected, on the remote tab. */
    private void openRemote(int bedType) throws Exception {
        TestUser.post(api + "device/setBedType", token, "{\"device_id\":\"BED-1\",\"bed_type_id\":" + bedType + "}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> (boolean) SharedPrefs.get(controller.get(), "socket_connect_status", false));
        controller.get().findViewById(R.id.ll_remote).performClick();
        waitFor(() -> controller.get().findViewById(R.id.rlMore) != null);
    }

    /** Scrolls More into view, opens its list by finger and taps the item, each where it shows. */
    private void tapMoreItem(String item) {
        MainActivity activity = controller.get();
        View more = activity.findViewById(R.id.rlMore);
        shadowOf(Looper.getMainLooper()).idle();
        more.requestRectangleOnScreen(new Rect(0, 0, more.getWidth(), more.getHeight()), true);
        tap(activity, more);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        tap(activity, found.get(found.size() - 1));
    }

    /** A touch as a finger makes it: DOWN, then UP on the same view. */
    private static void press(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // lets the clock move, as the app's delayed posts (e.g. the socket opening) wait on it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
