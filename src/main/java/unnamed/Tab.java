/*
 * Draws a tab as a stack of animation layers chosen by a packed frame key, with a colored tab
 * image and a digit on top. loadImages must run before any render: it calls loadTiles for four tab
 * ids and two colors. The first loadTiles call creates the shared key list, the composite cache
 * and the per-tab offsets that render later reads. Each composite comes from buildTile, which
 * decodes a key into root, phase and cap bits. An instance keeps its frame key and elapsed time,
 * advanced by update, and an optional piece whose variant picks the color slot when drawing.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tab item with an animated tile.
 * The class keeps a static frame cache for every tab/color pair.
 *
 */
public final class Tab extends ItemGroup {

    private static Image transparentTab;

    /**
     * Per-tab x offset, indexed by tabIndex, at which the tab image and digit are drawn relative
     * to the item position; filled from frame offsets on the first loadTiles call.
     */
    private static int tabOffsetX[] = new int[4];

    /**
     * Matching y offsets; the digit is drawn two pixels below this.
     */
    private static int tabOffsetY[] = new int[4];

    /**
     * Cache indexed as [tab id >> 8 minus 1][position of the key in tileKeys][colorSlot]; null
     * until the first loadTiles call.
     */
    public static AnimComposite tiles[][][] = null;

    /**
     * Packed frame keys in cache order. render finds a key's position here with indexOf, so
     * frameKey must be one of these values.
     */
    public static Vector tileKeys = null;

    /**
     * Tab id 0x100, 0x200, 0x300 or 0x400; it picks the first cache index and the offset slot.
     */
    public int tileId;

    /**
     * Packed key of the current frame; 0x10000 is the plain frame that the constructor sets.
     */
    public int frameKey;

    // milisegundos actual en el tile
    public long elapsed = 0; 

    /**
     * Optional piece on the tab; its variant selects the color slot in render, and update advances
     * it.
     */
    public ActorBehavior piece;
    
    /**
     * Filled by loadImages and indexed by colorIndex; entries stay null if that load fails.
     */
    private static Image tabImages[] = new Image[2];
    
    // -1 transparent, 0 blue, 1 violet
    public int colorIndex = -1;
        
    /**
     * Key decoding: the low nibble is the root number, bits 4 to 7 are the phase and bits 20 to 23
     * the cap kind. For 0x210023 these give 3, 0x20 and 0x200000.
     */
    public final static int lowBits(int t) { return t & 15; }
    public final static int highBits(int t) { return t & 0xf00000; }
    public final static int midBits(int t) { return (t) & 0xf0; }


    /**
     * Composes all frame layers used by a tile blueprint.
     *
     * @param loader active resource loader
     * @param color color family index
     * @param id tab index
     * @param tileKey packed tile description
     * @return animated composite for the tile
     */
    public final static AnimComposite buildTile(ResourceLoader loader, int color, int id, int tileKey) {
        // Layers are added bottom to top: clean base, grass trail, colored root, then cap. Key
        // 0x210023 with tab 0x100 and color 0x1000 gives inc1_clean, grass1_grow and
        // root3_blue_grow, and no cap because the high bits are 0x200000.
        int root = lowBits(tileKey);
        int sheetId = id;
        int subId = 0;
        int phase = midBits(tileKey);
        String mainStem = "inc" + tabSuffix(sheetId) + "_clean";
        AnimComposite composite = new AnimComposite("");
        FrameAnimation sprite = null;

        if ((sprite = loader.getAnimation(mainStem)) != null)
            composite.addFrame(sprite, 0, 0);

        // A key with root 0, such as 0x10000, skips both root blocks and yields only the base
        // layer.
        if (root > 0) {
            String trailName = "";

            // Tab 0x100 uses the grass1 frames and every other tab uses grass2; phase 0x10 gets no
            // trail.
            if (phase == 0x20) {
                trailName = "grass2_grow";

                if (sheetId == 0x100)
                    trailName = "grass1_grow";
            } else if (phase == 0x40) {
                trailName = "grass2_last";

                if (sheetId == 0x100)
                    trailName = "grass1_last";
            }

            if (phase == 0x30) {
                trailName = "grass2_last";

                if (sheetId == 0x100)
                    trailName = "grass1_last";
            }

            // An empty name means the phase picked no trail.
            if (trailName != "" && (sprite = loader.getAnimation(trailName)) != null)
                composite.addFrame(sprite, 0, 0);
        }

        if (root > 0) {
            String affixName = "";

            // The root layer's color comes from colorName, so the same key yields a blue and a
            // violet composite.
            if (phase == 0x20) {
                affixName = "root" + root + "_" + colorName(color) + "_grow";
            }

            if (phase == 0x10) {
                affixName = "root" + root + "_" + colorName(color) + "_wait_off";
            }

            if (phase == 0x30) {
                affixName = "root" + root + "_" + colorName(color) + "_wait_cut";
            }

            // Phases 0x30 and 0x40 draw the same root frames.
            if (phase == 0x40) {
                affixName = "root" + root + "_" + colorName(color) + "_wait_cut";
            }

            if ((sprite = loader.getAnimation(affixName)) != null)
                composite.addFrame(sprite, 0, 0);
        }

        // Cap 0x100000 adds root<n>_cap, 0x300000 adds root<n>_cap_top and 0x200000 adds neither;
        // 0x310041 therefore ends with root1_cap_top.
        if (highBits(tileKey) == 0x100000 && (sprite = loader.getAnimation("root" + root + "_cap")) != null)
            composite.addFrame(sprite, 0, 0);

        if (highBits(tileKey) == 0x300000 && (sprite = loader.getAnimation("root" + root + "_cap_top")) != null)
            composite.addFrame(sprite, 0, 0);

        return composite;
    }

