package unnamed;

/**
 * Reads unsigned big-endian values from byte arrays.
 */
public final class ByteUtil {
    public static final int getUInt8(byte[] bytes, int offset) {
        // The mask drops sign extension, so byte 0xFF reads as 255, not -1.
        return bytes[offset] & 0xFF;
    }

    public static final int getUInt16(byte[] bytes, int offset) {
        // Big-endian: bytes 0x01 0x02 give 258.
        return (getUInt8(bytes, offset) << 8) | getUInt8(bytes, offset + 1);
    }
}
