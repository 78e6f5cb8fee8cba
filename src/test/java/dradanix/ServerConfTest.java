/*
 * Builds a server configuration through AdminData as the admin pages would, starting from no file
 * at all, then reads it with a fresh ANserverConf. It checks which entries a login host gets, the
 * fallback entry and the SMTP server. The configuration file is deleted before the test and its
 * earlier bytes are put back afterwards.
 */
package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import admin.AdminData;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server configuration as the admin pages write it and a new session reads it. */
public class ServerConfTest {

  private static final String LOGIN_URL = "http://localhost:8080/dradanix/dradanix_login";

  private final Path file = Paths.get(ANserverConf.filename);
  private byte[] saved;

  @Before
  public void startWithoutConfig() throws Exception {
    saved = Files.exists(file) ? Files.readAllBytes(file) : null;
    Files.deleteIfExists(file);
  }

  @After
  public void restore() throws Exception {
    if (saved != null) Files.write(file, saved);
    else Files.deleteIfExists(file);
  }

  /**
   * Each entry is started with newServer, filled in, assigned and saved at once, so the file is
   * rewritten after every entry.
   */
  private static void saveServer(AdminData ad, String name, String url, boolean active) {
    ad.newServer("<newservername>");
    ad.setServer(name);
    ad.setURL(url);
    ad.setActive(active);
    // The port -1 is what each entry gets here; the test later expects the master's port to read
    // back as ANserverObj.ANdefaultPort.
    ad.setPort(-1);
    ad.assignServer();
    assertTrue(ad.saveServerConf());
  }

  @Test
  public void theHostOfTheLoginUrlPicksItsServersElseTheDefaultOnes() throws Exception {
    AdminData ad = new AdminData();
    ad.setRequest(null, "", new URL(LOGIN_URL));
    // Opening fails because startWithoutConfig deleted the file, so a new, empty configuration has
    // to be created before any entry is saved.
    assertFalse(ad.openServerConf(true));
    assertTrue(ad.newServerConf());
    saveServer(ad, "jobs.local", "http://localhost:8080/dradanix", true);
    saveServer(ad, "spare.local", "http://localhost:8080/dradanix", false);
    saveServer(ad, "fallback.local", "default", true);
    ad.assignSMTP("mail.local");
    assertTrue(ad.saveServerConf());

    ANserverConf conf = new ANserverConf();
    assertEquals(0, conf.getError());
    // Of the two localhost entries, only the active jobs.local is expected. A host no entry names
    // gets fallback.local, whose URL is "default".
    ANserverList local = conf.getServer("localhost");
    assertEquals(1, local.size());
    assertEquals("jobs.local", local.master().getServerName());
    assertEquals(ANserverObj.ANdefaultPort, local.master().getPort());
    assertEquals("fallback.local", conf.getServer("proofs.example.org").master().getServerName());
    assertEquals("mail.local", conf.getSMTPServer().getServerName());
  }
}
