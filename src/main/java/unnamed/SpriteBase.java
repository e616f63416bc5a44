package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation composite from the time it has run.
 */
public class SpriteBase {
    public AnimComposite animation;

    public long elapsed;

    public SpriteBase(AnimComposite animation) {
        this.animation = animation;
    }

    /**
     * Time only accumulates here; nothing in this class resets or caps elapsed.
     */
    public void update(long dt) {
        elapsed += dt;
    }

    public void render(Graphics g, int x, int y) {
        animation.paint(g, elapsed, x, y);
    }
}
