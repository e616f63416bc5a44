/*
 * Reads scenes from a brace-delimited text resource in which each line is a name = value pair, a
 * nested block opener or a comment. loadScenes calls readScene repeatedly, readScene calls
 * readLayer on each "ln" line, and readLayer calls readPart on each "pt" line. Each reader
 * consumes lines up to its own closing brace. The static sizes are shared state: a scene's w and h
 * entries overwrite them and change how every later part and layer position is scaled, including
 * in later scenes and later loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Loads gameplay scenes from text resources, scaling positions
 * by the configured screen sizes while parsing.
 *
 */
public final class SceneParser extends LineParser {

    /**
     * Numerator for scaling part tile ids; with the default screenWidth the ratio is 1.
     */
    public static int baseWidth = 176;

    /**
     * Divisor for part tile ids, overwritten by a scene's w entry; a w of 0 makes the next part's
     * scaling throw ArithmeticException.
     */
    public static int screenWidth = 176;

    /**
     * Layer positions are scaled by targetWidth / targetHeight, and a scene's h entry overwrites
     * targetHeight.
     */
    public static int targetWidth = 208;
    
    public static int targetHeight = 220;

    /**
     * Parses one tile entry for a scene layer.
     *
     * @param in input stream
     * @return one tile blueprint
     * @throws IOException when stream reading fails
     */
    public final static TileRecord readPart(DataInputStream in) throws IOException {
        TileRecord part = new TileRecord();
        String line = "";
        String name = "";
        String value = "";
        // Lines are read until one starting with "}", which closes this part. Any line containing
        // // anywhere is ignored. A line whose = is missing or first keeps an empty name, so it
        // matches no key.
        line = LineParser.readLine(in).trim();

        while (!line.startsWith("}")) {
            if (line.indexOf("//") < 0) {
                name = "";
                value = "";

                if (line.indexOf("=") > 0) {
                    name = line.substring(0, line.indexOf("=")).trim();
                    value = line.substring(line.indexOf("=") + 1, line.length()).trim();
                }

                if (name.equals("p")) {
                    part.tileId = (short) Integer.parseInt(value);
                    // The multiplication happens before the integer division: p = 88 with
                    // screenWidth 352 gives 88 * 176 / 352 = 44.
                    part.tileId = (short) (part.tileId * baseWidth / screenWidth);
                }

                if (name.equals("k")) {
                    part.layer = (byte) Integer.parseInt(value);
                }

                // Markers 1 to 4 keep their number, ! gives 0, @ gives 5 and # gives 6; any other
                // marker leaves value unchanged.
                if (name.equals("o")) {
                    if (value.equals("1"))
                        part.value = 1;
                    else if (value.equals("2"))
                        part.value = 2;
                    else if (value.equals("3"))
                        part.value = 3;
                    else if (value.equals("4"))
                        part.value = 4;
                    else if (value.equals("!"))
                        part.value = 0;
                    else if (value.equals("@"))
                        part.value = 5;
                    else if (value.equals("#"))
                        part.value = 6;
                }
            }

            line = LineParser.readLine(in).trim();
        }

        return part;
    }

    /**
     * Parses one scene layer.
     *
     * @param in input stream
     * @return one parsed layer
     * @throws IOException when stream reading fails
     */
    public final static Layer readLayer(DataInputStream in) throws IOException {
        Layer layer = new Layer();
        Vector parts = new Vector();
        String line = "";
        String name = "";
        String value = "";
        line = LineParser.readLine(in).trim();

        while (!line.startsWith("}")) {
            if (line.indexOf("//") < 0) {
                name = "";
                value = "";

                if (line.indexOf("=") > 0) {
                    name = line.substring(0, line.indexOf("=")).trim();
                    value = line.substring(line.indexOf("=") + 1, line.length()).trim();
                } else if (line.equals("pt")) {
                    parts.addElement((Object) readPart(in));
                }

                if (name.equals("p")) {
                    layer.position = (short) Integer.parseInt(value);
                    // With the default sizes, p = 110 becomes 110 * 208 / 220 = 104; the product
                    // is computed as an int before the cast to short.
                    layer.position = (short) (layer.position * targetWidth / targetHeight);
                }
            }

            line = LineParser.readLine(in).trim();
        }

        // A layer without any pt block leaves parts unset.
        if (parts.size() > 0) {
            layer.parts = new TileRecord[parts.size()];

            for (int i = 0; i < parts.size(); i++)
                layer.parts[i] = (TileRecord) parts.elementAt(i);
        }

        return layer;
    }

