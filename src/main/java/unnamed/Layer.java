package unnamed;

/**
 * One parsed layer of a level: its y position and its tiles.
 */
public final class Layer {
    /**
     * Stored as a short, so the y position lies between -32768 and 32767.
     */
    public short position;

    public TileRecord[] parts;
}
