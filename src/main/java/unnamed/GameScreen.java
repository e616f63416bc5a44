/*
 * Runs one level of a tile-placing puzzle: it loads shared assets a stage at a time, builds
 * sprites and layer lists from a Scene, advances and draws them each frame, and turns the score
 * into a pass or fail with up to two stars. loadNextResource must be called until it returns true
 * before any level starts, because startLevel uses the progress bar made in stage 9 and render
 * uses the static images loaded there. loadLevel calls startLevel to rebuild the controller, HUD,
 * sprites and hero; after that, update and render are called once per frame, and update ends the
 * level through finishLevel or restartLevel. Levels 0, 1 and 2 also run a scripted tutorial whose
 * phase, message lines and ready flag are static, so they are shared by every instance.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * Key of the last keyed popup in addScorePopup; startLevel sets it to -1, so the first keyed
     * popup of a level always starts a new combo.
     */
    private int lastComboKey;
    /**
     * Multiplier for repeated popups with the same key: 1 on the first, then 2, 3 and so on.
     */
    private int comboCount;
    /**
     * Scene loaded by loadLevel; finishLevel writes its best score and sets this to null when the
     * level fails.
     */
    public Scene currentLevel = null;
    public GameCanvas gameCanvas;
    /**
     * Key source polled with isPressed; this class reacts to codes 1, 2, 4 and 4096.
     */
    private MainCanvas keys;
    /**
     * Next stage for loadNextResource: stages 0 to 9 do work, and any higher value means loading
     * is finished.
     */
    private int loadStage;
    /**
     * Seeded from the clock, so randomInt gives a different sequence on each run.
     */
    private static Random random = new Random(System.currentTimeMillis());
    public static ResourceLoader resources;
    public FrameAnimation robeTab;
    public FrameAnimation condomatTab;
    /**
     * Sum of every frameTime passed to update; this class never resets it between levels.
     */
    public long elapsedTime;
    /**
     * One sorted list per scene layer, rebuilt by startLevel and read through getLayerCount and
     * getLayerValue.
     */
    private SortedShortList[] layers;
    public Hero hero;
    /**
     * Fixed room for ten sprites; startLevel adds one entry per part across all layers, so a scene
     * must have at most ten parts in total.
     */
    public ItemGroup[] sprites = new ItemGroup[10];
    /**
     * Number of filled entries in sprites; every loop over sprites stops here.
     */
    public int spriteCount = 0;
    public static Image[] redStaffImages;
    public static Image[] greenStaffImages;
    public static Image[] staffImages;
    public static Image borderBottom;
    public static Image borderBottomLeft;
    public static Image borderBottomRight;
    public static Image borderTopLeft;
    public static Image borderTopRight;
    public static Image borderLeft;
    public static Image borderRight;
    public static Image borderTop;
    public static Image borderTopCenter;
    /**
     * 0 turns highlighting off; 1 makes render draw a red digit on each item the current HUD piece
     * may be placed on. Key 4 toggles it in update.
     */
    public static int highlightMode = 0;
    public ThumbStrip hud;
    /**
     * headObject, flagObject and rightObject keep the last Robe, DoorObject and Condom made by
     * startLevel. render always reads headObject but reads rightObject only when it is not null.
     */
    public Robe headObject;
    public DoorObject flagObject;
    public Condom rightObject;
    public Controller controller;
    private Vector floatingTexts;
    private ProgressBar progressBar;
    /**
     * Score needed to pass a non-tutorial level; finishLevel gives no star for it.
     */
    private int star1Score;
    /**
     * Scores from here up earn one star, and reaching this score also sets the level's looping
     * flag.
     */
    private int star2Score;
    /**
     * Scores from here up earn two stars.
     */
    private int star3Score;
    /**
     * True only while a tutorial script runs; startLevel sets it for levels 0, 1 and 2.
     */
    public static boolean phaseActive = false;
    /**
     * Current tutorial step; Strings.texts[67 + phase] holds its message.
     */
    public static int phase;
    public static String[] messageLines;
    /**
     * False while the message box is shown and the step waits for a confirming key; true once the
     * player has closed it.
     */
    public static boolean phaseReady = true;
    /**
     * Set by finishLevel when the score beats the level's stored best.
     */
    public static boolean newHighScore = false;
    /**
     * Sum of all popup points, never below zero.
     */
    public int score;

    /**
     * Moves to the next tutorial step, wraps its message and sets phaseReady to false, so render
     * shows the box and the step handler waits for a key.
     */
    public static final void advancePhase() {
        phase++;
        loadPhaseMessage();
        phaseReady = false;
    }

    /**
     * Closes the message box and lets the step handler check its goal on later frames.
     */
    public static final void pausePhase() {
        phaseReady = true;
    }

    /**
     * Only stores the two canvases; no assets are loaded until loadNextResource runs.
     */
    public GameScreen(GameCanvas gameCanvas, MainCanvas keys) {
        this.gameCanvas = gameCanvas;
        this.keys = keys;
        loadStage = 0;
    }

    /**
     * Does one loading stage per call, so the caller can redraw a loading screen between stages.
     * Calls one to ten run stages 0 to 9 and return false; the eleventh call finds no stage and
     * returns true without moving loadStage.
     */
    public final boolean loadNextResource() {
        boolean done = false;
        AnimationImages config;
        switch (loadStage) {
            case 0:
                break;
            case 1:
                // Every later stage loads through this loader, so it has to exist first.
                resources = ResourceLoader.create();
                break;
            case 2:
                config = new AnimationImages();
                // Each config file gets a fresh AnimationImages, except stage 4, where the roots
                // and tab files share one.
                resources.load("/anims/inc.cfg", config);
                break;
            case 3:
                config = new AnimationImages();
                resources.load("/anims/hero.cfg", config);
                break;
            case 4:
                config = new AnimationImages();
                resources.load("/anims/roots.cfg", config);
                resources.load("/anims/tab.cfg", config);
                break;
            case 5:
                // Stages 5 to 8 take their frames from the animations loaded in stages 2 to 4, so
                // this order must stay.
                Tab.loadImages(resources);
                break;
            case 6:
                Hero.loadFrames(resources);
                break;
            case 7:
                Condom.loadAssets(resources);
                break;
            case 8:
                Robe.loadResources(resources);
                DoorObject.loadAssets(resources);
                // Both tab animations are made visible here because render draws them every frame
                // without setting that flag.
                robeTab = resources.getAnimation("robe_tab_2");
                robeTab.visible = true;
                this.condomatTab = resources.getAnimation("condomat_tab_2");
                this.condomatTab.visible = true;
                break;
            case 9:
                // startLevel calls setRange and setFillLevel on this bar, so no level can start
                // before this stage.
                progressBar = new ProgressBar(60);
                ThumbStrip.loadImages();
                // All border images load in one try block in this order. If one fails, it and
                // every image after it stay null, so a non-null borderTopCenter means all nine
                // loaded. drawFrame relies on that, while loadPhaseMessage and drawMessageBox
                // check borderLeft and borderTopLeft to pick their fallbacks.
                try {
                    borderBottom = Image.createImage("/border/bottom.png");
                    borderBottomLeft = Image.createImage("/border/corner_bottom_left.png");
                    borderBottomRight = Image.createImage("/border/corner_bottom_right.png");
                    borderTopLeft = Image.createImage("/border/corner_top_left.png");
                    borderTopRight = Image.createImage("/border/corner_top_right.png");
                    borderLeft = Image.createImage("/border/left.png");
                    borderRight = Image.createImage("/border/right.png");
                    borderTop = Image.createImage("/border/top.png");
                    borderTopCenter = Image.createImage("/border/top_center.png");
                } catch (Exception exception) {
                }
                try {
                    // Digit images 0 to 9 in two colours, indexed by a sprite's digit; render uses
                    // only the red set.
                    redStaffImages = new Image[10];
                    greenStaffImages = new Image[10];
                    for (int i = 0; i <= 9; i++) {
                        redStaffImages[i] = Image.createImage("/staff/red/" + i + ".png");
                        greenStaffImages[i] = Image.createImage("/staff/green/" + i + ".png");
                    }
                } catch (Exception exception) {
                }
                try {
                    // Plain digit images 0 to 9 that render draws under the robe and condomat
                    // tabs.
                    staffImages = new Image[10];
                    for (int i = 0; i <= 9; i++) {
                        staffImages[i] = Image.createImage("/staff/t" + i + ".png");
                    }
                    // Both the try and the catch break out of the switch, so loadStage still
                    // advances when an image fails to load.
                    break;
                } catch (Exception exception) {
                    break;
                }
            default:
                return true;
        }
        loadStage++;
        return done;
    }

    /**
     * Resets the per-level state, then builds the HUD, star thresholds, layer lists and sprites in
     * that order; the thresholds depend on how many pieces the new HUD holds.
     */
    public final void startLevel(Scene level) {
        lastComboKey = -1;
        comboCount = 0;
        controller = new Controller(this, keys);
        floatingTexts = new Vector();
        highlightMode = 0;
        hud = new ThumbStrip(gameCanvas, keys);
        int count = hud.totalCount();
        if (this.gameCanvas.currentLevel < 12) {
            // With 4 pieces on a level below 12: star1 = 900 + 150 + 200 = 1250, star2 = 1380 +
            // 230 + 200 = 1810, and below star3 = 1860 + 620 + 200 = 2680.
            star1Score = 75 * count * 3 + (75 * count) / 2 + 50 * count;
            star2Score = 115 * count * 3 + (115 * count) / 2 + 50 * count;
        } else {
            star1Score = 85 * count * 3 + (85 * count) / 2 + 50 * count;
            star2Score = 125 * count * 3 + (125 * count) / 2 + 50 * count;
        }
        star3Score = 155 * count * 3 + (155 * count) + 50 * count;

        // Each threshold is cut to 70 percent with integer division: 1250, 1810 and 2680 become
        // 875, 1267 and 1876.
        star1Score = (7 * star1Score) / 10;
        star2Score = (7 * star2Score) / 10;
        star3Score = (7 * star3Score) / 10;
        progressBar.setRange(star1Score, star2Score, star3Score);
        progressBar.setFillLevel(0);
        score = 0;
        // Tutorial step 26 sets this flag, so it is cleared here before every level.
        ActorBehavior.alwaysAttack = false;
        int layerCount = level.layers.length;
        layers = new SortedShortList[layerCount];
        // Clears the last level's sprite references before spriteCount goes back to zero.
        for (int i = 0; i < spriteCount; i++) {
            sprites[i] = null;
        }
        spriteCount = 0;
        for (int i = 0; i < layerCount; i++) {
            // Each new sprite gets its layer's threshold as it is before its own tile is inserted
            // below.
            layers[i] = new SortedShortList(level.layers[i].position);
            for (int j = 0; j < level.layers[i].parts.length; j++) {
                int value = level.layers[i].parts[j].value;
                short tileId = level.layers[i].parts[j].tileId;
                // Part value 6 makes a door, 5 a condom, 0 a robe, and 1 to 4 a Tab whose first
                // argument is 256, 512, 768 or 1024. Every Tab starts at frame key 65536, the
                // empty state that allItemsEmpty and canPlaceOn test for. Part values must lie in
                // 0 to 6, because the digit assignment below writes to the new entry.
                switch (value) {
                    case 6:
                        sprites[spriteCount] = new DoorObject(tileId, layers[i].threshold, i, false);
                        flagObject = (DoorObject) sprites[spriteCount];
                        break;
                    case 5:
                        sprites[spriteCount] = new Condom(tileId, layers[i].threshold, i);
                        rightObject = (Condom) sprites[spriteCount];
                        break;
                    case 0:
                        sprites[spriteCount] = new Robe(tileId, layers[i].threshold, i);
                        headObject = (Robe) sprites[spriteCount];
                        break;
                    case 1:
                        sprites[spriteCount] = new Tab(256, tileId, layers[i].threshold, i);
                        ((Tab) sprites[spriteCount]).resetFrame(65536);
                        break;
                    case 2:
                        sprites[spriteCount] = new Tab(512, tileId, layers[i].threshold, i);
                        ((Tab) sprites[spriteCount]).resetFrame(65536);
                        break;
                    case 3:
                        sprites[spriteCount] = new Tab(768, tileId, layers[i].threshold, i);
                        ((Tab) sprites[spriteCount]).resetFrame(65536);
                        break;
                    case 4:
                        sprites[spriteCount] = new Tab(1024, tileId, layers[i].threshold, i);
                        ((Tab) sprites[spriteCount]).resetFrame(65536);
                }
                layers[i].insert(tileId);
                spriteCount++;
                // The digit picks which digit image is drawn for this sprite and is the code that
                // findObjectByCode matches, so it must lie in 0 to 9.
                sprites[spriteCount - 1].digit = (short) level.layers[i].parts[j].layer;
            }
        }
        // The controller is set up only after all sprites exist.
        controller.init();
        // This assumes the level has at least one tile. When there are none, the hero receives
        // null.
        ItemGroup nextSprite = sprites[0];
        hero = new Hero(this, controller);
        hero.onMoveEvent(nextSprite);
        phaseActive = false;
        // Each tutorial level starts its script at its own first step: 0, 13 or 25. The message
        // shows at once, because phaseReady is false.
        if (gameCanvas.currentLevel == 0) {
            phaseActive = true;
            phase = 0;
            loadPhaseMessage();
            phaseReady = false;
        }
        if (gameCanvas.currentLevel == 1) {
            phaseActive = true;
            phase = 13;
            loadPhaseMessage();
            phaseReady = false;
        }
        if (gameCanvas.currentLevel == 2) {
            phaseActive = true;
            phase = 25;
            loadPhaseMessage();
            phaseReady = false;
        }
    }

    /**
     * Wraps the current step's text to the space inside the message box: 176 pixels minus two
     * left-border widths, or 170 pixels when the border images did not load. Steps 0 to 31 use
     * texts 67 to 98.
     */
    public static final void loadPhaseMessage() {
        String text = Strings.texts[67 + phase];
        if (borderLeft != null) {
            messageLines = TextWrapper.wrap(text, GameCanvas.fontObject, 176 - borderLeft.getWidth() * 2);
        } else {
            messageLines = TextWrapper.wrap(text, GameCanvas.fontObject, 170);
        }
    }

    /**
     * Gets the scene for the index from the canvas and starts it; startLevel has already set score
     * to zero.
     */
    public final void loadLevel(int levelIndex, boolean canContinue) {
        currentLevel = gameCanvas.getLevel(levelIndex);
        startLevel(currentLevel);
        if (canContinue) {
            score = 0;
        }
    }

    /**
     * Only a Tab still at frame key 65536 can take a piece, and its tileId must be high enough for
     * the piece's difficulty. Difficulty 0 fits any empty item, 1 needs 512 or more, 2 needs 768
     * or 1024, and 3 needs 1024. For example, difficulty 2 on a 512 item returns false. The cast
     * is reached only when kind is 0.
     */
    public final boolean canPlaceOn(ItemGroup object, ActorBehavior piece) {
        Tab item;
        if (object.kind == 0 && (item = (Tab) object).frameKey == 65536) {
            if (piece.difficulty == 0) {
                return true;
            }
            if (piece.difficulty == 1 && (item.tileId == 512 || item.tileId == 768 || item.tileId == 1024)) {
                return true;
            }
            if (piece.difficulty == 2 && (item.tileId == 768 || item.tileId == 1024)) {
                return true;
            }
            if (piece.difficulty == 3 && item.tileId == 1024) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores the placement, then links the piece and the Tab both ways. A piece whose variant
     * matches the item's colour scores double, so 30 percent gives a popup of 60. The key -10 is
     * negative, so these popups never count toward a combo.
     */
    public final void placeItem(ItemGroup object, ActorBehavior piece) {

        if (object.kind == 0) {
            Tab item = (Tab) object;
            if (item.colorIndex == piece.variant) {
                addScorePopup(piece.getPercent() * 2, -10, item.posX, item.posY);
            } else {
                addScorePopup(piece.getPercent(), -10, item.posX, item.posY);
            }
            // The new frame key depends on the piece's difficulty, and any key other than 65536
            // marks the item as filled.
            item.resetFrame(1114129 + ActorBehavior.toFrame(piece.difficulty) - 1);
            item.piece = piece;
            piece.setSprite(item);
            // The colour is stored after the comparison above, so the bonus is judged against the
            // colour left by the previous piece.
            item.colorIndex = piece.variant;
        }
    }

    /**
     * Runs one frame. When a tutorial step returns true, the frame stops here, so no keys, sprites
     * or end check are handled until the step lets input through.
     */
    public final void update(long frameTime) {
        boolean blockInput = false;
        if (phaseActive) {
            if (gameCanvas.currentLevel == 2) {
                blockInput = updatePhaseThree(false);
            } else if (gameCanvas.currentLevel == 1) {
                blockInput = updatePhaseTwo(false);
            } else if (gameCanvas.currentLevel == 0) {
                blockInput = updatePhaseOne(false);
            }
            if (blockInput) {
                return;
            }
        }
        // Key 4 turns highlighting on only when the HUD still holds pieces; a second press turns
        // it off.
        if (keys.isPressed(4)) {
            if (highlightMode == 0) {
                if (hud.size() > 0) {
                    highlightMode = 1;
                }
            } else {
                highlightMode = 0;
            }
        }
        for (int i = 0; i < floatingTexts.size(); i++) {
            ((FloatingText) floatingTexts.elementAt(i)).update(frameTime);
        }
        // At most one finished popup is removed per frame; the break stops the loop before it
        // steps over the shifted elements.
        for (int i = 0; i < floatingTexts.size(); i++) {
            FloatingText text = (FloatingText) floatingTexts.elementAt(i);
            if (text.done) {
                floatingTexts.removeElement(text);
                break;
            }
        }
        // Order matters: the controller runs before the HUD, hero and sprites in the same frame.
        controller.update(frameTime);
        hud.update(frameTime);
        hero.update(frameTime);
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].update(frameTime);
        }
        elapsedTime += frameTime;
        // Keys 1 or 2 save and return to menu 0, but the rest of this frame still runs.
        if (keys.isPressed(1) || keys.isPressed(2)) {
            restartLevel();
        }
        // The level ends only after the HUD is empty, the controller is idle, every popup has
        // expired and every item is empty again.
        if (hud.totalCount() == 0 && !controller.isBusy() && floatingTexts.size() == 0 && allItemsEmpty()) {
            finishLevel();
        }
        // The bar is filled with the raw score and compared against the thresholds given to
        // setRange.
        progressBar.setFillLevel(score);
    }

    /**
     * Script for level 0. Text-only steps advance on key 4 or 4096 and block input. Goal steps
     * block input while their message shows, let key 4 or 4096 close it, then let play run until
     * their goal is met. The blockInput argument is always false and serves as the default result.
     */
    private boolean updatePhaseOne(boolean blockInput) {
        switch (phase) {
            case 0:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 1:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 2:
                // Goal: press key 4, the highlight toggle. The same press also toggles
                // highlighting, because input is not blocked.
                if (phaseReady) {
                    if (keys.isPressed(4)) {
                        advancePhase();
                    }
                } else {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            case 3:
                if (phaseReady) {
                    // Goal: place a piece on any item.
                    if (!allItemsEmpty()) {
                        advancePhase();
                    }
                } else {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            case 4:
                if (phaseReady) {
                    // Reads the piece on sprites[1], so the level 0 scene must have its first item
                    // in that slot, holding a piece by this step. The piece is paused once it
                    // reaches state 4.
                    ActorBehavior piece = ((Tab) sprites[1]).piece;
                    if (piece.state == 4) {
                        piece.paused = true;
                        advancePhase();
                    }
                } else {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            case 5:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 6:
                if (phaseReady) {
                    // Goal: the hero no longer has an active target.
                    if (!hero.hasActiveTarget()) {
                        advancePhase();
                    }
                } else {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            case 7:
                if (phaseReady) {
                    // Unpauses the piece held in step 4, then advances once it has left state 4.
                    ActorBehavior piece = ((Tab) sprites[1]).piece;
                    if (piece.state == 4) {
                        piece.paused = false;
                    } else {
                        advancePhase();
                    }
                } else {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            case 8:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 9:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 10:
                if (phaseReady) {
                    ActorBehavior piece = ((Tab) sprites[1]).piece;
                    // Goal: the piece on sprites[1] reaches state 6.
                    if (piece.state == 6) {
                        advancePhase();
                    }
                } else {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            case 11:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 12:
                // Last step of level 0: once its message is closed, nothing else advances and play
                // runs freely.
                if (!phaseReady) {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            default:
                break;
        }

        return blockInput;
    }

    /**
     * Script for level 1, starting at step 13, with the same text-step and goal-step pattern as
     * level 0.
     */
    private boolean updatePhaseTwo(boolean blockInput) {
        switch (phase) {
            case 13:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 14:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 15:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 16:
                // Goal: both sprites[1] and sprites[2] hold a piece. Input is let through on the
                // frame the message is closed.
                blockInput = true;
                if (phaseReady) {
                    blockInput = false;
                    Tab firstItem = (Tab) sprites[1];
                    Tab secondItem = (Tab) sprites[2];
                    if (firstItem.piece != null && secondItem.piece != null) {
                        advancePhase();
                    }
                    break;
                }
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    pausePhase();
                    blockInput = false;
                }
                break;
            case 17:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 18:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 19:
                // Goal: either piece reaches state 4. Input is never blocked in this step, even
                // while its message shows.
                if (phaseReady) {
                    ActorBehavior firstPiece = ((Tab) sprites[1]).piece;
                    ActorBehavior secondPiece = ((Tab) sprites[2]).piece;
                    // When both pass in the same frame, the phase still advances once.
                    if (firstPiece != null && firstPiece.state == 4) {
                        advancePhase();
                    } else if (secondPiece != null && secondPiece.state == 4) {
                        advancePhase();
                    }
                } else if (keys.isPressed(4) || keys.isPressed(4096)) {
                    pausePhase();
                }
                blockInput = false;
                break;
            case 20:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 21:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 22:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 23:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 24:
                // Last step of level 1: input is blocked until the message is closed and stays
                // open after that.
                blockInput = true;
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    pausePhase();
                }
                if (phaseReady) {
                    blockInput = false;
                }
                break;
            default:
                break;
        }
        return blockInput;
    }

    /**
     * Script for level 2, starting at step 25; its goal steps watch the items in sprites[2] and
     * sprites[3].
     */
    private boolean updatePhaseThree(boolean blockInput) {
        switch (phase) {
            case 25:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 26:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    // Closing this message sets a flag in ActorBehavior that startLevel clears
                    // again.
                    ActorBehavior.alwaysAttack = true;
                    advancePhase();
                }
                blockInput = true;
                break;
            case 27:
                if (phaseReady) {
                    ActorBehavior firstPiece = ((Tab) sprites[2]).piece;
                    ActorBehavior secondPiece = ((Tab) sprites[3]).piece;
                    // Goal: either piece reaches state 3; input stays open during this step.
                    if (firstPiece != null && firstPiece.state == 3) {
                        advancePhase();
                    } else if (secondPiece != null && secondPiece.state == 3) {
                        advancePhase();
                    }
                } else if (keys.isPressed(4) || keys.isPressed(4096)) {
                    pausePhase();
                }
                blockInput = false;
                break;
            case 28:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 29:
                if (keys.isPressed(4) || keys.isPressed(4096)) {
                    advancePhase();
                }
                blockInput = true;
                break;
            case 30:
                if (phaseReady) {
                    ActorBehavior firstPiece = ((Tab) sprites[2]).piece;
                    ActorBehavior secondPiece = ((Tab) sprites[3]).piece;
                    // Goal: either piece reaches state 4.
                    if (firstPiece != null && firstPiece.state == 4) {
                        advancePhase();
                    } else if (secondPiece != null && secondPiece.state == 4) {
                        advancePhase();
                    }
                } else if (keys.isPressed(4) || keys.isPressed(4096)) {
                    pausePhase();
                }
                blockInput = false;
                break;
            case 31:
                // Last step of level 2.
                if (!phaseReady) {
                    if (keys.isPressed(4) || keys.isPressed(4096)) {
                        pausePhase();
                    }
                    blockInput = true;
                }
                break;
            default:
                break;
        }
        return blockInput;
    }

    /**
     * Sprites are drawn in array order, and the hero is drawn once, just before the first sprite
     * whose layer reaches the hero's pending index, or its next index when none is pending. That
     * places the hero between layers.
     */
    public final void render(Graphics g) {
        boolean heroDrawn = false;
        // Resets the clip to the full 176 by 208 screen first, because drawFrame and others change
        // it.
        g.setClip(0, 0, 176, 208);
        MenuScreen.drawBackground(g, true, false);

        for (int i = 0; i < spriteCount; i++) {
            // Sprites on layer 0 never trigger the hero. If no later sprite meets the test, the
            // hero is not drawn this frame.
            if (!heroDrawn && sprites[i].layer > 0) {
                if (hero.pendingIndex >= 0) {
                    if (sprites[i].layer >= hero.pendingIndex) {
                        hero.render(g);
                        heroDrawn = true;
                    }
                } else if (sprites[i].layer >= hero.nextIndex) {
                    hero.render(g);
                    heroDrawn = true;
                }
            }
            sprites[i].render(g, 0, 0);
            switch (highlightMode) {
                case 1:
                    if (hud.currentItem() != null && canPlaceOn(sprites[i], hud.currentItem())) {
                        // Anchor 17 is TOP | HCENTER, so the digit is centred on the sprite's
                        // position.
                        g.drawImage(redStaffImages[sprites[i].digit], sprites[i].posX, sprites[i].posY, 17);
                        break;
                    }
                    break;
                default:
                    break;
            }

        }
        hud.paint(g);
        for (int i = 0; i < floatingTexts.size(); i++) {
            ((FloatingText) floatingTexts.elementAt(i)).render(g);
        }
        // The progress bar is hidden on levels 0 and 1.
        if (gameCanvas.currentLevel != 0 && gameCanvas.currentLevel != 1) {
            progressBar.paint(g);
        }
        this.robeTab.draw(g, 0L, 0, 0);
        AnchoredImage avatarFrame = this.robeTab.getFrame(0);
        // The head object's digit is drawn just below the robe tab's first frame, anchored BOTTOM
        // | LEFT.
        g.drawImage(staffImages[headObject.digit], 2, 0 + avatarFrame.height - 2, 36);
        if (rightObject != null) {
            this.condomatTab.draw(g, 0L, 176, 0);
            g.drawImage(staffImages[rightObject.digit], 174, avatarFrame.height - 2, 40);
        }
        // The tutorial box is drawn last, above everything but the corner icon.
        if (phaseActive && !phaseReady) {
            drawMessageBox(g, messageLines, true, -1, -1);
        }

        g.drawImage(MenuScreen.selectImages[4], 175, 207, 40);
    }

    /**
     * Range 6 gives 0 to 5, and the sign of the range is ignored; a range of 0 throws
     * ArithmeticException from the modulo.
     */
    public static final int randomInt(int range) {
        return Math.abs(random.nextInt()) % Math.abs(range);
    }

    /**
     * Compares sizes without signs: (-3, 5) gives |3 - 5| = 2.
     */
    public static final int absDifference(int left, int right) {
        return Math.abs(Math.abs(left) - Math.abs(right));
    }

    /**
     * Saves progress and leaves for menu 0 without scoring the level.
     */
    public final void restartLevel() {
        gameCanvas.save();
        gameCanvas.showMenu(0, 0);
    }

    /**
     * Passing needs star1Score, except on levels 0 and 1, which always pass. Stars come only from
     * star2Score and star3Score. With thresholds 875, 1267 and 1876, a score of 1300 passes with
     * one star.
     */
    public final void finishLevel() {
        int stars;
        boolean levelComplete = score >= star1Score || gameCanvas.currentLevel == 0 || gameCanvas.currentLevel == 1;
        stars = 0;
        if (score >= star2Score) {
            stars = 1;
        }
        if (score >= star3Score) {
            stars = 2;
        }
        newHighScore = false;
        // The best score is updated even on a fail, but it is saved only when the level passes.
        if (currentLevel.bestScore < score) {
            currentLevel.bestScore = score;
            newHighScore = true;
        }
        if (levelComplete) {
            Scene nextLevel = gameCanvas.getLevel(gameCanvas.currentLevel + 1);
            // Unlocks the next level; when there is none, the global tutorialDone flag is set
            // instead.
            if (nextLevel != null) {
                nextLevel.enabled = true;
            } else {
                GameCanvas.tutorialDone = true;
            }
            if (score >= star2Score) {
                currentLevel.looping = true;
            }
            gameCanvas.save();
        }
        if (levelComplete) {
            gameCanvas.showMenu(23, stars);
        } else {
            // On a fail the scene is dropped, and menu 24 gets the level index so the player can
            // retry.
            currentLevel = null;
            gameCanvas.showMenu(24, gameCanvas.currentLevel);
        }
    }

    /**
     * getLayerCount and getLayerValue read the lists built by startLevel, so they are valid only
     * after a level has started.
     */
    public final int getLayerCount(int layerIndex) {
        return layers[layerIndex].threshold;
    }

    public final int getLayerValue(int layerIndex, int slotIndex) {
        return layers[layerIndex].interpolate(slotIndex);
    }

    /**
     * Returns the first Tab whose digit equals the code, or null when there is none.
     */
    public final ItemGroup findObjectByCode(int code) {
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].kind == 0 && sprites[i].digit == code) {
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * A negative key never forms a combo. A repeated key multiplies the points by the running
     * count: three popups of 10 under key 3 add 10, then 20 labelled "x2! 20", then 30 labelled
     * "x3! 30". A new key restarts the count at 1.
     */
    public final void addScorePopup(int points, int comboKey, int x, int y) {
        String prefix = "";
        if (comboKey >= 0) {
            if (comboKey == lastComboKey) {
                comboCount++;
                points *= comboCount;
                prefix = "x" + comboCount + "! ";
            } else {
                lastComboKey = comboKey;
                comboCount = 1;
            }
        }
        String label = prefix + points;
        FloatingText text = new FloatingText(label, x, y);
        floatingTexts.addElement(text);
        score += points;
        // Negative points can lower the score only as far as zero.
        if (score < 0) {
            score = 0;
        }
    }

    /**
     * Draws a frame from nine images when all of them loaded, or otherwise two black outlines. The
     * corners go first, then each edge is tiled, with a clip that keeps the tiles between the
     * corners. Afterwards the clip is reset to the full screen, so any clip the caller set is
     * lost.
     */
    public static final void drawFrame(Graphics g, int x, int y, int width, int height) {
        if (borderTopCenter != null) {
            g.drawImage(borderTopLeft, x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(borderTopRight, x + width, y, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(borderBottomLeft, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(borderBottomRight, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
            int i;
            for (i = x; i < x + width; i += borderTop.getWidth()) {
                g.setClip(x + borderTopLeft.getWidth(), y, width - borderTopRight.getWidth() - borderTopLeft.getWidth(), borderTop.getHeight());
                g.drawImage(borderTop, i, y, Graphics.TOP | Graphics.LEFT);
            }
            for (i = x; i < x + width; i += borderBottom.getWidth()) {
                g.setClip(x + borderBottomLeft.getWidth(), y + height - borderBottom.getHeight(), width - borderBottomRight.getWidth() - borderBottomLeft.getWidth(), borderBottom.getHeight());
                g.drawImage(borderBottom, i, y + height, Graphics.BOTTOM | Graphics.LEFT);
            }
            for (i = y; i < y + height; i += borderLeft.getHeight()) {
                g.setClip(x, y + borderTopLeft.getHeight(), borderLeft.getWidth(), height - borderBottomLeft.getHeight() - borderTopLeft.getHeight());
                g.drawImage(borderLeft, x, i, Graphics.TOP | Graphics.LEFT);
            }
            for (i = y; i < y + height; i += borderRight.getHeight()) {
                g.setClip(x + width - borderRight.getWidth(), y + borderTopLeft.getHeight(), borderRight.getWidth(), height - borderBottomRight.getHeight() - borderTopRight.getHeight());
                g.drawImage(borderRight, x + width, i, Graphics.TOP | Graphics.RIGHT);
            }
            g.setClip(0, 0, 176, 208);
            // The top-centre image is anchored at its bottom, 2 pixels below the top edge, so most
            // of it sits above the frame.
            g.drawImage(borderTopCenter, x + width / 2, y + 2, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.setColor(0);
            g.drawRect(x, y, width - 2, height - 2);
            g.drawRect(x + 2, y + 2, width - 6, height - 6);
        }
    }

    /**
     * Fills a full-width box and draws the wrapped lines plus a closing prompt, Strings.texts[32],
     * centred at x 88. The height leaves one extra line for the prompt and half a line of padding:
     * with 12-pixel text and 3 lines it is 48 + 6 = 54. The box sits 16 pixels from the top, or 16
     * pixels above the bottom when not top-anchored, which here is 208 - 54 - 16 = 138.
     */
    public final void drawMessageBox(Graphics g, String[] lines, boolean topAnchored, int x, int y) {
        int textHeight = GameCanvas.getTextHeight(GameCanvas.fontObject);
        int boxY = 16;
        int boxHeight = textHeight * (lines.length + 1) + textHeight / 2;
        if (!topAnchored) {
            boxY = 208 - boxHeight - 16;
        }
        int i = 0;
        int textY = boxY;
        g.setColor(0x123342);
        // Rounded corners are used only when the border images loaded, to match the frame drawn
        // over the box.
        if (borderTopLeft != null) {
            g.fillRoundRect(0, boxY, 176, boxHeight, 15, 15);
        } else {
            g.fillRect(0, boxY, 176, boxHeight);
        }
        drawFrame(g, 0, boxY, 176, boxHeight);
        if (!topAnchored) {
            textY = boxY;
        }
        for (i = 0; i < lines.length; i++) {
            GameCanvas.drawText(g, GameCanvas.fontObject, lines[i], 88, 5 + textY, Graphics.TOP | Graphics.HCENTER);
            textY += textHeight;
        }

        GameCanvas.drawText(g, GameCanvas.fontObject, Strings.texts[32], 88, 5 + textY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Returns true for a level with no items as well.
     */
    private boolean allItemsEmpty() {
        for (int i = 0; i < spriteCount; i++) {
            // An item is empty while its frame key is 65536. Non-item kinds are
            // skipped.
            if (sprites[i].kind == 0 && ((Tab) sprites[i]).frameKey != 65536) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses GameConfig's default font, not GameCanvas.fontObject, which the message box uses.
     */
    public final int getLineHeight() {
        return GameConfig.defaultFont.getHeight();
    }

}
