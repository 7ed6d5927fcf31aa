// Stand-in for the bed (its Wi-Fi dongle and control box): a loopback TCP peer on port 20000 that applies the app's key masks to a simulated bed and reports its status frames.
package bedsim;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Frames, both ways: a 4-byte header 0xAA 0x01 type length (length = body bytes, unsigned),
 * then the body. The app (app.bed.presenter.BedSocketClient) sends type 0x00 with a 4-byte body,
 * a 32-bit key mask high byte first (mask 0 = no key, also its heartbeat). It routes what it
 * reads on the header's type byte: 0x01 = Wi-Fi box reply (sent here for every frame received),
 * 0x03 = control box status (sent after every change), an 18-byte body decoded as:
 * <pre>
 *  [0..1]  0
 *  [2..3]  head position 0..100, [4..5] foot position 0..100 (the app reads but does not use them)
 *  [6] head vibration, [7] foot vibration (0 off, 1, 3, 6 = levels 1..3)
 *  [8..11] massage countdown in ms, high byte first
 *  [12] 0   [13] bit 6 = light strip on
 *  [14] massage timer: 0xFF off, 1/2/3 = 10/20/30 min
 *  [15] control mode (0 manual, 1 flat, 2 zero gravity, 3 anti-snore, 4 memory 1, 5 memory 2)
 *  [16] massage mode (0 none, 1 wave, 2 alternate, 3 tap, 4 stretch, 5 sleep-aid program)
 *  [17] 0
 * </pre>
 * Keys that the app repeats every 300 ms while a button is held (motors, memory) count as held
 * until their frames stop for HOLD_TIMEOUT_MS; other keys act once per press (when their bit
 * comes up, as the app sends each twice and then mask 0). Run: java bedsim.BedSimulator [port]
 */
public class BedSimulator {
    static final int DEFAULT_PORT = 20000;
    static final long TICK_MS = 100;
    static final long HOLD_TIMEOUT_MS = 700;
    static final int STEP = 1;
    static final long MEMORY_RECALL_MS = 1000;
    static final long MEMORY_SAVE_MS = 5000;

    static final int HEAD_UP = 0x00000001;
    static final int HEAD_DOWN = 0x00000002;
    static final int FOOT_UP = 0x00000004;
    static final int FOOT_DOWN = 0x00000008;
    static final int MASSAGE_TIMER = 0x00000200;
    static final int FOOT_VIBRATION = 0x00000400;
    static final int HEAD_VIBRATION = 0x00000800;
    static final int ZERO_GRAVITY = 0x00001000;
    static final int MEMORY_2 = 0x00002000;
    static final int MEMORY_1 = 0x00004000;
    static final int ANTI_SNORE = 0x00008000;
    static final int LIGHT = 0x00020000;
    static final int STRETCH = 0x00040000;
    static final int TAP = 0x00080000;
    static final int ALTERNATE = 0x00100000;
    static final int WAVE = 0x00200000;
    static final int MASSAGE_OFF = 0x02000000;
    static final int FLAT = 0x08000000;
    /** Sent as the ready-made frame AA0100040018E255 when the one-tap sleep aid starts. */
    static final int SLEEP_AID = 0x0018E255;
    static final long SLEEP_AID_MS = 931_000;
    static final int HOLD_KEYS = HEAD_UP | HEAD_DOWN | FOOT_UP | FOOT_DOWN | MEMORY_1 | MEMORY_2;

    // bed state (guarded by this)
    int head;
    int foot;
    int headTarget = -1;
    int footTarget = -1;
    int headVibration;
    int footVibration;
    long countdownMs;
    boolean light;
    int timer = 0xFF;
    int controlMode;
    int massageMode;
    final int[][] memory = {{60, 20}, {45, 0}};
    // held keys: first and last frame time per bit, 0 = not held
    final long[] holdStart = new long[32];
    final long[] holdLast = new long[32];
    final boolean[] memorySaved = new boolean[2];
    /** Keys down in the last frame: the app sends a one-shot key twice, then mask 0 as release. */
    int lastMask;

    private final ServerSocket server;
    private final List<OutputStream> clients = new ArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();

