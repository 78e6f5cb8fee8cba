/*
 * Stores user names with SHA-256 password hashes in one section file. Every change reads the whole
 * file through read into an ordered map, edits the map and rewrites the whole file through write.
 * No state is kept between calls except the file name, so each addUser or deleteUser is a full
 * read, change and rewrite of the file.
 */
package admin;

import base.ANlogger;
import base.Attribute;
import base.DataIO;
import base.DirAcces;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users the administrator keeps, each with the SHA-256 of its password (hex), in one DataIO
 * file:
 * <pre>
 * USERS = {
 *    anna = "5e884898...";
 * }
 * </pre>
 */
public class UserDB {

    private static final String sectionN = "UserDB";

    private static final String DEFAULT_FILE = "/customer/dradanix-users.cfg";

    private static final String SECTION_USERS = "USERS";

    private String filename;

    /** The user file path; "" means /customer/dradanix-users.cfg. */
    public UserDB(String path) {
        filename = (path == null || path.equals("")) ? DEFAULT_FILE : path;
    }

    /** Adds the user, or replaces its password. */
    public void addUser(String user, String password) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits; %02x treats a Byte as unsigned, so
        // byte -1 gives "ff" and the 32-byte digest gives 64 characters.
        for (byte b : md.digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        Map<String, String> users = read();
        users.put(user, hex.toString());
        write(users);
        ANlogger.info(sectionN + ": user " + user + " stored");
    }

    /** Removes the user; false if it is not stored. */
    public boolean deleteUser(String user) throws IOException {
        Map<String, String> users = read();
        // A user that is not stored leaves the file untouched, because write is skipped.
        if (users.remove(user) == null) {
            return false;
        }
        write(users);
        ANlogger.info(sectionN + ": user " + user + " deleted");
        return true;
    }

    private Map<String, String> read() throws IOException {
        Map<String, String> users = new LinkedHashMap<String, String>();
        // No file yet means no users, so the first addUser creates the file.
        if (!DirAcces.fileExists(filename)) {
            return users;
        }
        DataIO fd = new DataIO(filename, true);
        Attribute section = fd.readSection();
        // Only the first section is read, and only when it is named USERS in any case; anything
        // after its closing brace is ignored.
        if (section != null && section.value().equalsIgnoreCase(SECTION_USERS)) {
            Attribute attr = fd.readAttribute();
            while (attr != null && !attr.is("}")) {
                users.put(attr.attribute(), attr.getValueAsStr());
                attr = fd.readAttribute();
            }
        }
        fd.close();
        return users;
    }

    private void write(Map<String, String> users) throws IOException {
        // Opening for writing truncates the file, so the map must hold every user that is to be
        // kept.
        DataIO fd = new DataIO(filename, false);
        fd.writeSectionBegin(SECTION_USERS + " = {");
        for (Map.Entry<String, String> e : users.entrySet()) {
            fd.writeAttribute(new Attribute(e.getKey(), e.getValue()));
        }
        fd.writeSectionEnd();
        fd.close();
        DirAcces.chMod(filename, DirAcces.FILE_ALL);
    }
}
