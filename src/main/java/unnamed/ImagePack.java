package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Table of images kept in pack files. Pack format: the file getBinPath(s) holds, from byte
 * getOffset(s) on, one record per step, each a big-endian 2-byte length and a BinImage of that
 * length; the first record is the lowest step of that file and each next record is nextStep of the
 * one before; a step whose getStatus is negative has no image. BinImage rows are 8-bit indexes into
 * the 3-3-2 RGB palette (bits rrrgggbb).
 */
public abstract class ImagePack {
    /**
     * Image indexes asked for, as Integer objects; a request's position here is its slot in the
     * array getFrames returns.
     */
    private Vector requests = new Vector();

    public abstract short getCount();

    public abstract short nextStep(short step);

    public abstract short getStatus(short step);

    public abstract short getOffset(short step);

    public abstract String getBinPath(short step);

    public abstract String getImagePath(short step);

    /**
     * Asks for image index; getFrames returns the images in the order they were asked for.
     */
    public final void addFrame(int index) {
        requests.addElement(new Integer(index));
    }

    /**
     * Asks for image index once and returns its slot in getFrames; a negative index stays as it is.
     */
    public final short mapIndex(int index) {
        if (index < 0)
            return (short) index;
        // Integer.equals compares values, so an index already asked for keeps its first slot and
        // is not added twice.
        int slot = requests.indexOf(new Integer(index));
        if (slot < 0) {
            slot = requests.size();
            addFrame(index);
        }
        return (short) slot;
    }

    /**
     * Returns the first step whose getImagePath equals name, or -1 if none does; name must not be
     * null.
     */
    public final int lookupIndex(String name) {
        for (short s = 0; s < getCount(); s++) {
            if (name.equals(getImagePath(s)))
                return s;
        }
        return -1;
    }

    public final void release() {
        // Clears all requests, so slots handed out by mapIndex before this no longer match the
        // next getFrames.
        requests.removeAllElements();
    }

    /**
     * Loads the asked-for images; an image that can't be loaded is null.
     */
    public final AnchoredImage[] getFrames() {
        // Expands each 3-3-2 index to 8-bit RGB. For example, index 0x49 (010 010 01) gives
        // 2*255/7=72, 72 and 1*255/3=85; index 0xFF gives 255, 255, 255.
        byte[] palette = new byte[768];
        for (int i = 0; i < 256; i++) {
            palette[i * 3] = (byte) (((i >> 5) & 7) * 255 / 7);
            palette[i * 3 + 1] = (byte) (((i >> 2) & 7) * 255 / 7);
            palette[i * 3 + 2] = (byte) ((i & 3) * 255 / 3);
        }
        AnchoredImage[] frames = new AnchoredImage[requests.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = loadFrame((short) ((Integer) requests.elementAt(i)).intValue(), palette);
        }
        return frames;
    }

    private AnchoredImage loadFrame(short step, byte[] palette) {
        // A negative status means the step has no image, so no stream is opened.
        if (step < 0 || step >= getCount() || getStatus(step) < 0)
            return null;
        try {
            String path = getBinPath(step);
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            in.skipBytes(getOffset(step));
            short s = 0;
            // Finds the file's first record: the lowest step with an image whose bin path is this
            // file.
            while (getStatus(s) < 0 || !path.equals(getBinPath(s)))
                s++;
            // Walks the records by their length prefixes, following nextStep, until it reaches the
            // asked-for step.
            while (s != step) {
                in.skipBytes(in.readUnsignedShort());
                s = nextStep(s);
                // If the chain leaves the table before reaching step, there is no image.
                if (s < 0 || s >= getCount()) {
                    in.close();
                    return null;
                }
            }
            BinImage bin = BinImage.read(in, in.readUnsignedShort());
            in.close();
            byte[] png = toPng(bin, palette);
            return new AnchoredImage(Image.createImage(png, 0, png.length), bin.originX, bin.originY, bin.width, bin.height);
        } catch (Exception e) {
            Debug.log("ImagePack: no image " + step + ": " + e);
            return null;
        }
    }

    /**
     * An 8-bit indexed PNG of the rows, stored uncompressed; the transparent index becomes tRNS.
     */
    public static final byte[] toPng(BinImage bin, byte[] palette) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int r = 0; r < bin.rows; r++) {
            // PNG needs a filter-type byte before each row; 0 stores the row unfiltered.
            raw.write(0);
            raw.write(bin.bitmap[r]);
        }
        byte[] data = raw.toByteArray();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DataOutputStream z = new DataOutputStream(idat);
        // zlib header for deflate with no compression; 0x7801 = 30721 = 31*991, which passes the
        // zlib header check.
        z.writeShort(0x7801);
        // Adler-32 of the uncompressed data; it is written after the last block.
        int a = 1;
        int b = 0;
        for (int i = 0; i < data.length; i++) {
            a = (a + (data[i] & 0xFF)) % 65521;
            b = (b + a) % 65521;
        }
        int pos = 0;
        // do-while writes at least one block, so an image with no rows still gives a valid stream.
        do {
            // A stored block holds at most 65535 bytes; only the last block sets the final-block
            // bit.
            int len = Math.min(65535, data.length - pos);
            z.writeByte(pos + len == data.length ? 1 : 0);
            // LEN is little-endian and is followed by NLEN, its one's complement.
            z.writeByte(len & 0xFF);
            z.writeByte(len >> 8);
            z.writeByte(~len & 0xFF);
            z.writeByte((~len >> 8) & 0xFF);
            z.write(data, pos, len);
            pos += len;
        } while (pos < data.length);
        z.writeInt((b << 16) | a);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(bin.rowLength);
        h.writeInt(bin.rows);
        // Bit depth 8, colour type 3 (indexed), then default compression, filter and interlace.
        h.write(new byte[] {8, 3, 0, 0, 0});
        writeChunk(png, "IHDR", header.toByteArray());
        writeChunk(png, "PLTE", palette);
        if (bin.transparentIndex >= 0) {
            // Alpha entries run up to the transparent index; earlier ones are 255, and the last
            // stays 0 as the array starts zeroed. Indexes after it are opaque under PNG rules.
            byte[] alpha = new byte[bin.transparentIndex + 1];
            for (int i = 0; i < bin.transparentIndex; i++)
                alpha[i] = (byte) 255;
            writeChunk(png, "tRNS", alpha);
        }
        writeChunk(png, "IDAT", idat.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(DataOutputStream png, String type, byte[] data) throws IOException {
        // The chunk CRC covers the type and the data, not the length.
        byte[] typed = new byte[4 + data.length];
        for (int i = 0; i < 4; i++)
            typed[i] = (byte) type.charAt(i);
        System.arraycopy(data, 0, typed, 4, data.length);
        png.writeInt(data.length);
        png.write(typed);
        png.writeInt(Crc32.crc32(typed, 0, typed.length));
    }
}
