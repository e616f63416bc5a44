/*
 * A list item whose paint draws nothing at all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyPainter extends ListItem {
   
    public final void paint(Graphics g, int x, int y, int flags) {
    }
}
