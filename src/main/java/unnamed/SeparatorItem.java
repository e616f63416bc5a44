package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Gap between list items; it is never highlighted.
 */
public final class SeparatorItem extends ListItem {
    /**
     * Draws nothing; it only takes up its place in the list.
     */
    public final void paint(Graphics g, int x, int y, int anchor) {
    }
}
