package dradanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dradanixserver.DradanixServer;
import jobs.WebJobsTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import lists.ANorderList;
import lists.ANpageList;

import objects.ANpageObject;
import objects.ANtopicObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web app's client against the DradaNix server stand-in, started on a free localhost port
 * over a copy of the sample data.
 */
public class ANclientServerTest {

  private static final String ORDER = "brochure-2024";

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private Path data;
  private DradanixServer server;
  private int port;

  @Before
  public void startServer() throws Exception {
    data = temp.newFolder("data").toPath();
    WebJobsTest.copy(Paths.get("stubs/dradanix-server/sample-data"), data);
    server = new DradanixServer(data.toFile());
    port = server.start(0);
  }

  @After
  public void stopServer() throws Exception {
    server.stop();
  }

  /** Connects and logs in as LoginServlet does. */
  private ANclient login(String user, String password, int permission) {
    ANclient client = new ANclient("localhost", port);
    client.connect();
    client.initServerConnection("session-" + user, "localhost", user);
    assertEquals(permission, client.checkPassword(user, password));
    return client;
  }

  private static ANpageObject page(ANpageList pages, String id) {
    for (Object page : pages) {
      if (((ANpageObject) page).getId().equals(id)) return (ANpageObject) page;
    }
    throw new AssertionError("no page " + id);
  }

  @Test
  public void aUserLogsInAndSeesTheTopicsOfEachType() {
    ANclient client = login("anna", "anna1234", 1);
    ANorderList orders = client.getOrderList("session-anna", "anna", false, 0);
    assertEquals(1, orders.size());
    ANtopicObject order = (ANtopicObject) orders.get(0);
    assertEquals(ORDER, order.getName());
    assertEquals(0, order.getDisplayMode());
    assertEquals(1, ((ANtopicObject) client.getWorkflowList("session-anna", "anna", false, 0).get(0)).getDisplayMode());
    assertEquals(1, client.getTreeFolderList("session-anna", "anna", false, 0).size());
  }

  @Test
  public void anOrdersPagesComeNumberedAndAPageIsCopiedAsItsPdf() throws Exception {
    ANclient client = login("bert", "bert1234", 0);
    ANpageList pages = client.getOrderPages("pool", ORDER);
    assertEquals(4, pages.size());
    ANpageObject third = page(pages, "p3");
    assertEquals(3, third.getPageNum());

    File pool = temp.newFolder("pool");
    assertEquals(third, client.copyPage(ORDER, third, pool.getPath()));
    assertArrayEquals(Files.readAllBytes(data.resolve("topics/" + ORDER + "/p3.pdf")),
        Files.readAllBytes(new File(pool, third.getPdfName()).toPath()));
  }

  @Test
  public void aStatusSetOnOneConnectionIsReadOnAnother() {
    ANclient anna = login("anna", "anna1234", 1);
    ANpageList pages = anna.getOrderPages("pool", ORDER);
    ANpageObject second = page(pages, "p2");
    second.setStatusValue(2);
    second.setCommitNeeded(true);
    assertTrue(anna.setPageStatus(ORDER, pages));

    ANclient bert = login("bert", "bert1234", 0);
    assertEquals(2, page(bert.getOrderPages("pool", ORDER), "p2").getStatusValue());
  }

  @Test
  public void aWrongPasswordIsRefused() {
    login("anna", "wrong", -1);
  }

  @Test(timeout = 30000)
  public void aRequestOnALostConnectionFailsWithoutHanging() throws Exception {
    ANclient client = login("anna", "anna1234", 1);
    server.stop();
    assertNull(client.getOrderList("session-anna", "anna", false, 0));
  }
}
