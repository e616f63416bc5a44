/*
 * Drives a vertical list of ListItem rows with a scrollbar and two labelled actions. In mode 0 a
 * cursor steps between rows and the view follows it; in mode 1 the keys only scroll. A label key
 * calls setPending, which moves state to 1 so the next update runs onSelect once; state 2 then
 * idles until dirty is set. scrollOffsets and itemIndex are indexed by selectedIndex, and
 * itemIndex is static, so every list shares it. Rows are cleared by resetLayout and added with
 * addItem; recalcTotals then sets the totalHeight and thumb that update and paint rely on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollList implements Lifecycle {

    public int         selectedIndex;
    public int         mode;

    public int         originX;
    public int         originY;
    public int         viewHeight;

    public int         viewWidth;

    public int         gap;
    /**
     * Despite the name, this is a width: the text column is viewWidth less the bar and gap, or all
     * of viewWidth when nothing overflows.
     */
    public int         contentHeight;

    public int         barX;
    public int         barY;
    public int         barMargin;
    public int         barHeight;

    /**
     * Thumb position and length in pixels within the bar, set by recalcThumb.
     */
    public int         thumbOffset;

    public int         thumbSize;

    public int         textX;

    /**
     * Graphics anchor for rows; the default 17 is HCENTER | TOP, and resetLayout centres textX
     * when bit 1 is set.
     */
    public int         textFlags;

    /**
     * Scroll position in pixels from the top of the content, one per selectedIndex slot.
     */
    public int[]       scrollOffsets;

    public int         totalHeight;

    /**
     * Static, so both colours and hideCursor apply to every list.
     */
    public static int  borderColor    = 13615259;

    public static int  fillColor      = 13615259;

    public static boolean hideCursor     = false;

    public Vector      items;

    public Vector      itemMarks;

    private int[]      itemPositions;

    /**
     * Static, and each constructor replaces it with a fresh zeroed array, so every list shares the
     * cursor array of the most recently built one.
     */
    public static int[] itemIndex;

    public String[]    labels;

    /**
     * Key and argument handed to setPending when the label at the same index fires.
     */
    private int[]      labelKeys;

    private int[]      labelArgs;

    public int         pendingKey;

    public int         pendingArg;

    /**
     * In state 0 the list handles input and paints, in state 1 it runs onSelect on the next
     * update, and in state 2 it waits for dirty.
     */
    public int         state          = 0;

    public boolean     dirty;

    public MainCanvas  owner;

    private int        maxItemX;

    private int        startKey;

    private int        stopKey;

    private int        capacity;

    /**
     * Milliseconds collected toward the next repeat step of a held key.
     */
    public int         timer;

    public ScrollList(MainCanvas owner, int capacity) {
        this.capacity = capacity;
        this.dirty = true;
        startKey = 0;
        stopKey = 0;
        this.owner = owner;
        items = null;
        itemMarks = null;
        itemPositions = new int[this.capacity];
        itemIndex = new int[this.capacity];
        scrollOffsets = new int[this.capacity];

        for (int s = 0; s < this.capacity; s++) {
            this.itemPositions[s] = 0;
            itemIndex[s] = 0;
            scrollOffsets[s] = 0;
        }

        this.labels = new String[] { "", "" };
        this.labelKeys = new int[] { -1, -1 };
        this.labelArgs = new int[] { -1, -1 };
        this.items = new Vector();
        this.itemMarks = new Vector();
        // barMargin is set before setBounds, which uses it to place the bar at the right edge.
        this.barMargin = 5;
        this.gap = 2;
        // Defaults to a 176 by 208 view at the origin.
        setBounds(0, 0, 176, 208);
        this.textFlags = 17;
    }

    public final void select(int key) {
        layoutItems(key, -1);
    }

    public abstract void layoutItems(int key, int arg);

    public abstract void onSelect(int key, int arg);

    public void update(long delta) {
        switch (state) {
            case 0:
                if (owner.isPressed(16) || owner.isPressed(8) || owner.isPressed(512) || owner.isPressed(32768)) {
                    // A fresh press primes the timer to 250 so the first step happens on this
                    // frame; holding the key then repeats the step every 250 ms.
                    timer = 250;
                }
                if (owner.isPressed(32) || owner.isPressed(64) || owner.isPressed(2048) || owner.isPressed(8192)) {
                    timer = 250;
                }

                switch (mode) {
                    case 0:
                        if (items.size() <= 0) {
                            break;
                        }
                        // These keys move the cursor back one row, wrapping from the first row to
                        // the last.
                        if (owner.isHeld(8) || owner.isPressed(8) || owner.isHeld(512) || owner.isPressed(512) || owner.isHeld(32) || owner.isPressed(32)
                                || owner.isHeld(2048) || owner.isPressed(2048)) {
                            timer += delta;
                            if (timer >= 250) {
                                timer = 0;
                                markDeselected(itemIndex[selectedIndex]);
                                // When every row fits, no scrolling is needed and only the index
                                // moves.
                                if (totalHeight <= viewHeight) {
                                    if (itemIndex[selectedIndex] > 0) {
                                        itemIndex[selectedIndex]--;
                                    } else {
                                        itemIndex[selectedIndex] = items.size() - 1;
                                    }
                                } else {
                                    if (itemIndex[selectedIndex] > 0) {
                                        itemIndex[selectedIndex]--;
                                        int itemTop = 0;
                                        for (int i = 0; i < itemIndex[selectedIndex]; i++) {
                                            itemTop += ((ListItem) items.elementAt(i)).height;
                                        }
                                        // Scrolls up only if the row top, less one font height of
                                        // margin, is above the view; the assignment in the second
                                        // test runs only in that case. With 20-pixel rows and a
                                        // 12-pixel font, reaching row 3 gives a target of 60 - 12
                                        // = 48, clamped at 0.
                                        if ((scrollOffsets[selectedIndex] > itemTop - ItemList.defaultFont.getHeight())
                                                && ((scrollOffsets[selectedIndex] = itemTop - ItemList.defaultFont.getHeight()) < 0)) {
                                            scrollOffsets[selectedIndex] = 0;
                                        }
                                    } else {
                                        itemIndex[selectedIndex] = items.size() - 1;
                                        // Wrapping to the last row scrolls to the end; the clamp
                                        // brings this to totalHeight - viewHeight whenever the
                                        // font height is positive.
                                        scrollOffsets[selectedIndex] = totalHeight + ItemList.defaultFont.getHeight() - viewHeight;
                                        if (scrollOffsets[selectedIndex] > totalHeight - viewHeight)
                                            scrollOffsets[selectedIndex] = totalHeight - viewHeight;
                                    }
                                }
                                markSelected(itemIndex[selectedIndex]);
                                recalcThumb();
                            }
                        }
                        // These keys move the cursor forward one row, wrapping from the last row
                        // back to the first and to the top of the list.
                        if (owner.isHeld(16) || owner.isPressed(16) || owner.isHeld(32768) || owner.isPressed(32768) || owner.isHeld(64) || owner.isPressed(64)
                                || owner.isHeld(8192) || owner.isPressed(8192)) {
                            timer += delta;
                            if (timer >= 250) {
                                timer = 0;
                                markDeselected(itemIndex[selectedIndex]);
                                if (totalHeight <= viewHeight) {
                                    if (itemIndex[selectedIndex] < items.size() - 1) {
                                        itemIndex[selectedIndex]++;
                                    } else {
                                        itemIndex[selectedIndex] = 0;
                                    }
                                } else {
                                    if (itemIndex[selectedIndex] < items.size() - 1) {
                                        itemIndex[selectedIndex]++;
                                        int itemBottom = 0;
                                        for (int j = 0; j < itemIndex[selectedIndex] + 1; j++) {
                                            itemBottom += ((ListItem) items.elementAt(j)).height;
                                        }
                                        // Scrolls down when the row bottom plus one font height
                                        // falls below the view. With 20-pixel rows, a 12-pixel
                                        // font, offset 0 and viewHeight 100, row 5 ends at 120, so
                                        // the offset becomes 132 - 100 = 32 and is then clamped to
                                        // the end.
                                        if (scrollOffsets[selectedIndex] + viewHeight < itemBottom + ItemList.defaultFont.getHeight()) {
                                            scrollOffsets[selectedIndex] = itemBottom + ItemList.defaultFont.getHeight() - viewHeight;
                                            if (scrollOffsets[selectedIndex] > totalHeight - viewHeight)
                                                scrollOffsets[selectedIndex] = totalHeight - viewHeight;
                                        }
                                    } else {
                                        itemIndex[selectedIndex] = 0;
                                        scrollOffsets[selectedIndex] = 0;
                                    }
                                }
                                markSelected(itemIndex[selectedIndex]);
                                recalcThumb();
                            }
                        }
                        break;

                    case 1:
                        // Scrolls freely in 6-pixel steps every 50 ms, and only when the rows
                        // overflow the view.
                        if (items.size() <= 0 || totalHeight <= viewHeight)
                            break;
                        if (owner.isHeld(8) || owner.isPressed(8) || owner.isHeld(512) || owner.isPressed(512)) {
                            timer += delta;
                            if (timer >= 50) {
                                timer = 0;
                                if (scrollOffsets[selectedIndex] > 0) {
                                    scrollOffsets[selectedIndex] -= 6;
                                    if (scrollOffsets[selectedIndex] < 0)
                                        scrollOffsets[selectedIndex] = 0;
                                }
                                recalcThumb();
                            }
                        }
                        if (owner.isHeld(16) || owner.isPressed(16) || owner.isHeld(32768) || owner.isPressed(32768)) {
                            timer += delta;
                            if (timer >= 50) {
                                timer = 0;
                                // This mode stops one pixel short of the mode 0 limit of
                                // totalHeight - viewHeight.
                                if (scrollOffsets[selectedIndex] < totalHeight - 1 - viewHeight) {
                                    scrollOffsets[selectedIndex] += 6;
                                    if (scrollOffsets[selectedIndex] > totalHeight - 1 - viewHeight)
                                        scrollOffsets[selectedIndex] = totalHeight - 1 - viewHeight;
                                }
                                recalcThumb();
                            }
                        }
                        break;
                }

                // Label 0 and label 1 each have their own keys; an empty label does nothing.
                if (owner.isPressed(1) || owner.isPressed(4) || owner.isPressed(4096))
                    fireLabel(0);
                if (owner.isPressed(2) || owner.isPressed(4194304))
                    fireLabel(1);
                break;

            case 1:
                // onSelect runs once for each setPending; if it leaves dirty false, the list stays
                // in state 2 until markDirty.
                onSelect(pendingKey, pendingArg);
                if (dirty) {
                    state = 0;
                    break;
                }
                state = 2;
                break;

            case 2:
                if (dirty) {
                    state = 0;
                    break;
                }
                break;

            default:
                break;
        }
    }

    public void paint(Graphics g) {
        switch (state) {
            case 0:
                int itemY = 0;
                int topPadding = 0;

                // Clips rows to the text column so they cannot draw over the scrollbar.
                g.setClip(originX, originY, contentHeight, viewHeight);

                // centre the items vertically when they do not fill the view
                if (totalHeight < viewHeight)
                    topPadding = (viewHeight - totalHeight) / 2;

                for (int i = 0; i < items.size(); i++) {
                    ListItem listItem;
                    // Each row's y is its running offset, shifted by the padding and scrolled up
                    // by the current offset. Rows outside the view are skipped but still add their
                    // height.
                    if ((listItem = (ListItem) items.elementAt(i)).isVisible(originY + topPadding + (itemY - scrollOffsets[selectedIndex]), originY, viewHeight)) {
                        // The cursor row uses the same colour that markSelected stores, and only
                        // in mode 0.
                        if (mode == 0 && itemIndex[selectedIndex] == i) {
                            g.setColor(1114064);
                            listItem.paint(g, textX, originY + topPadding + (itemY - scrollOffsets[selectedIndex]), textFlags);
                        } else {
                            g.setColor(1105680);
                            listItem.paint(g, textX, originY + topPadding + (itemY - scrollOffsets[selectedIndex]), textFlags);
                        }
                    }
                    itemY += listItem.height;
                }
                // Restores the full-screen clip before drawing the scrollbar, which lies outside
                // the text column.
                g.setClip(0, 0, 176, 208);

                if (!hideCursor) {
                    // The bar is an outline barMargin wide, with the thumb inset by 2 pixels
                    // inside it.
                    if (totalHeight > viewHeight) {
                        g.setColor(borderColor);
                        g.drawRect(barX, barY, barMargin, barHeight - 1);
                        g.setColor(fillColor);
                        g.fillRect(barX + 2, barY + 2 + thumbOffset, barMargin - 3, thumbSize);
                    }
                }
                break;

        }
    }

    /**
     * Defers the action: update calls onSelect with these values on its next pass.
     */
    public void setPending(int key, int arg) {
        pendingKey = key;
        pendingArg = arg;
        state = 1;
    }

    public final void setLabel(int index, String text, int key, int arg) {
        labels[index] = text;
        labelKeys[index] = key;
        labelArgs[index] = arg;
    }

    public final void fireLabel(int index) {
        // A label that still holds the "" literal set by the constructor or resetLayout does not
        // fire.
        if (labels[index] != "")
            setPending(labelKeys[index], labelArgs[index]);
    }

    public final void recalcThumb() {
        if (totalHeight > viewHeight) {
            // Scales the offset and the view height into the bar's inner length of barHeight - 3.
            // With totalHeight 300, viewHeight 100 and barHeight 103, thumbSize is 33, and an
            // offset of 50 gives thumbOffset 16.
            thumbOffset = scrollOffsets[selectedIndex] * (barHeight - 3) / totalHeight;
            thumbSize = viewHeight * (barHeight - 3) / totalHeight;
        } else {
            thumbOffset = 0;
            // With nothing to scroll, the thumb fills the bar.
            thumbSize = barHeight - 3;
        }
    }

    public void markSelected(int index) {
        ListItem listItem;
        // Separators and EmptyPainter rows keep their colour; any other row must be a ListEntry or
        // the cast fails.
        if (!((listItem = (ListItem) items.elementAt(index)) instanceof SeparatorItem) && !(listItem instanceof EmptyPainter)) {
            ListEntry listItem2;
            listItem2 = (ListEntry) listItem;
            listItem2.color = 1114064;
        }
    }

    public void markDeselected(int index) {
        ListItem listItem;
        if (!((listItem = (ListItem) items.elementAt(index)) instanceof SeparatorItem) && !(listItem instanceof EmptyPainter)) {
            ListEntry listItem2;
            (listItem2 = (ListEntry) listItem).color = 1105680;
        }
    }

    public final void resetLayout() {
        // Assumes the scrollbar is shown; recalcTotals widens the column again when the rows fit.
        contentHeight = viewWidth - barMargin - gap;
        barX = originX + viewWidth - barMargin;
        if ((textFlags & 1) != 0) {
            textX = originX + (contentHeight >> 1);
        } else {
            textX = originX;
        }
        // Empties the rows, the marks and both labels and sets mode to -1, ready for new rows.
        items.setSize(0);
        itemMarks.setSize(0);
        setLabel(0, "", -1, -1);
        setLabel(1, "", -1, -1);
        mode = -1;
    }

    public final void recalcTotals() {
        totalHeight = 0;
        maxItemX = 0;

        for (int i = 0; i < items.size(); i++) {
            ListItem listItem = (ListItem) items.elementAt(i);
            totalHeight += listItem.height;
            if (listItem.x > maxItemX)
                maxItemX = listItem.x;
        }
        // The scrollbar and gap are given up when every row fits.
        if (totalHeight <= viewHeight)
            contentHeight = viewWidth;
        else
            contentHeight = viewWidth - barMargin - gap;
        if (mode == 0) {
            if (items.size() > 0)
                markSelected(itemIndex[selectedIndex]);
            // A negative offset is taken as unpositioned. The view is then placed so the cursor
            // row's top sits one font height below the top edge, clamped to [0, totalHeight -
            // viewHeight].
            if (scrollOffsets[selectedIndex] < 0) {
                if (totalHeight > viewHeight) {
                    int itemTop = 0;
                    for (int j = 0; j < itemIndex[selectedIndex]; j++) {
                        itemTop += ((ListItem) items.elementAt(j)).height;
                    }
                    if ((scrollOffsets[selectedIndex] = itemTop - ItemList.defaultFont.getHeight()) < 0)
                        scrollOffsets[selectedIndex] = 0;
                    if (scrollOffsets[selectedIndex] > totalHeight - viewHeight)
                        scrollOffsets[selectedIndex] = totalHeight - viewHeight;
                } else {
                    scrollOffsets[selectedIndex] = 0;
                }
            }
        }
        // Mode 1 always starts scrolled to the top.
        if (mode == 1)
            scrollOffsets[selectedIndex] = 0;
        recalcThumb();
    }

    public final void addItem(ListItem listItem) {
        addItem(listItem, -1, -1);
    }

    public final void addItem(ListItem listItem, int markKey) {
        addItem(listItem, markKey, -1);
    }

    public final void addItem(ListItem listItem, int markKey, int markArg) {
        // Mode 1 stores no {key, arg} mark, so itemMarks lines up with items index for index only
        // for rows added in other modes.
        if (mode != 1) {
            if (itemMarks == null) {
                itemMarks = new Vector();
            }
            int[] mark;
            itemMarks.addElement(mark = new int[] { markKey, markArg });
        }

        items.addElement(listItem);
    }

    public final void setBounds(int originX, int originY, int viewWidth, int viewHeight) {
        this.originX = originX;
        this.originY = originY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // The bar takes the right-hand barMargin pixels and the full height of the view.
        barX = this.originX + this.viewWidth - barMargin;
        barY = this.originY;
        barHeight = this.viewHeight;
    }

    public final void markDirty() {
        dirty = true;
    }

    /**
     * start and stop both rebuild the list through select, using startKey or stopKey (both 0 from
     * the constructor), and mark it dirty.
     */
    public void start() {
        select(startKey);
        markDirty();
    }

    public void stop() {
        select(stopKey);
        markDirty();
    }
}
