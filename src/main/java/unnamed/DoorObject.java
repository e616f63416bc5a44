package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The door where the hero drops the roots he cut; it shows its digit.
 */
public final class DoorObject extends ItemGroup {

    public DoorObject(int x, int y, int layer, boolean flag) {
        super(x, y, 5, layer);
        // Kind 3 makes Controller.release drop the hero's roots here.
        this.kind = 3;
    }

    public static final void loadAssets(ResourceLoader loader) {
        // The door has no animation of its own: it draws its digit.
    }

    public final void render(Graphics g, int camX, int camY) {
        // staffImages is indexed by digit. The image's bottom centre sits on the door's position.
        g.drawImage(GameScreen.staffImages[digit], posX + camX, posY + camY, Graphics.BOTTOM | Graphics.HCENTER);
        paintChildren(g, camX, camY);
    }
}
