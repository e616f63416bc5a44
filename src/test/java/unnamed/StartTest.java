/*
 * Starts the game to the main menu and checks its eight item texts against the game's string
 * table, then that RIGHT and LEFT move the selection from entry 1 to 2 and back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughTheIntroAndSplashToTheMainMenuCarousel() throws Exception {
        Phone.startToMenu(Phone.SOFT_LEFT);
        Vector items = (Vector) Phone.get(Phone.menu(), "items");
        String[] texts = (String[]) Phone.getStatic("Strings", "texts");
        String[] expected = {texts[119], texts[19], texts[2], texts[3], texts[4], texts[34], texts[48], texts[5]};
        assertEquals(expected.length, items.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], Phone.get(items.elementAt(i), "text"));
        int[] index = (int[]) Phone.getStatic("ScrollList", "itemIndex");
        assertEquals("the menu opens on Play", 1, index[0]);
        Phone.press(Phone.RIGHT);
        // The game loop applies keys on its own thread, so the test polls.
        Phone.waitFor("Options", () -> index[0] == 2);
        Phone.press(Phone.LEFT);
        Phone.waitFor("Play again", () -> index[0] == 1);
    }
}
