/*
 * Sprite that shows one of several AnimComposite animations, chosen by frameIndex, and draws it at
 * its own x and y position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends SpriteBase
{
    public AnimComposite[] frames;
    public int frameIndex;
    public int x;
    public int y;
    
    public AnimatedSprite(final AnimComposite[] frames) {
        // frames must hold at least one entry, because the first one seeds the base sprite.
        super(frames[0]);
        this.frameIndex = 0;
        this.frames = frames;
    }
    
    public void update(final long n) {
        // The chosen animation is copied into the base before the base update runs.
        this.animation = this.frames[this.frameIndex];
        super.update(n);
    }
    
    public void render(final Graphics graphics) {
        super.render(graphics, this.x, this.y);
    }
    
    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
