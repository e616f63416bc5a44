/*
 * Plain record of tile id, layer and value; layer starts at -1.
 */
package unnamed;

public final class TileRecord
{
    public short tileId;
    public byte layer;
    public int value;
    
    public TileRecord() {
        this.layer = -1;
    }
}
