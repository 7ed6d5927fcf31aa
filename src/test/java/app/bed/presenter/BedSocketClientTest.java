package app.bed.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.api.ValueHolder;
import app.badge.SharedPrefs;
import app.bed.core.share.ShareCallbacks;

import bedsim.BedSimulator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the bed link the way the main screen does (BedSocketClient over OkSocket) against the bed
 * stand-in on loopback, presses the light key and reads back the bed's status.
 */
@RunWith(RobolectricTestRunner.class)
public class BedSocketClientTest {

    private BedSimulator bed;
    private BedSocketClient client;
    private final List<ValueHolder> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ValueHolder holder) {
        events.add(holder);
    }

    @Before
    public void setUp() throws Exception {
        bed = new BedSimulator(20000);
        bed.start();
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.put(context, "select_flag", true);
        EventBus.getDefault().register(this);
        client = new BedSocketClient(context, new ShareCallbacks() {
            @Override
            public void requestConnect(String address) {
                client.openSocket(address);
            }

            @Override
            public void showMessage(String message) {
            }

            @Override
            public void setConnected(boolean connected) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        client.disconnect();
        bed.close();
    }

    @Test
    public void lightKeyReachesTheBedAndItsStatusComesBack() throws Exception {
        client.connectTo("127.0.0.1");
        waitFor(() -> has(218));
        assertTrue(client.isConnected());
        assertEquals(Boolean.TRUE, SharedPrefs.get(RuntimeEnvironment.getApplication(), "socket_connect_status", false));
        waitFor(() -> has(252));
        assertTrue(!client.lightOn);

        client.handleEvent(new ValueHolder(1024, 0, ""));
        waitFor(() -> client.lightOn);

        ValueHolder status = null;
        for (ValueHolder holder : events) {
            if (holder.getCode() == 252) {
                status = holder;
            }
        }
        JSONObject json = new JSONObject((String) status.getData());
        assertEquals(0, json.getInt("head"));
        assertEquals(0, json.getLong("time"));
    }

    private boolean has(int code) {
        for (ValueHolder holder : events) {
            if (holder.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
