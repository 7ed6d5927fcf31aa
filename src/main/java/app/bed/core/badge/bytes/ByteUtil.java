package app.bed.core.badge.bytes;

/**
 * Reads the bed's status frames: hex dumps and big-endian unsigned fields.
 */
public class ByteUtil {

    /** Upper-case hex, two digits a byte, no separators. */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /** Two bytes, high first, as an unsigned 16-bit value. */
    public static int bytesToInt(byte high, byte low) {
        return (toUnsigned(high) << 8) | toUnsigned(low);
    }

    /** Four bytes, highest first, as an unsigned 32-bit value. */
    public static long bytesToLong(byte b0, byte b1, byte b2, byte b3) {
        return ((long) toUnsigned(b0) << 24) | ((long) toUnsigned(b1) << 16)
                | ((long) toUnsigned(b2) << 8) | toUnsigned(b3);
    }
}
