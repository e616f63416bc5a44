package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Item group that draws one animated tile and keeps a queue of events.
 *
 */
public final class Condom extends ItemGroup {

    /**
     * This holds a single slot, so frameIndex must stay 0; the slot is cleared on load, so render
     * skips the tile.
     */
    public static AnimComposite tiles[] = new AnimComposite[1];

    public int frameIndex;

    // milisegundos actual en el tile
    public long elapsed = 0; 
    
    private Vector units;

    public final static void loadAssets(ResourceLoader loader) {
        tiles[0] = null;
        // Looks up both tab animations without storing the results.
        loader.getAnimation("condomat_tab_1");
        loader.getAnimation("condomat_tab_2");
    }

    public Condom(int x, int y, int tileSize) {
        super(x, y, 5, tileSize);
        kind = 2;
        setFrame(0);
        units = new Vector();
    }


    public final void setFrame(int idx) {
        frameIndex = idx;
        elapsed = 0;
    }

    public final void render(Graphics g, int camX, int camY) {
        if (tiles[frameIndex] != null) {
            tiles[frameIndex].paint(g, elapsed, posX + camX, posY + camY);
        }

        paintChildren(g, camX, camY);
    }

    public final void update(long delta) {
        elapsed += delta;
    }

    public final void addUnit(StateEvent ev) {
        units.addElement(ev);
    }

    /**
     * Removes and returns the first stored event whose tab has the given type index.
     *
     * @param typeIndex type index of the matching tab
     * @return removed event, or {@code null}
     */
    public final StateEvent takeUnit(int typeIndex) {
        for (int idx = 0; idx < units.size(); ++idx) {
            StateEvent ev = (StateEvent) units.elementAt(idx);
            ActorBehavior ba = ev.behavior;
            Tab tab = ba.sprite;

            if (tab.digit == typeIndex) {
                units.removeElementAt(idx);
                return ev;
            }
        }

        return null;
    }
}
