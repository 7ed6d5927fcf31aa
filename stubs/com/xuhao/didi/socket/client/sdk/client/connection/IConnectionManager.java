// Stand-in for OkSocket's IConnectionManager (com.xuhao.didi.socket.client.sdk.client.connection): one TCP link.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {
    void connect();

    void disconnect();

    boolean isConnect();

    IConnectionManager send(ISendable sendable);

    IConnectionManager registerReceiver(SocketActionAdapter listener);

    IConnectionManager unRegisterReceiver(SocketActionAdapter listener);

    OkSocketOptions getOption();

    IConnectionManager option(OkSocketOptions okOptions);

    PulseManager getPulseManager();
}
