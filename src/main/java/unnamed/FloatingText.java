/*
 * Draws a score label in the game font that climbs one pixel every 40 ms and is marked done after
 * 1000 ms, about 25 pixels up; its owner drops it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Score popup that rises for a second and is then done.
 */
public final class FloatingText {
    public boolean done;

    private String label;

    private int x;

    private int y;

    private long elapsed;

    public FloatingText(String label, int x, int y) {
        this.label = label;
        this.x = x;
        this.y = y;
    }

    public final void update(long dt) {
        elapsed += dt;
        if (elapsed >= 1000)
            done = true;
    }

    public final void render(Graphics g) {
        // y is the bottom of the text, so the label rises from its starting point.
        GameCanvas.drawText(g, GameCanvas.fontObject, label, x, y - (int) (elapsed / 40), Graphics.BOTTOM | Graphics.HCENTER);
    }
}
