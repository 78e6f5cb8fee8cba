/*
 * Checks that a language change is written to the global environment file, and that a later hand
 * edit of that file is read back. The test saves the file's bytes before it runs. Afterwards it
 * writes them back, or deletes the file if there was none, so a run leaves the file as it found
 * it.
 */
package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** /customer/dradanix-env.cfg written by ANglobalEnv and read back through DataIO. */
public class ANglobalEnvTest {

  private final Path file = Paths.get(ANglobalEnv.filename);
  private byte[] saved;

  @Before
  public void keep() throws Exception {
    // A null snapshot means the file did not exist before the test, and restore then deletes
    // whatever the test created.
    saved = Files.exists(file) ? Files.readAllBytes(file) : null;
  }

  @After
  public void restore() throws Exception {
    if (saved != null) Files.write(file, saved);
    else Files.deleteIfExists(file);
  }

  @Test
  public void aChangedLanguageIsWrittenAndAnEditedFileIsReadAgain() throws Exception {
    ANglobalEnv.setGlobalLanguage("French");
    String written = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
    assertTrue(written, written.contains("GLOBAL_ENV = {") && written.contains("LANGUAGE = \"French\";"));

    // The edit is encoded as ISO-8859-1, the charset the written file was just read with, so the ñ
    // in the language name stays one byte.
    Files.write(file, ("# edited by hand\nGLOBAL_ENV = {\n   LANGUAGE = \"Espa\u00f1ol\";\n"
        + "   DISPLAY_SERVERNAME = true;\n}\n").getBytes(StandardCharsets.ISO_8859_1));
    // Moving the modification time five seconds ahead makes the edit look newer than the write
    // just before it, even on a file system that keeps whole seconds.
    new File(ANglobalEnv.filename).setLastModified(System.currentTimeMillis() + 5000);
    assertEquals("Espa\u00f1ol", ANglobalEnv.getGlobalLanguage());
    assertTrue(ANglobalEnv.getDisplayServername());
  }
}
