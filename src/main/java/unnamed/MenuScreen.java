/*
 * Runs the game's menu screens: the shared UI art, the layout of each screen, key handling,
 * drawing, and the actions that items and soft keys trigger. The static loadImages must run before
 * any MenuScreen is built, because the constructor and getBottomBarHeight index bgImages directly.
 * layoutItems(id, param) rebuilds the entries, mode and soft-key labels for one screen id and
 * makes that id the selectedIndex. Screens 0, 18 and 22 are drawn and driven here as a sliding
 * carousel of tiles; every other id uses ScrollList's own update and paint. Commands reach
 * onSelect directly or through setPending, which queues them for the next update and moves a small
 * state machine that start, stop and showMessage release through the dirty flag.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adds a carousel mode and the menu command set on top of ScrollList, which supplies items,
 * itemIndex, itemMarks, labels, state, selectedIndex and the list drawing used by non-carousel
 * screens. Image arrays and carousel animation values are static, so every instance shares them.
 */
public final class MenuScreen extends ScrollList implements Lifecycle
{
    // Images
    private static final String [] imageFiles = {"play.png", "options.png", "help.png", "about.png", "exit.png", "moregames.png", "buy.png", "lock.png", "time.png"};
    /**
     * paint draws index 0 or 2 to the left of the carousel label and 1 or 3 to the right, choosing
     * the pair by moveDir.
     */
    private static final String [] selectFiles = {"green_left.png", "green_right.png", "red_left.png", "red_right.png", "arrow_down.png"};
    private static final String [] garlandFiles = {"gar1.png", "gar2.png", "gar3.png", "gar4.png"};
    
    /**
     * Both tables have nine entries and are indexed by garlandFrame, which runs 0..8 during a
     * carousel step. For example, moveTimer 150 gives 8 * 150 / 300 % 9 = 4, so gar3.png (index 2)
     * is drawn 18 pixels higher than at rest.
     */
    private static final int [] garlandFrames = {0, 1, 2, 2, 2, 2, 3, 1, 0};
    private static final int [] garlandOffsets = {0, 0, 6, 12, 18, 12, 6, 0, 0};
    
    /**
     * Row 0 is drawn by drawLeftLamp, row 1 by drawMiddleBubbles and row 2 by drawRightGarland. A
     * row whose load fails is set to null, and each of those methods then draws nothing.
     */
    private static final String [][] animFiles = {
        {"bubbles1.png", "bubbles2.png", "bubbles3.png"},
        {"lamp1.png", "lamp2.png"},
        {"window1.png", "window2.png", "window3.png", "window4.png", "window5.png", "window6.png"},
    };
    
    /**
     * Time one frame of each animImages row lasts, in the same units as the deltaTime passed to
     * animate.
     */
    private static final int [] animDelays = {300, 300, 200};
    /**
     * Per-row time accumulators and frame counters advanced by animate; frames count up to twice
     * the row length before wrapping.
     */
    private static int [] animTimers = {0, 0, 0};
    private static int [] animFrames = {0, 0, 0};  
    
    /**
     * Index roles as used below: 0 to 3 form the carousel board in drawButtons, 4 is the top bar,
     * 5 the background tile, 6 the stripe, 7 the border piece and 8 the soft-key pad. Any entry
     * may be null if its load fails.
     */
    private static final String [] bgFiles = {"board.png", "board_left.png", "board_right.png", "board_bottom.png", "top.png", "tile.png", "stripe.png", "border.png", "softpad.png"};
    /**
     * Stays null until loadImages runs.
     */
    private static Image bgImages[] = null;
    private static Image animImages[][];
    private static Image buttonImages[] = null;
    public static Image selectImages[] = null;
    private static Image garlandImages[] = null;    
    private static Image itemImage = null;
    /**
     * Horizontal gap between carousel tiles: a quarter of the container width, or 4 if the
     * container image could not be loaded.
     */
    private static int spacing = 0;
    /**
     * Carousel step state: moveTimer counts up to 300, moveOffset is the current pixel shift of
     * the tiles, and moveDir is +1 while moving toward the previous entry, -1 toward the next, and
     * 0 at rest.
     */
    private static int moveTimer = 0;
    private static int moveOffset = 0;
    private static int moveDir = 0;
    /**
     * Index into garlandFrames and garlandOffsets; reset to 0 whenever a step starts or ends.
     */
    private static int garlandFrame = 0;
    /**
     * Set by command 12 and read by screen 27 to choose its text; a negative value makes screen 27
     * use game.currentLevel.
     */
    private static int messageIndex = 0;
    
    private GameCanvas game;
    /**
     * Read only to show the score on the level-finished screen 23.
     */
    private GameScreen levelScreen;
    
    //--- final image
    public Image finalImage = null;
    
    //--- dialogs
    private int screenId;
    /**
     * Used by command 14: gameUrl is the SMS destination and levelLabel the prefix of the message
     * text.
     */
    public static String gameUrl;
    public static String levelLabel;
    
