/*
 * Drives the administrator's pages and a user's password change through the deployed web app, one
 * browser session per login. It covers the server list, session info, the user list, language
 * switching, logout and fresh-install setup. It also covers editing, renaming and deleting server
 * entries, the SMTP and mail-address tests, adding and deleting users, and password changes. The
 * tests read /customer files and GreenMail's inbox to see the effects. Any test that changes the
 * server configuration in a way the others would notice writes it back.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;

/** The administrator's jobs (J-L2, J-A*) and a user's new password (J-D30). */
public class AdminJobsTest extends DeployedWebApp {

  /**
   * Every call logs in anew, so callers get a fresh session that has already landed on admin.jsp.
   */
  static Browser admin() throws Exception {
    Browser admin = login("admin", "<ADMIN_PASSWORD>");
    assertEquals("admin.jsp", admin.page());
    return admin;
  }

  /** J-L2, J-A1, J-A11, J-A13: the administrator sees the servers, the request and who logged in. */
  @Test
  public void theAdministratorSeesServersRequestAndLogins() throws Exception {
    login("anna", "anna1234");
    Browser admin = admin();
    assertTrue(admin.last.body().contains("name=\"editserver\" value=\"localhost\""));
    // A new Browser has its own cookie store. Copying the JSESSIONID cookie in makes it share the
    // first browser's session while sending its own requests.
    Browser again = new Browser(); // the same session over another connection
    HttpCookie session = new HttpCookie("JSESSIONID", admin.sessionId());
    session.setPath("/dradanix");
    again.cookies.getCookieStore().add(URI.create(base), session);
    // The session info page lists the request path, so its shape shows both connections reach the
    // same admin session.
    assertTrue(again.post("/admin", "menu-selected-info", "x").contains(">/dradanix/admin_servletinfos.jsp<"));
    assertTrue(admin.post("/admin", "menu-selected-info", "x").contains("/dradanix/admin"));
    assertEquals("admin_servletinfos.jsp", admin.page());
    assertTrue(admin.post("/admin", "menu-selected-userlist", "x").contains(">anna<"));
    assertEquals("admin_userlist.jsp", admin.page());
    admin.post("/admin", "menu-selected-home", "x");
    assertEquals("admin.jsp", admin.page());
    assertTrue(admin.post("/admin", "langEnglish", "English").contains("value=\"Users\""));
    assertTrue(admin.post("/admin", "langGerman", "Deutsch").contains("value=\"Benutzer\""));
    assertEquals("admin.jsp", admin.page());
    admin.post("/admin", "menu-selected-logout", "x");
    assertEquals("/dradanix/", admin.last.uri().getPath());
    admin.get("/admin.jsp");
    assertEquals("index.jsp", admin.page());
  }

  /**
   * J-A2: on a fresh install a customer is told that no server is configured, and the administrator
   * creates an empty server configuration.
   */
  @Test
  public void aFreshInstallGetsAnEmptyServerConfiguration() throws Exception {
    // Without the server file, the customer login reports that no server is configured. The
    // finally block rewrites the file so later tests start from the shared configuration.
    Files.delete(SERVER_CFG);
    try {
      String page = login("anna", "anna1234").last.body();
      assertTrue(page, shows(page, "LoginServlet.connectFailedNoSrv"));
      Browser admin = admin();
      assertTrue(admin.last.body().contains("name=\"startconf\""));
      admin.post("/admin", "startconf", "x");
      assertEquals("admin.jsp", admin.page());
      assertTrue(Files.exists(SERVER_CFG));
      assertFalse(admin.last.body().contains("name=\"startconf\""));
    } finally {
      Files.writeString(SERVER_CFG, serverConfig);
    }
  }

  /** J-A3, J-A4, J-A5: a server entry is checked, saved, edited, renamed and deleted, the one its admin chose. */
  @Test
  public void aServerEntryIsCheckedSavedEditedRenamedAndDeleted() throws Exception {
    Browser admin = admin();
    admin.post("/admin", "addserver", "x");
    assertEquals("admin_addserver.jsp", admin.page());
    // Each row holds a server name, URL, email address and the message key expected for that
    // mistake: an empty name, an empty URL and then a malformed address.
    String[][] mistakes = { { "", "http://spare.example/dradanix", "", "AdminServlet.emptyServer" },
        { "spare.local", "", "", "AdminServlet.emptyURL" },
        { "spare.local", "http://spare.example/dradanix", "proof at spare", "AdminServlet.illegalFormat" } };
    for (String[] mistake : mistakes) {
      String page = admin.post("/admin", "server", mistake[0], "active", "0", "url", mistake[1], "proxy", "", "desc", "",
          "email", mistake[2], "port", "default", "okay", "OK");
      // A refused entry must show its message and a link back to the add-server page, not save
      // anything.
      assertTrue(mistake[3], shows(page, mistake[3]) && page.contains("href=\"admin_addserver.jsp\""));
    }
    admin.post("/admin", "server", "spare.local", "active", "0", "url", "http://spare.example/dradanix", "proxy", "",
        "desc", "proof a=b", "email", "", "port", "6000", "okay", "OK");
    assertEquals("admin.jsp", admin.page());
    assertTrue(Files.readString(SERVER_CFG).contains("spare.local"));
    // A second, fresh admin session opens the saved entry, which shows the description was read
    // back from the file rather than kept in the first session.
    assertTrue(admin().post("/admin", "editserver", "spare.local").contains("name=\"desc\" size=\"50\" value=\"proof a=b\""));

    assertTrue(admin.post("/admin", "editserver", "spare.local").contains("name=\"port\" value=\"6000\""));
    // portdefault replaces the entered 6000 with the word default in the form before anything is
    // saved.
    assertTrue(admin.post("/admin", "portdefault", "x").contains("name=\"port\" value=\"default\""));
    assertTrue(admin.post("/admin", "server", "spare2.local", "renameserver", "x")
        .contains("name=\"server\" value=\"spare2.local\""));
    assertEquals("admin_addserver.jsp", admin.page());
    admin.post("/admin", "server", "spare2.local", "active", "0", "url", "http://spare.example/dradanix", "proxy", "",
        "desc", "", "email", "", "port", "default", "okay", "OK");
    // Saving after the rename replaces the old entry: the file keeps only the new name.
    assertFalse(Files.readString(SERVER_CFG).contains("spare.local"));
    assertTrue(Files.readString(SERVER_CFG).contains("spare2.local"));

    // The deletion first asks on yesno.jsp. A second administrator then asks about localhost and
    // leaves it unanswered. The first one's yes must still delete spare2.local only.
    admin.post("/admin", "deleteserver", "spare2.local");
    assertEquals("yesno.jsp", admin.page());
    admin().post("/admin", "deleteserver", "localhost"); // another administrator's question, not yet answered
    admin.post("/admin", "deleteserver_yes", "x");
    assertEquals("admin.jsp", admin.page());
    assertFalse(Files.readString(SERVER_CFG).contains("spare2.local"));
  }

