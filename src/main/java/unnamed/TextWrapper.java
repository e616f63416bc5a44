package unnamed;

import java.util.Vector;

/**
 * Breaks text into lines that fit a width, at spaces and at '\n'.
 */
public final class TextWrapper {

    /**
     * font is a FontWrapper or an lcdui Font. A word wider than the width stands alone on its line.
     */
    public static final String[] wrap(String text, Object font, int width) {
        Vector lines = new Vector();
        String[] paragraphs = LineParser.split(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = LineParser.split(paragraphs[p], " ");
            String line = "";
            for (int w = 0; w < words.length; w++) {
                // Repeated spaces give empty words, which are skipped so they add no extra spaces.
                if (words[w].length() == 0)
                    continue;
                String longer = line.length() == 0 ? words[w] : line + " " + words[w];
                // A line is broken only when it already holds a word, so a word wider than the
                // width starts its own line instead of leaving an empty one.
                if (line.length() > 0 && GameCanvas.getTextWidth(font, longer) > width) {
                    lines.addElement(line);
                    line = words[w];
                } else {
                    line = longer;
                }
            }
            // Each paragraph adds its last line even when empty, so "aa\n" gives {"aa", ""}.
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
