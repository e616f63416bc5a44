/*
 * Loads a bitmap font resource and draws strings by copying each character's slice of a single
 * glyph strip. load reads the header, gives each glyph an x offset equal to the sum of the widths
 * before it, and decodes the rest of the stream as the PNG. draw shifts the position for the
 * anchor using stringWidth and lineHeight, then draws the glyphs left to right.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font. File format: the covered characters (writeUTF), the line height (short), each
 * character's width (short), then a PNG strip holding the glyphs left to right in that order.
 */
public final class FontWrapper {
    public int lineHeight;

    private String chars;

    private short[] widths;

    private short[] offsets;

    private Image glyphs;

    public static final FontWrapper load(String path) throws IOException {
        InputStream stream = FontWrapper.class.getResourceAsStream(path);
        if (stream == null)
            throw new IOException("no font " + path);
        DataInputStream in = new DataInputStream(stream);
        FontWrapper font = new FontWrapper();
        font.chars = in.readUTF();
        font.lineHeight = in.readShort();
        font.widths = new short[font.chars.length()];
        font.offsets = new short[font.chars.length()];
        // The offsets are running sums: widths 5, 3, 6 give offsets 0, 5, 8.
        short x = 0;
        for (int i = 0; i < font.widths.length; i++) {
            font.widths[i] = in.readShort();
            font.offsets[i] = x;
            x += font.widths[i];
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        int b;
        // Every byte after the widths belongs to the PNG, read until the stream ends.
        while ((b = in.read()) >= 0)
            png.write(b);
        in.close();
        byte[] bytes = png.toByteArray();
        font.glyphs = Image.createImage(bytes, 0, bytes.length);
        return font;
    }

    /**
     * Characters the font lacks take no room.
     */
    public final int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            // indexOf finds the first occurrence, so a character listed twice uses its first
            // glyph.
            int c = chars.indexOf(s.charAt(i));
            if (c >= 0)
                width += widths[c];
        }
        return width;
    }

    public final void draw(Graphics g, String s, int x, int y, int anchor) {
        // With HCENTER and a width of 15, x moves back by 7 (integer division); LEFT leaves x
        // unchanged.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(s) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(s);
        // With BOTTOM, y moves up by a full lineHeight; TOP leaves y unchanged.
        if ((anchor & Graphics.VCENTER) != 0)
            y -= lineHeight / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= lineHeight;
        for (int i = 0; i < s.length(); i++) {
            int c = chars.indexOf(s.charAt(i));
            if (c >= 0) {
                // Only that glyph's rectangle of the strip is drawn, at the current pen position.
                AnchoredImage.drawClipped(g, glyphs, offsets[c], 0, widths[c], lineHeight, x, y, Graphics.TOP | Graphics.LEFT);
                x += widths[c];
            }
        }
    }
}
