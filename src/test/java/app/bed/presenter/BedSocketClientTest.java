/*
 * Exercises BedSocketClient over a real loopback socket. The bed is a BedSimulator from
 * TestBed.openBed(), and the ShareCallbacks given to the client answer requestConnect by calling
 * openSocket. Each ValueHolder posted on the default EventBus is collected in events. Tests feed
 * key codes through handleEvent and wait, polling events and idling the main looper, for replies
 * by code. One test closes the simulator and serves hand-made frames from its own ServerSocket on
 * port 20000 to check status decoding.
 */
package app.bed.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestBed.bedStatus;
import static server.TestBed.openBed;

import android.content.Context;
import android.os.Looper;

import app.api.ValueHolder;
import app.badge.SharedPrefs;
import app.bed.core.share.ShareCallbacks;

import bedsim.BedSimulator;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    /**
     * Filled in arrival order; JUnit builds a fresh instance per test, so each test sees only its
     * own events.
     */
    private final List<ValueHolder> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ValueHolder holder) {
        events.add(holder);
    }

    @Before
    public void setUp() throws Exception {
        bed = openBed();
        bed.start();
        Context context = RuntimeEnvironment.getApplication();
        // Set before the client is built; noBedReplyClearsTheSelectedBed checks that it gets
        // cleared.
        SharedPrefs.put(context, "select_flag", true);
        EventBus.getDefault().register(this);
        client = new BedSocketClient(context, new ShareCallbacks() {
            @Override
            public void requestConnect(String address) {
                // Loops the connect request back into the client itself; the field is assigned by
                // the time this callback runs.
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
        // The client is disconnected before the simulator closes.
        client.disconnect();
        bed.close();
    }

    @Test
    public void lightKeyReachesTheBedAndItsStatusComesBack() throws Exception {
        // Waits for code 218 before checking both the connected flag and the socket_connect_status
        // preference.
        client.connectTo("127.0.0.1");
        waitFor(() -> has(218));
        assertTrue(client.isConnected());
        assertEquals(Boolean.TRUE, SharedPrefs.get(RuntimeEnvironment.getApplication(), "socket_connect_status", false));
        // A code 252 status follows, and the light starts off.
        waitFor(() -> has(252));
        assertTrue(!client.lightOn);

        // Code 1024 is the light key; the wait ends once lightOn flips to true.
        client.handleEvent(new ValueHolder(1024, 0, ""));
        waitFor(() -> client.lightOn);

        ValueHolder status = null;
        // Keeps the last 252 event, whose data is a JSON status with head and time.
        for (ValueHolder holder : events) {
            if (holder.getCode() == 252) {
                status = holder;
            }
        }
        JSONObject json = new JSONObject((String) status.getData());
        assertEquals(0, json.getInt("head"));
        assertEquals(0, json.getLong("time"));
    }

    @Test
    public void heldKeyRepeatsUntilReleased() throws Exception {
        client.connectTo("127.0.0.1");
        waitFor(() -> has(218));

        client.handleEvent(new ValueHolder(1007, 0, ""));   // head up, held
        Thread.sleep(1500);
        // bedStatus()[3] is read from the simulator; after 1.5 s of holding it must have reached
        // at least 10.
        int held = bedStatus()[3];
        assertTrue("head rose only to " + held, held >= 10);

        client.handleEvent(new ValueHolder(1001, 0, ""));   // released
        client.handleEvent(new ValueHolder(1002, 0, ""));
        Thread.sleep(1000);
        // Read twice, 1 s apart, after a 1 s settle; the two values must match, showing repeats
        // stopped once the key was released.
        int stopped = bedStatus()[3];
        Thread.sleep(1000);
        assertEquals(stopped, bedStatus()[3]);
    }

    @Test
    public void noBedReplyClearsTheSelectedBed() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.put(context, "deviceip", "127.0.0.1");
        SharedPrefs.put(context, "deviceid", "BED-1");
        SharedPrefs.put(context, "bedtypeid", 4);
        SharedPrefs.put(context, "hardversion", "1.0");

        // Code 110 with count 50007 must reset select_flag, deviceip, deviceid and bedtypeid to
        // their defaults, while hardversion keeps "1.0".
        client.handleEvent(new ValueHolder(110, 50007, "no bed bound"));

        assertEquals(false, SharedPrefs.get(context, "select_flag", false));
        assertEquals("", SharedPrefs.get(context, "deviceip", ""));
        assertEquals("", SharedPrefs.get(context, "deviceid", ""));
        assertEquals(-1, SharedPrefs.get(context, "bedtypeid", -1));
        assertEquals("1.0", SharedPrefs.get(context, "hardversion", ""));
    }

    @Test
    public void statusFramesOf15And18BytesAreDecoded() throws Exception {
        // The simulator is closed to free port 20000 for the test's own box.
        bed.close();
        try (ServerSocket box = openBox()) {
            client.connectTo("127.0.0.1");
            try (Socket s = box.accept()) {
                // 18 bytes: vibration 3/1, countdown 600000 ms, light on, timer 20 min
                byte[] b18 = new byte[18];
                // The byte meanings are those given in the test's comments above.
                b18[6] = 3; b18[7] = 1; b18[9] = 0x09; b18[10] = 0x27; b18[11] = (byte) 0xC0;
                b18[13] = 0x40; b18[14] = 0x02;
                // 15 bytes (older box): vibration 6/0, no countdown, timer off at [13]
                byte[] b15 = new byte[15];
                b15[6] = 6; b15[13] = (byte) 0xFF;
                OutputStream out = s.getOutputStream();
                out.write(frame(b18));
                out.write(frame(b15));
                out.flush();
                // One 252 event per frame, so two in all.
                waitFor(() -> count(252) == 2);
            }
        }
        List<String> status = new ArrayList<>();
        List<Integer> timers = new ArrayList<>();
        for (ValueHolder holder : events) {
            if (holder.getCode() == 252) status.add((String) holder.getData());
            if (holder.getCode() == 186) timers.add(holder.getCount());
        }
        JSONObject first = new JSONObject(status.get(0));
        assertEquals(3, first.getInt("head"));
        assertEquals(1, first.getInt("foot"));
        assertEquals(600000, first.getLong("time"));
        assertEquals(6, new JSONObject(status.get(1)).getInt("head"));
        // Code 186 counts: the 20-minute timer arrives as 2, and the off marker in the older frame
        // as 0.
        assertEquals(List.of(2, 0), timers);
        assertTrue(client.lightOn);
    }

    /** A control box of the test's own on the app's port, once the stand-in has let it go. */
    private static ServerSocket openBox() throws Exception {
        // Retries the bind every 200 ms for up to 60 s, since the closed simulator's port may not
        // be free at once; backlog 1, loopback only.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return new ServerSocket(20000, 1, InetAddress.getLoopbackAddress());
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /**
     * Four header bytes, the fourth being the body length as a byte, then the body; an 18-byte
     * body gives a 22-byte frame with f[3] = 18.
     */
    private static byte[] frame(byte[] body) {
        byte[] f = new byte[4 + body.length];
        f[0] = (byte) 0xAA; f[1] = 0x01; f[2] = 0x03; f[3] = (byte) body.length;
        System.arraycopy(body, 0, f, 4, body.length);
        return f;
    }

    private int count(int code) {
        int n = 0;
        for (ValueHolder holder : events) {
            if (holder.getCode() == code) n++;
        }
        return n;
    }

    private boolean has(int code) {
        for (ValueHolder holder : events) {
            if (holder.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls for up to 5 s, checking the deadline before each sleep, so a timeout fails with "timed
     * out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
