/*
 * Runs LoginPresenter.login against a local BedServer, with BedApi.BASE_URL_KEY pointed at it, a
 * phone registered through TestUser, and a recording proxy as the view. Replies come back on the
 * default EventBus to Screen, which counts them and forwards each to presenter.onEvent. awaitReply
 * idles the main looper until a reply arrives. The tests then check the login preferences, or the
 * message passed to the view.
 */
package app.bed.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.api.BedApi;
import app.api.ValueHolder;
import app.badge.SharedPrefs;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BedServer;
import server.TestUser;

/**
 * Logs in through LoginPresenter against the server stand-in, with the reply coming back over
 * EventBus as the login screen hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = TestUser.PASSWORD;

    private BedServer server;
    private Context context;
    private LoginPresenter presenter;
    /** Names and first arguments of the view calls the presenter made. */
    private final List<String> viewCalls = new ArrayList<>();
    /**
     * Incremented by Screen; awaitReply requires it to end at exactly 1.
     */
    private int replies;

    /** Stands where the login screen stands: hands each ValueHolder to the presenter. */
    public class Screen {
        @Subscribe
        public void onEvent(ValueHolder holder) {
            replies++;
            presenter.onEvent(holder);
        }
    }

    private final Screen screen = new Screen();

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        String base = "http://127.0.0.1:" + server.port() + "/";
        context = RuntimeEnvironment.getApplication();
        // Stored before any request, so the presenter's calls go to the local server.
        SharedPrefs.put(context, BedApi.BASE_URL_KEY, base);
        TestUser.register(server, PHONE);
        // The view is whatever interface LoginPresenter takes; every call is recorded.
        Class<?> viewType = LoginPresenter.class.getConstructors()[0].getParameterTypes()[1];
        Object view = Proxy.newProxyInstance(viewType.getClassLoader(), new Class<?>[]{viewType},
                (proxy, method, args) -> {
                    // Records the method name, plus ":" and the first argument if any; a call
                    // m("wrong phone or password") is recorded as "m:wrong phone or password".
                    viewCalls.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    return null;
                });
        presenter = (LoginPresenter) LoginPresenter.class.getConstructors()[0].newInstance(context, view);
        EventBus.getDefault().register(screen);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(screen);
        server.stop();
    }

    @Test
    public void registeredPhoneLogsIn() throws Exception {
        presenter.login(PHONE, PASSWORD);
        awaitReply();

        assertTrue((Boolean) SharedPrefs.get(context, "loginstatus", false));
        assertEquals(PHONE, SharedPrefs.get(context, "loginname", ""));
        assertFalse(((String) SharedPrefs.get(context, "alitoken", "")).isEmpty());
        // The id inside the stored user_info JSON must equal the separate userid preference.
        assertEquals(new JSONObject((String) SharedPrefs.get(context, "user_info", "{}")).getInt("id"),
                SharedPrefs.get(context, "userid", -1));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        presenter.login(PHONE, "wrong-password");
        awaitReply();

        assertFalse((Boolean) SharedPrefs.get(context, "loginstatus", false));
        // The server's refusal reaches the screen as the message it shows.
        assertTrue(viewCalls.toString(), viewCalls.stream().anyMatch(c -> c.endsWith(":wrong phone or password")));
    }

    private void awaitReply() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s; the assert afterwards also fails if a second reply
        // came.
        while (replies == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, replies);
    }

}
