package unnamed;

/**
 * List item drawn in a font and a colour; tileIndex picks its carousel button image.
 */
public abstract class ListEntry extends ListItem {
    public Object font;

    public int color;

    /**
     * Not set by the constructor; it stays 0 until a subclass sets it.
     */
    public int tileIndex;

    public ListEntry(Object font, int color) {
        this.font = font;
        this.color = color;
    }
}
