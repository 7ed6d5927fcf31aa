package server;

import bedsim.BedSimulator;

import java.io.DataInputStream;
import java.net.BindException;
import java.net.Socket;

/** The bed stand-in on the app's port (20000), as the tests start and read it. */
public final class TestBed {

    private TestBed() {
    }

    /** The bed on the app's port; another run may hold the port for a while. */
    public static BedSimulator openBed() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return new BedSimulator(20000);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** The status body the bed sends to a newly connected peer. */
    public static byte[] bedStatus() {
        try (Socket s = new Socket("127.0.0.1", 20000)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[4];
            in.readFully(head);
            byte[] body = new byte[head[3] & 0xFF];
            in.readFully(body);
            return body;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
