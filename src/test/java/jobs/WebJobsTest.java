package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import dradanixserver.DradanixServer;

import java.io.FileInputStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the web client as a browser reaches them: the web app with its pages in an
 * embedded Jetty, the DradaNix server stand-in over a copy of the sample data and GreenMail as
 * SMTP server, all on free localhost ports, with a server configuration that names them.
 */
public class WebJobsTest {

  private static final Path[] KEPT = { Paths.get("/customer/dradanix-server.cfg"),
      Paths.get("/customer/dradanix-users.cfg") };

  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  private static byte[][] saved = new byte[KEPT.length][];
  private static Path data;
  private static DradanixServer server;
  private static GreenMail mail;
  private static Server jetty;
  private static String base;

  /** Copies the folder from into the folder to, e.g. the server stand-in's sample data. */
  public static void copy(Path from, Path to) throws Exception {
    try (Stream<Path> files = Files.walk(from)) {
      for (Path p : (Iterable<Path>) files::iterator)
        Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    for (int i = 0; i < KEPT.length; i++) saved[i] = Files.exists(KEPT[i]) ? Files.readAllBytes(KEPT[i]) : null;
    data = temp.newFolder("data").toPath();
    copy(Paths.get("stubs/dradanix-server/sample-data"), data);
    server = new DradanixServer(data.toFile());
    int serverPort = server.start(0);

    int smtpPort;
    try (ServerSocket s = new ServerSocket(0)) {
      smtpPort = s.getLocalPort();
    }
    mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    System.setProperty("mail.smtp.port", "" + smtpPort);

    Path webapp = temp.newFolder("webapp").toPath();
    copy(Paths.get("src/main/webapp"), webapp);
    jetty = new Server(0);
    WebAppContext context = new WebAppContext(webapp.toString(), "/dradanix");
    context.setParentLoaderPriority(true);
    context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
    jetty.setHandler(context);
    jetty.start();
    base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/dradanix";

    Files.createDirectories(KEPT[0].getParent());
    Files.writeString(KEPT[0], "SERVER = {\n NAME = \"localhost\";\n URL = \"" + base + "\";\n ACTIVE = true;\n PORT = "
        + serverPort + ";\n}\nSMTP = {\n NAME = \"localhost\";\n}\n");
  }

  @AfterClass
  public static void stop() throws Exception {
    jetty.stop();
    server.stop();
    mail.stop();
    for (int i = 0; i < KEPT.length; i++)
      if (saved[i] != null) Files.write(KEPT[i], saved[i]);
      else Files.deleteIfExists(KEPT[i]);
  }

  /** One browser session. */
  static class Browser {
    final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NORMAL).build();
    HttpResponse<String> last;

    String get(String path) throws Exception {
      last = http.send(request(path).build(), HttpResponse.BodyHandlers.ofString());
      return last.body();
    }

    String post(String path, String... nameValues) throws Exception {
      StringBuilder form = new StringBuilder();
      for (int i = 0; i < nameValues.length; i += 2)
        form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8)).append('=')
            .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
      return send(path, "application/x-www-form-urlencoded", form.toString());
    }

    String send(String path, String type, String body) throws Exception {
      last = http.send(request(path).header("Content-Type", type)
          .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
      return last.body();
    }

    /** A request from an English browser. */
    HttpRequest.Builder request(String path) {
      return HttpRequest.newBuilder(URI.create(base + path)).header("Accept-Language", "en");
    }

    /** The page the last request ended on, e.g. "dradanix_pages.jsp". */
    String page() {
      String path = last.uri().getPath();
      return path.substring(path.lastIndexOf('/') + 1);
    }
  }

  static Browser login(String user, String password) throws Exception {
    Browser b = new Browser();
    b.post("/dradanix_login", "username", user, "password", password, "login", "Login");
    return b;
  }

  static Browser order(String user, String password) throws Exception {
    Browser b = login(user, password);
    assertEquals("dradanix_home.jsp", b.page());
    b.post("/dradanix_home", "selectorder:brochure-2024:localhost", "x");
    assertEquals("dradanix_pages.jsp", b.page());
    return b;
  }

  static Properties state(String topic) throws Exception {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(data.resolve("topics/" + topic + "/state.cfg").toFile())) {
      p.load(in);
    }
    return p;
  }

  @Test
  public void anEmptyLoginComesBackToTheLoginPageWithItsMessage() throws Exception {
    Browser b = new Browser();
    assertTrue(b.get("/").contains("action=\"dradanix_login\""));
    String page = b.post("/dradanix_login", "username", "", "password", "", "login", "Login");
    assertEquals("index.jsp", b.page());
    assertTrue(page, page.contains(ResourceBundle.getBundle("dradanix", new Locale("en", "EN")).getString("_ALL.usernameEmpty")));
  }

  @Test
  public void aPageOfAnOrderOpensAsItsPdf() throws Exception {
    Browser anna = order("anna", "anna1234");
    String pdf = anna.post("/dradanix_home", "copypage2", "p3.pdf");
    assertTrue(anna.last.uri().getPath(), anna.last.uri().getPath().matches("/dradanix/pools/.*brochure-2024/p3.pdf"));
    assertEquals(Files.readString(data.resolve("topics/brochure-2024/p3.pdf")), pdf);
  }

  @Test
  public void statusesGoToTheServerAndIntoTheHistoryButNotFromAViewer() throws Exception {
    Browser bert = order("bert", "bert1234");
    bert.post("/dradanix_home", "item0", "2", "sendselections", "x");
    assertEquals("dradanix_noperm.jsp", bert.page());

    Browser anna = order("anna", "anna1234");
    anna.post("/dradanix_home", "sel_item0", "on", "sel_item1", "on", "status-forprint", "x");
    anna.post("/dradanix_home", "item2", "2", "sendselections", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
    Properties state = state("brochure-2024");
    assertEquals("1", state.getProperty("status.p1"));
    assertEquals("1", state.getProperty("status.p2"));
    assertEquals("2", state.getProperty("status.p3"));

    String history = anna.post("/dradanix_home", "menu-selected-protocol", "x");
    assertEquals("dradanix_protocol.jsp", anna.page());
    long entries = state.stringPropertyNames().stream().filter(k -> k.startsWith("history.")).count();
    assertEquals(entries, history.split("class=\"history-line\"").length - 1);
  }

  @Test
  public void bookletsDoublePagesAndThePageFlip() throws Exception {
    Browser anna = login("anna", "anna1234");
    anna.post("/dradanix_home", "selectbooklet:brochure-2024:localhost", "x");
    assertEquals("dradanix_booklets.jsp", anna.page());
    assertTrue(anna.post("/dradanix_home", "copybooklet0", "x").contains("brochure-form1.pdf"));

    anna.post("/dradanix_home", "selectorder:brochure-2024:localhost", "x");
    assertTrue(anna.post("/dradanix_home", "startdoublepages3.x", "1", "startdoublepages3.y", "1").contains("p2.pdf + p3.pdf"));
    assertTrue(anna.post("/dradanix_doublepages", "item0", "0", "scroll-forward", "x").contains("p4.pdf"));
    anna.post("/dradanix_doublepages", "item0", "0", "back", "x");
    assertEquals("dradanix_pages.jsp", anna.page());

    assertTrue(anna.get("/dradanix_home?pageflip=pageflip").contains("ovw-brochure-2024-p1.jpg"));
    assertEquals("pageflip.jsp", anna.page());
    anna.post("/dradanix_home", "close-pageflip", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
  }

  @Test
  public void aCorrectionMailArrives() throws Exception {
    Browser anna = order("anna", "anna1234");
    int mails = mail.getReceivedMessages().length;
    assertTrue(anna.post("/dradanix_home", "mail", "x").contains("proof@localhost"));
    assertEquals("mail.jsp", anna.page());
    anna.post("/mail", "to", "proof@localhost", "cc", "", "subject", "Correction brochure", "username", "anna",
        "company", "Print Shop", "fone", "", "message", "Page 3 is too dark", "sendmail", "x");
    assertTrue(mail.getReceivedMessages().length > mails);
    assertEquals("Correction brochure", mail.getReceivedMessages()[mails].getSubject());
  }

  @Test
  public void theColourProofViewerShowsMeasuresAndAnnotatesAWorkflowFile() throws Exception {
    Browser anna = login("anna", "anna1234");
    anna.post("/dradanix_home", "selectworkflow:flyer-proof:localhost", "x");
    anna.get("/displayPDF.jsp?pgcount=0&x=1");
    assertEquals("solbevio.jsp", anna.page());
    assertEquals("", anna.get("/requestcolors?topic=flyer-proof&item=0&mask=3"));
    assertTrue(anna.get("/getpixelcolor?topic=flyer-proof&item=1&posx=20&posy=20&radius=2&width=148&chans=4")
        .matches("\\[\\d+,\\d+,\\d+,\\d+\\]"));
    assertEquals("", anna.send("/uploadan?topic=flyer-proof&item=1", "text/plain", "[{\"text\":\"too light\"}]"));
    String next = anna.get("/getanotherimage?topic=flyer-proof&item=0&image=next");
    assertTrue(next, next.contains("'itemId' : '1'") && next.contains("too light"));
  }

  @Test
  public void aTreeFolderOpensNodeByNodeDownToItsFiles() throws Exception {
    Browser anna = login("anna", "anna1234");
    anna.post("/dradanix_home", "selecttreefolder:catalogues/spring:localhost", "x");
    assertEquals("dradanix_treenode.jsp", anna.page());
    anna.post("/dradanix_home", "selecttreenode:catalogues:localhost", "x");
    assertEquals("dradanix_treenode.jsp", anna.page());
    assertTrue(anna.post("/dradanix_home", "selecttreenode:catalogues/spring:localhost", "x").contains("spring-p1"));
    assertEquals("dradanix_pages.jsp", anna.page());
  }

  @Test
  public void loggingOutWithUnsentStatusesAsksFirst() throws Exception {
    Browser anna = order("anna", "anna1234");
    anna.post("/dradanix_home", "item3", "2", "scrolllist-start.x", "1", "scrolllist-start.y", "1");
    anna.post("/dradanix_home", "menu-selected-logout", "x");
    assertEquals("yesno.jsp", anna.page());
    anna.post("/dradanix_home", "logoutabort", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
    anna.post("/dradanix_home", "logout", "x");
    anna.post("/dradanix_home", "logoutsavestatus", "x");
    assertEquals("2", state("brochure-2024").getProperty("status.p4"));
    assertEquals("/dradanix/", anna.last.uri().getPath());
  }

  @Test
  public void threeWrongPasswordsLockTheNameOut() throws Exception {
    Browser b = new Browser();
    for (int i = 0; i < 3; i++) {
      b.post("/dradanix_login", "username", "carla", "password", "guess" + i, "login", "Login");
      assertEquals("login_failed.jsp", b.page());
    }
    b.post("/dradanix_login", "username", "carla", "password", "guess", "login", "Login");
    assertEquals("index.jsp", b.page());
  }

  @Test
  public void theAdministratorKeepsServersTheSmtpServerAndUsers() throws Exception {
    Browser admin = login("admin", "<ADMIN_PASSWORD>");
    assertEquals("admin.jsp", admin.page());
    admin.post("/admin", "addserver", "x");
    admin.post("/admin", "server", "spare.local", "active", "0", "url", "http://spare.example/dradanix", "proxy", "",
        "desc", "", "email", "", "port", "default", "okay", "OK");
    assertTrue(Files.readString(KEPT[0]).contains("spare.local"));
    admin.post("/admin", "deleteserver", "spare.local");
    assertEquals("yesno.jsp", admin.page());
    admin.post("/admin", "deleteserver_yes", "x");
    assertFalse(Files.readString(KEPT[0]).contains("spare.local"));

    int mails = mail.getReceivedMessages().length;
    admin.post("/admin", "smtp", "localhost", "smtptest", "x");
    assertEquals(mails + 1, mail.getReceivedMessages().length);

    admin.post("/admin", "username", "dora", "newpassword", "dora1234", "newpassword2", "dora1234", "AddUser", "x");
    assertTrue(Files.readString(KEPT[1]).contains("dora = "));
    admin.post("/admin", "username", "dora", "DelUser", "x");
    assertFalse(Files.readString(KEPT[1]).contains("dora"));
  }
}
