/*
 * Drives each main-menu command through the running MIDlet with simulated keys. Before each next
 * step it reads the game's private state by reflection and waits on it. The tests cover the sound
 * question and music pausing, the options screen with its saved choice, the level list and
 * continuing a level, help and about scrolling, exit, link requests to the host, sending the
 * friend text, and progress surviving a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

/** Each menu command of the main menu, used with the keys through the real MIDlet. */
public class MenuCommandsTest {

    @After
    public void end() {
        Phone.stopLoops();
    }

    private static Object music() throws Exception {
        // The music object is read from the canvas's music field, and isPlaying is called on it
        // with argument 0.
        return Phone.get(Phone.screen(), "music");
    }

    private static boolean playing() throws Exception {
        return (Boolean) Phone.call(music(), "isPlaying", 0);
    }

    private static String[] texts() throws Exception {
        return (String[]) Phone.getStatic("Strings", "texts");
    }

    /** The lines of the menu's text entries, joined by spaces. */
    private static String shownText() throws Exception {
        // The lines of every item are joined with single spaces, so two items read as one string.
        Vector items = (Vector) Phone.get(Phone.menu(), "items");
        StringBuilder text = new StringBuilder();
        for (Object item : items)
            for (String line : (String[]) Phone.get(item, "lines"))
                text.append(text.length() == 0 ? "" : " ").append(line);
        return text.toString();
    }