    public BedSimulator(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BedSimulator bed = new BedSimulator(port);
        System.out.println("bed stand-in listening on 127.0.0.1:" + bed.getPort());
        bed.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Starts the state ticker and accepts connections on a background thread. */
    public void start() {
        ticker.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "bed-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "bed-accept");
        acceptor.start();
    }

    public void close() throws IOException {
        ticker.shutdownNow();
        server.close();
        synchronized (clients) {
            for (OutputStream out : clients) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    private void serve(Socket s) {
        log("app connected from " + s.getRemoteSocketAddress());
        OutputStream out;
        try {
            out = s.getOutputStream();
        } catch (IOException e) {
            return;
        }
        synchronized (clients) {
            clients.add(out);
        }
        send(out, statusFrame());
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] body = new byte[head[3] & 0xFF];
                in.readFully(body);
                send(out, frame(0x01, new byte[]{(byte) 0xAB}));
                if (body.length == 4) {
                    int mask = ((body[0] & 0xFF) << 24) | ((body[1] & 0xFF) << 16)
                            | ((body[2] & 0xFF) << 8) | (body[3] & 0xFF);
                    if (applyKeys(mask, System.currentTimeMillis())) {
                        broadcast();
                    }
                } else {
                    log("frame with " + body.length + "-byte body ignored");
                }
            }
        } catch (IOException e) {
            log("app disconnected");
        } finally {
            synchronized (clients) {
                clients.remove(out);
            }
        }
    }

    /** Applies one received key mask; true when the bed's state changed. */
    synchronized boolean applyKeys(int mask, long now) {
        int pressed = mask & ~lastMask;
        lastMask = mask;
        if (mask == 0) {
            return false;
        }
        if (mask == SLEEP_AID) {
            if (pressed == 0) {
                return false;
            }
            log("sleep-aid program");
            massageMode = 5;
            headVibration = Math.max(headVibration, 1);
            footVibration = Math.max(footVibration, 1);
            countdownMs = SLEEP_AID_MS;
            timer = 0xFF;
            return true;
        }
        boolean changed = false;
        for (int bit = 0; bit < 32; bit++) {
            int key = 1 << bit;
            if ((mask & key) == 0) {
                continue;
            }
            if ((HOLD_KEYS & key) != 0) {
                boolean fresh = holdLast[bit] == 0 || now - holdLast[bit] > HOLD_TIMEOUT_MS;
                if (fresh) {
                    holdStart[bit] = now;
                    if (key == MEMORY_1 || key == MEMORY_2) {
                        memorySaved[key == MEMORY_1 ? 0 : 1] = false;
                    }
                }
                holdLast[bit] = now;
                if (fresh && (key & (HEAD_UP | HEAD_DOWN | FOOT_UP | FOOT_DOWN)) != 0) {
                    headTarget = -1;
                    footTarget = -1;
                    changed |= setControlMode(0);
                }
                continue;
            }
            if ((pressed & key) != 0) {
                changed |= press(key);
            }
        }
        return changed;
    }

    private boolean press(int key) {
        switch (key) {
            case FLAT:
                return moveTo(0, 0, 1);
            case ZERO_GRAVITY:
                return moveTo(25, 40, 2);
            case ANTI_SNORE:
                return moveTo(15, 0, 3);
            case LIGHT:
                light = !light;
                return true;
            case HEAD_VIBRATION:
                headVibration = nextLevel(headVibration);
                return true;
            case FOOT_VIBRATION:
                footVibration = nextLevel(footVibration);
                return true;
            case MASSAGE_TIMER:
                timer = timer == 0xFF ? 1 : timer == 3 ? 0xFF : timer + 1;
                countdownMs = timer == 0xFF ? 0 : timer * 10 * 60_000L;
                return true;
            case WAVE:
                return massage(1);
            case ALTERNATE:
                return massage(2);
            case TAP:
                return massage(3);
            case STRETCH:
                return massage(4);
            case MASSAGE_OFF:
                headVibration = 0;
                footVibration = 0;
                massageMode = 0;
                timer = 0xFF;
                countdownMs = 0;
                return true;
            default:
                log(String.format("key 0x%08X has no effect on this bed", key));
                return false;
        }
    }

    private boolean massage(int mode) {
        massageMode = mode;
        headVibration = Math.max(headVibration, 1);
        footVibration = Math.max(footVibration, 1);
        return true;
    }

    private static int nextLevel(int v) {
        return v == 0 ? 1 : v == 1 ? 3 : v == 3 ? 6 : 0;
    }

    private boolean moveTo(int headPos, int footPos, int mode) {
        headTarget = headPos;
        footTarget = footPos;
        setControlMode(mode);
        return true;
    }

