package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen contract.
 *
 */
public abstract class Screen {

    public MainCanvas game;


    public Screen(MainCanvas game) {
        this.game = game;
    }

    /**
     * Advances screen logic.
     *
     * @param delta elapsed time
     */
    public abstract void update(long delta);

    /**
     * Renders one screen frame.
     *
     * @param g graphics context
     */
    public abstract void render(Graphics g);

    public abstract void hideNotify();

    public abstract void showNotify();

    public abstract void save();

    public final void exitGame() {
        game.exit();
    }
}
