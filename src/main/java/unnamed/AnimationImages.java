package unnamed;

/**
 * The game's image table, all in one pack: 0-13 the play images, 75-78 and 91-94 the blue and
 * violet HUD piece icons of difficulty 0-3.
 */
public final class AnimationImages extends ImagePack {

    public final short getCount() {
        return (short) 95;
    }

    /**
     * Skips indexes whose status is negative. Past the last image it returns getCount(), 95, which
     * callers treat as the end.
     */
    public final short nextStep(short step) {
        do {
            step++;
        } while (step < getCount() && getStatus(step) < 0);
        return step;
    }

    /**
     * 0 for the listed images and -1 for every other index, which has no image.
     */
    public final short getStatus(short step) {
        if ((step >= 0 && step <= 13) || (step >= 75 && step <= 78) || (step >= 91 && step <= 94))
            return (short) 0;
        return (short) -1;
    }

    public final short getOffset(short step) {
        return 0;
    }

    /**
     * Every index reads from the same bin file, and getOffset is always 0.
     */
    public final String getBinPath(short step) {
        return "/actors/anims.bin";
    }

    public final String getImagePath(short step) {
        if (getStatus(step) < 0)
            return null;
        return "/anims/" + step + ".png";
    }
}
