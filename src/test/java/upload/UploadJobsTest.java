package upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import base.HtmlMessages;
import dradanix.DradanixServlet;
import dradanixserver.DradanixServer;
import jobs.WebJobsTest;
import login.LoginServlet;
import renleDor.ClientHttpRequest;
import solbevio.PollServlet;
import solbevio.UploadICCServlet;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploads of a user logged in through LoginServlet with an order selected: the servlets in an
 * embedded Jetty, the DradaNix server stand-in over a copy of the sample data, both on free
 * localhost ports.
 */
public class UploadJobsTest {

  private static final Path CFG = Paths.get("/customer/dradanix-server.cfg");

  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  private static byte[] savedCfg;
  private static Path data, webRoot;
  private static DradanixServer server;
  private static Server jetty;
  private static String base;
  private static CookieManager cookies = new CookieManager();
  private static HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

  /** stands in for upload.jsp, whose useBean puts Uploaddata into the session */
  public static class UploadPage extends HttpServlet {
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
      request.getSession().setAttribute("Uploaddata", new Uploaddata());
    }
  }

  /** stands in for strmsg.jsp: the message text */
  public static class MessagePage extends HttpServlet {
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.getWriter().print(((HtmlMessages) request.getAttribute("HtmlMessages")).getMsgtext());
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    data = temp.newFolder("data").toPath();
    WebJobsTest.copy(Paths.get("stubs/dradanix-server/sample-data"), data);
    server = new DradanixServer(data.toFile());
    int serverPort = server.start(0);

    webRoot = temp.newFolder("webapp").toPath();
    jetty = new Server(new InetSocketAddress("localhost", 0));
    ServletContextHandler app = new ServletContextHandler(ServletContextHandler.SESSIONS);
    app.setContextPath("/dradanix");
    app.setResourceBase(webRoot.toString());
    app.addServlet(LoginServlet.class, "/dradanix_login");
    app.addServlet(DradanixServlet.class, "/dradanix_home");
    app.addServlet(UploadPage.class, "/upload.jsp");
    app.addServlet(MessagePage.class, "/strmsg.jsp");
    app.addServlet(UploadServlet.class, "/upload");
    app.addServlet(UploadICCServlet.class, "/uploadicc");
    app.addServlet(PollServlet.class, "/poll");
    jetty.setHandler(app);
    jetty.start();
    base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/dradanix";

    savedCfg = Files.exists(CFG) ? Files.readAllBytes(CFG) : null;
    Files.createDirectories(CFG.getParent());
    Files.writeString(CFG, "SERVER = {\n NAME = \"localhost\";\n URL = \"" + base + "\";\n ACTIVE = true;\n PORT = "
        + serverPort + ";\n MAXUPLOADSIZE = 1;\n}\n");

    assertEquals(base + "/dradanix_home.jsp", location(post("/dradanix_login", "username=anna&password=anna1234&login=Login")));
    assertEquals(base + "/dradanix_pages.jsp", location(post("/dradanix_home", "selectorder:brochure-2024:localhost=x")));
    send(HttpRequest.newBuilder(URI.create(base + "/upload.jsp")));
  }

  @AfterClass
  public static void stop() throws Exception {
    jetty.stop();
    server.stop();
    if (savedCfg != null) Files.write(CFG, savedCfg);
    else Files.deleteIfExists(CFG);
  }

  private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
    return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  private static HttpResponse<String> post(String path, String form) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(base + path))
        .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)));
  }

  private static String location(HttpResponse<String> response) {
    return response.headers().firstValue("Location").orElse(response.body());
  }

  @Test
  public void aTooLargeFileIsRefusedAndTheNextOneGoesToTheOrder() throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String[][] parts = { { "file1", "big.pdf" }, { "file2", "C:\\proofs\\new p5.pdf" } };
    for (String[] part : parts) {
      body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"; filename=\"" + part[1]
          + "\"\r\nContent-Type: application/pdf\r\n\r\n").getBytes("UTF-8"));
      body.write(new byte[part[0].equals("file1") ? 1048577 : 10]);
      body.write("\r\n".getBytes("UTF-8"));
    }
    body.write("--XyZ\r\nContent-Disposition: form-data; name=\"send\"\r\n\r\nSend\r\n--XyZ--\r\n".getBytes("UTF-8"));
    String message = send(HttpRequest.newBuilder(URI.create(base + "/upload"))
        .header("Content-Type", "multipart/form-data; boundary=XyZ")
        .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))).body();

    assertTrue(message, message.startsWith("big.pdf: ") && !message.contains("\n"));
    assertEquals(10, Files.size(data.resolve("topics/brochure-2024/new_p5.pdf")));
    try (Stream<Path> files = Files.list(webRoot.resolve("temp"))) {
      assertTrue(files.noneMatch(p -> p.toString().endsWith(".tmp")));
    }
  }

  @Test
  public void theAppletsRequestSendsAnIccProfileToTheServer() throws Exception {
    byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
    Path file = temp.newFolder("client").toPath().resolve("monitor.icc");
    Files.write(file, icc);
    String sessionId = "";
    for (HttpCookie cookie : cookies.getCookieStore().getCookies())
      if (cookie.getName().equals("JSESSIONID")) sessionId = cookie.getValue();

    ClientHttpRequest request = new ClientHttpRequest(base + "/uploadicc;jsessionid=" + sessionId);
    request.setParameter("testFile", file.toFile());
    try (InputStream response = request.post()) {
      response.readAllBytes();
    }

    assertArrayEquals(icc, Files.readAllBytes(webRoot.resolve("temp/monitor.icc")));
    String poll = send(HttpRequest.newBuilder(URI.create(base + "/poll?icctimestamp=none"))).body();
    assertTrue(poll, poll.endsWith("','monitor.icc','']"));
  }
}
