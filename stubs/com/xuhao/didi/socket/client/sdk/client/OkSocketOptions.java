// Stand-in for OkSocket's OkSocketOptions (com.xuhao.didi.socket.client.sdk.client): reader protocol, byte order, pulse interval.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteOrder;

public class OkSocketOptions {
    /**
     * Null unless the builder sets it, where OkSocket's default options carry its own
     * length-header reader protocol.
     */
    private IReaderProtocol readerProtocol;
    private ByteOrder readByteOrder = ByteOrder.BIG_ENDIAN;
    private long pulseFrequency = 5 * 1000;
    private int connectTimeoutSecond = 3;

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder(OkSocketOptions okOptions) {
            options.readerProtocol = okOptions.readerProtocol;
            options.readByteOrder = okOptions.readByteOrder;
            options.pulseFrequency = okOptions.pulseFrequency;
            options.connectTimeoutSecond = okOptions.connectTimeoutSecond;
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            options.readerProtocol = readerProtocol;
            return this;
        }

        public OkSocketOptions build() {
            return options;
        }
    }
}