    /**
     * The content area sits between the top bar and the soft-key pad. With a 30-pixel top bar and
     * a 20-pixel pad, setBounds(5, 30, 166, 158); if either image is missing, 13 pixels is assumed
     * for it.
     */
    public MenuScreen(GameCanvas g, MainCanvas c, GameScreen s)
    {
        super(c, 30);
        game = g;
        levelScreen = s;
        
        int s1 = 13;
        int s2 = 13;
        
        // top bar height
        if (bgImages[4] != null)
            s1 = bgImages[4].getHeight();
        
        // soft buttons bar height
        if (bgImages[8] != null)
            s2 = bgImages[8].getHeight();
        
        setBounds(5, s1, 166, 208 - (s1 + s2));
    }  
    
    /**
     * Each group is loaded under its own try, so one missing file never stops the others. Select
     * images stop at the first failure and leave later slots null. Garland images become null as a
     * whole if any file fails. An animation row becomes null on failure. Background and button
     * images fail one slot at a time.
     */
    public static final void loadImages()
    {
        try 
        {
            selectImages = new Image[selectFiles.length];
            
            for (int i = 0; i < selectImages.length; i++) 
                selectImages[i] = Image.createImage("/ui/" + selectFiles[i]);
        }
        catch (Exception e) { Debug.log("GUI::MUST_HAVE = " + e); } 
        
        try { itemImage = Image.createImage("/ui/container.png"); }
        catch (Exception e) { Debug.log("GUI::MUST_HAVE = " + e); } 
        
        // Example: a 40-pixel-wide container gives spacing 10, so tile centres are 50 pixels apart
        // in paint.
        if (itemImage != null)
            spacing = itemImage.getWidth() / 4;
        else
            spacing = 4;
        
        // Load the menu background
        bgImages = new Image[bgFiles.length];
        
        for (int i = 0; i < bgImages.length; i++) 
        {
            try { bgImages[i] = Image.createImage("/ui/" + bgFiles[i]); }
            catch (Exception e) { }
        }
        
        // Load button images
        buttonImages = new Image[imageFiles.length];
        
        for (int i = 0; i < buttonImages.length; i++) 
        {
            try { buttonImages[i] = Image.createImage("/ui/" + imageFiles[i]); }
            catch (Exception e) { }
        }
        
        // Load animation images
        animImages = new Image[animFiles.length][];
        
        for (int i = 0; i < animImages.length; i++) 
        {
            try
            {
                animImages[i] = new Image[animFiles[i].length];
                
                for (int j = 0; j < animImages[i].length; j++)
                    animImages[i][j] = Image.createImage("/ui/" + animFiles[i][j]);
            }
            catch (Exception e) { animImages[i] = null; }
        }
        
        // Load the garland images
        try
        {
            garlandImages = new Image[garlandFiles.length];
            
            for (int i = 0; i < garlandImages.length; i++) 
                garlandImages[i] = Image.createImage("/ui/" + garlandFiles[i]);       
        }
        catch (Exception e) { garlandImages = null; }
    }
    
