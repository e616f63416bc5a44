package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Full-screen canvas that receives the key events.
 */
public abstract class InputCanvas extends Canvas {
    /**
     * Full-screen mode is set once, on construction, for every subclass.
     */
    public InputCanvas() {
        setFullScreenMode(true);
    }
}
