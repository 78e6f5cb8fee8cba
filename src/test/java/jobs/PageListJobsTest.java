/*
 * Works on the brochure-2024 order's page list through the deployed web app. It covers opening
 * PDFs, setting and sending statuses, scrolling, icons, selections, reloads and saved preferences.
 * It also covers double pages, the page flip and logging out with unsent statuses. Results are
 * checked in the server's copied data folder: the PDF files, state.cfg and the history. Tests that
 * change that folder outside the app, by moving the order or appending to its state, restore or
 * accept that change themselves.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Properties;

import org.junit.Test;

/**
 * Working on an order's page list (J-D17 to J-D28, J-J1, J-J2), the double-page viewer (J-P*)
 * and logging out (J-D32, J-D33, J-J8).
 */
public class PageListJobsTest extends DeployedWebApp {

  /**
   * J-D17, J-J1: a page opens as its PDF from its button in the list and from its link, out of a
   * pool that only its owner may write.
   */
  @Test
  public void aPageOpensAsItsPdf() throws Exception {
    Browser anna = order("anna", "anna1234");
    // The button copypage2 opens p3.pdf, and pgcount=1 below opens p2.pdf, so both count pages
    // from zero.
    String pdf = anna.post("/dradanix_home", "copypage2", "p3.pdf");
    assertTrue(anna.last.uri().getPath(), anna.last.uri().getPath().matches("/dradanix/pools/.*brochure-2024/p3.pdf"));
    assertEquals(Files.readString(data.resolve("topics/brochure-2024/p3.pdf")), pdf);
    // The pool is the folder the served PDF was copied into under the web app. It and its parent
    // must not be writable by others.
    Path pool = webapp.resolve(anna.last.uri().getPath().substring("/dradanix/".length())).getParent();
    for (Path dir : new Path[] { pool, pool.getParent() })
      assertFalse(dir.toString(), Files.getPosixFilePermissions(dir).contains(PosixFilePermission.OTHERS_WRITE));
    assertEquals(Files.readString(data.resolve("topics/brochure-2024/p2.pdf")), anna.get("/displayPDF.jsp?pgcount=1"));
  }

