/*
 * Wraps one file opened either for reading or for writing. Readers call readSection to find a
 * header, then readAttribute until it returns the closing "}" attribute. Writers pair
 * writeSectionBegin with writeSectionEnd around writeAttribute calls, and the shared indent
 * counter sets the leading spaces. Only the stream chosen in the constructor is open, so a method
 * of the other direction throws NullPointerException. close must be called for written text to be
 * flushed.
 */
package base;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Reads and writes the section files below /customer, line by line and in ISO-8859-1:
 * <pre>
 * # comment
 * NAME = {
 *    KEY = "text";
 *    FLAG = true;
 * }
 * </pre>
 * A section header comes back from readSection as an Attribute named "{" whose value is the
 * section's name; the lines inside are parsed by Attribute(String).
 */
public class DataIO {

    private static final String CHARSET = "ISO-8859-1";

    private static final String INDENT = "   ";

    private BufferedReader in = null;

    private BufferedWriter out = null;

    private int indent = 0;

    /** Opens fname for reading (it must exist) or for writing (it is created or truncated). */
    public DataIO(String fname, boolean forReading) throws IOException {
        if (forReading) {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(fname), CHARSET));
        } else {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fname), CHARSET));
        }
    }

    /** The next line that is neither blank nor a comment, trimmed; null at the end. */
    private String nextLine() throws IOException {
        String line = in.readLine();
        // Blank lines and lines whose first non-space character is # are skipped, so comments may
        // stand anywhere, even inside a section.
        while (line != null && (line.trim().isEmpty() || line.trim().startsWith("#"))) {
            line = in.readLine();
        }
        return line == null ? null : line.trim();
    }

    /** The next "NAME = {" line as Attribute("{", NAME); null at the end of the file. */
    public Attribute readSection() throws IOException {
        String line = nextLine();
        // Lines before the next header, including leftover attributes and closing braces, are
        // passed over, so an unread rest of the previous section does no harm.
        while (line != null && !line.endsWith("{")) {
            line = nextLine();
        }
        if (line == null) {
            return null;
        }
        // Removes the trailing brace and then one trailing equals sign: "USERS = {" gives "USERS",
        // and "USERS {" gives the same.
        String name = line.substring(0, line.length() - 1).trim();
        if (name.endsWith("=")) {
            name = name.substring(0, name.length() - 1).trim();
        }
        return new Attribute("{", name);
    }

    /** The next "KEY = value;" line, or Attribute "}" at a section's end; null at the end. */
    public Attribute readAttribute() throws IOException {
        String line = nextLine();
        if (line == null) {
            return null;
        }
        if (line.equals("}")) {
            return new Attribute("}", "");
        }
        return new Attribute(line);
    }

    public void writeLn() throws IOException {
        out.newLine();
    }

    public void setIndent(int level) {
        indent = Math.max(0, level);
    }

    private void writeIndented(String line) throws IOException {
        for (int i = 0; i < indent; i++) {
            out.write(INDENT);
        }
        out.write(line);
        out.newLine();
    }

    /** Writes the header line, e.g. "NAME = {", and indents what follows. */
    public void writeSectionBegin(String line) throws IOException {
        writeIndented(line);
        indent++;
    }

    public void writeAttribute(Attribute a) throws IOException {
        writeIndented(a.encode());
    }

    public void writeSectionEnd() throws IOException {
        // The level is lowered before the brace is written, so "}" lines up with its header;
        // setIndent keeps the level at 0 or above even after an extra call.
        setIndent(indent - 1);
        writeIndented("}");
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
        if (out != null) {
            out.close();
        }
    }
}