    /**
     * Clears the current layout, then adds entries and sets both soft keys for screen id,
     * finishing with recalcTotals. A label or entry carries a (command, argument) pair for
     * onSelect. Command 1 on the left key looks up the highlighted entry's pair in itemMarks, so
     * on list screens the left key acts on whatever is highlighted. Ids with no case get an empty
     * layout.
     */
    public final void layoutItems(int id, int param)
    {
        selectedIndex = id;
        hideCursor = false;
        
        resetLayout();
        
        switch (selectedIndex)
        {
        // main menu
        case 0:
            mode = 0;
            
            // When PlatformLink reports support, this entry opens the link at once (command 15);
            // otherwise it shows screen 29, which prints the address as text.
            if (PlatformLink.isSupported())
                addItem(new MenuItem(Strings.texts[119], GameCanvas.fontObject, 5), 15, -1);
            else
                addItem(new MenuItem(Strings.texts[119], GameCanvas.fontObject, 5), 0, 29);
            
            // With no level in progress, Play goes straight to level selection (18). Otherwise it
            // goes to screen 22, which offers to continue or to choose a level.
            if (game.levelScreen.currentLevel == null)
                addItem(new MenuItem(Strings.texts[19], GameCanvas.fontObject, 0), 0, 18);
            else
                addItem(new MenuItem(Strings.texts[19], GameCanvas.fontObject, 0), 0, 22);
            
            addItem(new MenuItem(Strings.texts[2], GameCanvas.fontObject, 1), 0, 1);
            addItem(new MenuItem(Strings.texts[3], GameCanvas.fontObject, 2), 0, 13);
            addItem(new MenuItem(Strings.texts[4], GameCanvas.fontObject, 3), 0, 3);
            
            // The invite entry appears only when noSmsText is null and friendText is set; it leads
            // to screen 9.
            if (game.noSmsText == null && game.friendText != null)
                addItem(new MenuItem(Strings.texts[34], GameCanvas.fontObject, 5), 0, 9);
            
            // Without a siteUrl there is no site entry. With one, command 10 tries to open it, and
            // screen 12 shows it as text.
            if (game.siteUrl != null)
            {
                if (PlatformLink.isSupported())
                    addItem(new MenuItem(Strings.texts[48], GameCanvas.fontObject, 5), 10, -1);
                else
                    addItem(new MenuItem(Strings.texts[48], GameCanvas.fontObject, 5), 0, 12);
            }
            
            addItem(new MenuItem(Strings.texts[5], GameCanvas.fontObject, 4), 0, 4);
            
            setLabel(0, Strings.texts[7], 1, -1); 
            setLabel(1, Strings.texts[5], 0, 4); 
            break;
            
        // options
        case 1:
        {
            // The left key's label names the state the music would switch to. The 4 given to the
            // entry is the number onSelect handles as the music toggle.
            mode = 0;

            String s = Strings.texts[15] + " " + (game.musicEnabled ? Strings.texts[16] : Strings.texts[17]);

            addItem(new TextBlock(TextWrapper.wrap(s, GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10), 4);

            setLabel(0, (game.musicEnabled ? Strings.texts[17] : Strings.texts[16]), 1, -1);
            setLabel(1, Strings.texts[12], 0, 0);
            break;
        }
            
        // Two text pages, each tagged with the help sub-screen (13 or 14) that the left key opens.
        case 2:
            mode = 0;
            
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[40], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10), 0, 13);
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[41], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10), 0, 14);
 
            setLabel(0, Strings.texts[7], 1, -1); 
            setLabel(1, Strings.texts[12], 0, 0);
            break;

        case 3:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[11], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(1, Strings.texts[12], 0, 0);
            break;
 
        // Exit confirmation: the left key runs command 2, which calls game.exitGame, and the right
        // key returns to the main menu.
        case 4:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[6], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[8], 2, -1);
            setLabel(1, Strings.texts[9], 0, 0);
            break;
            
        // The left key runs command 7, which opens an InputForm to ask for a phone number.
        case 9:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[35], GameCanvas.fontObject, viewWidth), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[32], 7, -1);
            setLabel(1, Strings.texts[12], 0, 0);
            break;

        // Screens 10 and 11 are selected by stop and start after an SMS send; each has one key
        // back to the main menu.
        case 10:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[26], GameCanvas.fontObject, viewWidth), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[32], 0, 0);
            break;
            
        case 11:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[27], GameCanvas.fontObject, viewWidth), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[32], 0, 0);
            break;
  
        // Fallback shown when the site link cannot be opened: the prompt text followed by siteUrl.
        case 12:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[49] + " " + game.siteUrl, GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(1, Strings.texts[12], 0, 0);
            break;
            
        case 13:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[42], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(1, Strings.texts[12], 0, 0);
            break;
            
        case 14:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[43], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            // This page returns to the help screen (2) instead of the main menu.
            setLabel(1, Strings.texts[12], 0, 2);
            break;
    
        // Both keys run command 9: argument 1 turns music and sound on, 0 turns both off, then the
        // main menu opens.
        case 15:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[46], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[8], 9, 1);
            setLabel(1, Strings.texts[9], 9, 0);
            break;
                    
        // Shown when PlatformLink.openUrl returns 1.
        case 16:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[50], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[32], 0, 0);
            break;

        case 29:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[49] + " http://wap.publisher.example", GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(1, Strings.texts[12], 0, 0);
            break;
 
        // level selection
        case 18: 
            
            // One carousel entry per level. Disabled levels get tile 7 and no command. When
            // texts[107] is empty, an enabled level starts at once with command 13. Otherwise the
            // first level goes through screen 28 and later ones through command 12. Example: level
            // index 1 runs command 12 with 1, which sets messageIndex to 1 and shows texts[109] on
            // screen 27; its left key then runs command 13 with 1, which calls startLevel(1,
            // false).
            mode = 0; 
            
            for (int i = 0; i < game.getLevelCount(); i++)
            {
                if (game.getLevel(i).enabled)
                {
                    if (i == 0)
                    {                    
                        if (Strings.texts[107].length() == 0)
                            addItem(new MenuItem(Strings.texts[106] + (i + 1), GameCanvas.fontObject, 0), 13, 0);
                        else
                            addItem(new MenuItem(Strings.texts[106] + (i + 1), GameCanvas.fontObject, 0), 0, 28);
                    }
                    else
                    {                        
                        if (Strings.texts[107].length() == 0)
                            addItem(new MenuItem(Strings.texts[106] + (i + 1), GameCanvas.fontObject, 0), 13, i);
                        else 
                            addItem(new MenuItem(Strings.texts[106] + (i + 1), GameCanvas.fontObject, 0), 12, i);
                    }
                }
                else addItem(new MenuItem(Strings.texts[106] + (i + 1), GameCanvas.fontObject, 7));
            }          
            
            setLabel(1, Strings.texts[12], 0, 0);
            setLabel(0, Strings.texts[7], 1, -1);            
            break;
            
        case 21:
            mode = 1;
            // Appended straight to items instead of via addItem, and uses GameConfig.defaultFont where the
            // other screens use GameCanvas.fontObject.
            items.addElement(new TextBlock(TextWrapper.wrap(Strings.texts[56], GameConfig.defaultFont, viewWidth), GameConfig.defaultFont, 0x10DF10));
            // param becomes the number that command 14 appends to levelLabel in the SMS text.
            setLabel(0, Strings.texts[58], 14, param);
            setLabel(1, Strings.texts[12], 0, 0);
            break;
            
        case 22:   
            mode = 0;
            
            // Continue uses argument -1. Through command 13 that calls game.playLevel. Through
            // command 12 it shows screen 27 with game.currentLevel's text, and that screen's left
            // key again passes -1 to command 13.
            if (Strings.texts[107].length() == 0)
                addItem(new MenuItem(Strings.texts[1], GameCanvas.fontObject, 8), 13, -1);
            else
                addItem(new MenuItem(Strings.texts[1], GameCanvas.fontObject, 8), 12, -1);

            addItem(new MenuItem(Strings.texts[0], GameCanvas.fontObject, 0), 0, 18);
            
            setLabel(0, Strings.texts[7], 1, -1);            
            setLabel(1, Strings.texts[12], 0, 0);
            break;
            
        // level finished
        case 23:
            // param 0, 1 or 2 adds one extra line; any other value adds none. After the last level
            // the left key leads to the game-finished screen. Example: with 5 levels and
            // currentLevel 4, 4 + 1 == 5 selects screen 25. Otherwise it starts level currentLevel
            // + 1 directly or through its message.
            mode = 1;
            
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[61] + "\n", GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            
            if (param == 0)
                addItem(new TextBlock(TextWrapper.wrap(Strings.texts[62], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            if (param == 1)
                addItem(new TextBlock(TextWrapper.wrap(Strings.texts[63], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            if (param == 2)
                addItem(new TextBlock(TextWrapper.wrap(Strings.texts[64], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            
            addItem(new TextBlock(TextWrapper.wrap("\n" + levelScreen.score, GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            
            if (GameScreen.newHighScore)
                addItem(new TextBlock(TextWrapper.wrap(Strings.texts[99], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            
            if (game.currentLevel + 1 == game.getLevelCount())   
                setLabel(0, Strings.texts[32], 0, 25);
            else
            {
                if (Strings.texts[107].length() == 0)
                    setLabel(0, Strings.texts[32], 13, game.currentLevel + 1);
                else 
                    setLabel(0, Strings.texts[32], 12, game.currentLevel + 1);
            }
                
            setLabel(1, Strings.texts[30], 0, 0);
            break;
            
        case 24:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[66] + "\n", GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));           
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[104], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
           
            // Retry restarts the current level through command 13; for level 0 that passes true to
            // startLevel, and for any other level false.
            setLabel(0, Strings.texts[8], 13, game.currentLevel);
            setLabel(1, Strings.texts[9], 0, 0);
            break;
            
        // game finished
        case 25:
            // The final image is loaded again on every layout of this screen. If loading fails,
            // finalImage keeps its previous value, null at first. paint centres it behind the
            // text.
            hideCursor = true;
            mode = 1;      
            try { finalImage = Image.createImage("/final.png"); }
            catch (IOException e) {}
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[65], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[32], 0, 0);
            break;
            
        // total score
        case 26:
        {
            mode = 1;            
            // Sums bestScore over every level, enabled or not, and the left key returns to level
            // selection.
            int score = 0;
                       
            for (int i = 0; i < game.getLevelCount(); i++)
                 score += game.getLevel(i).bestScore;
            
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[101], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[102] + " " + score, GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            
            setLabel(0, Strings.texts[32], 0, 18);
            break;
        }
            
        case 27:
        {
            mode = 1;
            
            // Example: messageIndex 2 shows texts[110]. The left key forwards messageIndex
            // unchanged, so a negative value still reaches command 13 as negative and runs
            // playLevel.
            int index = messageIndex;
            if (index < 0) index = game.currentLevel;
            
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[108 + index], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            setLabel(0, Strings.texts[1], 13, messageIndex);
            break;
        }
            
        case 28:
            mode = 1;
            addItem(new TextBlock(TextWrapper.wrap(Strings.texts[107], GameCanvas.fontObject, contentHeight), GameCanvas.fontObject, 0x10DF10));
            // Shows the text from texts[107] first; its left key runs command 12 with 0, which
            // leads to screen 27 and then to startLevel(0, true).
            setLabel(0, Strings.texts[1], 12, 0);
            break; 
            
        default:
            break;
        }
        
        recalcTotals();  
    }
    
    /**
     * State 0 handles input, state 1 runs the command queued by setPending, and state 2 waits
     * until dirty becomes true again. start and stop set it; command 14 and showMessage clear it.
     */
    public final void update(long deltaTime)
    {
        switch (state)
        {
        case 0:
            
            // On level selection, once the tutorial is done, input flag 64 opens the total-score
            // screen.
            if (selectedIndex == 18 && GameCanvas.tutorialDone && owner.isPressed(64))
                select(26);
      
            if (selectedIndex == 0 || selectedIndex == 18 || selectedIndex == 22)
            {
                // carousel scroll in progress
                if (moveDir != 0)
                {
                    // While a step is running, input is ignored. After more than 300 time units
                    // the highlighted index moves one place (wrapping at either end) and the step
                    // state resets. Returning here keeps a finished step from starting another in
                    // the same frame.
                    moveTimer += deltaTime;
                    
                    if (moveTimer > 300)
                    {
                        if (moveDir > 0)
                        {
                            if (itemIndex[selectedIndex] > 0)
                                itemIndex[selectedIndex]--;
                            else
                                itemIndex[selectedIndex] = items.size() - 1;
                        }
                        else
                        {
                            if (itemIndex[selectedIndex] < items.size() - 1)
                                itemIndex[selectedIndex]++;
                            else
                                itemIndex[selectedIndex] = 0;
                        }
                        
                        moveOffset = 0;
                        moveDir = 0;
                        moveTimer = 0;
                        garlandFrame = 0;
                        return;
                    }
                    
                    // Offset grows linearly over the step. Example: 40-pixel tiles, spacing 10,
                    // moveTimer 150 and moveDir -1 give -(50 * 150 / 300) = -25.
                    if (itemImage != null)
                        moveOffset = moveDir * ((itemImage.getWidth() + spacing) * moveTimer / 300);
                    else
                        moveOffset = moveDir * ((10 + spacing) * moveTimer / 300);
                    
                    garlandFrame = (garlandFrames.length - 1) * moveTimer / 300 % garlandFrames.length;
                    return;
                }
                
                // A step starts only when there is an entry in that direction, so input never
                // wraps the carousel. Because held keys are checked every frame, holding one
                // starts a new step as soon as the last one ends.
                if (owner.isHeld(8) || owner.isPressed(8) || owner.isHeld(512) || owner.isPressed(512) || owner.isHeld(32) || owner.isPressed(32) || owner.isHeld(2048) || owner.isPressed(2048))
                {
                    if (itemIndex[selectedIndex] > 0)
                    {
                        moveOffset = 0;
                        moveDir = 0;
                        moveTimer = 0;
                        garlandFrame = 0;
                        moveDir = 1;
                    }
                }
                else if (owner.isHeld(16) || owner.isPressed(16) || owner.isHeld(32768) || owner.isPressed(32768) || owner.isHeld(64) || owner.isPressed(64) || owner.isHeld(8192) || owner.isPressed(8192))
                {
                    if (itemIndex[selectedIndex] < items.size() - 1)
                    {
                        moveOffset = 0;
                        moveDir = 0;
                        moveTimer = 0;
                        garlandFrame = 0;
                        moveDir = -1;
                    }
                }
                
                // On carousel screens the soft keys are read here, since ScrollList.update is not
                // called for them.
                if (owner.isPressed(1) || owner.isPressed(4) || owner.isPressed(4096))
                    fireLabel(0);                
                
                if (owner.isPressed(2) || owner.isPressed(4194304))
                    fireLabel(1); 
            }
            else super.update(deltaTime);    
            break;
            
        case 1:
            // If the command cleared dirty, for example by starting an SMS send, the screen waits
            // in state 2; otherwise input resumes.
            onSelect(pendingKey, pendingArg);
            
            if (!dirty)
                state = 2;
            else
                state = 0;
            break;
            
        case 2:
            
            if (!dirty)
                return;
            
            state = 0;           
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Height covered at the bottom by the soft-key pad plus a quarter of the stripe. Example: a
     * 20-pixel pad and a 16-pixel stripe give 20 + 4 = 24. Requires loadImages to have run.
     */
    public static final int getBottomBarHeight()
    {
        int height = 0;
        
        if (bgImages[8] != null)
            height += bgImages[8].getHeight();
        
        if (bgImages[6] != null)
            height += (bgImages[6].getHeight() >> 2);
        
        return height;
    }
    
    /**
     * At most one frame is advanced per call; the remainder after subtracting the delay carries
     * over. Frame counters run to twice the row length, so each draw method has a second
     * half-cycle to treat differently. Rows that failed to load are skipped.
     */
    public static final void animate(long deltaTime)
    {
        for (int obj = 0; obj < animTimers.length; obj++)
        {         
            if (animImages[obj] != null)
            {
                animTimers[obj] += deltaTime;
                
                if (animTimers[obj] > animDelays[obj])
                {
                    animTimers[obj] -= animDelays[obj];
                    animFrames[obj]++; 
                    if (animFrames[obj] >= animImages[obj].length * 2)
                        animFrames[obj] = 0;
                }
            }
        }
    }
    
    /**
     * The caller anchors with HCENTER, so shifting by half the width puts the image's left edge at
     * x. Frames at or beyond the row length show frame 0. With six images, counter values 6 to 11
     * hold the first image.
     */
    private static void drawRightGarland(Graphics g, int x, int y, int anc)
    {        
        if (animImages[2] != null)
        {
            int frame = 0;
           
            if ((frame = animFrames[2]) >= animImages[2].length)
                frame = 0;
                
            int offset = animImages[2][frame].getWidth() / 2;
            g.drawImage(animImages[2][frame], x + offset, y, anc);
        }
    }
    
    /**
     * Draws three copies side by side. The first always uses the second image, the middle one only
     * on frame 0, and the last on even frames. Example: frame 1 gives second, first, first; frame
     * 2 gives second, first, second.
     */
    private static void drawMiddleBubbles(Graphics g, int x, int y, int anc)
    {
        if (animImages[1] != null)
        {
            int frame = animFrames[1];
            
            Image b1 = animImages[1][0];
            Image b2 = animImages[1][1];                

            int offset = b1.getWidth();
            
            g.drawImage(b2, x, y, anc);
            g.drawImage((frame == 0 ? b2 : b1), x + offset, y, anc);
            g.drawImage((frame % 2 == 0 ? b2 : b1), x + 2 * offset, y, anc);
        }
    }
    
    /**
     * The y passed in is replaced: the image rises through the top bar as the frame advances.
     * Example: with 3 images and a 30-pixel bar, frames 0, 1 and 2 give y of 15, 10 and 5. The
     * extra copy to its right at half that height appears only while the raw counter is in its
     * first half-cycle. Only called when bgImages[4] exists.
     */
    private static void drawLeftLamp(Graphics g, int x, int y, int anc)
    {
        if (animImages[0] != null)
        {
            int frame = animFrames[0] % animImages[0].length;
            
            Image lampImage = animImages[0][frame];
            
            y = bgImages[4].getHeight() * (animImages[0].length - frame) / (animImages[0].length + 3);
            
            g.drawImage(lampImage, x, y, anc);
            if ((frame = animFrames[0]) < animImages[0].length)
                g.drawImage(animImages[0][frame], x + animImages[0][0].getWidth(), y >> 1, anc);
        }
    }
    
    /**
     * Layers from back to front on a fixed 176 by 208 screen: tiled or solid fill, then the top
     * bar with its three animations, then the soft-key pad at the bottom edge, then the stripe row
     * stacked above the pad with two border pieces above it. offsetY keeps the height already used
     * from the bottom, so the stripe sits on the pad when both are drawn.
     */
    public static final void drawBackground(Graphics g, boolean activeStripes, boolean softButtons)
    {
        int offsetY = 0;
        
        // tiled background
        if (bgImages[5] != null)
        {
            for (int y = 0; y < 208; y += bgImages[5].getHeight())
            {
                for (int x = 0; x < 176; x += bgImages[5].getWidth())
                    g.drawImage(bgImages[5], x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            g.setColor(0x123342);
            g.fillRect(0, 0, 176, 208);
        }
        
        // top bar with its animations
        if (bgImages[4] != null)
        {
            int x = 0, y = 0;
            
            g.drawImage(bgImages[4], x, y, Graphics.TOP | Graphics.LEFT);    
            int offX = x + (bgImages[4].getWidth() >> 1);
            int offY = y + (bgImages[4].getHeight() >> 1) + 1;
            drawRightGarland(g, offX, offY, Graphics.BOTTOM | Graphics.HCENTER);
            drawMiddleBubbles(g, 44, 0, Graphics.TOP | Graphics.LEFT);
            drawLeftLamp(g, 159, 0, Graphics.TOP | Graphics.HCENTER);  
        }
        
        if (softButtons && bgImages[8] != null)
        {
            int x = 0, y = 208;        
            
            g.drawImage(bgImages[8], x, y, Graphics.BOTTOM | Graphics.LEFT);
            offsetY += bgImages[8].getHeight();
        }
        
        if (activeStripes && bgImages[6] != null)
        {          
            int y = 208 - offsetY;
            int x = 0;
            
            for (x = 0; x < 176; x += (bgImages[6].getWidth()))
                g.drawImage(bgImages[6], x, y, Graphics.BOTTOM | Graphics.LEFT);
            
            offsetY += bgImages[6].getHeight();
            
            if (bgImages[7] != null)
            {                    
                g.drawImage(bgImages[7], 44, 208 - offsetY, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(bgImages[7], 132, 208 - offsetY, Graphics.BOTTOM | Graphics.HCENTER);
            }           
        }
    }
    
    /**
     * Picks the carousel baseline y: normally 117, raised so that three container heights still
     * fit above the screen bottom. Example: a 35-pixel container gives a step of 105, and since
     * 117 > 103, y becomes 103. The main board hangs above y, the bottom piece below it, and the
     * side pieces are centred half a board height above y. Returns y for the entry's label.
     */
    private int drawButtons(Graphics g)
    {
        int y = 117;
        
        int step = 5;
        if (itemImage != null)
            step = itemImage.getHeight() * 3;
        
        if (117 > 208 - step)
            y = 208 - step;        
       
        if (bgImages[3] != null)        
            g.drawImage(bgImages[3], 88, y, Graphics.TOP | Graphics.HCENTER);
        
        if (bgImages[0] != null)
        {
            g.drawImage(bgImages[0], 88, y, Graphics.BOTTOM | Graphics.HCENTER);
            
            if (bgImages[1] != null)
                g.drawImage(bgImages[1], 0, y - bgImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            
            if (bgImages[2] != null)
                g.drawImage(bgImages[2], 176, y - bgImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
        }
        
        return y;
    }
    
    public final void paint(Graphics g)
    {   
        switch (state) 
        {
        case 0:            
            
            // Carousel screens draw the board, the highlighted entry's text, the arrows, the tile
            // row and the garland; other screens draw the background without stripes, then the
            // final image on screen 25, then ScrollList's list.
            if (selectedIndex == 0 || selectedIndex == 18 || selectedIndex == 22)
            {
                drawBackground(g, true, true);

                int position = itemIndex[selectedIndex];
                MenuItem item = (MenuItem) items.elementAt(position);      
                int y = drawButtons(g);
                
                int name = 0;
                
                GameCanvas.drawText(g, item.font, item.text, 88, y, Graphics.TOP | Graphics.HCENTER);
                
                // Arrows sit just outside the label, padded by the width of two spaces. The pair
                // chosen shows the direction of the current step.
                int textHalfWidth = GameCanvas.getTextWidth(item.font, item.text + "  ") >> 1;                
                
                if (moveDir < 0)
                {
                    g.drawImage(selectImages[3], 88 + textHalfWidth, y, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(selectImages[0], 88 - textHalfWidth, y, Graphics.TOP | Graphics.RIGHT); 
                }
                else if (moveDir > 0)
                {
                    g.drawImage(selectImages[1], 88 + textHalfWidth, y, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(selectImages[2], 88 - textHalfWidth, y, Graphics.TOP | Graphics.RIGHT); 
                }
                else 
                {
                    g.drawImage(selectImages[1], 88 + textHalfWidth, y, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(selectImages[0], 88 - textHalfWidth, y, Graphics.TOP | Graphics.RIGHT);
                }
                
                int imageWidth = 10;
                int imageHeight = 5;
               
                if (itemImage != null)
                {
                    imageWidth = itemImage.getWidth();
                    imageHeight = itemImage.getHeight();
                }
                
                // The highlighted tile is centred and shifted by moveOffset. Tiles to its right
                // are drawn by their left edge, tiles to its left by their right edge, one spacing
                // apart. Example: 40-pixel tiles, spacing 10, offset 0: right-hand tiles start at
                // 68, 118 and 168; left-hand ones end at 58 and 8. The next would end at -42 and
                // is not drawn.
                int xOff = ((176 - imageWidth) >> 1) + moveOffset;
                y = 208 - getBottomBarHeight();
                
                // selected item and the ones to its right
                for (int x = xOff; x < 176 && position < items.size(); position++, x += imageWidth + spacing)
                {   
                    name = ((ListEntry)items.elementAt(position)).tileIndex;
                    
                    if (itemImage != null)
                        g.drawImage(itemImage, x, y, Graphics.BOTTOM | Graphics.LEFT);
                    
                    if (buttonImages[name] != null)
                        g.drawImage(buttonImages[name], x, y, Graphics.BOTTOM | Graphics.LEFT);
                }
                
                // items to the left of the selected one
                for (int x = ((176 - imageWidth) >> 1) - spacing + moveOffset, i = itemIndex[selectedIndex] - 1; x > 0 && i >= 0; x -= imageWidth + spacing, i--)
                {
                    name = ((ListEntry)items.elementAt(i)).tileIndex;
                    
                    if (itemImage != null)
                        g.drawImage(itemImage, x, y, Graphics.BOTTOM | Graphics.RIGHT);

                    if (buttonImages[name] != null)
                        g.drawImage(buttonImages[name], x, y, Graphics.BOTTOM | Graphics.RIGHT);
                }
                
                // The garland floats above the centred tile, lifted further by garlandOffsets
                // during a step. Without garland images, a rectangle outlines the centred slot
                // instead.
                if (garlandImages != null)
                    g.drawImage(garlandImages[garlandFrames[garlandFrame]], 88, y - imageHeight - garlandOffsets[garlandFrame], Graphics.VCENTER | Graphics.HCENTER);
                else
                {
                    if (itemImage != null)
                    {
                        g.setColor(0x10FFD0);
                        g.drawRect((176 - imageWidth) >> 1, 208 - getBottomBarHeight() - imageHeight, imageWidth, imageHeight);                   
                    }
                }
            }
            else
            {                
                drawBackground(g, false, true);
                
                //--- draw final image
                if (selectedIndex == 25 && finalImage != null)
                {
                    g.drawImage(finalImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);                    
                }
                
                super.paint(g);
            }
            break;
            
        case 1:
            
            // Shown while a queued command runs. The shift binds after the subtraction, so a
            // 150-pixel view with a 14-pixel font puts the text 68 pixels below originY.
            drawBackground(g, false, true);
            
            int x = originX + (viewWidth >> 1);
            int y = originY + (viewHeight - g.getFont().getHeight() >> 1);            
            GameCanvas.drawText(g, GameCanvas.fontObject, Strings.texts[10], x, y, Graphics.TOP | Graphics.HCENTER);
            break;
            
        default:
            break;
        }
        
        // Resets any clip the list drawing left, so the soft-key labels can reach the bottom
        // corners.
        g.setClip(0, 0, 176, 208);
        
        if (labels[0] != "")
            GameCanvas.drawText(g, GameCanvas.fontObject, labels[0], 1, 208, Graphics.BOTTOM | Graphics.LEFT);
        
        if (labels[1] != "")
            GameCanvas.drawText(g, GameCanvas.fontObject, labels[1], 175, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    public final void markSelected(int lastIndex)
    {
        // Carousel screens show selection with their own arrows, so ScrollList's highlight is
        // skipped there.
        if (selectedIndex != 0 && selectedIndex != 18 && selectedIndex != 22)
            super.markSelected(lastIndex);
    }
    
    public final void markDeselected(int lastIndex)
    {
        if (selectedIndex != 0 && selectedIndex != 18 && selectedIndex != 22)
            super.markDeselected(lastIndex);
    }
    
    public final void setPending(int eCmd, int arg)
    {
        // The command runs on the next update (state 1), not inside this call.
        pendingKey = eCmd;
        pendingArg = arg;
        state = 1;
    }
    
    //--- actions
     
    public final void onSelect(int cmd, int arg)
    {
        // Command numbers: 0 opens the screen given by arg, and 1 replays the highlighted entry's
        // stored pair. The others exit, toggle settings, open links, start levels or send SMS
        // messages. Commands 5 and 11 do nothing.
        switch (cmd)
        {
        // Switch to screen
        case 0:
            select(arg);
            return;
            
        // Dispatch cmds
        case 1:
        {
            // Recursion ends because the stored pair is handled by one of the other cases.
            int params[] = (int[]) itemMarks.elementAt(itemIndex[selectedIndex]);
            onSelect(params[0], params[1]);
            return;
        }
            
       //--- restart game
       case 2:
           if (game != null)
               game.exitGame();
           break;
            
        // Switch music
        case 4:            
            // Toggling the music saves the settings and then starts or stops the track to match
            // before returning to the options screen.
            game.musicEnabled = !game.musicEnabled;
            game.save();
            
            if (game.musicEnabled) 
            {
                game.music.prepare(0);
                game.music.play(0, -1);
            }
            else
            {
                game.music.stopAll();
                game.music.closeAll();
            }
            
            select(1);
            return;
            
        case 5:
            return;
                        
        // Send SMS to friend
        case 7:
        {
            // The form receives this screen; showMessage and goBack both put game.game back on the
            // display.
            InputForm inputForm = new InputForm(this, Strings.texts[34], Strings.texts[36], "", 128, 3, Strings.texts[32], Strings.texts[33], true);
            Display.getDisplay(game.game.midlet).setCurrent(inputForm);
            return;
        }
            
        // Switch tutorial
        case 8:
            game.tutorialEnabled = !game.tutorialEnabled;
            game.save();          
            select(1);
            return;
            
        case 9:            
            // One answer sets both music and sound.
            game.musicEnabled = (arg == 1);
            game.soundEnabled = (arg == 1); 
            game.startMusic();   
            select(0);
            return;
            
        // Open Game Site
        case 10:
            // A result of 0 returns to the main menu, 1 shows screen 16, and any other result
            // shows screen 12 with the address as text.
            switch (PlatformLink.openUrl(game.game.midlet, game.siteUrl))
            {
            case 0:
                select(0);
                return;
            case 1:
                select(16);
                return;
            default:
                select(12);
                return;
            }
            
        case 11:
            return;
            
        case 12:
            messageIndex = arg;
            select(27);
            return;
   
        // Start level
        case 13:
            // Argument 0 starts the first level with true, a positive argument starts that level
            // with false, and a negative one calls playLevel.
            if (arg == 0)
                game.startLevel(arg, true);
            else if (arg > 0)
                game.startLevel(arg, false);
            else
                game.playLevel();
            return;
            
       case 14:            
            // screenId and the cleared dirty flag make update wait in state 2 until start or stop.
            // Those then pick screen 11 or 10. The message is levelLabel, a space and arg; arg 3
            // ends it with " 3".
            screenId = 21;          
            dirty = false;
            SmsSender.send(this, levelLabel + " " + arg, gameUrl);
            return;
       
        // Open wap
        case 15:
            switch (PlatformLink.openUrl(game.game.midlet, "http://wap.publisher.example"))
            {
            case 0:
                select(0);
                return;
            case 1:
                select(16);
                return;
            default:
                select(29);
                return;
            }
            
        default:
            break;
        }
    }
    
    public final void start()
    {
        // For a send started from screen 9 or 21, this selects screen 11. Setting dirty releases
        // update from state 2.
        if (screenId == 9 || screenId == 21)
            select(11);
        dirty = true;
    }
    
    public final void stop()
    {
        // Counterpart of start: for a send from screen 9 or 21 it selects screen 10, and it also
        // releases state 2.
        if (screenId == 9 || screenId == 21)
            select(10);
        dirty = true;
    }
    
    public final void showMessage(String phone)
    {
        // Returns the display to the game canvas, records screen 9 for start and stop, and sends
        // friendText to the number entered in the form.
        Display.getDisplay(game.game.midlet).setCurrent(game.game);
        dirty = false;
        screenId = 9;          
        SmsSender.send(this, game.friendText, phone);
    }
    
    public final void goBack()
    {
        // Leaves the input form without sending and returns to the main menu.
        Display.getDisplay(game.game.midlet).setCurrent(game.game);
        select(0);
    }  
}
