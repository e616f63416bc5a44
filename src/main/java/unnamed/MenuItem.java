package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text; on the carousel screens it is the caption of the button tileIndex.
 */
public final class MenuItem extends ListEntry {
    public String text;

    public MenuItem(String text, Object font, int tileIndex) {
        super(font, 1105680);
        this.text = text;
        this.tileIndex = tileIndex;
        // Width and height are measured once here and are not updated if text changes later.
        this.height = GameCanvas.getTextHeight(font);
        this.x = GameCanvas.getTextWidth(font, text);
    }

    public final void paint(Graphics g, int x, int y, int anchor) {
        GameCanvas.drawText(g, font, text, x, y, anchor);
    }
}
