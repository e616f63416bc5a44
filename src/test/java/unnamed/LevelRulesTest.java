/*
 * The static setup starts the device, stops its loops and builds the game objects by hand: texts,
 * font, menu images, every scene from the level file, then a GameScreen wired into the canvas and
 * menu. Before each test the static switches are reset and level index 3 is started. The tests
 * cover sprout placement and scoring, the hero's carrying rules, score combos, stars and
 * unlocking, strip timeouts and tutorial cleanup.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, on the game's own objects joined as GameCanvas joins them; the test drives
 * the canvas's update itself, one 40 ms tick at a time.
 */
public class LevelRulesTest {
    private static MainCanvas keys;

    private static GameCanvas game;

    private static GameScreen level;

    @BeforeClass
    public static void load() throws Exception {
        Phone.start(); // MicroEmulator's device, for images and fonts
        // The loops are stopped right after start, so only tick() moves the game.
        Phone.stopLoops();
        Strings.load("/lang/ru.lng");
        GameCanvas.fontObject = GameConfig.defaultFont;
        MenuScreen.loadImages();
        keys = new MainCanvas(null);
        // The GameCanvas is read from MainCanvas's screen field, so the test drives the same pair
        // that MainCanvas builds.
        game = (GameCanvas) Phone.get(keys, "screen");
        DataInputStream in = new DataInputStream(LevelRulesTest.class.getResourceAsStream("/levels/levels.txt"));
        Vector scenes = new Vector();
        // Scenes are read until readScene throws IOException, which marks the end of the file.
        try {
            while (true)
                scenes.addElement(SceneParser.readScene(in));
        } catch (IOException end) {
        }
        Scene[] levels = new Scene[scenes.size()];
        scenes.copyInto(levels);
        Phone.set(game, "levels", levels);
        level = new GameScreen(game, keys);
        // loadNextResource is repeated until it returns true, so all of its loading is done before
        // any startLevel.
        while (!level.loadNextResource()) {
        }
        game.levelScreen = level;
        game.menuScreen = new MenuScreen(game, keys, level);
    }

    @Before
    public void ordinaryLevel() {
        // These static switches persist across tests, so each test resets them: no forced attacks,
        // zero attack chance and tutorial not done. It then starts level index 3, which the
        // tutorial test calls level 4.
        ActorBehavior.alwaysAttack = false;
        ActorBehavior.attackChance = 0;
        GameCanvas.tutorialDone = false;
        game.startLevel(3, false);
    }

    private static void tick() {
        keys.update(40);
    }

    /**
     * No loop is running, so only the tick after the press and release lets update handle the key.
     */
    private static void press(int key) {
        keys.keyPressed(key);
        keys.keyReleased(key);
        tick();
    }

    private static Tab item(int digit) {
        return (Tab) level.findObjectByCode(digit);
    }

    private static ActorBehavior sprout(int difficulty) {
        ActorBehavior piece = new ActorBehavior(game, difficulty, 0);
        piece.begin();
        return piece;
    }

    /**
     * Simulates the hero reaching an object by releasing to the controller a node at the object's
     * position, with that object as its owner.
     */
    private static void arrive(ItemGroup object) {
        level.controller.release(new TrackedNode(object.posX, object.posY, object, null, false));
    }

    @Test
    public void sproutsGoOnlyOnFreeItemsBigEnoughAndMatchingColoursScoreDouble() {
        Tab small = item(1);
        Tab biggest = item(4);
        ActorBehavior big = sprout(3);
        assertFalse(level.canPlaceOn(small, big));
        assertTrue(level.canPlaceOn(biggest, big));
        assertTrue(level.canPlaceOn(small, sprout(0)));
        assertFalse("the head takes no sprout", level.canPlaceOn(level.headObject, sprout(0)));

        level.placeItem(small, sprout(0));
        // Worked example: the first placement scores 100. The second, with the item's colour set
        // to the sprout's variant, adds 200 for a total of 300, twice the base.
        assertEquals(100, level.score);
        assertFalse("an item holds one sprout", level.canPlaceOn(small, sprout(0)));
        ActorBehavior same = sprout(0);
        biggest.colorIndex = same.variant;
        level.placeItem(biggest, same);
        assertEquals(300, level.score);
        assertSame(same, biggest.piece);
        assertEquals(2, same.state);
    }

