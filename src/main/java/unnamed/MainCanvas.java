/*
 * Hosts the active Screen, forwarding paint, update, visibility and pause to it. It also turns key
 * events into per-frame masks: the handlers only OR keyMask bits into accumulators, and update
 * latches them once per frame. Painting starts frameGate, and hiding or showing stops or starts
 * repaintGate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.newedge.general.MIDlet;

public final class MainCanvas extends InputCanvas {
  public MIDlet midlet;
  private Screen screen;
  private Gate frameGate;
  private Gate repaintGate;
  private int pressedBits;
  private int releasedBits;
  private int heldBits;
  private int pressed;
  private int released;
  private boolean pendingRelease;
  private int pendingKey;

  public MainCanvas(MIDlet midlet) {
    this.midlet = midlet;

    screen = ViewWrapperFactory.wrap(this);
    frameGate = GameLoop.frameGate();
    repaintGate = GameLoop.repaintGate();
    pendingRelease = false;
  }

  public final void keyPressed(int keyCode) {
    pressedBits |= ItemList.keyMask(keyCode);
  }

  public final void keyRepeated(int keyCode) {}

  public final void keyReleased(int keyCode) {
    releasedBits |= ItemList.keyMask(keyCode);
  }

  public final void paint(Graphics g) {
    screen.render(g);
    frameGate.start();
  }

  public final void update(long dt) {  
    pressed = pressedBits;
    released = releasedBits;
    // A key pressed and released in the same frame counts as pressed but not held; held 01, press
    // 10 and release 01 give 10.
    heldBits = (heldBits | pressed) & ~released;
    pressedBits = releasedBits = 0;


    screen.update(dt);
    // A queued release is fed in after the screen update, so it takes effect on the next frame.
    if (pendingRelease) {
      keyReleased(pendingKey);
      pendingRelease = false;
    }
  }


  public final void hideNotify() {
    repaintGate.stop();
    screen.hideNotify();
  }

  public final void showNotify() {
    screen.showNotify();
    repaintGate.start();
  }

  public final boolean isPressed(int mask) { return ((pressed & mask) != 0); }

  public final boolean isHeld(int mask) { return ((heldBits & mask) != 0); }

  public final void pause() {
    if (screen != null) screen.save(); 
  }
  
  public final void exit() { midlet.destroyApp(false); }
}
