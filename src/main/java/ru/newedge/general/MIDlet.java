package ru.newedge.general;

import javax.microedition.lcdui.Display;

import unnamed.GameLoop;
import unnamed.MainCanvas;

/**
 * The game's MIDlet: shows the main canvas and runs its loop.
 */
public class MIDlet extends javax.microedition.midlet.MIDlet {
    private MainCanvas canvas;

    protected void startApp() {
        // The canvas and its loop are made once; a later start only shows the canvas again.
        if (canvas == null) {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new GameLoop(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        // The canvas exists here, because the platform only pauses a MIDlet after startApp has
        // run.
        canvas.pause();
    }

    public void destroyApp(boolean unconditional) {
        // destroyApp can arrive before any startApp, so the canvas may still be null.
        if (canvas != null) canvas.pause();
        notifyDestroyed();
    }
}
