/*
 * Plays level one from start to end through the running MIDlet using only simulated keys. It steps
 * through each tutorial message in turn, then checks the result screen, a score over 50 and that
 * the second level is now enabled. Each step waits on game state read by reflection before it
 * presses a key, so presses do not race the game loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Level play through the real MIDlet, with the keys alone. */
public class LevelPlayTest {

    @After
    public void end() {
        Phone.stopLoops();
    }

    static int phase() throws Exception {
        return (Integer) Phone.getStatic("GameScreen", "phase");
    }

    /** Waits for the tutorial message of phase n and dismisses it with fire. */
    static void message(int n) throws Exception {
        // A message is showing when the phase equals n and phaseReady is still false; waiting on
        // both keeps a press from landing on the previous message.
        Phone.waitFor("message " + n, () -> phase() == n && !(Boolean) Phone.getStatic("GameScreen", "phaseReady"));
        Phone.press(Phone.FIRE);
    }

    static void startLevel(int screen, int arg) throws Exception {
        Phone.startToMenu(Phone.SOFT_RIGHT);
        Phone.open(18);
        Phone.choose(screen, arg);
        Phone.waitFor("the intro", () -> Phone.menuScreen() == 27 || Phone.menuScreen() == 28);
        // Fire is pressed until screen 27 is reached, whether 27 or 28 came first, and then once
        // more to leave it; play has begun when the canvas state is 3.
        while (Phone.menuScreen() != 27)
            Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("play", () -> (Integer) Phone.get(Phone.screen(), "state") == 3);
    }

    @Test
    public void levelOnePlaysThroughItsTutorialToTheResultAndUnlocksLevelTwo() throws Exception {
        startLevel(0, 28);
        message(0);
        message(1);
        message(2);
        // The next fire needs a sprout in the level's hud strip, so the test waits for the strip's
        // size to rise above zero.
        Phone.waitFor("a sprout in the strip", () -> (Integer) Phone.call(Phone.get(Phone.level(), "hud"), "size") > 0);
        Phone.press(Phone.FIRE);
        message(3);
        Phone.pressDigit(1);
        message(4);
        Phone.pressDigit(1);
        message(5);
        message(6);
        Phone.pressDigit(0);
        message(7);
        message(8);
        message(9);
        message(10);
        Phone.pressDigit(0);
        Phone.pressDigit(1);
        message(11);
        message(12);
        Phone.pressDigit(1);
        Phone.pressDigit(2);
        Phone.waitFor("the result", () -> Phone.menuScreen() == 23);
        assertTrue((Integer) Phone.get(Phone.level(), "score") > 50);
        assertEquals(true, Phone.get(Phone.call(Phone.screen(), "getLevel", 1), "enabled"));
    }
}
