/*
 * Logs in through the deployed web app and checks the login and home pages. It covers topic lists,
 * logos and the mail link, empty and wrong logins, and locking after three failures. It also
 * covers hosts without a server entry, a second login in one session, the language choice per
 * browser, and the back and home buttons. Each test uses fresh Browser sessions; only the login
 * logo and anna's preferences are written to /customer.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.Test;

/** Logging in (J-L1, J-L3, J-L4) and what the login and home pages show (J-J4 to J-J7). */
public class LoginJobsTest extends DeployedWebApp {

  /**
   * J-L1, J-J4, J-J5, J-J7: the home page lists the topics the server gives the user, his logo and
   * a mail link to the server's address.
   */
  @Test
  public void aCustomerSeesTheTopicsAndTheLogoTheServerHasForHim() throws Exception {
    Browser anna = login("anna", "anna1234");
    assertEquals("dradanix_home.jsp", anna.page());
    String home = anna.last.body();
    assertTrue(home, home.contains("selectorder:brochure-2024:localhost")
        && home.contains("selectworkflow:flyer-proof:localhost")
        && home.contains("selecttreefolder:catalogues/spring:localhost"));
    // The mail link is expected with each character of the address written as a decimal HTML
    // entity, so "m" appears as "&#109;".
    assertTrue(home, home.contains("<A HREF=" + "mailto:service@localhost".chars().mapToObj(c -> "&#" + c + ";")
        .collect(Collectors.joining()) + "?subject="));
    // The regex keeps only the src of the img ending in anna-logo.png. If no such image exists,
    // replaceAll returns the whole page and the fetch below fails.
    String logo = home.replaceAll("(?s).*<img src=\"([^\"]*anna-logo.png)\".*", "$1");
    anna.get("/" + logo);
    assertEquals(200, anna.last.statusCode());
  }

  /** J-L1, J-J6: an empty login comes back to the login page with its message. */
  @Test
  public void anEmptyLoginComesBackToTheLoginPageWithItsMessage() throws Exception {
    Browser b = new Browser();
    assertTrue(b.get("/").contains("action=\"dradanix_login\""));
    String page = b.post("/dradanix_login", "username", "", "password", "", "login", "Login");
    assertEquals("index.jsp", b.page());
    assertTrue(page, shows(page, "_ALL.usernameEmpty"));
  }

  /**
   * J-L1: a wrong password is refused, and the third locks the name out, the administrator's too,
   * whose guess from an address that no server entry names counts as well.
   */
  @Test
  public void threeWrongPasswordsLockTheNameOut() throws Exception {
    for (String name : new String[] { "carla", "admin" }) {
      Browser b = new Browser();
      for (int i = 0; i < 3; i++) {
        boolean unmapped = name.equals("admin") && i == 1;
        String page = b.post((unmapped ? base.replace("localhost", "127.0.0.1") : "") + "/dradanix_login", "username",
            name, "password", "guess" + i, "login", "Login");
        assertEquals(unmapped ? "index.jsp" : "login_failed.jsp", b.page());
        assertTrue(page, shows(page, unmapped ? "_ALL.urlToServerMappingFailed" : "Userdata.invalidLoginData"));
      }
      // A fourth try after three failures is refused as locked out, for both names alike.
      String page = b.post("/dradanix_login", "username", name, "password", "<ADMIN_PASSWORD>", "login", "Login");
      assertEquals(name, "index.jsp", b.page());
      assertTrue(page, shows(page, "_ALL.maxNumOfLoginAttemptsExceeded"));
    }
  }

  /** J-L1: an address that no server entry names lets nobody in. */
  @Test
  public void anAddressWithoutAServerEntryIsRefused() throws Exception {
    Browser b = new Browser();
    String page = b.post(base.replace("localhost", "127.0.0.1") + "/dradanix_login", "username", "anna", "password",
        "anna1234", "login", "Login");
    assertEquals("index.jsp", b.page());
    assertTrue(page, shows(page, "_ALL.urlToServerMappingFailed"));
  }

  /** J-L1: logging in again in the same session ends it. */
  @Test
  public void aSecondLoginInTheSameSessionEndsIt() throws Exception {
    Browser anna = login("anna", "anna1234");
    anna.post("/dradanix_login", "username", "anna", "password", "anna1234", "login", "Login");
    assertEquals("login_double.jsp", anna.page());
    anna.post("/dradanix_home", "menu-selected-home", "x");
    assertEquals("index.jsp", anna.page());
  }

  /** J-L3: the login page switches language, for the whole program. */
  @Test
  public void theLoginPageSwitchesLanguage() throws Exception {
    Browser b = new Browser();
    b.get("/");
    assertTrue(b.post("/dradanix_login", "langGerman", "Deutsch").contains("<h1>Anmeldung</h1>"));
    assertEquals("index.jsp", b.page());
    assertTrue(b.post("/dradanix_login", "langEnglish", "English").contains("<h1>Login</h1>"));
  }

  /** J-L3: each browser's language choice on the login page is its own, and so is the address it is sent back to. */
  @Test
  public void aLanguageChoiceStaysWithItsBrowser() throws Exception {
    Browser anna = new Browser(), other = new Browser();
    String otherBase = base.replace("localhost", "127.0.0.1");
    anna.post("/dradanix_login", "langGerman", "Deutsch");
    other.post(otherBase + "/dradanix_login", "langEnglish", "English");
    anna.post("/dradanix_login", "username", "anna", "password", "anna1234", "login", "Login");
    // The German choice made before login is saved into anna's preferences at login.
    assertTrue(Files.readString(ANNA_PREFS).contains("LANGUAGE = \"German\";"));
    other.post(otherBase + "/dradanix_login", "langEnglish", "English");
    // The English browser is sent back to index.jsp on its own host, not on the host the other
    // browser used.
    assertEquals(otherBase + "/index.jsp", other.last.uri().toString());
  }

  /** J-L4: back without a name goes to the start, home logs the user out. */
  @Test
  public void backAndHomeFromTheLoginPages() throws Exception {
    Browser anna = login("anna", "anna1234");
    // toartnet with an empty name leads back to the start page of the context rather than to a
    // login page.
    anna.post("/dradanix_login", "username", "", "password", "", "toartnet", "x");
    assertEquals("/dradanix/", anna.last.uri().getPath());
    anna.post("/dradanix_login", "username", "anna", "password", "anna1234", "menu-selected-home", "x");
    assertEquals("index.jsp", anna.page());
    anna.post("/dradanix_home", "menu-selected-home", "x");
    assertEquals("index.jsp", anna.page());
  }

  /** J-J5: a login logo in /customer goes onto the login page. */
  @Test
  public void theLoginPageShowsTheCustomersLogo() throws Exception {
    // The logo file is copied into /customer, so the login page picks it up; DeployedWebApp
    // removes it again when the class ends.
    Files.copy(Paths.get("stubs/dradanix-server/sample-data/logos/anna-logo.png"), LOGIN_LOGO);
    Browser b = new Browser();
    assertTrue(b.get("/").contains("dradanix_login_logo.png"));
    b.get("/dradanix_login_logo.png");
    assertEquals(200, b.last.statusCode());
  }
}