    private static byte[] saved() throws Exception {
        // Record 1 of the store holds the saved choices; the tests below read its bytes 0 and 1.
        // Opening with false means the store must already exist.
        RecordStore store = RecordStore.openRecordStore("asdStorage", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void yesToSoundPlaysTheMusicWhichPausesWhileTheCanvasIsHidden() throws Exception {
        // SOFT_LEFT answers yes to the sound question, so sound and music both start enabled.
        Phone.startToMenu(Phone.SOFT_LEFT);
        assertTrue((Boolean) Phone.get(Phone.screen(), "soundEnabled"));
        assertTrue((Boolean) Phone.get(Phone.screen(), "musicEnabled"));
        Phone.waitFor("the music", MenuCommandsTest::playing);
        // Showing another Form takes the canvas off the display. The music must pause then, and go
        // on again once the canvas is current again.
        Display display = Display.getDisplay(Phone.midlet);
        display.setCurrent(new Form("other"));
        Phone.waitFor("the music to pause", () -> !playing());
        display.setCurrent((javax.microedition.lcdui.Displayable) Phone.canvas);
        Phone.waitFor("the music to go on", MenuCommandsTest::playing);
    }

    @Test
    public void noToSoundLeavesSoundAndMusicOff() throws Exception {
        Phone.startToMenu(Phone.SOFT_RIGHT);
        assertFalse((Boolean) Phone.get(Phone.screen(), "soundEnabled"));
        assertFalse((Boolean) Phone.get(Phone.screen(), "musicEnabled"));
        // With sound declined no player is made, so players[0] stays null.
        assertNull(((Object[]) Phone.get(music(), "players"))[0]);
    }

    @Test
    public void optionsTurnSoundOffAndSaveTheChoice() throws Exception {
        Phone.startToMenu(Phone.SOFT_LEFT);
        Phone.open(1);
        // Options shows texts 15 and 16. After fire it shows 15 and 17, the player is closed, and
        // byte 1 of the record is 0.
        assertEquals(texts()[15] + " " + texts()[16], shownText());
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound off", () -> Phone.menuScreen() == 1 && !(Boolean) Phone.get(Phone.screen(), "musicEnabled"));
        assertEquals(texts()[15] + " " + texts()[17], shownText());
        assertNull("the player is closed", ((Object[]) Phone.get(music(), "players"))[0]);
        assertEquals("saved as off", 0, saved()[1]);
        Phone.back(Phone.SOFT_RIGHT);
    }

    @Test
    public void playListsTheLevelsAndContinueResumesALevelLeftWithASoftKey() throws Exception {
        Phone.startToMenu(Phone.SOFT_RIGHT);
        Phone.open(18);
        Vector items = (Vector) Phone.get(Phone.menu(), "items");
        assertEquals(Phone.call(Phone.screen(), "getLevelCount"), items.size());
        assertEquals(0, Phone.get(items.elementAt(0), "tileIndex"));
        assertEquals("a locked level shows the lock", 7, Phone.get(items.elementAt(1), "tileIndex"));
        // choose(-1, -1) picks the locked entry. The 300 ms sleep gives the loop time to react
        // before the check that screen 18 is still shown.
        Phone.choose(-1, -1);
        Thread.sleep(300);
        assertEquals("a locked level does nothing", 18, Phone.menuScreen());
        Phone.open(28);
        assertEquals(texts()[107], shownText());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the level's text", () -> Phone.menuScreen() == 27);
        assertEquals(texts()[108], shownText());
        Phone.press(Phone.FIRE);
        Phone.waitFor("play", () -> (Integer) Phone.get(Phone.screen(), "state") == 3);
        assertEquals(0, Phone.get(Phone.screen(), "currentLevel"));
        Object level = Phone.get(Phone.level(), "currentLevel");
        // Three fires dismiss the first three tutorial messages.
        for (int message = 0; message < 3; message++)
            Phone.press(Phone.FIRE);
        Phone.waitFor("the tutorial to let the keys through", () -> (Boolean) Phone.getStatic("GameScreen", "phaseReady"));

        // Leaving with SOFT_LEFT and choosing from screen 22 leads back through the level text to
        // play. The same currentLevel object shows that the level went on rather than restarting.
        Phone.back(Phone.SOFT_LEFT);
        Phone.open(22);
        Phone.choose(12, -1);
        Phone.waitFor("the level's text", () -> Phone.menuScreen() == 27);
        Phone.press(Phone.FIRE);
        Phone.waitFor("play again", () -> (Integer) Phone.get(Phone.screen(), "state") == 3);
        assertSame("the same level goes on", level, Phone.get(Phone.level(), "currentLevel"));
    }

    @Test
    public void helpAndAboutShowTheirTextsScrollAndGoBack() throws Exception {
        Phone.startToMenu(Phone.SOFT_RIGHT);
        Phone.open(13);
        assertEquals(texts()[42], shownText());
        // The scroll offsets are kept per screen, so index 13 belongs to help. DOWN is held until
        // that offset grows, then released.
        int[] scroll = (int[]) Phone.get(Phone.menu(), "scrollOffsets");
        assertTrue("the help is longer than the screen",
                (Integer) Phone.get(Phone.menu(), "totalHeight") > (Integer) Phone.get(Phone.menu(), "viewHeight"));
        Phone.call(Phone.canvas, "keyPressed", Phone.DOWN);
        Phone.waitFor("scrolling", () -> scroll[13] > 0);
        Phone.call(Phone.canvas, "keyReleased", Phone.DOWN);
        Phone.back(Phone.SOFT_RIGHT);
        Phone.open(3);
        assertEquals(texts()[11], shownText());
        Phone.back(Phone.SOFT_RIGHT);
    }

    @Test
    public void exitAsksAndYesSavesAndEndsTheMidlet() throws Exception {
        Phone.startToMenu(Phone.SOFT_RIGHT);
        Phone.open(4);
        // The first open and back show that exit can be cancelled; the second open answers yes
        // with SOFT_LEFT.
        Phone.back(Phone.SOFT_RIGHT);
        Phone.open(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertEquals("saved with sound off", 0, saved()[0]);
        Phone.midlet = null;
    }

    @Test
    public void moreGamesAndSiteAskTheHostToOpenTheirAddresses() throws Exception {
        Vector<String> shown = new Vector<>();
        // Every message text the emulator shows is collected, and this is how the link requests
        // are seen.
        Message.addListener((level, title, text, error) -> shown.addElement(text));
        Phone.startToMenu(Phone.SOFT_RIGHT);
        Phone.choose(15, -1);
        Phone.waitFor("the request", () -> shown.toString().contains("http://wap.publisher.example"));
        Phone.waitFor("the note that the host opens it", () -> Phone.menuScreen() == 16);
        Phone.back(Phone.SOFT_LEFT);
        // The site address is read from the SiteURL application property.
        String site = Phone.midlet.getAppProperty("SiteURL");
        Phone.choose(10, -1);
        Phone.waitFor("the site request", () -> shown.toString().contains(site));
        Phone.waitFor("the note that the host opens it", () -> Phone.menuScreen() == 16);
        Phone.back(Phone.SOFT_LEFT);

        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The proxy forwards every host call except platformRequest, which it turns into
        // ConnectionNotFoundException. The game must then fall back to screen 29, which shows the
        // address, and the finally block puts the real host back.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest"))
                        throw new ConnectionNotFoundException((String) args[0]);
                    return method.invoke(host, args);
                }));
        try {
            Phone.choose(15, -1);
            Phone.waitFor("the address of a link the host can't open", () -> Phone.menuScreen() == 29);
            assertTrue(shownText().contains("http://wap.publisher.example"));
            Phone.back(Phone.SOFT_RIGHT);
        } finally {
            MIDletBridge.setMicroEmulator(host);
        }
    }