  /** J-A6, J-A7: the SMTP server and a mail address are tested with a mail, and the SMTP server is saved. */
  @Test
  public void theSmtpServerAndAMailAddressAreTested() throws Exception {
    Browser admin = admin();
    admin.post("/admin", "editsmtp", "localhost");
    assertEquals("admin_addsmtp.jsp", admin.page());
    // The inbox count is taken first so the test's mail is found by its index, whatever earlier
    // tests sent.
    int mails = mail.getReceivedMessages().length;
    String page = admin.post("/admin", "smtp", "localhost", "smtptest", "x");
    assertTrue(page, shows(page, "AdminServlet.mailTransportOk"));
    assertEquals(mails + 1, mail.getReceivedMessages().length);
    admin.post("/admin", "smtp", "localhost", "smtpokay", "x");
    assertEquals("admin.jsp", admin.page());

    admin.post("/admin", "editserver", "localhost");
    // The address test reads the email field of the open server entry, so an empty field is
    // refused before any mail is sent.
    page = admin.post("/admin", "email", "", "mailtest", "x");
    assertTrue(page, shows(page, "AdminServlet.emptyEMail"));
    page = admin.post("/admin", "email", "qa@localhost", "mailtest", "x");
    assertTrue(page, shows(page, "AdminServlet.mailAdressOk"));
    // The SMTP test mail is at index mails, so the address test's mail is the next one, at mails +
    // 1.
    assertEquals("qa@localhost", mail.getReceivedMessages()[mails + 1].getAllRecipients()[0].toString());
  }

  /** J-A9, J-A10: users are added and deleted. */
  @Test
  public void usersAreAddedAndDeleted() throws Exception {
    Browser admin = admin();
    // A user is added with the password typed twice; the users file then holds a line for the new
    // name.
    admin.post("/admin", "username", "dora", "newpassword", "dora1234", "newpassword2", "dora1234", "AddUser", "x");
    assertTrue(Files.readString(USERS_CFG).contains("dora = "));
    admin.post("/admin", "username", "dora", "DelUser", "x");
    assertFalse(Files.readString(USERS_CFG).contains("dora"));
  }

  /** J-D30, J-A8, J-A12: a user's new password is checked, then set on the server; cancel goes back. */
  @Test
  public void aUserSetsANewPassword() throws Exception {
    Browser bert = order("bert", "bert1234");
    bert.post("/dradanix_home", "newpw", "x");
    assertEquals("newpw.jsp", bert.page());
    bert.post("/admin", "Cancel", "x");
    assertEquals("dradanix_pages.jsp", bert.page());
    bert.post("/dradanix_home", "newpw", "x");
    // Each row holds the old password, the new one, its repeat and the expected message key: an
    // empty new password, two differing ones, then a wrong old password that the server refuses.
    String[][] mistakes = { { "bert1234", "", "", "AdminServlet.passwordEmpty" },
        { "bert1234", "bert5678", "bert5679", "AdminServlet.passwordsDiffer" },
        { "bert0000", "bert5678", "bert5678", "AdminServlet.couldNotChangePassword" } };
    for (String[] mistake : mistakes) {
      String page = bert.post("/admin", "password", mistake[0], "newpassword", mistake[1], "newpassword2", mistake[2],
          "NewPassword", "OK");
      assertTrue(mistake[3], shows(page, mistake[3]));
    }
    bert.post("/admin", "password", "bert1234", "newpassword", "bert5678", "newpassword2", "bert5678", "NewPassword", "OK");
    assertEquals("dradanix_pages.jsp", bert.page());
    // A new login with the changed password reaching the home page shows the change was made on
    // the server.
    assertEquals("dradanix_home.jsp", login("bert", "bert5678").page());
  }
}
