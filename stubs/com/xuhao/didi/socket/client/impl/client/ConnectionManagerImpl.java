// Stand-in for OkSocket's ConnectionManagerImpl (com.xuhao.didi.socket.client.impl.client): a TCP client on java.net.Socket.
package com.xuhao.didi.socket.client.impl.client;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects on its own thread, reads frames (header of getHeaderLength() bytes, then the body
 * length the reader protocol takes from it) on a reader thread, writes on a writer thread, and
 * calls the registered adapters on the main thread.
 */
public class ConnectionManagerImpl implements IConnectionManager {
    private final ConnectionInfo info;
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PulseManager pulseManager = new PulseManager(this);
    private OkSocketOptions options = new OkSocketOptions();
    private volatile Socket socket;
    private volatile boolean closing;
    private ExecutorService writer;

    public ConnectionManagerImpl(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public synchronized void connect() {
        if (socket != null) {
            return;
        }
        closing = false;
        Socket s = new Socket();
        socket = s;
        writer = Executors.newSingleThreadExecutor();
        new Thread(() -> {
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()),
                        options.getConnectTimeoutSecond() * 1000);
            } catch (Exception e) {
                closeQuietly(s);
                synchronized (this) {
                    if (socket == s) {
                        socket = null;
                    }
                }
                post(r -> r.onSocketConnectionFailed(info, SocketActionAdapter.ACTION_CONNECTION_FAILED, e));
                return;
            }
            post(r -> r.onSocketConnectionSuccess(info, SocketActionAdapter.ACTION_CONNECTION_SUCCESS));
            read(s);
        }, "okSocket-" + info.getIp()).start();
    }

    private void read(Socket s) {
        Exception cause = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                IReaderProtocol protocol = options.getReaderProtocol();
                byte[] head = new byte[protocol.getHeaderLength()];
                in.readFully(head);
                // Unlike OkSocket's reader, the body length is not checked against a maximum read
                // size, so whatever length the protocol reports is allocated.
                byte[] body = new byte[Math.max(0, protocol.getBodyLength(head, options.getReadByteOrder()))];
                in.readFully(body);
                OriginalData data = new OriginalData();
                data.setHeadBytes(head);
                data.setBodyBytes(body);
                post(r -> r.onSocketReadResponse(info, SocketActionAdapter.ACTION_READ_COMPLETE, data));
            }
        } catch (Exception e) {
            cause = e;
        }
        boolean wanted = closing;
        // Nothing reconnects after an unwanted drop, where OkSocket's default options install a
        // reconnection manager that tries again.
        shutdown(s);
        Exception reason = wanted ? null : cause;
        post(r -> r.onSocketDisconnection(info, SocketActionAdapter.ACTION_DISCONNECTION, reason));
    }

    @Override
    public void disconnect() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        closing = true;
        shutdown(s);
    }

    private synchronized void shutdown(Socket s) {
        closeQuietly(s);
        if (socket == s) {
            socket = null;
            pulseManager.dead();
            if (writer != null) {
                writer.shutdown();
            }
        }
    }

    @Override
    public boolean isConnect() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public IConnectionManager send(ISendable sendable) {
        write(sendable, false);
        return this;
    }

    void sendPulse(IPulseSendable pulse) {
        write(pulse, true);
    }

    private synchronized void write(ISendable sendable, boolean pulse) {
        Socket s = socket;
        if (s == null || writer == null || writer.isShutdown()) {
            return;
        }
        writer.execute(() -> {
            try {
                OutputStream out = s.getOutputStream();
                out.write(sendable.parse());
                out.flush();
            } catch (IOException e) {
                shutdown(s);
                return;
            }
            if (pulse) {
                post(r -> r.onPulseSend(info, (IPulseSendable) sendable));
            } else {
                post(r -> r.onSocketWriteResponse(info, SocketActionAdapter.ACTION_WRITE_COMPLETE, sendable));
            }
        });
    }

    @Override
    public IConnectionManager registerReceiver(SocketActionAdapter listener) {
        if (listener != null && !receivers.contains(listener)) {
            receivers.add(listener);
        }
        return this;
    }

    @Override
    public IConnectionManager unRegisterReceiver(SocketActionAdapter listener) {
        receivers.remove(listener);
        return this;
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public IConnectionManager option(OkSocketOptions okOptions) {
        this.options = okOptions;
        return this;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    private interface Event {
        void deliver(SocketActionAdapter receiver);
    }

    private void post(Event event) {
        mainHandler.post(() -> {
            for (SocketActionAdapter receiver : receivers) {
                event.deliver(receiver);
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
