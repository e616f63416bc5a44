package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window and reaches into it by reflection: the
 * game's classes there come from MicroEmulator's own MIDlet class loader.
 */
final class Phone {
    /**
     * Negative key codes for the keys the canvas is sent. Digits are sent as character codes
     * instead (see pressDigit).
     */
    static final int FIRE = -5, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;

    static Object canvas;

    /** Starts the packaged game; a game started before is ended first. */
    static void start(String... options) throws Exception {
        // The game loop threads outlive destroyApp in this JVM, so they are stopped by hand before
        // a new game is started.
        if (midlet != null) {
            call(midlet, "destroyApp", true);
            stopLoops();
        }
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        // The descriptor goes last, after the options. The path is relative to the working
        // directory.
        args[options.length] = new java.io.File("target/game.jad").toURI().toString();
        Headless.main(args);
        midlet = MIDletBridge.getCurrentMIDlet();
        // The class name is compared as a string because MainCanvas comes from MicroEmulator's
        // class loader. String.valueOf turns a null current displayable into "null", so it waits
        // instead of failing.
        waitFor("the canvas", () -> String.valueOf(Display.getDisplay(midlet).getCurrent()).startsWith("unnamed.MainCanvas"));
        canvas = Display.getDisplay(midlet).getCurrent();
    }

    /** Ends the game loops, which run until the JVM ends. */
    @SuppressWarnings({"deprecation", "removal"})
    static void stopLoops() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // This matches by name for the same class loader reason.
            if (thread.getClass().getName().equals("unnamed.GameLoop"))
                thread.stop();
        }
    }

    /** Starts the game and answers the sound question with the given soft key. */
    static void startToMenu(int answer) throws Exception {
        start();
        waitFor("the sound question", () -> menuScreen() == 15);
        press(answer);
        waitFor("the main menu", () -> menuScreen() == 0);
    }

    static Object screen() throws Exception {
        return get(canvas, "screen");
    }

    static Object menu() throws Exception {
        return get(screen(), "menuScreen");
    }

    static Object level() throws Exception {
        return get(screen(), "levelScreen");
    }

    /** The menu's screen id, or -1 while the menu is not showing or is changing. */
    static int menuScreen() throws Exception {
        Object screen = screen();
        // The null check must come before menu() is read. Returning -1 here keeps a waitFor on an
        // exact id from matching halfway through a change.
        if ((Integer) get(screen, "state") != 2 || get(screen, "menuScreen") == null || (Integer) get(menu(), "state") != 0)
            return -1;
        return (Integer) get(menu(), "selectedIndex");
    }

    /** Presses and releases a key, each seen by one update of the game loop. */
    static void press(int key) throws Exception {
        call(canvas, "keyPressed", key);
        // Releasing before the loop clears pressedBits could let one update see both the press and
        // the release.
        waitFor("the press", () -> (Integer) get(canvas, "pressedBits") == 0);
        call(canvas, "keyReleased", key);
        waitFor("the release", () -> (Integer) get(canvas, "releasedBits") == 0);
    }

    static void pressDigit(int digit) throws Exception {
        // Digits 0 to 9 become codes 48 to 57; for example, 7 gives 55.
        press('0' + digit);
    }

    /** Chooses the carousel entry whose command and argument are cmd and arg, and fires it. */
    static void choose(int cmd, int arg) throws Exception {
        java.util.Vector marks = (java.util.Vector) get(menu(), "itemMarks");
        int screen = menuScreen();
        for (int i = 0; i < marks.size(); i++) {
            int[] mark = (int[]) marks.elementAt(i);
            if (mark[0] == cmd && mark[1] == arg) {
                ((int[]) getStatic("ScrollList", "itemIndex"))[screen] = i;
                press(FIRE);
                return;
            }
        }
        throw new AssertionError("no entry " + cmd + "," + arg + " on screen " + screen);
    }

    /** Chooses the entry that opens screen, and waits for it. */
    static void open(int screen) throws Exception {
        // Command 0 with the screen id as its argument is the entry that opens that screen.
        choose(0, screen);
        waitFor("screen " + screen, () -> menuScreen() == screen);
    }

    /** Presses the soft key that leads back to the main menu, and waits for it. */
    static void back(int softKey) throws Exception {
        press(softKey);
        waitFor("the main menu", () -> menuScreen() == 0);
    }

    static Object get(Object object, String path) throws Exception {
        // A dotted path reads fields in turn, so "a.b" is field b of field a. A null partway
        // through throws NullPointerException.
        for (String name : path.split("\\.")) {
            object = field(object.getClass(), name).get(object);
        }
        return object;
    }

    static void set(Object object, String name, Object value) throws Exception {
        field(object.getClass(), name).set(object, value);
    }

    static Object getStatic(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    static void setStatic(String className, String name, Object value) throws Exception {
        field(gameClass(className), name).set(null, value);
    }

    static Class<?> gameClass(String name) throws Exception {
        // Statics are read from the class that the MIDlet's loader defined, since that is the one
        // the game uses.
        return midlet.getClass().getClassLoader().loadClass("unnamed." + name);
    }

    static Object call(Object object, String name, Object... args) throws Exception {
        // The first method found wins, searching the subclass first. Matching is by name and
        // argument count only, so overloads with the same count are not told apart.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(object, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Waits up to 60 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("never reached: " + what);
            Thread.sleep(20);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredField sees only a class's own fields, so each superclass is searched in turn.
        // A subclass field hides a superclass field of the same name.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