    @Test
    public void theHeroCarriesCapsRootsAndWaterByTheRules() {
        Hero hero = level.hero;
        Tab item = item(1);
        ActorBehavior piece = sprout(0);
        level.placeItem(item, piece);

        press('1');
        assertTrue("digit 1 sends the hero", level.controller.isBusy());
        assertSame(item, hero.target.owner);
        // The controller and hero are reset by hand, so the arrive calls below drive the hero
        // instead of the walk that the key started.
        level.controller.init();
        hero.setTarget(null);
        hero.state = 0;

        arrive(item);
        assertEquals("the cap is taken and the sprout grows", 4, piece.state);
        assertTrue(hero.isTargeting(piece));
        arrive(level.headObject);
        assertFalse("the cap is stored at the head", hero.hasActiveTarget());
        assertNull(hero.leftTarget);
        TrackedNode label = (TrackedNode) level.headObject.children.elementAt(0);
        assertEquals(item.digit, label.y);

        // Advancing the sprout by 6000 ms takes it from state 4 to 5.
        piece.advance(6000);
        assertEquals(5, piece.state);
        assertTrue("the ripe sprout's digit turns green", label.dirty);
        arrive(level.headObject);
        assertTrue("the cap is taken back", hero.isTargeting(piece));
        assertEquals(0, level.headObject.children.size());
        arrive(item);
        assertEquals("the cap goes on top", 6, piece.state);
        assertTrue(hero.isFree() && hero.leftTarget == null);

        // The last visit adds the sprout's percent, sends the hero off with a Lane of the sprout's
        // variant and frees the item. Reaching the flag then adds 50 more, so the score ends at
        // before + percent + 50.
        int before = level.score;
        int percent = piece.getPercent();
        arrive(item);
        assertTrue(hero.isDetoured());
        assertEquals(piece.variant, ((Lane) hero.leftTarget).variant);
        assertEquals(before + percent, level.score);
        assertEquals("the item is free again", 65536, item.frameKey);
        arrive(level.flagObject);
        assertFalse(hero.isDetoured());
        assertEquals(before + percent + 50, level.score);

        // With alwaysAttack on, the hero's visit finds the next sprout attacked: it is in state 3,
        // and a label with the item's digit appears at the right object. Water taken there brings
        // the sprout to state 4.
        ActorBehavior.alwaysAttack = true;
        Tab other = item(2);
        ActorBehavior attacked = sprout(0);
        level.placeItem(other, attacked);
        arrive(other);
        assertEquals(3, attacked.state);
        assertEquals(other.digit, ((TrackedNode) level.rightObject.children.elementAt(0)).y);
        arrive(level.headObject);
        arrive(level.rightObject);
        assertTrue("water is taken at the tap", hero.isHolding(attacked));
        assertEquals(0, level.rightObject.children.size());
        arrive(other);
        assertEquals("watered, it grows", 4, attacked.state);
        assertFalse(hero.isHolding(attacked));
    }

    @Test
    public void repeatedCombosMultiplyAndTheScoreNeverDropsBelowZero() {
        // Three equal popups with second argument 0 score 10, 20 and 30, 60 in all. The sequence
        // 1, -1, 1 then adds 10, 10 and 20 to reach 100, and a -1000 popup clamps the score at 0.
        level.addScorePopup(10, 0, 0, 0);
        level.addScorePopup(10, 0, 0, 0);
        level.addScorePopup(10, 0, 0, 0);
        assertEquals(10 + 20 + 30, level.score);
        level.addScorePopup(10, 1, 0, 0);
        level.addScorePopup(10, -1, 0, 0);
        level.addScorePopup(10, 1, 0, 0);
        assertEquals(60 + 10 + 10 + 20, level.score);
        level.addScorePopup(-1000, -1, 0, 0);
        assertEquals(0, level.score);
    }

    @Test
    public void starsFollowTheThresholdsAndACompletedLevelUnlocksTheNext() {
        // four sprouts: 70% of 1250, 1810 and 2680
        level.score = 874;
        // 874 is one point under 70% of 1250, which is 875, so the level fails and the menu
        // selects 24. On the next level 1340 leads to 23 with two stars.
        level.finishLevel();
        assertNull("a failed level is not kept", level.currentLevel);
        assertEquals(24, game.menuScreen.selectedIndex);

        game.startLevel(2, false);
        level.score = 1340;
        level.finishLevel();
        assertEquals(23, game.menuScreen.selectedIndex);
        String[] stars = (String[]) ((TextBlock) game.menuScreen.items.elementAt(1)).lines;
        assertEquals("two stars over 70% of 1340", Strings.texts[64], String.join(" ", stars));
        assertTrue(game.getLevel(3).enabled);
        assertTrue("star 1 is kept", game.getLevel(2).looping);
        assertEquals(1340, game.getLevel(2).bestScore);

        game.startLevel(3, false);
        level.score = 2170;
        level.finishLevel();
        assertTrue("after the last level the game is done", GameCanvas.tutorialDone);
        assertEquals(2170, level.currentLevel.bestScore);
    }

    @Test
    public void aSproutLeftSixtySecondsInTheStripIsDroppedForMinusHundred() {
        ThumbStrip strip = level.hud;
        level.score = 500;
        // update(2001) brings one sprout into the strip. After 60000 ms more it is dropped, 500
        // becomes 400, and totalCount has reached 3.
        strip.update(2001);
        assertEquals(1, strip.size());
        strip.update(60000);
        assertEquals(400, level.score);
        assertEquals(3, strip.totalCount());

        strip.update(5001);
        strip.update(5001);
        GameScreen.highlightMode = 1;
        strip.selectNext();
        ActorBehavior chosen = strip.currentItem();
        // With highlightMode 1 and a selection made, the 50000 ms step drops the oldest sprout,
        // yet the current item is still the chosen sprout, so the selection follows the sprout and
        // not its place.
        strip.update(50000);
        assertEquals("the oldest went", 2, strip.size());
        assertSame("the choice stays on its sprout", chosen, strip.currentItem());
    }

    @Test
    public void aTutorialMessageLeftOpenIsGoneOnTheNextLevel() {
        game.startLevel(0, true);
        assertTrue(GameScreen.phaseActive && !GameScreen.phaseReady);
        game.startLevel(3, false);
        assertFalse("no message box on level 4", GameScreen.phaseActive && !GameScreen.phaseReady);
    }
}
