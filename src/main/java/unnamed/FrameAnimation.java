/*
 * Plays a timed sequence of images. resolveIndexes turns image names into pack indexes and totals
 * the step durations. bindImages then swaps those indexes for images, and loads any missing image
 * straight from a resource. The time since start is walked through frameDurations to find the
 * current step, and that step's frameIndexes entry picks the image to draw. The two setup calls
 * must run in that order, because bindImages sets imageNames to null when it is done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation {

    public String       name;

    public String[]     imageNames;

    public short[]      frameIds;

    public short[]      frameDurations;

    public short[]      frameIndexes;

    public boolean      looping;

    /**
     * A value of -1 plays the sequence once; a value of zero or more repeats it, with cycleLength
     * = totalLength + loopStart.
     */
    public short        loopStart;

    /**
     * Time that passes before the first step; a negative value makes resolveIndexes set visible to
     * false.
     */
    public short        startDelay;

    public short        totalLength  = 0;

    public short        cycleLength  = 0;

    public boolean      visible      = true;

    private AnchoredImage[] frames;

    public short[]      frameOffsets = null;

    public FrameAnimation() {
        loopStart = -1;
        startDelay = 0;
    }

    public final void bindImages(AnchoredImage[] images) {
        try {
            frames = new AnchoredImage[frameIds.length];
            for (int i = 0; i < frameIds.length; i++) {
                // A negative id means the pack has no such image, so the file is loaded by its
                // name and wrapped whole at offset (0, 0).
                if (frameIds[i] >= 0) {
                    frames[i] = images[frameIds[i]];
                } else {
                    Debug.log(("Warning! Cant find image (" + imageNames[i] + ") in bin file!"));
                    Debug.log("Warning! Try loading native");
                    Image image = Image.createImage(imageNames[i]);
                    frames[i] = new AnchoredImage(image, (short) 0, (short) 0, (short) image.getWidth(),
                            (short) image.getHeight());
                    Debug.log("Warning! Native image load done");
                }
            }
        } catch (Exception exception) {
            Exception e = exception;
            // An exception stops binding here and leaves the remaining frames null.
            exception.printStackTrace();
        }
        imageNames = null;
        looping = false;
        // A single duration of -1 turns on looping, and under looping draw paints every frame at
        // once.
        if (frameDurations.length == 1 && frameDurations[0] == -1)
            looping = true;
    }

    public final void resolveIndexes(ImagePack pack) {
        this.frameIds = new short[this.imageNames.length];
        for (int i = 0; i < this.imageNames.length; i++) {
            int index;
            if ((index = pack.lookupIndex(this.imageNames[i])) < 0)
                Debug.log(("processData error - cant find " + this.imageNames[i]));
            this.frameIds[i] = pack.mapIndex(index);
        }
        for (int j = 0; j < this.frameDurations.length; j++)
            totalLength += this.frameDurations[j];
        // For example, totalLength 300 with loopStart 50 gives a cycle of 350 whose last 50 units
        // draw nothing, which is a pause before the repeat.
        if (loopStart >= 0)
            cycleLength = (short) (totalLength + loopStart);
        if (startDelay < 0)
            visible = false;
        if (frameOffsets == null) {
            // Default of a zero offset for each frame, used as (x, y) for the current frame.
            frameOffsets = new short[2 * frameIds.length];
            frameOffsets[1] = (frameOffsets[0] = 0);
        }
    }

    public final void draw(Graphics g, long delta, int x, int y) {
        if (!visible) {
            return;
        }
        // In looping mode every frame is drawn at its own offset with a LEFT | TOP anchor, and the
        // timed step below is still drawn as well.
        if (looping) {
            for (int i = 0; i < frames.length; i++) {
                frames[i].draw(g, frameOffsets[0 + i * 2] + x, frameOffsets[1 + i * 2] + y, 20);
            }

        }
        if (delta >= startDelay) {
            delta -= startDelay;
            if (loopStart == -1 && delta > totalLength)
                return;
            long cycleTime = delta;
            // With no cycle the time is not wrapped, so the elapsed time chooses the frame.
            if (cycleLength > 0)
                cycleTime = delta % cycleLength;
            if (cycleTime > totalLength)
                return;

            long elapsed;
            int frame = (int) (elapsed = 0L);
            // Adds durations until they reach cycleTime. With durations {100, 200}, time 150 stops
            // after two steps and frame 2 selects frameIndexes[1], while time 0 still takes step
            // 0.
            do {
                elapsed += frameDurations[frame++];
            } while (elapsed < cycleTime);
            short slot = frameIndexes[frame - 1];
            frames[slot].draw(g, frameOffsets[0] + x, frameOffsets[1] + y, 20);
        }
    }

    public final AnchoredImage getFrame(int index) {
        return frames[index];
    }

    /**
     * Runs the same step search as draw and returns the frames slot for a time. It returns -1
     * before startDelay, after a one-shot run ends, or during a cycle's pause.
     */
    public final int frameAt(long time) {
        if (time >= startDelay) {
            time -= startDelay;
            if (loopStart == -1 && time > totalLength)
                return -1;
            long cycleTime = time;
            if (cycleLength > 0)
                cycleTime = time % cycleLength;
            if (cycleTime > totalLength)
                return -1;

            long elapsed;
            int frame = (int) (elapsed = 0L);
            do {
                elapsed += frameDurations[frame++];
            } while (elapsed < cycleTime);
            short slot;
            return slot = frameIndexes[frame - 1];
        }
        return -1;
    }
}
