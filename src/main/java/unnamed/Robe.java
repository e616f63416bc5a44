/*
 * Item group of kind 1 that draws one of a shared static set of animations, timed by its own
 * elapsed clock, and then draws its children. setFrame picks the animation and restarts the clock,
 * while update only advances the clock. It also keeps a list of RenderEntry items, which are
 * removed by their sprite's digit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Robe extends ItemGroup {
  public static AnimComposite[] frames = new AnimComposite[1];
  public int frameIndex;

  public long elapsed = 0L;

  private Vector items;

  public static final void loadResources(ResourceLoader loader) {
    frames[0] = null;
    loader.getAnimation("robe_tab_1");
    loader.getAnimation("robe_tab_2");
  }

  public Robe(int x, int y, int layer) {
    super(x, y, 5, layer);

    this.kind = 1;
    setFrame(0);
    items = new Vector();
  }

  public final void setFrame(int n) {
    this.frameIndex = n;
    this.elapsed = 0L;
  }

  public final void render(Graphics g, int ox, int oy) {
    if (frames[frameIndex] != null) {
      frames[frameIndex].paint(g, elapsed, posX + ox, posY + oy);
    }
    paintChildren(g, ox, oy);
  }

  public final void update(long dt) { elapsed += dt; }

  public final void addItem(RenderEntry item) { items.addElement(item); }

  /**
   * Removes and returns the first entry whose sprite digit equals key, or null if there is none.
   */
  public final RenderEntry removeItem(int key) {
    for (int i = 0; i < items.size(); i++) {
      RenderEntry item;
      Tab spr = (item = (RenderEntry)items.elementAt(i)).item.sprite;
      if (spr.digit == key) {
        items.removeElementAt(i);
        return item;
      }
    }
    return null;
  }
}
