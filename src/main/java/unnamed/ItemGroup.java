/*
 * Holds a positioned group of tracked children and, in highlight mode 0, paints them as a column
 * of staff images that grows upward from the group's position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemGroup {
    public short posX, posY;
    public short digit;
    public short layer;
    public short kind;
    public Vector children;

    /**
     * The third argument is ignored; kind starts at -1, meaning no kind is set yet.
     */
    public ItemGroup(int x, int y, int unused, int layer) {
        this.posX = (short)x;
        this.posY = (short)y;
        this.layer = (short)layer;
        this.kind = -1;
        this.children = new Vector();
    }

    /**
     * Empty hooks, left for subclasses to override.
     */
    public void update(long deltaTime) {
    }

    public void render(Graphics g, int cameraX, int cameraY) {
    }

    public final void addChild(TrackedNode child) {
        this.children.addElement(child);
    }

    public final void paintChildren(Graphics g, int cameraX, int cameraY) {
        if (GameScreen.highlightMode == 0) {
            int yPos = 0;
            for (int i = 0; i < this.children.size(); i++) {
                TrackedNode child = (TrackedNode)this.children.elementAt(i);
                // Dirty children are walked even when hidden: they take up space in the column
                // without being drawn.
                if ((child.visible && child.active) || child.dirty) {
                    Image img = null;
                    if (child.dirty) {
                        // child.y picks the image index, green for dirty children and red for the
                        // rest.
                        img = GameScreen.greenStaffImages[child.y];
                    } else {
                        img = GameScreen.redStaffImages[child.y];
                    }
                    if (child.visible && child.active) {
                        // Anchor 33 is BOTTOM|HCENTER, so each image sits centred on posX with its
                        // bottom at the current stack height.
                        g.drawImage(img, this.posX + cameraX, this.posY - yPos + cameraY, 33);
                    }
                    // Each counted child lifts the next one by its image height plus a 2-pixel
                    // gap.
                    yPos += 2 + img.getHeight();
                }
            }
        }
    }
}