    /**
     * Parses one gameplay scene.
     *
     * @param in input stream
     * @return one parsed scene
     * @throws IOException when stream reading fails
     */
    public final static Scene readScene(DataInputStream in) throws IOException {
        Scene scene = new Scene();
        String line = "";
        String name = "";
        String value = "";
        String fields[] = null;
        Vector layers = new Vector();
        line = LineParser.readLine(in).trim();

        while (!line.startsWith("}")) {
            if (line.indexOf("//") < 0) {
                name = "";
                value = "";

                if (line.indexOf("=") > 0) {
                    name = line.substring(0, line.indexOf("=")).trim();
                    value = line.substring(line.indexOf("=") + 1, line.length()).trim();
                } else if (line.equals("ln")) {
                    layers.addElement((Object) readLayer(in));
                }

                // w and h change the static scale sizes at once, so they only affect parts and
                // layers read after them, in this scene and in later ones.
                if (name.equals("g"))
                    fields = LineParser.split(value, ",");
                else if (name.equals("w"))
                    screenWidth = Integer.parseInt(value);
                else if (name.equals("h"))
                    targetHeight = Integer.parseInt(value);
            }

            line = LineParser.readLine(in).trim();
        }

        // A scene with no ln block leaves layers unset.
        if (layers.size() > 0) {
            scene.layers = new Layer[layers.size()];

            for (int i = 0; i < layers.size(); i++)
                scene.layers[i] = (Layer) layers.elementAt(i);
        }

        // The g list holds pairs of slot name and number: "r2,5,r4,10" gives slots {1, 3} and
        // values {5, 10}. A name other than r1 to r4 leaves slot 0.
        if (fields != null) {
            scene.slots = new int[fields.length / 2];
            scene.values = new short[fields.length / 2];

            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i].equals("r1"))
                    scene.slots[i / 2] = 0;
                else if (fields[i].equals("r2"))
                    scene.slots[i / 2] = 1;
                else if (fields[i].equals("r3"))
                    scene.slots[i / 2] = 2;
                else if (fields[i].equals("r4"))
                    scene.slots[i / 2] = 3;

                scene.values[i / 2] = (short) Integer.parseInt(fields[i + 1]);
            }
        }

        return scene;
    }

    /**
     * Loads every parsed scene from one resource file.
     *
     * @param path resource path
     * @return parsed scenes, or {@code null} when none exist
     */
    public final static Scene[] loadScenes(String path) {
        Scene scenes[] = null;
        Vector bars = new Vector();
        DataInputStream in = null;

        // getResourceAsStream is called on String's class, so a path without a leading slash
        // resolves relative to the java.lang package.
        try {
            in = new DataInputStream(path.getClass().getResourceAsStream(path));

            // reads scenes until the stream ends with an IOException
            while (true)
                bars.addElement((Object) readScene(in));
        } catch (IOException e) {
            // A scene cut off by the exception is never added, so only fully read scenes are
            // returned. A NumberFormatException from a bad value is not caught here and propagates
            // to the caller.
            try {
                in.close();
            } catch (IOException closing) {
            }
            // When no complete scene was read, the result stays null.
            if (bars.size() > 0) {
                scenes = new Scene[bars.size()];

                for (int i = 0; i < bars.size(); i++)
                    scenes[i] = (Scene) bars.elementAt(i);
            }

            return scenes;
        }
    }
}
