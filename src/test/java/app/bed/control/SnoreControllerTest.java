/*
 * Drives one night through SnoreController while the stored token is deliberately wrong, then
 * restores the token and lets MainPresenter re-send what was held back. Server replies reach both
 * presenters through the Screens subscriber on the default EventBus. Because those replies arrive
 * asynchronously, the test polls the fail_report preference, and the local server's daily report
 * via nights(), while idling the main looper. The views are do-nothing proxies, so only
 * preferences and server data are checked.
 */
package app.bed.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.api.ValueHolder;
import app.badge.SharedPrefs;
import app.bed.presenter.MainPresenter;

import com.app.core.view.SnoreView;
import com.melderel.zalteno_dongle.sql.entity.NightVolume;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BedServer;
import server.TestUser;

/** The end of a night whose report the server refuses: it waits in fail_report until home re-sends it. */
@RunWith(RobolectricTestRunner.class)
public class SnoreControllerTest {

    private BedServer server;
    private Context context;
    private SnoreController controller;
    private MainPresenter home;

    /** Stands where the sleep and home screens stand: hands each reply to their presenters. */
    public class Screens {
        @Subscribe
        public void onEvent(ValueHolder holder) {
            // Every reply goes to both presenters, the controller first; nothing is filtered here
            // by code.
            controller.onEvent(holder);
            home.onEvent(holder);
        }
    }

    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        // server.port() reports the port actually in use, and nights() builds its URL from it.
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        controller = new SnoreController(context, (SnoreView) nothing(SnoreView.class));
        home = new MainPresenter(context, (app.bed.core.view.MainCallbacks) nothing(app.bed.core.view.MainCallbacks.class));
        // Registered only after both presenters exist, since Screens dereferences both fields.
        EventBus.getDefault().register(screens);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(screens);
        server.stop();
    }

    @Test
    public void refusedReportIsQueuedAndResent() throws Exception {
        // Five hours back: 5 × 3600 × 1000 = 18,000,000 ms before now.
        long start = System.currentTimeMillis() - 5 * 3600 * 1000L;
        controller.startRecording(true);
        controller.setSleepStart(start);
        // The service counted snores during the night.
        SharedPrefs.put(context, "snore_times", 4);
        SharedPrefs.put(context, "antisnore_times", 1);
        // Meanwhile the login expired on the server.
        String token = (String) SharedPrefs.get(context, "alitoken", "");
        SharedPrefs.put(context, "alitoken", "expired");

        controller.finishSleep(false);
        NightVolume volume = new NightVolume();
        // The volume record is in whole seconds: start / 1000 truncated to int, ending 6 seconds
        // later.
        volume.setStart_date((int) (start / 1000));
        volume.setEnd_date((int) (start / 1000) + 6);
        volume.setIs_snoring(1);
        controller.uploadVolumes(Collections.singletonList(volume));

        // Waits until exactly one refused report has been stored as a JSON array entry.
        await(() -> new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]")).length() == 1);
        JSONObject queued = new JSONObject(new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]")).getString(0));
        // The queued entry keeps the sleep start in milliseconds under startMillion and the
        // antisnore count set above under antiTimes.
        assertEquals(start, queued.getLong("startMillion"));
        assertEquals(1, queued.getInt("antiTimes"));
        // Nothing reached the server while the token was wrong.
        assertEquals(0, nights(token));

        // Logged in again, the home screen sends the queued report and drops it once accepted.
        SharedPrefs.put(context, "alitoken", token);
        home.loadFailReports();
        // Compared with the exact string "[]", so the queue must be rewritten as empty, not just
        // shortened.
        await(() -> "[]".equals(SharedPrefs.get(context, "fail_report", "[]")));
        assertEquals(1, nights(token));
    }

    private int nights(String token) throws Exception {
        // Asks for today's report, dated by the local clock as yyyy-MM-dd, and counts the entries
        // in data.report whose data_source is not 3.
        JSONObject report = TestUser.post("http://127.0.0.1:" + server.port() + "/api/v1/report/get", token,
                "{\"user_account\":\"" + TestUser.PHONE + "\",\"report_type\":0,\"report_day\":\""
                        + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\"}").getJSONObject("data");
        JSONArray days = new JSONArray(report.getString("report"));
        int nights = 0;
        for (int i = 0; i < days.length(); i++) if (days.getJSONObject(i).getInt("data_source") != 3) nights++;
        return nights;
    }

    /** A view that does nothing (the screens' own behaviour is tested with the screens). */
    private static Object nothing(Class<?> type) {
        // The proxy returns null for object and void methods, false for boolean, and for other
        // primitives the default element of a one-slot array of that type, so an int method gives
        // 0.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            return !r.isPrimitive() || r == void.class ? null
                    : r == boolean.class ? Boolean.FALSE : java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(r, 1), 0);
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper so posted callbacks run; the final
     * assert rechecks the condition, so a timeout fails the test.
     */
    private static void await(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.holds());
    }
}