  /**
   * J-D19, J-D20, J-D28, J-D29, J-D33, J-P2: statuses set one by one or for the selected pages go
   * to the server and into the history; a viewer may not set them, neither by sending, mailing,
   * logging out nor on double pages, and sending nothing new is reported.
   */
  @Test
  public void statusesGoToTheServerAndIntoTheHistoryButNotFromAViewer() throws Exception {
    // The state file is read before the viewer's attempts so it can be compared unchanged
    // afterwards; a missing file counts as empty text.
    Path saved = data.resolve("topics/brochure-2024/state.cfg");
    String before = Files.exists(saved) ? Files.readString(saved) : "";
    Browser bert = order("bert", "bert1234");
    // bert may only view. Each way of setting a status must end on the no-permission page:
    // sending, mailing, saving on logout and leaving double pages.
    bert.post("/dradanix_home", "item0", "2", "sendselections", "x");
    assertEquals("dradanix_noperm.jsp", bert.page());
    bert.post("/dradanix_home", "back", "x");
    bert.post("/dradanix_home", "item1", "2", "mail", "x");
    assertEquals("dradanix_noperm.jsp", bert.page());
    bert.post("/dradanix_home", "back", "x");
    bert.post("/dradanix_home", "menu-selected-logout", "x");
    bert.post("/dradanix_home", "logoutsavestatus", "x");
    assertEquals("dradanix_noperm.jsp", bert.page());
    bert.post("/dradanix_home", "back", "x");
    bert.post("/dradanix_home", "listtypedoublepages", "x");
    bert.post("/dradanix_home", "startdoublepages4.x", "1", "startdoublepages4.y", "1");
    bert.post("/dradanix_doublepages", "item0", "2", "back", "x");
    assertEquals("dradanix_noperm.jsp", bert.page());
    assertEquals(before, Files.exists(saved) ? Files.readString(saved) : "");

    Browser anna = order("anna", "anna1234");
    // Pages one and two are marked and set to the for-print status at once, then page three is
    // given status 2 and everything is sent.
    anna.post("/dradanix_home", "sel_item0", "on", "sel_item1", "on", "status-forprint", "x");
    anna.post("/dradanix_home", "item2", "2", "sendselections", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
    Properties state = state("brochure-2024");
    // The server stores the for-print status as 1, beside the 2 chosen for page three.
    assertEquals("1", state.getProperty("status.p1"));
    assertEquals("1", state.getProperty("status.p2"));
    assertEquals("2", state.getProperty("status.p3"));
    // Sending the same status again changes nothing, which the page reports.
    String again = anna.post("/dradanix_home", "item2", "2", "sendselections", "x");
    assertTrue(again, shows(again, "DradanixServlet.noStatusChanged"));

    String history = anna.post("/dradanix_home", "menu-selected-protocol", "x");
    assertEquals("dradanix_protocol.jsp", anna.page());
    // The history lines on the page must match the history keys the server stored, one
    // history-line element per key.
    long entries = state.stringPropertyNames().stream().filter(k -> k.startsWith("history.")).count();
    assertEquals(entries, history.split("class=\"history-line\"").length - 1);
  }

  /** J-D18, J-D23: the list shows as many lines as asked, scrolls, and shows itself as images. */
  @Test
  public void theListScrollsAndShowsItselfAsImages() throws Exception {
    Browser anna = order("anna", "anna1234");
    // One line per page makes each scroll step show a single page; the text after nowrap is the
    // range shown.
    assertTrue(anna.post("/dradanix_home", "linesdisp", "1", "redisplay", "x").contains("nowrap>1-1 "));
    // With four pages, forward goes from 1-1 to 2-2, end to 4-4, one step back to 3-3 and start to
    // 1-1.
    String[][] moves = { { "scrolllist-forward", "2-2" }, { "scrolllist-end", "4-4" },
        { "scrolllist-one-backward", "3-3" }, { "scrolllist-start", "1-1" } };
    for (String[] move : moves)
      assertTrue(move[0], anna.post("/dradanix_home", move[0] + ".x", "1", move[0] + ".y", "1")
          .contains("nowrap>" + move[1] + " "));
    String icons = anna.post("/dradanix_home", "listtypeicon", "x");
    assertTrue(icons, icons.contains("name=\"icon_copypage0\"") && icons.contains("ovw-brochure-2024-p1.jpg"));
    assertTrue(anna.post("/dradanix_home", "listtypetext", "x").contains("name=\"copypage0\""));
  }

  /** J-D21, J-D22: all pages are selected and unselected, and a reload shows what the server changed. */
  @Test
  public void selectionsAndAReloadFromTheServer() throws Exception {
    Browser anna = order("anna", "anna1234");
    // All four pages show a checked box after selectall.
    assertEquals(4, anna.post("/dradanix_home", "selectall", "x").split("checked=\"checked\" type=\"checkbox\"").length - 1);
    String none = anna.post("/dradanix_home", "selectnone", "x");
    assertFalse(none.contains("checked"));
    // After selectnone no status option is still shown as selected 3.
    assertFalse(none.contains("selected  value=\"3\""));
    // Appending status.p4=3 to the server's state file changes the order outside the app; a reread
    // must then show that status.
    Files.writeString(data.resolve("topics/brochure-2024/state.cfg"), "status.p4=3\n", StandardOpenOption.APPEND,
        StandardOpenOption.CREATE);
    assertTrue(anna.post("/dradanix_home", "reread", "x").contains("selected  value=\"3\""));
  }

  /** J-D22: a reload that finds the order gone reports it, and the pages then show an empty list. */
  @Test
  public void aReloadThatFindsTheOrderGoneLeavesAnEmptyList() throws Exception {
    Browser anna = order("anna", "anna1234");
    // Moving the order's folder aside makes the server lose it. The finally block moves it back
    // for the other tests.
    Path order = data.resolve("topics/brochure-2024"), aside = data.resolve("brochure-aside");
    Files.move(order, aside);
    try {
      String page = anna.post("/dradanix_home", "reread", "x");
      assertTrue(page, shows(page, "DradanixServlet.pagelistNIL"));
      page = anna.get("/dradanix_pages.jsp");
      assertTrue(page, shows(page, "ANitemListView.html.listEmpty"));
    } finally {
      Files.move(aside, order);
    }
  }

  /** J-D24: saved preferences hold in the user's next session. */
  @Test
  public void savedPreferencesHoldInTheNextSession() throws Exception {
    Browser anna = order("anna", "anna1234");
    // Two lines per page are asked for and saved with OK, which writes anna's preferences file.
    anna.post("/dradanix_home", "linesdisp", "2", "colsdisp", "1", "iconlinesdisp", "2", "iconcolsdisp", "3", "sorting", "5",
        "topicsorting", "0", "listtype", "text", "pdfdisp", "pdfnewwindow", "paginaproc", "common", "textlist", "withovw",
        "prefokay", "OK");
    assertEquals("dradanix_pages.jsp", anna.page());
    assertTrue(Files.exists(ANNA_PREFS));
    // The next login opening the order shows 1-2, so the saved line count was read back.
    assertTrue(order("anna", "anna1234").last.body().contains("nowrap>1-2 "));
  }

  /**
   * J-D25, J-D26, J-D27, J-J2, J-P1, J-P2, J-P3, J-P4, J-D32: double pages and the page flip of an
   * order, and logging out from double pages.
   */
  @Test
  public void doublePagesAndThePageFlip() throws Exception {
    Browser anna = order("anna", "anna1234");
    String spreads = anna.post("/dradanix_home", "listtypedoublepages", "x");
    // The regex takes the pgcount number of the spread labelled 2+3 from the double-page list.
    String pair = spreads.replaceAll("(?s).*displaydoublePDF.jsp\\?pgcount=(\\d+)\">\\s*\\[ \\S+ 2\\+3 \\].*", "$1");
    assertTrue(anna.post("/dradanix_home", "copydoublepage" + pair, "x").startsWith("%PDF"));
    assertEquals("spread-p2-p3.pdf", anna.page());
    assertTrue(anna.get("/displaydoublePDF.jsp?pgcount=" + pair).startsWith("%PDF"));
    assertEquals("spread-p2-p3.pdf", anna.page());
    anna.post("/dradanix_home", "listtypesinglepages", "x");

    // Starting double pages from row 3 shows p2 and p3 together.
    assertTrue(anna.post("/dradanix_home", "startdoublepages3.x", "1", "startdoublepages3.y", "1")
        .contains("p2.pdf + p3.pdf"));
    assertEquals("dradanix_doublepages.jsp", anna.page());
    assertTrue(anna.post("/dradanix_doublepages", "item0", "0", "scroll-forward", "x").contains("p4.pdf"));
    assertTrue(anna.post("/dradanix_doublepages", "item0", "0", "scroll-start", "x").contains("p1.pdf"));
    anna.post("/dradanix_doublepages", "menu-selected-home", "x");
    // Home from double pages stays on the double-page view.
    assertEquals("dradanix_doublepages.jsp", anna.page());
    assertTrue(anna.post("/dradanix_doublepages", "langEnglish", "English").contains("value=\"Back\""));
    assertTrue(anna.post("/dradanix_doublepages", "langGerman", "Deutsch").contains("value=\"Zurück\""));
    // Status 2 is sent for the left page of the first spread as the viewer is left, which the
    // server then keeps for p1.
    anna.post("/dradanix_doublepages", "item0", "2", "back", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
    assertEquals("2", state("brochure-2024").getProperty("status.p1"));

    // The page flip shows the order's page overview images.
    assertTrue(anna.get("/dradanix_home?pageflip=pageflip").contains("ovw-brochure-2024-p1.jpg"));
    assertEquals("pageflip.jsp", anna.page());
    anna.post("/dradanix_home", "close-pageflip", "x");
    assertEquals("dradanix_pages.jsp", anna.page());

    anna.post("/dradanix_doublepages", "menu-selected-logout", "x");
    assertEquals("/dradanix/", anna.last.uri().getPath());
    anna.post("/dradanix_home", "menu-selected-home", "x");
    assertEquals("index.jsp", anna.page());
  }

  /** J-J1, J-J2, J-J3, J-D28: once the order is closed, its PDFs and its history are error pages. */
  @Test
  public void pdfsAndHistoryOfAClosedOrderAreErrorPages() throws Exception {
    Browser anna = order("anna", "anna1234");
    // Going home closes the order, so its PDF links and history can no longer be served.
    anna.post("/dradanix_home", "menu-selected-home", "x");
    for (String pdf : new String[] { "/displayPDF.jsp?pgcount=1", "/displaybookletPDF.jsp?formcount=0",
        "/displaydoublePDF.jsp?pgcount=0" }) {
      anna.get(pdf);
      assertEquals(pdf, "errorpage.jsp", anna.page());
    }
    String page = anna.post("/dradanix_home", "menu-selected-protocol", "x");
    assertTrue(page, shows(page, "DradanixServlet.couldnotGetHistory"));
  }

  /** J-D32, J-D33, J-J8: logging out with unsent statuses asks first, and may send them. */
  @Test
  public void loggingOutWithUnsentStatusesAsksFirst() throws Exception {
    Browser anna = order("anna", "anna1234");
    // Page four's status is changed and a scroll is posted with it, so the change is held but not
    // yet sent.
    anna.post("/dradanix_home", "item3", "1", "scrolllist-start.x", "1", "scrolllist-start.y", "1");
    String question = anna.post("/dradanix_home", "menu-selected-logout", "x");
    assertEquals("yesno.jsp", anna.page());
    assertTrue(question, question.contains("name=\"logoutsavestatus\"")
        && question.contains("name=\"logoutdontsavestatus\""));
    anna.post("/dradanix_home", "logoutabort", "x");
    assertEquals("dradanix_pages.jsp", anna.page());
    // Logout asks again, and logoutsavestatus sends the held status before leaving, so the server
    // then keeps status 1 for p4.
    anna.post("/dradanix_home", "logout", "x");
    anna.post("/dradanix_home", "logoutsavestatus", "x");
    assertEquals("1", state("brochure-2024").getProperty("status.p4"));
    assertEquals("/dradanix/", anna.last.uri().getPath());
  }
}
