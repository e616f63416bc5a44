package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads animation definitions and keeps the animations by name. Definition format, one item a
 * line: "name {" opens an animation and "}" closes it; inside, i= image paths of the table, f=
 * the frame played at each step (default: each image in turn), d= each step's duration in ms
 * (one -1: all images drawn together), l= loop start, s= start delay, o= x,y offsets. Lines
 * holding "//" are comments.
 */
public final class ResourceLoader {
    private Hashtable animations = new Hashtable();

    public static final ResourceLoader create() {
        return new ResourceLoader();
    }

    public final void load(String path, AnimationImages config) {
        Vector loaded = new Vector();
        try {
            DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
            FrameAnimation anim = null;
            try {
                while (true) {
                    String line = LineParser.readLine(in).trim();
                    int eq = line.indexOf('=');
                    // Any line containing "//" is skipped whole. "}" lines are skipped too, so
                    // keys always apply to the animation opened last.
                    if (line.indexOf("//") >= 0 || line.startsWith("}") || line.length() == 0)
                        continue;
                    // Checked before "=", so an opening line is never read as a key.
                    if (line.endsWith("{")) {
                        anim = new FrameAnimation();
                        anim.name = line.substring(0, line.length() - 1).trim();
                        loaded.addElement(anim);
                    } else if (eq > 0) {
                        String key = line.substring(0, eq).trim();
                        String[] values = LineParser.split(line.substring(eq + 1), ",");
                        // A key before any opening line, or a number that fails to parse, ends the
                        // read in the outer catch. Animations read up to then are still resolved
                        // and stored.
                        if (key.equals("i"))
                            anim.imageNames = values;
                        else if (key.equals("f"))
                            anim.frameIndexes = toShorts(values);
                        else if (key.equals("d"))
                            anim.frameDurations = toShorts(values);
                        else if (key.equals("l"))
                            anim.loopStart = Short.parseShort(values[0]);
                        else if (key.equals("s"))
                            anim.startDelay = Short.parseShort(values[0]);
                        else if (key.equals("o"))
                            anim.frameOffsets = toShorts(values);
                    }
                }
            } catch (IOException end) {
                in.close();
            }
        } catch (Exception e) {
            Debug.log("ResourceLoader: " + path + " " + e);
        }
        for (int i = 0; i < loaded.size(); i++) {
            FrameAnimation anim = (FrameAnimation) loaded.elementAt(i);
            // With no f= line, the frames are the images in order: 0, 1, ..., n-1.
            if (anim.frameIndexes == null) {
                anim.frameIndexes = new short[anim.imageNames.length];
                for (short f = 0; f < anim.frameIndexes.length; f++)
                    anim.frameIndexes[f] = f;
            }
            // Every animation must ask for its images before getFrames, which loads only the
            // images asked for so far; binding then needs a second pass.
            anim.resolveIndexes(config);
        }
        AnchoredImage[] images = config.getFrames();
        for (int i = 0; i < loaded.size(); i++) {
            FrameAnimation anim = (FrameAnimation) loaded.elementAt(i);
            anim.bindImages(images);
            // A later animation with the same name replaces the earlier one.
            animations.put(anim.name, anim);
        }
    }

    /**
     * The named animation, or null.
     */
    public final FrameAnimation getAnimation(String name) {
        return (FrameAnimation) animations.get(name);
    }

    private static short[] toShorts(String[] values) {
        short[] result = new short[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = Short.parseShort(values[i]);
        return result;
    }
}
