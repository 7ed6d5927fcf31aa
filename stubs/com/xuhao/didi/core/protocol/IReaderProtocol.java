// Stand-in for OkSocket's IReaderProtocol (com.xuhao.didi.core.protocol): how a frame's header gives its body length.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
