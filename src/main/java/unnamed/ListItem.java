/*
 * Base for the rows of a scrolling list: a row has an x and a height and paints itself, and
 * isVisible reports whether its span from y overlaps [top, top + viewHeight).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ListItem {

    public int    x;
    public int    height;

    public ListItem() {
        this.x = 0;
        this.height = 0;
    }

    public final boolean isVisible(int y, int top, int viewHeight) {
        if (y >= top + viewHeight)
            return false;
        if (y + this.height <= top)
            return false;
        return true;
    }

    public abstract void paint(Graphics g, int x, int y, int anchor);
}
