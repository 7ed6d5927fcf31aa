package com.melderel.zalteno_dongle.util.socket2;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

/**
 * The heartbeat to the bed's dongle: a key frame with no key pressed (mask 0), which keeps the
 * link open without moving the bed.
 */
public class PingPackage implements IPulseSendable {

    @Override
    public byte[] parse() {
        return SendPackage.buildFrame(new byte[]{0, 0, 0, 0});
    }
}
