package unnamed;

/**
 * Computes CRC32 checksums.
 *
 */
public final class Crc32 {

    private static int[] crcTable;

    /**
     * Must be called before crc32, which otherwise dereferences a null table.
     */
    public static final void initTable() {
        crcTable = new int[256];
        buildTable();
    }

    /**
     * Computes the CRC32 over one byte slice.
     *
     * @param bytes source bytes
     * @param start first byte index
     * @param len number of bytes to process
     * @return CRC32 checksum
     */
    public static final int crc32(byte[] bytes, int start, int len) {
        // Standard CRC-32: the register starts at all ones and is inverted at the end.
        int c = -1;
        int n;
        int index;

        for (n = 0; n < len; n++) {
            int t = 0;

            if (c >= 0) {
                t = c >> 8;
            } else {
                // unsigned right shift by 8 done with a signed shift
                t = ((c) ^ 0x80000000) >> 8 | 0x800000;
            }

            index = (c ^ (bytes[start + n])) & 0xFF;
            c = crcTable[index] ^ t;
        }

        return (c ^ -1);
    }

    private static void buildTable() {
        int c;
        int n;
        int k;

        for (n = 0; n < 256; n++) {
            c = n;

            for (k = 0; k < 8; k++) {
                if ((c & 1) != 0) {
                    // Reflected polynomial 0xEDB88320; the sign fixup emulates an unsigned shift.
                    c = 0xedb88320 ^ ((c >> 1 < 0) ? (c >> 1 ^ 0x80000000) : c >> 1);
                } else {
                    c = (c >> 1 < 0) ? c >> 1 ^ 0x80000000 : c >> 1;
                }
            }

            crcTable[n] = c;
        }
    }
}