    @Test
    public void tellAFriendSendsTheFriendTextToTheNumberGiven() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured so the send output can be checked, and the finally block restores
        // it even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Phone.startToMenu(Phone.SOFT_RIGHT);
            String friendText = Phone.midlet.getAppProperty("Friend-Text");
            // An empty number ends on screen 10 and a filled one on screen 11; only the filled
            // number may appear in a send line.
            for (String number : new String[] {"", "+79001234567"}) {
                Phone.open(9);
                Phone.press(Phone.SOFT_LEFT);
                Display display = Display.getDisplay(Phone.midlet);
                Phone.waitFor("the number form", () -> display.getCurrent() instanceof Form);
                Object form = display.getCurrent();
                ((TextField) Phone.get(form, "field")).setString(number);
                // The form's ok command is fired directly through commandAction, with the form
                // itself as the displayable.
                Phone.call(form, "commandAction", Phone.get(form, "ok"), form);
                int expected = number.length() == 0 ? 10 : 11;
                Phone.waitFor("the answer screen", () -> Phone.menuScreen() == expected);
                Phone.back(Phone.SOFT_LEFT);
            }
            assertTrue(printed.toString().contains("SMS to +79001234567: " + friendText));
            assertFalse(printed.toString().contains("SMS to :"));

            Phone.open(9);
            Phone.press(Phone.SOFT_LEFT);
            Display display = Display.getDisplay(Phone.midlet);
            Phone.waitFor("the number form", () -> display.getCurrent() instanceof Form);
            Object form = display.getCurrent();
            // A new BACK command with the label of text 33 must return the game to menu 0 with the
            // canvas current.
            Phone.call(form, "commandAction", new Command(texts()[33], Command.BACK, 2), form);
            Phone.waitFor("the main menu after Back", () -> Phone.menuScreen() == 0 && display.getCurrent() == Phone.canvas);
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void progressAndTheSoundChoiceSurviveARestart() throws Exception {
        // the file record stores live under user.home, which the build points into target/
        Files.walk(Paths.get(System.getProperty("user.home"))).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        // With the file record store, saved data persists between the two starts.
        Phone.start("--rms", "file");
        Phone.waitFor("the sound question", () -> Phone.menuScreen() == 15);
        Phone.back(Phone.SOFT_RIGHT);
        Object level = Phone.call(Phone.screen(), "getLevel", 1);
        Phone.set(level, "enabled", true);
        Phone.set(level, "bestScore", 1234);
        // pauseApp is called before the second start. The asserts after it expect a new level
        // object with level 1's enabled flag and best score kept, and the declined sound kept too.
        Phone.call(Phone.midlet, "pauseApp");

        Phone.start("--rms", "file");
        Phone.waitFor("the sound question", () -> Phone.menuScreen() == 15);
        Object again = Phone.call(Phone.screen(), "getLevel", 1);
        assertNotSame(level, again);
        assertEquals(true, Phone.get(again, "enabled"));
        assertEquals(1234, Phone.get(again, "bestScore"));
        assertEquals(false, Phone.get(Phone.screen(), "soundEnabled"));
    }
}
