package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads UTF-8 text files line by line.
 */
public class LineParser {

    /**
     * Returns the next line without its line end; throws EOFException when the stream has ended.
     */
    public static final String readLine(DataInputStream in) throws IOException {
        Utf8Reader reader = new Utf8Reader(in);
        StringBuffer line = new StringBuffer();
        int c = reader.read();
        // EOFException is thrown only when nothing is left. A last line without a line end is
        // still returned, and the next call then throws.
        if (c < 0)
            throw new EOFException();
        while (c >= 0 && c != '\n') {
            // A carriage return is dropped wherever it appears, so CRLF line ends read the same as
            // LF.
            if (c != '\r')
                line.append((char) c);
            c = reader.read();
        }
        return line.toString();
    }

    /**
     * Splits text at every separator; "a,,b" gives "a", "", "b".
     */
    public static final String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end).trim());
            start = end + separator.length();
        }
        // Text without the separator gives one element, and empty text gives one empty string.
        // Every part is trimmed.
        parts.addElement(text.substring(start).trim());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
