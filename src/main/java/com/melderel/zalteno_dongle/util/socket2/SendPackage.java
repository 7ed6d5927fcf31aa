package com.melderel.zalteno_dongle.util.socket2;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

/**
 * One frame to the bed's Wi-Fi dongle: the 4-byte header 0xAA 0x01 0x00 len, whose last byte is
 * the body length (as the readers' IReaderProtocol expects), then the body. A key press is the
 * 32-bit key mask, high byte first; a ready-made frame (e.g. "AA0100040018E255") is sent as is.
 */
public class SendPackage implements ISendable {

    static final byte START = (byte) 0xAA;
    static final byte CHANNEL = 0x01;

    private final byte[] frame;

    /** The frame for one 32-bit key mask. */
    public SendPackage(int keyMask) {
        this.frame = buildFrame(new byte[]{
                (byte) (keyMask >>> 24), (byte) (keyMask >>> 16), (byte) (keyMask >>> 8), (byte) keyMask});
    }

    /** A complete frame, header included. */
    public SendPackage(byte[] frame) {
        this.frame = frame;
    }

    static byte[] buildFrame(byte[] body) {
        byte[] out = new byte[4 + body.length];
        out[0] = START;
        out[1] = CHANNEL;
        out[2] = 0x00;
        out[3] = (byte) body.length;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    @Override
    public byte[] parse() {
        return frame;
    }
}
