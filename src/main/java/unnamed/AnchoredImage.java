/*
 * Draws images placed by MIDP anchor bits, either a whole image shifted by a stored offset or a
 * sub-rectangle of a larger image cut out by clipping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnchoredImage {
		private short offsetX;
		public short offsetY, width, height;
		public Image image;

    public AnchoredImage(Image image, short offsetX, short offsetY, short width, short height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.image = image;
    }

    public final void draw(Graphics g, int atX, int atY, int anchor) {
        // Bit 1 centres horizontally and bit 8 aligns right; centring wins if both are set. For
        // width 10, anchor 1 and atX 50 the image starts at 45.
        if ((anchor & 1) != 0) {
            atX -= this.width >> 1;
        } else if ((anchor & 8) != 0) {
            atX -= this.width;
        }
        if ((anchor & 2) != 0) {
            atY -= this.height >> 1;
        } else if ((anchor & 32) != 0) {
            atY -= this.height;
        }
        // Anchor 20 is TOP|LEFT, so the point already worked out is the top-left corner, shifted
        // by the stored offset.
        g.drawImage(this.image, atX + this.offsetX, atY + this.offsetY, 20);
    }

    public static final void drawClipped(Graphics g, Image img, int offsetX, int offsetY, int width, int height, int atX, int atY, int anchor) {
        // Unlike draw, right and bottom alignment are checked before centring here, so they win
        // when both bits are set.
        if ((anchor & 8) > 0) {
            atX -= width;
        } else if ((anchor & 1) > 0) {
            atX -= width >> 1;
        }
        if ((anchor & 32) > 0) {
            atY -= height;
        } else if ((anchor & 2) > 0) {
            atY -= height >> 1;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Narrows the clip to the target rectangle and draws the whole image shifted back by the
        // offset, so only that region of it shows; the saved clip is restored afterwards.
        g.clipRect(atX, atY, width, height);
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            g.drawImage(img, atX - offsetX, atY - offsetY, 20);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