    /**
     * Loads one tab line for a specific color.
     *
     * @param loader active resource loader
     * @param color color family index
     * @param id tab index
     */
    public final static void loadTiles(ResourceLoader loader, int color, int id) {
        // The first call builds the 21 keys, sizes the cache for four tabs and two color slots,
        // and reads each tab's overlay offset from its incN_tab_2 animation; later calls only fill
        // their own slice.
        if (tileKeys == null || tiles == null) {
            tileKeys = new Vector();
            tileKeys.addElement(new Integer(0x10000));
            tileKeys.addElement(new Integer(0x210021));
            tileKeys.addElement(new Integer(0x210022));
            tileKeys.addElement(new Integer(0x210023));
            tileKeys.addElement(new Integer(0x210024));
            tileKeys.addElement(new Integer(0x310041));
            tileKeys.addElement(new Integer(0x310042));
            tileKeys.addElement(new Integer(0x310043));
            tileKeys.addElement(new Integer(0x310044));
            tileKeys.addElement(new Integer(0x110011));
            tileKeys.addElement(new Integer(0x110012));
            tileKeys.addElement(new Integer(0x110013));
            tileKeys.addElement(new Integer(0x110014));
            tileKeys.addElement(new Integer(0x210031));
            tileKeys.addElement(new Integer(0x210032));
            tileKeys.addElement(new Integer(0x210033));
            tileKeys.addElement(new Integer(0x210034));
            tileKeys.addElement(new Integer(0x210011));
            tileKeys.addElement(new Integer(0x210012));
            tileKeys.addElement(new Integer(0x210013));
            tileKeys.addElement(new Integer(0x210014));
            tiles = new AnimComposite[4][tileKeys.size()][2];
            tabOffsetX[tabIndex(0x100)] = loader.getAnimation("inc" + tabSuffix(0x100) + "_tab_2").frameOffsets[0];
            tabOffsetY[tabIndex(0x100)] = loader.getAnimation("inc" + tabSuffix(0x100) + "_tab_2").frameOffsets[1];
            tabOffsetX[tabIndex(0x200)] = loader.getAnimation("inc" + tabSuffix(0x200) + "_tab_2").frameOffsets[0];
            tabOffsetY[tabIndex(0x200)] = loader.getAnimation("inc" + tabSuffix(0x200) + "_tab_2").frameOffsets[1];
            tabOffsetX[tabIndex(0x300)] = loader.getAnimation("inc" + tabSuffix(0x300) + "_tab_2").frameOffsets[0];
            tabOffsetY[tabIndex(0x300)] = loader.getAnimation("inc" + tabSuffix(0x300) + "_tab_2").frameOffsets[1];
            tabOffsetX[tabIndex(0x400)] = loader.getAnimation("inc" + tabSuffix(0x400) + "_tab_2").frameOffsets[0];
            tabOffsetY[tabIndex(0x400)] = loader.getAnimation("inc" + tabSuffix(0x400) + "_tab_2").frameOffsets[1];
        }

        // Fills every key for this tab and color; colorSlot maps 0x1000 to slot 0 and 0x2000 to
        // slot 1.
        for (int i = 0; i < tileKeys.size(); i++) {
            int tileKey = ((Integer) tileKeys.elementAt(i)).intValue();
            tiles[(id >> 8) - 1][i][colorSlot(color)] = buildTile(loader, color, id, tileKey);
        }
    }

