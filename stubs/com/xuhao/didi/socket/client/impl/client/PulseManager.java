// Stand-in for OkSocket's PulseManager (com.xuhao.didi.socket.client.impl.client): sends the heartbeat on the options' interval.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.util.Timer;
import java.util.TimerTask;

public class PulseManager {
    private final ConnectionManagerImpl manager;
    private IPulseSendable sendable;
    private Timer timer;
    /** Pulses sent since the peer last answered (see feed). */
    private int loseTimes;

    PulseManager(ConnectionManagerImpl manager) {
        this.manager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    /** Sends the pulse now and then every getPulseFrequency() ms until the link closes. */
    public synchronized PulseManager pulse() {
        dead();
        if (sendable == null) {
            return this;
        }
        long frequency = manager.getOption().getPulseFrequency();
        timer = new Timer("okSocket-pulse", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!manager.isConnect()) {
                    cancel();
                    return;
                }
                synchronized (PulseManager.this) {
                    loseTimes++;
                }
                manager.sendPulse(sendable);
            }
        }, 0, frequency);
        return this;
    }

    /** The peer answered a pulse: the count of unanswered pulses starts again. */
    public synchronized void feed() {
        loseTimes = 0;
    }

    synchronized void dead() {
        loseTimes = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
