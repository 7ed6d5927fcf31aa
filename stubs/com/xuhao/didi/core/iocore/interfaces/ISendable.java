// Stand-in for OkSocket's ISendable (com.xuhao.didi.core.iocore.interfaces): a packet the connection writes.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    /** The bytes written to the socket. */
    byte[] parse();
}
