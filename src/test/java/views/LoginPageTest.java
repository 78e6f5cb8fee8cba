package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.ResourceBundle;

import dradanix.ANserverConf;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web app from src/main/webapp in an embedded Jetty: the login page and a failed login. A
 * server configuration would map the login URL first, so it is moved aside meanwhile.
 */
public class LoginPageTest {

    private final Path config = Paths.get(ANserverConf.filename);
    private byte[] savedConfig;
    private Server server;
    private String base;

    @Before
    public void start() throws Exception {
        savedConfig = Files.exists(config) ? Files.readAllBytes(config) : null;
        Files.deleteIfExists(config);
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/dradanix");
        webapp.setParentLoaderPriority(true);
        webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dradanix/";
    }

    @After
    public void stop() throws Exception {
        server.stop();
        if (savedConfig != null) Files.write(config, savedConfig);
    }

    @Test
    public void emptyLoginComesBackWithTheMessage() throws Exception {
        HttpURLConnection page = open(base, null);
        assertEquals(200, page.getResponseCode());
        String cookie = page.getHeaderField("Set-Cookie").split(";")[0];
        assertTrue(read(page).contains("action=\"dradanix_login\""));

        HttpURLConnection login = open(base + "dradanix_login", cookie);
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("username=&password=&login=Login".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, login.getResponseCode());

        HttpURLConnection back = open(login.getHeaderField("Location"), cookie);
        String expected = ResourceBundle.getBundle("dradanix", new Locale("en", "EN")).getString("_ALL.usernameEmpty");
        assertTrue(read(back).contains(expected));
    }

    private static HttpURLConnection open(String url, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept-Language", "en");
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
