/*
 * Starts, once per test class, the web app as a browser reaches it: the pages in an embedded
 * Jetty, a DradanixServer over a copied sample-data folder and a GreenMail SMTP server, all on
 * free localhost ports. A server configuration in /customer points at them. Files in /customer
 * that jobs may write are saved first and restored when the class ends. Browser wraps an
 * HttpClient with its own cookies as one session. The helpers log in, open an order, read the
 * server's kept state and look for a message text in a page.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import dradanixserver.DradanixServer;

import java.io.FileInputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * The web client as a browser reaches it, for each test class that extends this one: the web app
 * from src/main/webapp with its web.xml and pages in an embedded Jetty, the DradaNix server
 * stand-in over a copy of the sample data and GreenMail as SMTP server, all on free localhost
 * ports, with a server configuration in /customer that names them. The files of /customer that
 * the jobs write are put back afterwards.
 */
public abstract class DeployedWebApp {

  static final Path SERVER_CFG = Paths.get("/customer/dradanix-server.cfg");
  static final Path USERS_CFG = Paths.get("/customer/dradanix-users.cfg");
  static final Path ANNA_PREFS = Paths.get("/customer/users/localhost/anna.cfg");
  static final Path LOGIN_LOGO = Paths.get("/customer/dradanix_login_logo.png");
  /**
   * Every path here is saved before the class runs and restored or deleted after it, so adding a
   * path the jobs write to this array is enough to protect it.
   */
  private static final Path[] KEPT = { SERVER_CFG, USERS_CFG, ANNA_PREFS, LOGIN_LOGO };

  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  /**
   * saved[i] belongs to KEPT[i]; a null entry means that file did not exist and is deleted on
   * stop.
   */
  private static byte[][] saved = new byte[KEPT.length][];
  static Path data, webapp;
  private static DradanixServer server;
  static GreenMail mail;
  static String base, serverConfig;
  private static Server jetty;

  /** Copies the folder from into the folder to, e.g. the server stand-in's sample data. */
  public static void copy(Path from, Path to) throws Exception {
    // Files.walk gives each folder before its contents, so directories exist before files are
    // copied into them. The root maps to to itself, which is already an empty folder, and
    // REPLACE_EXISTING lets that copy succeed.
    try (Stream<Path> files = Files.walk(from)) {
      for (Path p : (Iterable<Path>) files::iterator)
        Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    // The files are deleted after saving, so every class starts without user preferences, users,
    // logo or server configuration of its own.
    for (int i = 0; i < KEPT.length; i++) {
      saved[i] = Files.exists(KEPT[i]) ? Files.readAllBytes(KEPT[i]) : null;
      Files.deleteIfExists(KEPT[i]);
    }
    data = temp.newFolder("data").toPath();
    copy(Paths.get("stubs/dradanix-server/sample-data"), data);
    server = new DradanixServer(data.toFile());
    // Port 0 lets the server choose a free port; the returned number goes into the server
    // configuration below.
    int serverPort = server.start(0);

    int smtpPort;
    // Opening and closing a socket on port 0 yields a free port number for GreenMail.
    try (ServerSocket s = new ServerSocket(0)) {
      smtpPort = s.getLocalPort();
    }
    mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    // The mail.smtp.port system property is set so mail sent from the web app in this JVM goes to
    // GreenMail's port rather than the standard SMTP port.
    System.setProperty("mail.smtp.port", "" + smtpPort);

    webapp = temp.newFolder("webapp").toPath();
    copy(Paths.get("src/main/webapp"), webapp);
    jetty = new Server(0);
    WebAppContext context = new WebAppContext(webapp.toString(), "/dradanix");
    // With parent loader priority, the web app uses the classes of the test's own classpath
    // instead of loading its own copies.
    context.setParentLoaderPriority(true);
    // The Jasper initializer lets Jetty compile and serve the JSP pages.
    context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
    jetty.setHandler(context);
    jetty.start();
    // The port is read only after start, since Jetty chose it; base is the context URL every
    // relative path is added to.
    base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/dradanix";

    // The single SERVER entry is named localhost and points at this Jetty and the server's chosen
    // port. The SMTP entry is also localhost. Tests that change the file write this text back from
    // serverConfig.
    serverConfig = "SERVER = {\n NAME = \"localhost\";\n URL = \"" + base + "\";\n ACTIVE = true;\n"
        + " EMAIL = \"service@localhost\";\n MAXUPLOADSIZE = 1;\n PORT = " + serverPort + ";\n}\n"
        + "SMTP = {\n NAME = \"localhost\";\n}\n";
    Files.createDirectories(SERVER_CFG.getParent());
    Files.writeString(SERVER_CFG, serverConfig);
  }

  @AfterClass
  public static void stop() throws Exception {
    jetty.stop();
    server.stop();
    mail.stop();
    // Each kept file gets its old bytes back, or is removed if it did not exist before the class
    // ran.
    for (int i = 0; i < KEPT.length; i++)
      if (saved[i] != null) Files.write(KEPT[i], saved[i]);
      else Files.deleteIfExists(KEPT[i]);
  }

  /** Each test begins with the default preferences of a user who never saved any. */
  @Before
  public void forgetPreferences() throws Exception {
    Files.deleteIfExists(ANNA_PREFS);
  }

  /** One browser session. */
  static class Browser {
    final CookieManager cookies = new CookieManager();
    /**
     * Redirects are followed, so last ends on the final page and page() names where a request
     * ended up.
     */
    final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies)
        .followRedirects(HttpClient.Redirect.NORMAL).build();
    HttpResponse<String> last;

    String get(String path) throws Exception {
      last = http.send(request(path).build(), HttpResponse.BodyHandlers.ofString());
      return last.body();
    }

    String post(String path, String... nameValues) throws Exception {
      StringBuilder form = new StringBuilder();
      // nameValues holds names and values in turn, URL-encoded as UTF-8; an odd count would index
      // past its end.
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

    /** A request from an English browser; the path follows the context path, or is a whole URL. */
    HttpRequest.Builder request(String path) {
      return HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path))
          .header("Accept-Language", "en");
    }

