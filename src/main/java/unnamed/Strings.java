package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The game's texts: one a line, line n is texts[n].
 */
public final class Strings {
    public static String[] texts;

    public static final void load(String path) throws IOException {
        DataInputStream in = new DataInputStream(Strings.class.getResourceAsStream(path));
        Vector lines = new Vector();
        // Reading stops at the first IOException, taken as the end of the file; every line read
        // before it is kept.
        try {
            while (true)
                lines.addElement(LineParser.readLine(in));
        } catch (IOException e) {
            // end of the file
        }
        in.close();
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }
}
