/*
 * Holds one parsed scene: enable and loop flags, paired slot and value arrays, its layers and a
 * best score.
 */
package unnamed;

/**
 * One parsed gameplay scene.
 *
 */
public final class Scene {

    public boolean enabled = false;

    public boolean looping = false;

    public int slots[];

    public short values[];

    public Layer[] layers;

    public int bestScore;


    public Scene() {
        bestScore = 0;
    }
}
