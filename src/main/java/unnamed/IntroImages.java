/*
 * Describes eight intro images stored as consecutive records in one pack file from offset 0; every
 * step has an image, so nextStep simply adds one.
 */
package unnamed;

/**
 * The eight intro frames: 0 and 4 the base images, 1-3 and 5-7 their overlays.
 */
public final class IntroImages extends ImagePack {

    public final short getCount() {
        return (short) 8;
    }

    public final short nextStep(short step) {
        return (short) (step + 1);
    }

    public final short getStatus(short step) {
        // Steps outside 0-7 have no image.
        return (short) (step >= 0 && step < 8 ? 0 : -1);
    }

    public final short getOffset(short step) {
        return 0;
    }

    public final String getBinPath(short step) {
        return "/actors/intro.bin";
    }

    public final String getImagePath(short step) {
        return "/intro/" + step + ".png";
    }
}