    /** The page the last request ended on, e.g. "dradanix_pages.jsp". */
    String page() {
      String path = last.uri().getPath().split(";")[0]; // without a ;jsessionid= the redirect may carry
      return path.substring(path.lastIndexOf('/') + 1);
    }

    String sessionId() {
      // Only the first JSESSIONID cookie in the store is returned, and null if the session never
      // got one.
      for (HttpCookie cookie : cookies.getCookieStore().getCookies())
        if (cookie.getName().equals("JSESSIONID")) return cookie.getValue();
      return null;
    }
  }

  /**
   * The browser ends wherever the login leaves it, so callers assert the page themselves.
   */
  static Browser login(String user, String password) throws Exception {
    Browser b = new Browser();
    b.post("/dradanix_login", "username", user, "password", password, "login", "Login");
    return b;
  }

  /** A user logged in with the order brochure-2024 open. */
  static Browser order(String user, String password) throws Exception {
    Browser b = login(user, password);
    assertEquals("dradanix_home.jsp", b.page());
    // The button name carries the topic type, the topic and the server name, separated by colons.
    b.post("/dradanix_home", "selectorder:brochure-2024:localhost", "x");
    assertEquals("dradanix_pages.jsp", b.page());
    return b;
  }

  /** What the server stand-in keeps of a topic: statuses, annotations and history. */
  static Properties state(String topic) throws Exception {
    Properties p = new Properties();
    // The server keeps a topic's state in topics/<topic>/state.cfg under the copied data folder,
    // read here as properties such as status.p1.
    try (FileInputStream in = new FileInputStream(data.resolve("topics/" + topic + "/state.cfg").toFile())) {
      p.load(in);
    }
    return p;
  }

  /** Whether the page shows the text of a message key, in English or German, up to its first argument. */
  static boolean shows(String page, String key) {
    // Locale.ROOT gives the base bundle used for English. Only the text before the first %s is
    // sought: a text "A %s B" matches on "A " alone, so the inserted argument doesn't matter.
    for (Locale language : new Locale[] { Locale.ROOT, Locale.GERMAN })
      if (page.contains(ResourceBundle.getBundle("dradanix", language).getString(key).split("%s")[0])) return true;
    return false;
  }
}