    /**
     * Preloads every tab and color variant used in the game.
     *
     * @param loader resource loader
     */
    public final static void loadImages(ResourceLoader loader) {
        // These eight calls cover all four tabs in both colors, so every cache cell that render
        // can index is built.
        loadTiles(loader, 0x1000, 0x100);
        loadTiles(loader, 0x1000, 0x200);
        loadTiles(loader, 0x1000, 0x300);
        loadTiles(loader, 0x1000, 0x400);
        loadTiles(loader, 0x2000, 0x100);
        loadTiles(loader, 0x2000, 0x200);
        loadTiles(loader, 0x2000, 0x300);
        loadTiles(loader, 0x2000, 0x400);
        
        // On failure the stack trace is printed, and the images that were not yet created stay
        // null.
        try {
            tabImages[0] = Image.createImage("/staff/tab_blue.png");
            tabImages[1] = Image.createImage("/staff/tab_violet.png");
            transparentTab = Image.createImage("/staff/tab_transparent.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Starts on the plain 0x10000 frame with no piece. tileId must be a tab id from 0x100 to
     * 0x400, because render derives the cache and offset indexes from it.
     */
    public Tab(int tileId, int x, int y, int size_w) {
        super(x, y, 5, size_w);
        this.tileId = tileId;
        kind = 0;
        resetFrame(0x10000);
        piece = null;
        // el tab por default es transparente
        colorIndex = -1;
    }

    public final void resetFrame(int frame) {
        setFrame(frame, 0);
    }

    /**
     * Restarts the animation clock; the plain frame 0x10000 also drops the piece.
     */
    public final void setFrame(int frame, int speed) {
        frameKey = frame;
        elapsed = 0;

        if (frame == 0x10000) {
            piece = null;
        }
    }

    public final void render(Graphics g, int camX, int camY) {
        // The cache slice comes from tileId and the frame position from tileKeys; the piece's
        // variant picks the color slot, which is 0 when there is no piece.
        int idx = tileKeys.indexOf(new Integer(frameKey));
        int color = (tileId >> 8) - 1;
        int tileSlot = 0;

        if (piece != null)
            tileSlot = piece.variant;

        if (tiles[color][idx] != null) {
            tiles[color][idx][tileSlot].paint(g, elapsed, posX + camX, posY + camY);
            tiles[color][idx][tileSlot].getAnim(0);
            Image tabImage = null;
            
            // The tab overlay and then the digit image are drawn horizontally centered at the tab
            // offset, with the digit two pixels lower.
            if(colorIndex >= 0)
                g.drawImage(tabImages[colorIndex], posX + tabOffsetX[tabIndex(tileId)] + camX, posY + tabOffsetY[tabIndex(tileId)] + camY, Graphics.TOP | Graphics.HCENTER);
            else
               g.drawImage(transparentTab, posX + tabOffsetX[tabIndex(tileId)] + camX, posY + tabOffsetY[tabIndex(tileId)] + camY, Graphics.TOP | Graphics.HCENTER);

            g.drawImage(GameScreen.staffImages[digit], posX + tabOffsetX[tabIndex(tileId)] + camX, posY + tabOffsetY[tabIndex(tileId)] + 2 + camY, Graphics.TOP | Graphics.HCENTER);
        }

        paintChildren(g, camX, camY);
    }

    /**
     * The piece advances by the same delta as the tab's own clock.
     */
    public final void update(long delta) {
        elapsed += delta;

        if (piece != null)
            piece.advance(delta);
    }


    /**
     * Maps a tab id to the digit used in resource names, from 0x100 to "1" up to 0x400 to "4"; any
     * other id gives an empty suffix.
     */
    public static final String tabSuffix(int tabId) {
        switch (tabId) {
            case 256:
                return "1";

            case 512:
                return "2";

            case 768:
                return "3";

            case 1024:
                return "4";
        }

        return "";
    }

    /**
     * Gives tab id >> 8 minus 1 for the four known ids and -1 for any other; it indexes the offset
     * arrays.
     */
    public static final int tabIndex(int tabId) {
        switch (tabId) {
            case 256:
                return 0;

            case 512:
                return 1;

            case 768:
                return 2;

            case 1024:
                return 3;
        }

        return -1;
    }

    /**
     * Color name used in root resource names; unknown colors give an empty string.
     */
    public static final String colorName(int color) {
        switch (color) {
            case 0x1000:
                return "blue";

            case 0x2000:
                return "violet";
        }

        return "";
    }

    /**
     * Unknown colors fall back to slot 0.
     */
    public static final int colorSlot(int color) {
        switch (color) {
            case 0x1000:
                return 0;

            case 0x2000:
                return 1;
        }

        return 0;
    }
}
