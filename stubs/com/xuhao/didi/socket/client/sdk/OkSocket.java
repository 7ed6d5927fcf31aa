// Stand-in for OkSocket's entry point (com.xuhao.didi.socket.client.sdk.OkSocket): opens a connection manager for an address.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManagerImpl;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class OkSocket {
    public static IConnectionManager open(ConnectionInfo connectInfo) {
        return new ConnectionManagerImpl(connectInfo);
    }
}
