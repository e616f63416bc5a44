/*
 * Shows a row of pieces along the bottom of the screen and lets the player place them. Pieces wait
 * in visibleItems, where only the head's clock runs, and move to items when it expires. Pieces in
 * items age, and outside levels 0 and 1 they are dropped after 60 s. While
 * GameScreen.highlightMode is 1, keys move the selection, and a set of key codes picks an object
 * to place the selected piece on. firstVisible marks where the window starts, and paint extends it
 * forward as far as stripWidth allows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ThumbStrip {
    private Vector       items;

    private Vector       visibleItems;

    public int           stripHeight;

    public int           stripWidth;

    public int           stripY;

    public int           stripX;

    private int          selected;

    private int          firstVisible;

    /**
     * Eight icons loaded by loadImages: entries 0 to 3 are indexed by difficulty for variant 0 and
     * entries 4 to 7 for variant 1. Widths always come from the first four.
     */
    private static AnchoredImage[] pieceIcons;

    private GameCanvas  screen;

    private MainCanvas   input;

    /**
     * loadImages must have run first, because the height comes from pieceIcons[0].
     */
    public ThumbStrip(GameCanvas screen, MainCanvas input) {
        this.screen = screen;
        this.input = input;
        this.items = new Vector();
        this.visibleItems = new Vector();

        // The strip sits 8 pixels above the bottom of the 208-pixel screen and leaves stripX on
        // each side for the arrow images.
        this.stripHeight = pieceIcons[0].height;
        this.stripX = MenuScreen.selectImages[0].getWidth() + 2;
        this.stripY = 208 - this.stripHeight - 8;
        this.stripWidth = 176 - this.stripX * 2;

        this.selected = 0;
        this.firstVisible = 0;

        // Every slot of the current level, with its matching value, is queued before play.
        for (int i = 0; i < this.screen.levelScreen.currentLevel.slots.length; ++i) {
            this.visibleItems.addElement(new ActorBehavior(this.screen, this.screen.levelScreen.currentLevel.slots[i],
                    this.screen.levelScreen.currentLevel.values[i]));
        }
    }

    public static final void loadImages() {
        AnimationImages animConfig = new AnimationImages();
        // Order matters: paintItem reads index difficulty + 4 * variant.
        animConfig.addFrame(75);
        animConfig.addFrame(76);
        animConfig.addFrame(77);
        animConfig.addFrame(78);
        animConfig.addFrame(91);
        animConfig.addFrame(92);
        animConfig.addFrame(93);
        animConfig.addFrame(94);
        pieceIcons = animConfig.getFrames();
    }

    public final int size() {
        return this.items.size();
    }

    /**
     * Counts the pieces on the strip and those still queued.
     */
    public final int totalCount() {
        return this.items.size() + this.visibleItems.size();
    }

    public final void update(long delta) {
        if (GameScreen.highlightMode == 1) {
            if (this.size() > 0) {
                if (this.input.isPressed(64)) {
                    this.selectNext();
                }
                if (this.input.isPressed(32)) {
                    this.selectPrevious();
                }
            }
            ItemGroup pieceTypeData = null;
            // Key codes 128 to 65536 pick object codes 0 to 9; if several are pressed together,
            // the last one tested wins.
            if (this.input.isPressed(128)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(0);
            }
            if (this.input.isPressed(256)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(1);
            }
            if (this.input.isPressed(512)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(2);
            }
            if (this.input.isPressed(1024)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(3);
            }
            if (this.input.isPressed(2048)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(4);
            }
            if (this.input.isPressed(4096)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(5);
            }
            if (this.input.isPressed(8192)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(6);
            }
            if (this.input.isPressed(16384)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(7);
            }
            if (this.input.isPressed(32768)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(8);
            }
            if (this.input.isPressed(65536)) {
                pieceTypeData = this.screen.levelScreen.findObjectByCode(9);
            }
            if (pieceTypeData != null) {
                ActorBehavior item = (ActorBehavior) this.items.elementAt(this.selected);
                // A successful placement removes the piece, resets the selection and the window to
                // the start, and leaves highlight mode.
                if (this.screen.levelScreen.canPlaceOn(pieceTypeData, item)) {
                    this.screen.levelScreen.placeItem(pieceTypeData, item);
                    this.items.removeElementAt(this.selected);
                    this.selected = 0;
                    this.firstVisible = 0;
                    GameScreen.highlightMode = 0;
                }
            }
        }
        for (int index = 0; index < this.items.size(); ++index) {
            ActorBehavior item = (ActorBehavior) this.items.elementAt(index);
            item.advance(delta);
            // Outside levels 0 and 1, a piece held for 60 s is removed with a -100 score popup.
            // The index is stepped back so the next item is not skipped, and the window and the
            // selection past it step back with the pieces.
            if (item.elapsed >= 60000L && this.screen.currentLevel != 0 && this.screen.currentLevel != 1) {
                this.screen.levelScreen.addScorePopup(-100, -1, this.stripX + this.widthAt(index) / 2, this.stripY);
                this.items.removeElementAt(index);
                if (this.firstVisible > index) {
                    --this.firstVisible;
                }
                if (this.selected > index) {
                    --this.selected;
                } else if (this.selected == index) {
                    // When the selected piece itself goes, the selection stays on the same index,
                    // which is now the next piece. It is clamped to the last piece and never left
                    // of the window, and an empty strip leaves highlight mode.
                    if (this.size() > 0) {
                        if (this.selected > this.size() - 1) {
                            this.selected = this.size() - 1;
                        }
                        if (this.selected < this.firstVisible) {
                            this.firstVisible = this.selected;
                        }
                    } else {
                        this.selected = 0;
                        GameScreen.highlightMode = 0;
                    }
                }
                --index;
            }
        }
        // queued items join the strip one at a time
        if (this.visibleItems.size() > 0) {
            // Only the head of the queue advances, so later queued pieces do not age while they
            // wait.
            ActorBehavior item = (ActorBehavior) this.visibleItems.elementAt(0);
            item.advance(delta);
            if (item.isExpired()) {
                item.begin();
                this.items.addElement(item);
                this.visibleItems.removeElement(item);
            }
        }
    }

    /**
     * Total icon width of the pieces from start to end, with both ends included.
     */
    private int sumWidths(int start, int end) {
        int total = 0;
        for (int i = start; i <= end; ++i) {
            total += this.itemWidth(((ActorBehavior) this.items.elementAt(i)).difficulty);
        }
        return total;
    }

    /**
     * Returns the lowest index whose pieces, through fromIndex, fit in maxWidth, or fromIndex if
     * even that piece alone is wider. With widths 30, 40 and 50, maxWidth 100 and fromIndex 2, the
     * sums 50 and 90 fit and 120 does not, so the answer is 1.
     */
    private int fitBackward(int fromIndex, int maxWidth) {
        int acc = 0;
        int result = fromIndex;
        for (int i = fromIndex; i >= 0; --i) {
            acc += this.itemWidth(((ActorBehavior) this.items.elementAt(i)).difficulty);
            if (acc <= maxWidth) {
                result = i;
            } else {
                // Ends the loop at the first piece that does not fit.
                i = -1;
            }
        }
        return result;
    }

    /**
     * Mirror of fitBackward: returns the highest index from fromIndex onward whose pieces still
     * fit, and at least fromIndex.
     */
    private int fitForward(int fromIndex, int maxWidth) {
        int acc = 0;
        int result = fromIndex;
        for (int i = fromIndex; i < this.size(); ++i) {
            acc += this.itemWidth(((ActorBehavior) this.items.elementAt(i)).difficulty);
            if (acc <= maxWidth) {
                result = i;
            } else {
                i = this.size();
            }
        }
        return result;
    }

    public final void selectPrevious() {
        --this.selected;
        if (this.selected < 0) {
            this.selected = this.size() - 1;
        }
        // If the selection moved left of the window, the window starts at it. If it lies past the
        // window's right edge, the window slides so the selection is the last piece that fits.
        if (this.selected <= this.firstVisible) {
            this.firstVisible = this.selected;
        } else if (this.sumWidths(this.firstVisible, this.selected) > this.stripWidth) {
            this.firstVisible = this.fitBackward(this.selected, this.stripWidth);
        }
    }

    public final void selectNext() {
        ++this.selected;
        if (this.selected > this.size() - 1) {
            this.selected = 0;
        }
        // Wrapping to 0 always lands here and returns the window to the start.
        if (this.selected <= this.firstVisible) {
            this.firstVisible = this.selected;
        } else if (this.sumWidths(this.firstVisible, this.selected) > this.stripWidth) {
            this.firstVisible = this.fitBackward(this.selected, this.stripWidth);
        }
    }

    public final void paint(Graphics g) {
        int xPos = this.stripX;
        int yPos = this.stripY;
        int gap = 0;
        if (this.size() > 0) {
            int cachedLast = this.fitForward(this.firstVisible, this.stripWidth);
            int cachedCount = cachedLast - this.firstVisible + 1;
            // When more pieces follow the window, the spare width is spread evenly between the
            // visible pieces: widths 30 and 30 in a 100-pixel strip leave a gap of 40. The last
            // page is packed to the left with no gap.
            if (cachedCount > 1 && cachedLast < this.size() - 1) {
                gap = (this.stripWidth - this.sumWidths(this.firstVisible, cachedLast)) / (cachedCount - 1);
            }
            // Blinking arrows, which switch images each half second, show that pieces are hidden
            // to the left or right; anchor 24 is RIGHT | TOP and 20 is LEFT | TOP.
            if (this.firstVisible > 0) {
                if (System.currentTimeMillis() % 1000L > 500L) {
                    g.drawImage(MenuScreen.selectImages[0], xPos - 1, yPos + 3, 24);
                } else {
                    g.drawImage(MenuScreen.selectImages[2], xPos - 1, yPos + 3, 24);
                }
            }
            if (cachedLast < this.items.size() - 1) {
                if (System.currentTimeMillis() % 1000L > 500L) {
                    g.drawImage(MenuScreen.selectImages[1], xPos + this.stripWidth + 1, yPos + 3, 20);
                } else {
                    g.drawImage(MenuScreen.selectImages[3], xPos + this.stripWidth + 1, yPos + 3, 20);
                }
            }
            boolean drawHealthBar = false;
            // Progress bars appear only outside levels 0 and 1, the same levels where pieces
            // expire.
            if (this.screen.currentLevel != 0 && this.screen.currentLevel != 1) {
                drawHealthBar = true;
            }
            for (int i = this.firstVisible; i <= cachedLast; ++i) {
                ActorBehavior item = (ActorBehavior) this.items.elementAt(i);
                this.paintItem(g, item, xPos, yPos, drawHealthBar, this.selected == i);
                xPos += this.itemWidth(item.difficulty) + gap;
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    public final void paintItem(Graphics g, ActorBehavior item, int x, int y, boolean drawBar, boolean isSelected) {
        int difficulty = item.difficulty;
        int yOffset = 0;
        int width = this.itemWidth(difficulty);
        int startX = x;
        pieceIcons[difficulty + 4 * item.variant].draw(g, x, y, 20);
        // The selected piece gets a double outline that switches colour every 200 ms.
        if (isSelected && GameScreen.highlightMode == 1) {
            if (System.currentTimeMillis() % 400L > 200L) {
                g.setColor(16711935);
            } else {
                g.setColor(16711680);
            }
            g.drawRect(startX - 1, y - 5, width, this.stripHeight + 5);
            g.drawRect(startX - 2, y - 5 - 1, width + 2, this.stripHeight + 5 + 2);
        }
        if (drawBar && item.getPercent() > 0) {
            // The bar starts in from the left by half the width difference between this icon and a
            // difficulty 0 icon. Its track is a difficulty 1 icon's width less 3: with that icon
            // 24 wide, 50 percent fills 10 of 21 pixels.
            int barX = startX + (this.itemWidth(difficulty) - this.itemWidth(0)) / 2;
            if (item.variant == 0) {
                g.setColor(65280);
            } else {
                g.setColor(16711680);
            }
            g.fillRect(barX, y - 4, (this.itemWidth(1) - 3) * item.getPercent() / 100, 3);
            g.setColor(16777215);
            g.drawRect(barX, y - 4, this.itemWidth(1) - 3, 3);
        }
    }

    public final int widthAt(int index) {
        ActorBehavior item = (ActorBehavior) this.items.elementAt(index);
        return this.itemWidth(item.difficulty);
    }

    public final int itemWidth(int difficulty) {
        return pieceIcons[difficulty].width;
    }

    /**
     * Returns null outside highlight mode or when the strip is empty, and pulls a stale selection
     * back to the last piece before reading it.
     */
    public final ActorBehavior currentItem() {
        if (GameScreen.highlightMode != 1) {
            return null;
        }
        if (this.size() == 0) {
            return null;
        }
        if (this.selected >= this.items.size()) {
            this.selected = this.items.size() - 1;
        }
        return (ActorBehavior) this.items.elementAt(this.selected);
    }
}