    private boolean setControlMode(int mode) {
        boolean changed = controlMode != mode;
        controlMode = mode;
        return changed;
    }

    private boolean held(int key, long now) {
        int bit = Integer.numberOfTrailingZeros(key);
        return holdLast[bit] != 0 && now - holdLast[bit] <= HOLD_TIMEOUT_MS;
    }

    /** One time step: moves motors, runs the memory keys and the massage countdown. */
    synchronized boolean step(long now) {
        boolean changed = false;
        // memory keys: a short press recalls, a 5 s hold saves the current position
        for (int m = 0; m < 2; m++) {
            int key = m == 0 ? MEMORY_1 : MEMORY_2;
            int bit = Integer.numberOfTrailingZeros(key);
            if (holdLast[bit] == 0) {
                continue;
            }
            long span = holdLast[bit] - holdStart[bit];
            if (held(key, now)) {
                if (span >= MEMORY_SAVE_MS && !memorySaved[m]) {
                    memory[m][0] = head;
                    memory[m][1] = foot;
                    memorySaved[m] = true;
                    log("memory " + (m + 1) + " saved: head " + head + ", foot " + foot);
                }
            } else {
                if (span < MEMORY_RECALL_MS) {
                    changed |= moveTo(memory[m][0], memory[m][1], 4 + m);
                }
                holdLast[bit] = 0;
            }
        }
        for (int bit = 0; bit < 4; bit++) {
            if (holdLast[bit] != 0 && !held(1 << bit, now)) {
                holdLast[bit] = 0;
            }
        }
        int newHead = head;
        int newFoot = foot;
        if (held(HEAD_UP, now)) newHead += STEP;
        if (held(HEAD_DOWN, now)) newHead -= STEP;
        if (held(FOOT_UP, now)) newFoot += STEP;
        if (held(FOOT_DOWN, now)) newFoot -= STEP;
        if (headTarget >= 0) newHead += Integer.signum(headTarget - head) * Math.min(STEP, Math.abs(headTarget - head));
        if (footTarget >= 0) newFoot += Integer.signum(footTarget - foot) * Math.min(STEP, Math.abs(footTarget - foot));
        newHead = Math.max(0, Math.min(100, newHead));
        newFoot = Math.max(0, Math.min(100, newFoot));
        if (newHead != head || newFoot != foot) {
            head = newHead;
            foot = newFoot;
            changed = true;
        }
        if (head == headTarget) headTarget = -1;
        if (foot == footTarget) footTarget = -1;
        if (countdownMs > 0 && (headVibration > 0 || footVibration > 0)) {
            countdownMs = Math.max(0, countdownMs - TICK_MS);
            if (countdownMs == 0) {
                headVibration = 0;
                footVibration = 0;
                massageMode = 0;
                timer = 0xFF;
            }
            changed = true;
        }
        return changed;
    }

    private void tick() {
        if (step(System.currentTimeMillis())) {
            broadcast();
        }
    }

    synchronized byte[] statusFrame() {
        byte[] b = new byte[18];
        b[2] = (byte) (head >> 8);
        b[3] = (byte) head;
        b[4] = (byte) (foot >> 8);
        b[5] = (byte) foot;
        b[6] = (byte) headVibration;
        b[7] = (byte) footVibration;
        b[8] = (byte) (countdownMs >> 24);
        b[9] = (byte) (countdownMs >> 16);
        b[10] = (byte) (countdownMs >> 8);
        b[11] = (byte) countdownMs;
        b[13] = (byte) (light ? 0x40 : 0x00);
        b[14] = (byte) timer;
        b[15] = (byte) controlMode;
        b[16] = (byte) massageMode;
        return frame(0x03, b);
    }

    static byte[] frame(int type, byte[] body) {
        byte[] out = new byte[4 + body.length];
        out[0] = (byte) 0xAA;
        out[1] = 0x01;
        out[2] = (byte) type;
        out[3] = (byte) body.length;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    private void broadcast() {
        byte[] status = statusFrame();
        synchronized (clients) {
            for (OutputStream out : new ArrayList<>(clients)) {
                send(out, status);
            }
        }
    }

    private static void send(OutputStream out, byte[] frame) {
        try {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException ignored) {
            // the reader notices the closed connection
        }
    }

    private static void log(String message) {
        System.out.println("[bed] " + message);
    }
}
