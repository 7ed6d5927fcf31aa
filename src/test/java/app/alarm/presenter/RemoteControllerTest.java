/*
 * Checks RemoteController's gating of a key press under Robolectric, with shared preferences as
 * the state the controller reads. EventBus ValueHolders are recorded in posted as "code" or
 * "code:data", and the panel's showText calls in shown, through a dynamic proxy that ignores every
 * other PanelListener method. The single test meets the conditions one at a time, selection, then
 * connection, then a matching type, and checks after each press what went out.
 */
package app.alarm.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.api.ValueHolder;
import app.badge.SharedPrefs;
import app.presenter.device.PanelListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A remote key is sent only for a matching bed type, a selected bed and a live link; otherwise the
 * panel says why. The release goes out whatever the state.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {

    private final List<String> posted = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private RemoteController controller;
    private Context context;

    @Subscribe
    public void onEvent(ValueHolder holder) {
        // Null or empty data records the bare code, so expected lists can be written as plain
        // strings.
        posted.add(holder.getCode() + (holder.getData() == null || "".equals(holder.getData()) ? "" : ":" + holder.getData()));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every proxied call returns null, which fits the void methods; only showText is recorded.
        PanelListener panel = (PanelListener) Proxy.newProxyInstance(PanelListener.class.getClassLoader(),
                new Class<?>[]{PanelListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showText")) shown.add((String) args[0]);
                    return null;
                });
        controller = new RemoteController(context, panel);
        // The default bus is shared by all tests, so tearDown unregisters to stop this instance
        // receiving later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void keyIsSentOnlyForASelectedConnectedMatchingBed() {
        // With nothing stored, the press posts only 1002 and the panel gets its first message.
        press();
        assertEquals(List.of("1002"), posted);
        assertEquals(List.of("没有使用中的床"), shown);

        // Selected but not connected: the second press adds another 1002 and a second panel
        // message.
        SharedPrefs.put(context, "select_flag", true);
        press();
        assertEquals("无法连接到智能电动床，请检查设备或网络状况", shown.get(1));

        SharedPrefs.put(context, "socket_connect_status", true);
        SharedPrefs.put(context, "type_is_best", false);
        press();
        // With a link but a mismatched type, 134 carries the message as event data instead of the
        // panel, so shown stays at two entries.
        assertEquals(List.of("1002", "1002", "134:您选择的床型与您的智能电动床不匹配，请重新选择", "1002"), posted);

        SharedPrefs.put(context, "type_is_best", true);
        posted.clear();
        press();
        // With all three conditions met, 1024 goes out before 1002 and the panel gets nothing new.
        assertEquals(List.of("1024", "1002"), posted);
        assertEquals(2, shown.size());
    }

    /** The light key pressed and let go. */
    private void press() {
        long t = SystemClock.uptimeMillis();
        // The view argument is null, so the controller is driven by the motion event alone.
        controller.onTouch1024(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        controller.onTouch1024(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
