/*
 * Runs the game's top-level flow as a state machine that update advances and render draws.
 * Starting at state 8, it shows intro frames (8, 9) and then a splash image (6, 7). It then loads
 * levels, strings and the font (0) and runs one resource-loading step per update behind a progress
 * bar (1). After that it hands update and render to the menu (2) or to the level screen (3).
 * Settings and per-level progress sit in one record-store record; save writes it and loadProgress
 * reads it back in the same field order. Static helpers measure and draw text with either a
 * FontWrapper or an lcdui Font.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Screen {
  /**
   * Milliseconds counted in states 7 and 9; it is preset to SPLASH_HOLD_TIME to skip the wait.
   */
  private int timer;

  /**
   * Splash image that render draws once in state 0 or 7 and then drops.
   */
  private Image splash;

 public GameCanvas(MainCanvas main) {
    super(main);
    // Starts at the intro-frame setup; each later state is entered from the one before it.
    state = 8;
    Crc32.initTable();
  }

  public String noSmsText;
  public String friendText;
  public String siteUrl;
  public boolean soundEnabled;
  public boolean musicEnabled;
  public boolean tutorialEnabled;

  private static final int PROGRESS_LENGTH = 15;
  private static final int PHASE_APPINIT = 0;
  private static final int PHASE_RESOURCE = 1;
  private static final int PHASE_PACK = 2;
  private static final int PHASE_PREPARE = 3;
  private static final int PHASE_MAPLOAD = 4;
  private static final int PHASE_MENU = 5;

  public MusicPlayer music;

  /**
   * Current loading sub-step in state 1; it is also the base of the progress bar value.
   */
  private int step;

  /**
   * Counts extra updates spent in the map-loading step, so the progress bar keeps moving while
   * step stays put.
   */
  private int skipped;

  public GameScreen levelScreen;

  public MenuScreen menuScreen;

  private int state;
  public static boolean tutorialDone = false;

  /**
   * Scenes read from levels.txt; their order matches the per-level entries in the saved record.
   */
  private Scene[] levels;

  public int currentLevel = -1;

  /**
   * Intro frames: indices 0 to 3 are drawn centred, and 4 to 7 are drawn at a row just above them.
   */
  private AnchoredImage[] splashFrames;

  /**
   * Time since the last intro frame change; it is held at -1 during the hold period.
   */
  private int frameTimer = 0;

  /**
   * Intro frame counter, from -1 to 3 while frames show; reaching SPLASH_FRAME_COUNT ends the
   * intro.
   */
  private int splashIndex = -1;

  private static final int SPLASH_FRAME_TIME = 100;
  private static final int SPLASH_HOLD_TIME = 3000;
  private static final int SPLASH_FRAME_COUNT = 4;

  /**
   * Holds a FontWrapper or, if loading that failed, the default lcdui Font; the text helpers
   * accept both.
   */
  public static Object fontObject;

  public final void update(long dt) {

    switch (state) {
      case 0:
        step = 0;
        // Levels are loaded here because loadProgress in state 1 indexes into them.
        levels = SceneParser.loadScenes("/levels/levels.txt");
        // The first level is unlocked before saved progress, which may overwrite it, is applied.
        levels[0].enabled = true;

        // Kept before the font load so that a failed load can fall back to it.
        Font origFont = GameConfig.defaultFont;
        try {
          // A missing language file is ignored, and loading continues.
          Strings.load("/lang/ru.lng");
        } catch (Exception e) {}
        try {
          GameCanvas.fontObject = FontWrapper.load("/fonts/font");
        } catch (Exception e) {
          GameCanvas.fontObject = origFont;
        }
        state = 1;
        break;
      case PHASE_RESOURCE:
        // one loading step per frame; the progress bar follows step + skipped
        switch (step) {
          // loadProgress overwrites these defaults two steps later if a saved record exists.
          case PHASE_APPINIT:
            soundEnabled = true;
            musicEnabled = true;
            tutorialEnabled = true;
            {
              MIDlet midlet = game.midlet;
              friendText = midlet.getAppProperty("Friend-Text");
              siteUrl = midlet.getAppProperty("SiteURL");
              noSmsText = midlet.getAppProperty("No-SMS");
            }
            break;
          case PHASE_RESOURCE:
            music = new MusicPlayer(GameConfig.trackPaths, GameConfig.trackTypes, GameConfig.trackLoops);
            break;
          case PHASE_PACK:
            loadProgress();
            break;
          case PHASE_PREPARE:
            levelScreen = new GameScreen(this, game);
            menuScreen = new MenuScreen(this, game, levelScreen);
            break;

          case PHASE_MAPLOAD:
            // A true result moves on to the menu step. A false result repeats this step on the
            // next update: step-- cancels the step++ below, and skipped raises the bar instead.
            if (levelScreen.loadNextResource()) break;
            skipped++;
            step--;
            break;

          case PHASE_MENU:
            menuScreen.select(15);
            MenuScreen.itemIndex[0] = 1;
            break;
          // After the menu step, step is 6, and control passes to the menu state.
          default:

            state = 2;

            splash = null;
            break;
        }
        step++;
        break;

      case 2:
        MenuScreen.animate(dt);
        menuScreen.update(dt);
        break;
      case LEVEL_STATE:
        MenuScreen.animate(dt);
        levelScreen.update(dt);
        break;
      case 4:
        break;
      case 5:
        break;

      case 6:
        // If splash.png is missing, timer starts at the hold time, so state 7 ends on its next
        // update.
        timer = 0;
        splashFrames = null;
        try {
          splash = Image.createImage("/splash.png");
        } catch (Exception e) {
          timer = SPLASH_HOLD_TIME;
        }
        MenuScreen.loadImages();
        state = 7;
        break;

      case 7:
        timer += dt;
        if (timer < SPLASH_HOLD_TIME) break;
        state = 0;
        break;

      case 8:
        timer = 0;
        IntroImages intro = new IntroImages();
        intro.addFrame(0);
        intro.addFrame(1);
        intro.addFrame(2);
        intro.addFrame(3);
        intro.addFrame(4);
        intro.addFrame(5);
        intro.addFrame(6);
        intro.addFrame(7);
        splashFrames = intro.getFrames();

        // Without intro frames the counters are pushed past their limits, so state 9 moves
        // straight to state 6 on its next update with dt above zero. At that update timer exceeds
        // 3000, frameTimer passes 100 and splashIndex becomes 5.
        if (splashFrames == null || splashFrames[0] == null) {

          timer = SPLASH_HOLD_TIME;
          frameTimer = SPLASH_FRAME_TIME + 1;
          splashIndex = SPLASH_FRAME_COUNT;
          splashFrames = null;
        }
        state = 9;
        break;

      case 9:
        timer += dt;
        // Frames only advance once the 3000 ms hold has passed; until then frameTimer is pinned at
        // -1.
        if (timer > SPLASH_HOLD_TIME) {
          frameTimer += dt;
        } else {
          frameTimer = -1;
        }
        // Trace: splashIndex goes -1, 0, 1, 2, 3, one step per period of more than 100 ms. The
        // step to 4 ends the intro and moves on to the splash image.
        if (frameTimer > SPLASH_FRAME_TIME) {
          frameTimer = 0;
          splashIndex++;
          if (splashIndex < SPLASH_FRAME_COUNT) break;
          frameTimer = 0;
          splashIndex = 0;
          state = 6;
          
          return;
        }
        break;
      default:
        break;
    }
  }

  public final void render(Graphics g) {

    // All drawing assumes a 176 by 208 screen.
    g.setClip(0, 0, 176, 208);
    switch (state) {
      case 0:
      case 7:
        // Anchor 20 is TOP|LEFT, so the offsets centre the image; clearing splash afterwards means
        // only the first paint shows it.
        if (splash != null) {
          g.drawImage(splash, (176 - splash.getWidth()) / 2, (208 - splash.getHeight()) / 2, 20);
          splash = null;
          break;
        }
        break;
      case 1:
        // Progress is step plus skipped, out of PROGRESS_LENGTH.
        drawGradientBar(g, step + skipped, PROGRESS_LENGTH);
        break;
      case 2:
        menuScreen.paint(g);
        break;
      case LEVEL_STATE:
        levelScreen.render(g);
        break;
      case 4:
        break;
      case 5:
        break;
      case 9:
        if (splashFrames != null) {
          g.setClip(0, 0, 176, 208);
          g.setColor(0);
          g.fillRect(0, 0, 176, 208);
          // Frames 4 and 0 form the base picture. y is (208 - h0) / 2 - 1, the row just above
          // frame 0's top when frame 0 is centred at y 104; for h0 = 100 that is 53.
          splashFrames[SPLASH_FRAME_COUNT].draw(g, 88, (208 - splashFrames[0].height >> 1) - 1, 33);
          splashFrames[0].draw(g, 88, 104, 3);
          // Only splashIndex 0 to 2 adds an overlay, using frames idx + 1 and idx + 5; at -1 and 3
          // only the base shows.
          if (splashIndex >= 3 || splashIndex < 0) break;
          splashFrames[SPLASH_FRAME_COUNT + splashIndex + 1].draw(g, 88, (208 - splashFrames[0].height >> 1) - 1, 33);
          splashFrames[splashIndex + 1].draw(g, 88, 104, 3);
          break;
        }
        // With no intro frames, a plain filled background is shown instead.
        g.setColor(0x123342);
        g.fillRect(0, 0, 176, 208);
        break;
      default:
        break;
    }
  }

  /**
   * Writes record 1 of asdStorage in this order: three setting flags, then for each level
   * bestScore as an int plus the enabled and looping flags, then tutorialDone. With 10 levels that
   * is 3 + 10 * 6 + 1 = 64 bytes. Any exception is caught and ignored.
   */
  public final void save() {
    try {
      RecordStore store;
      if ((store = RecordStore.openRecordStore("asdStorage", true)) != null) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout;
        (dout = new DataOutputStream(bout)).writeBoolean(soundEnabled);
        dout.writeBoolean(musicEnabled);
        dout.writeBoolean(tutorialEnabled);
        for (int i = 0; i < levels.length; i++) {
          dout.writeInt(levels[i].bestScore);
          dout.writeBoolean(levels[i].enabled);
          dout.writeBoolean(levels[i].looping);
        }
        dout.writeBoolean(tutorialDone);
        byte[] data = bout.toByteArray();
        // The first save adds the record, which is id 1 in a new store; later saves overwrite id
        // 1.
        if (store.getNumRecords() == 0) {
          store.addRecord(data, 0, data.length);
        } else {
          store.setRecord(1, data, 0, data.length);
        }
        bout.close();
        dout.close();
        store.closeRecordStore();
      }
    } catch (Exception exception) {}
  }

  /**
   * Reads record 1 in the exact order that save writes it, so a change to either layout must be
   * mirrored in the other. With no record the defaults stay. A short record stops at the failing
   * field and keeps what was already read.
   */
  public final void loadProgress() {
    try {
      RecordStore store;
      if ((store = RecordStore.openRecordStore("asdStorage", true)) != null &&
          store.getNumRecords() > 0) {
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // getRecord returns a copy of the bytes, so the store can close before parsing.
        store.closeRecordStore();
        soundEnabled = din.readBoolean();
        musicEnabled = din.readBoolean();
        tutorialEnabled = din.readBoolean();
        for (int i = 0; i < levels.length; i++) {
          levels[i].bestScore = din.readInt();
          levels[i].enabled = din.readBoolean();
          levels[i].looping = din.readBoolean();
        }
        tutorialDone = din.readBoolean();
      } else if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception e) {}
  }

  public final void hideNotify() {
    // Music is paused only when enabled, matching the resume in showNotify.
    if (musicEnabled) music.pause();
    // Hiding during play leaves the level for the menu, where Continue resumes it.
    if (state == LEVEL_STATE) levelScreen.restartLevel();
  }


  public final void showNotify() {
    if (musicEnabled) music.resume();
    
  }

  /**
   * Restarts track 0 from a stopped state, and only when music is enabled.
   */
  public final void startMusic() {
    if (musicEnabled) {
      music.stopAll();
      music.prepare(0);
      music.play(0, -1);
    }
  }

  /**
   * Lays out the given menu screen and switches update and render to the menu.
   */
  public final void showMenu(int screenId, int param) {
    menuScreen.layoutItems(screenId, param);
    state = 2;
  }

  private static final int LEVEL_STATE = 3;


  /**
   * Returns to the level that is already loaded, without reloading it.
   */
  public final void playLevel() {
    state = LEVEL_STATE;
  }

  /**
   * Stores the index, then loads that level into the level screen.
   */
  public final void startLevel(int levelIndex, boolean looping) {
    state = LEVEL_STATE;
    currentLevel = levelIndex;
    levelScreen.loadLevel(currentLevel, looping);
  }

  public final Scene getLevel(int index) {
    // An index out of range, or no levels loaded yet, gives null.
    if (index >= 0 && index < getLevelCount()) return levels[index];
    return null;
  }

  
  public final int getLevelCount() {
    return (levels != null) ? levels.length : 0;
  }
  
  /**
   * font must be a FontWrapper or an lcdui Font; any other type throws ClassCastException.
   */
  public static final int getTextHeight(Object font) {
    if (font instanceof FontWrapper) {
      return ((FontWrapper)font).lineHeight;
    }
    return ((Font)font).getHeight();
  }

  public static final int getTextWidth(Object font, String text) {
    if (font instanceof FontWrapper) {
      return ((FontWrapper)font).stringWidth(text);
    }
    return ((Font)font).stringWidth(text);
  }

  public static final void drawText(Graphics g, Object font, String text, int x, int y,
                                    int anchor) {
    if (font instanceof FontWrapper) {
      ((FontWrapper)font).draw(g, text, x, y, anchor);
     
    } else {
      g.setFont((Font)font);
      // lcdui text is always drawn in this green.
      g.setColor(0x10DF10);
      // drawString does not accept VCENTER for text, so it is swapped for TOP and y is moved down
      // by half the font height.
      if ((anchor & Graphics.VCENTER) != 0) {
        g.drawString(text, x, y + ((Font)font).getHeight() / 2, anchor & ~Graphics.VCENTER | Graphics.TOP);
      } else {
        g.drawString(text, x, y, anchor);
      }
    }
  }

  /**
   * Draws two 144 px rails at y 200 and 204, starting at x 16, and dots at y 202 over the filled
   * part. fillWidth scales step over count - 1, so step 7 of 15 gives 144 * 7 / 14 = 72 px. count
   * must be above 1.
   */
  public static final void drawGradientBar(Graphics g, int step, int count) {
    int startX16 = 16;
    int baseY = 200;
    int total = 144;
    int tick = 2;
    int fillWidth = total * step / (count - 1);
    for (int i = 0; i < total; i += tick) {
      // Red rises from 0 to 255 over the first 72 px and then falls back. Blue is four times red,
      // capped at 255, so at i = 36 red is 127 and blue is 255.
      int intensity = (i < total / 2) ? ((i * 255) / (total / 2)) : (255 - ((i - total / 2) * 255) / (total / 2));
      g.setColor(intensity, 0, Math.min(255, intensity << 2));
      g.drawLine(startX16 + i, baseY, startX16 + i + 2, baseY);
      g.drawLine(startX16 + i, baseY + 4, startX16 + i + 2, baseY + 4);
      if (i < fillWidth)
        g.fillRect(startX16 + i, baseY + 2, 1, 1);
    }
  }
}
