/*
 * Runs the game's update-and-repaint cycle on its own thread. It steps the owner at most once
 * every 40 ms with the real elapsed time, and waits on frameGate for the rest of each interval.
 */
package unnamed;

public final class GameLoop extends Thread {

    private MainCanvas          owner;

    private static final Gate frameGate   = new Gate(false);

    private static final Gate repaintGate = new Gate(false);

    private long                elapsed;

    private long                lastTime;

    public GameLoop(MainCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        while (true) {
            GameLoop.repaintGate().close();
            long now = System.currentTimeMillis();
            elapsed = now - lastTime;
            // lastTime starts at zero, so the first pass sends the whole clock value to update.
            if (elapsed >= 40L) {
                lastTime = now;
                owner.update(elapsed);
                GameLoop.repaintGate().close();
                GameLoop.frameGate().open();
                owner.repaint();
                GameLoop.frameGate().close();
            } else {
                try {
                    GameLoop.frameGate().await(40L - elapsed);
                } catch (Exception e) {
                    Debug.log("Thread waitTimeForce : " + e);
                }
            }
        }
    }

    public static final Gate frameGate() {
        return frameGate;
    }

    public static final Gate repaintGate() {
        return repaintGate;
    }
}
