/*
 * Describes a five-step image pack for a progress bar: steps 0 to 4 each name their own PNG and
 * all share one bin file. For any step outside 0 to 4, getStatus returns -1 and the path methods
 * return null.
 */
package unnamed;

public final class ProgressBarStyle extends ImagePack {

    public final short getCount() {
        return (short)5;
    }

    /**
     * Steps 0 to 4 return step + 1, so step 4 gives 5, one past the last valid step; any other
     * input gives -1.
     */
    public final short nextStep(short step) {
        switch (step) {
            case 0:
                return (short)1;
            case 1:
                return (short)2;
            case 2:
                return (short)3;
            case 3:
                return (short)4;
            case 4:
                return (short)5;
        }
        return (short)-1;
    }

    /**
     * Every valid step reports status 0.
     */
    public final short getStatus(short step) {
        switch (step) {
            case 0:
                return (short)0;
            case 1:
                return (short)0;
            case 2:
                return (short)0;
            case 3:
                return (short)0;
            case 4:
                return (short)0;
        }
        return (short)-1;
    }

    /**
     * The offset is 0 for every input, valid or not.
     */
    public final short getOffset(short step) {
        switch (step) {
            case 0:
                return (short)0;
            case 1:
                return (short)0;
            case 2:
                return (short)0;
            case 3:
                return (short)0;
            case 4:
                return (short)0;
        }
        return 0;
    }

    public final String getBinPath(short step) {
        switch (step) {
            case 0:
                return "/actors/progress.bin";
            case 1:
                return "/actors/progress.bin";
            case 2:
                return "/actors/progress.bin";
            case 3:
                return "/actors/progress.bin";
            case 4:
                return "/actors/progress.bin";
        }
        return null;
    }

    public final String getImagePath(short step) {
        switch (step) {
            case 0:
                return "/progress/body.png";
            case 1:
                return "/progress/fill.png";
            case 2:
                return "/progress/upper.png";
            case 3:
                return "/progress/lower.png";
            case 4:
                return "/progress/middle.png";
            default:
                return null;
        }
    }

    /**
     * No secondary path is used.
     */
    public final String getSecondaryPath() {
        return null;
    }
}
