/*
 * List entry that draws several lines of text one below another with a FontWrapper or an lcdui
 * Font. The constructor sizes the entry from the passed font: height is the line height times the
 * line count, and x is raised to the widest line's width.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends ListEntry
{
    public String[] lines;
    
    public TextBlock(final String[] lines, final Object o, final int n) {
        super(o, n);
        this.lines = lines;
        // With null lines the size stays as the superclass set it, and paint draws nothing.
        if (this.lines != null) {
            if (this.font instanceof FontWrapper) {
                this.height = ((FontWrapper)o).lineHeight * this.lines.length;
                for (int i = 0; i < this.lines.length; ++i) {
                    final int stringWidth;
                    // x only grows, so it ends as the larger of its starting value and the widest
                    // line; lines of 40 and 62 px from x 0 give 62.
                    if ((stringWidth = ((FontWrapper)o).stringWidth(this.lines[i])) > this.x) {
                        this.x = stringWidth;
                    }
                }
            }
            else {
                this.height = ((Font)o).getHeight() * this.lines.length;
                for (int stringWidth2, j = 0; j < this.lines.length; ++j) {
                    if ((stringWidth2 = ((Font)o).stringWidth(this.lines[j])) > this.x) {
                        this.x = stringWidth2;
                    }
                }
            }
        }
    }
    
    /**
     * Lines are stacked downward from y by the font's line height, each with the same x and
     * anchor; the lcdui path first applies the font and the entry's color.
     */
    public final void paint(final Graphics graphics, final int x, int y, final int anchor) {
        if (this.lines != null) {
            if (this.font instanceof Font) {
                graphics.setFont((Font)this.font);
                graphics.setColor(super.color);
                for (int height = ((Font)this.font).getHeight(), i = 0; i < this.lines.length; ++i, y += height) {
                    graphics.drawString(this.lines[i], x, y, anchor);
                }
            }
            else if (this.font instanceof FontWrapper) {
                for (int lineHeight = ((FontWrapper)this.font).lineHeight, j = 0; j < this.lines.length; ++j, y += lineHeight) {
                    ((FontWrapper)this.font).draw(graphics, this.lines[j], x, y, anchor);
                }
            }
        }
    }
}
