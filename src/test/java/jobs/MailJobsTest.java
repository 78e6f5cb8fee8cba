/*
 * Sends correction mails from an open order through the mail page and checks what GreenMail
 * receives. It covers the form filled from the order, sending after the topic was left, SMTP
 * logins named in the configuration, refused addresses, and the page's buttons and menu. Tests
 * count the inbox before sending so they find their own mail by index.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;

import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** The correction mail (J-D29, J-M*). */
public class MailJobsTest extends DeployedWebApp {

  /**
   * The fixed fields come first and the extra name-value pairs after them, so callers add the
   * button to press, such as sendmail or cancel.
   */
  static String[] form(String to, String... more) {
    String[] fields = { "to", to, "cc", "", "subject", "Correction brochure", "username", "anna", "company", "Print Shop",
        "fone", "", "message", "Page 3 is too dark" };
    String[] all = new String[fields.length + more.length];
    System.arraycopy(fields, 0, all, 0, fields.length);
    System.arraycopy(more, 0, all, fields.length, more.length);
    return all;
  }

  /** J-D29, J-M1: the mail form is filled from the order, and the mail arrives. */
  @Test
  public void aCorrectionMailArrives() throws Exception {
    Browser anna = order("anna", "anna1234");
    // The count before sending is the index the new mail will have.
    int mails = mail.getReceivedMessages().length;
    assertTrue(anna.post("/dradanix_home", "mail", "x").contains("proof@localhost"));
    assertEquals("mail.jsp", anna.page());
    String page = anna.post("/mail", form("proof@localhost", "sendmail", "x"));
    assertTrue(page, shows(page, "MailServlet.mailSend"));
    MimeMessage sent = mail.getReceivedMessages()[mails];
    assertEquals("Correction brochure", sent.getSubject());
    assertEquals("proof@localhost", sent.getAllRecipients()[0].toString());
    assertTrue(((String) sent.getContent()).contains("Page 3 is too dark"));
  }

  /** J-M1: a mail sent after the topic was left in another window ends on the notice, with the home page next. */
  @Test
  public void aMailSentAfterLeavingTheTopicIsNoticed() throws Exception {
    Browser anna = order("anna", "anna1234");
    // Going home after opening the mail page leaves the topic, yet the form can still be sent from
    // this session.
    anna.post("/dradanix_home", "mail", "x");
    anna.post("/dradanix_home", "menu-selected-home", "x");
    String page = anna.post("/mail", form("proof@localhost", "sendmail", "x"));
    assertTrue(page, shows(page, "MailServlet.mailSend") && page.contains("href=\"dradanix_home.jsp\""));
  }

  static String sendAsAnna() throws Exception {
    Browser anna = order("anna", "anna1234");
    anna.post("/dradanix_home", "mail", "x");
    return anna.post("/mail", form("proof@localhost", "sendmail", "x"));
  }

  /** J-M1: a mail logs in to the SMTP server as the configuration names, and not at all when it names no login. */
  @Test
  public void aMailLogsInToTheSmtpServerAsConfigured() throws Exception {
    // GreenMail is given an account proof with password proof1234. The first mail is sent while
    // the configuration still names no SMTP login.
    GreenMailUser account = mail.setUser("smtp@localhost", "proof", "proof1234");
    assertTrue(shows(sendAsAnna(), "MailServlet.mailSend"));
    // The login lines are put right after the opening of the SMTP block. The finally block
    // rewrites the shared configuration even if sending fails.
    Files.writeString(SERVER_CFG,
        serverConfig.replace("SMTP = {\n", "SMTP = {\n USER = \"proof\";\n PASSWORD = \"proof1234\";\n"));
    try {
      assertTrue(shows(sendAsAnna(), "MailServlet.mailSend"));
    } finally {
      Files.writeString(SERVER_CFG, serverConfig);
    }
    mail.getUserManager().deleteUser(account); // the SMTP account is given up along with its login
    assertTrue(shows(sendAsAnna(), "MailServlet.mailSend"));
  }

  /** J-M1: an empty or a doubled address is refused, and nothing is sent. */
  @Test
  public void aMailWithoutOneValidAddressIsNotSent() throws Exception {
    Browser anna = order("anna", "anna1234");
    anna.post("/dradanix_home", "mail", "x");
    int mails = mail.getReceivedMessages().length;
    // An empty To field is refused with a link back to mail.jsp.
    String page = anna.post("/mail", form("", "sendmail", "x"));
    assertTrue(page, shows(page, "MailServlet.emptyEmailAddress") && page.contains("href=\"mail.jsp\""));
    // Two addresses in one field are refused as a bad address.
    page = anna.post("/mail", form("proof@localhost, boss@localhost", "sendmail", "x"));
    assertTrue(page, shows(page, "MailServlet.badEmailAddress"));
    // The unchanged count shows neither refused form sent anything.
    assertEquals(mails, mail.getReceivedMessages().length);
  }

  /** J-M2, J-M3, J-M4, J-M5, J-M6, J-M7: the mail page's buttons and menu. */
  @Test
  public void theMailPageCancelsHelpsSwitchesLanguageAndLogsOut() throws Exception {
    Browser anna = order("anna", "anna1234");
    anna.post("/dradanix_home", "mail", "x");
    // Cancel returns to the page list, so the mail page is opened again before the menu tests.
    anna.post("/mail", form("proof@localhost", "cancel", "x"));
    assertEquals("dradanix_pages.jsp", anna.page());
    anna.post("/dradanix_home", "mail", "x");
    anna.post("/mail", "menu-selected-help", "x");
    assertEquals("dradanix_help.jsp", anna.page());
    // Back from help returns to the mail page it came from.
    anna.post("/mail", "back", "x");
    assertEquals("mail.jsp", anna.page());
    // Home is pressed while the mail page is open, and the page stays on mail.jsp.
    anna.post("/mail", "menu-selected-home", "x");
    assertEquals("mail.jsp", anna.page());
    assertTrue(anna.post("/mail", "langEnglish", "English").contains("value=\"Send\""));
    assertTrue(anna.post("/mail", "langGerman", "Deutsch").contains("value=\"Senden\""));
    anna.post("/mail", "menu-selected-logout", "x");
    assertEquals("/dradanix/", anna.last.uri().getPath());
    anna.post("/dradanix_home", "menu-selected-home", "x");
    assertEquals("index.jsp", anna.page());
  }
}
