/*
 * Drives the deployed web app with a logged-in browser. It posts menu and selection buttons to
 * /dradanix_home, then checks which JSP page each post leaves the browser on and what the returned
 * HTML contains. Several tests first create topic folders under the data folder, each with a
 * topic.cfg giving its type and description plus a PDF copied from an existing topic. That makes a
 * new order, workflow or tree folder exist on disk before the pages are asked for it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The menu (J-D1 to J-D8, J-D31) and choosing what to look at (J-D9 to J-D16, J-J3). */
public class TopicJobsTest extends DeployedWebApp {

  /**
   * J-D1, J-D2, J-D3, J-D4, J-D5, J-D6, J-D7, J-D8: each menu card leads to its page, and back
   * returns from help and about.
   */
  @Test
  public void theMenuLeadsToItsPagesAndBackAgain() throws Exception {
    Browser anna = order("anna", "anna1234");
    // Each row is {button name, expected page}. The rows run in order, so each step starts on the
    // page the one before left: back after help or about returns to the page list, and the two
    // envset steps go to the topic preferences, then the page preferences. Upload is pressed from
    // the page list reached by check.
    String[][] steps = { { "menu-selected-help", "dradanix_help.jsp" }, { "back", "dradanix_pages.jsp" },
        { "menu-selected-about", "dradanix_about.jsp" }, { "back", "dradanix_pages.jsp" },
        { "menu-selected-envset", "dradanix_prefer_topic.jsp" }, { "menu-selected-envset-pages", "dradanix_prefer.jsp" },
        { "menu-selected-check", "dradanix_pages.jsp" }, { "upload", "upload.jsp" },
        { "menu-selected-home", "dradanix_home.jsp" } };
    for (String[] step : steps) {
      // Every button is posted to /dradanix_home with the dummy value x, whatever page is showing.
      // The button name doubles as the assertion message, so a failure names the step.
      anna.post("/dradanix_home", step[0], "x");
      assertEquals(step[0], step[1], anna.page());
    }
  }

  /** J-D9: an order the server does not list is reported, and the user goes back home. */
  @Test
  public void anOrderTheServerDoesNotListIsReported() throws Exception {
    Browser anna = login("anna", "anna1234");
    // selectorder values have the form topic:host. brochure-1999 is a topic the server does not
    // list, so the reply must show the noAccessableServer message and a link back to
    // dradanix_home.jsp.
    String page = anna.post("/dradanix_home", "selectorder:brochure-1999:localhost", "x");
    assertTrue(page, shows(page, "DradanixServlet.noAccessableServer") && page.contains("href=\"dradanix_home.jsp\""));
  }

  /** J-D13, J-D14: a new order appears on reload, and sorting by name twice turns the list round. */
  @Test
  public void aNewOrderAppearsOnReloadAndTheListSortsBothWays() throws Exception {
    Browser anna = login("anna", "anna1234");
    // A folder with a topic.cfg of type order and one PDF is enough for a new order. It only shows
    // up after rereadOrd asks for the order list again, and the browser stays on the home page.
    Path leaflet = Files.createDirectories(data.resolve("topics/autumn-leaflet"));
    Files.writeString(leaflet.resolve("topic.cfg"), "type = order\ndescription = Autumn leaflet\n");
    Files.copy(data.resolve("topics/brochure-2024/p1.pdf"), leaflet.resolve("p1.pdf"));
    assertTrue(anna.post("/dradanix_home", "rereadOrd", "x").contains("selectorder:autumn-leaflet:localhost"));
    assertEquals("dradanix_home.jsp", anna.page());

    // Only the relative order of the two names is compared. Two sortByName posts in a row must put
    // autumn-leaflet before brochure-2024 in one reply and after it in the other, whichever way
    // the first post sorts.
    String first = anna.post("/dradanix_home", "sortByName", "x");
    String second = anna.post("/dradanix_home", "sortByName", "x");
    assertNotEquals(first.indexOf("autumn-leaflet") < first.indexOf("brochure-2024"),
        second.indexOf("autumn-leaflet") < second.indexOf("brochure-2024"));
  }

  /** J-D11, J-D12: a tree folder opens node by node down to its files. */
  @Test
  public void aTreeFolderOpensNodeByNodeDownToItsFiles() throws Exception {
    Browser anna = login("anna", "anna1234");
    // Selecting the tree folder catalogues/spring first shows the node page, and selecting its
    // inner node catalogues keeps that page. Only selecting the leaf catalogues/spring lists its
    // files, such as spring-p1, on the page list.
    anna.post("/dradanix_home", "selecttreefolder:catalogues/spring:localhost", "x");
    assertEquals("dradanix_treenode.jsp", anna.page());
    anna.post("/dradanix_home", "selecttreenode:catalogues:localhost", "x");
    assertEquals("dradanix_treenode.jsp", anna.page());
    assertTrue(anna.post("/dradanix_home", "selecttreenode:catalogues/spring:localhost", "x").contains("spring-p1"));
    assertEquals("dradanix_pages.jsp", anna.page());
  }

  /** J-D11, J-D12: a tree folder left on an inner node opens again from its root. */
  @Test
  public void aTreeFolderLeftOnAnInnerNodeOpensAgain() throws Exception {
    Browser anna = login("anna", "anna1234");
    anna.post("/dradanix_home", "selecttreefolder:catalogues/spring:localhost", "x");
    anna.post("/dradanix_home", "selecttreenode:catalogues:localhost", "x");
    // The browser leaves the tree while it stands on the inner node catalogues. Selecting the same
    // tree folder again must still show the node page rather than fail, and the returned HTML
    // serves as the assertion message.
    anna.post("/dradanix_home", "menu-selected-home", "x");
    String page = anna.post("/dradanix_home", "selecttreefolder:catalogues/spring:localhost", "x");
    assertEquals(page, "dradanix_treenode.jsp", anna.page());
  }

  /** J-D1, J-D12: descriptions with quotes show as written on the order, workflow and tree folder buttons. */
  @Test
  public void descriptionsWithQuotesShowAsWritten() throws Exception {
    // All three topics are created before login, so the first home page already lists them. The
    // tree folder's description is a path, cat/Catalogues/Summer "Sale", and only its last part
    // appears on the node button.
    Path leaflet = Files.createDirectories(data.resolve("topics/summer-leaflet"));
    Files.writeString(leaflet.resolve("topic.cfg"), "type = order\ndescription = Leaflet \"Summer\"\n");
    Files.copy(data.resolve("topics/brochure-2024/p1.pdf"), leaflet.resolve("p1.pdf"));
    Path flyer = Files.createDirectories(data.resolve("topics/summer-flyer"));
    Files.writeString(flyer.resolve("topic.cfg"), "type = workflow\ndescription = Flyer \"Summer\"\n");
    Files.copy(data.resolve("topics/flyer-proof/flyer-front.pdf"), flyer.resolve("flyer-front.pdf"));
    Path summer = Files.createDirectories(data.resolve("topics/catalogues/summer"));
    Files.writeString(summer.resolve("topic.cfg"), "type = tree\ndescription = cat/Catalogues/Summer \"Sale\"\n");
    Files.copy(data.resolve("topics/catalogues/spring/spring-p1.pdf"), summer.resolve("summer-p1.pdf"));
    Browser anna = login("anna", "anna1234");
    // Button values are the topic folder and its description joined by a colon, with each double
    // quote escaped as &quot; inside the HTML attribute.
    assertTrue(anna.last.body(), anna.last.body().contains("value=\"summer-leaflet:Leaflet &quot;Summer&quot;\"")
        && anna.last.body().contains("value=\"summer-flyer:Flyer &quot;Summer&quot;\""));
    anna.post("/dradanix_home", "selecttreefolder:catalogues/spring:localhost", "x");
    // The new summer node shows among the children of catalogues, next to spring.
    String node = anna.post("/dradanix_home", "selecttreenode:catalogues:localhost", "x");
    assertTrue(node, node.contains("value=\"Summer &quot;Sale&quot;\""));
  }

  /**
   * J-D5, J-D24, J-D13: the way one user names the topics leaves the lists of another user as they
   * were, and holds when she reloads them.
   */
  @Test
  public void topicNamesSetByOneUserLeaveAnotherUsersListAlone() throws Exception {
    // A second user logs in first and sees the default naming, folder:description.
    Browser bert = login("bert", "bert1234");
    assertTrue(bert.last.body().contains("value=\"brochure-2024:Spring brochure 2024\""));
    Browser anna = login("anna", "anna1234");
    anna.post("/dradanix_home", "menu-selected-envset", "x");
    // The first user submits the topic preferences with topicsorting 0 and display names ordered
    // 2, 3, 0, along with list, icon, sorting and PDF settings. Her list then names each order as
    // description:number, as in Spring brochure 2024:2024-017.
    assertTrue(anna.post("/dradanix_home", "topicsorting", "0", "dispname-1", "2", "dispname-2", "3", "dispname-3", "0",
        "linesdisp", "20", "colsdisp", "1", "iconlinesdisp", "2", "iconcolsdisp", "3", "sorting", "0", "listtype", "text",
        "pdfdisp", "pdfnewwindow", "paginaproc", "common", "textlist", "withovw", "prefokay", "OK")
        .contains("value=\"Spring brochure 2024:2024-017\""));
    // The second user's next home page still uses the default naming, so the preference changed
    // only the first user's lists. Rereading the orders afterwards keeps her naming.
    assertTrue(bert.post("/dradanix_home", "menu-selected-home", "x").contains("value=\"brochure-2024:Spring brochure 2024\""));
    assertTrue(anna.post("/dradanix_home", "rereadOrd", "x").contains("value=\"Spring brochure 2024:2024-017\""));
  }

  /** J-D15, J-D16, J-J3: an order's booklet is fetched and opens as its PDF. */
  @Test
  public void aBookletIsFetchedAndOpens() throws Exception {
    Browser anna = login("anna", "anna1234");
    // selectbooklet opens the booklet table, and copybooklet0 fetches the first booklet, whose
    // file name brochure-form1.pdf then appears in the table.
    anna.post("/dradanix_home", "selectbooklet:brochure-2024:localhost", "x");
    assertEquals("dradanix_booklets.jsp", anna.page());
    assertTrue(anna.post("/dradanix_home", "copybooklet0", "x").contains("brochure-form1.pdf"));
    assertEquals("dradanix_booklets.jsp", anna.page());
    // formcount=0 picks that same booklet. The browser's page becomes the PDF's file name, and the
    // body must equal the booklet file in the topic folder, both read as text.
    String pdf = anna.get("/displaybookletPDF.jsp?formcount=0");
    assertEquals("brochure-form1.pdf", anna.page());
    assertEquals(Files.readString(data.resolve("topics/brochure-2024/booklets/brochure-form1.pdf")), pdf);
  }

  /** J-D31: the pages switch language and stay where they are. */
  @Test
  public void thePagesSwitchLanguage() throws Exception {
    Browser anna = order("anna", "anna1234");
    // The reply must label the Orders button in the chosen language and leave the browser on the
    // page list. The final switch back to German is not checked.
    assertTrue(anna.post("/dradanix_home", "langGerman", "Deutsch").contains("value=\"Aufträge\""));
    assertEquals("dradanix_pages.jsp", anna.page());
    assertTrue(anna.post("/dradanix_home", "langEnglish", "English").contains("value=\"Orders\""));
    anna.post("/dradanix_home", "langGerman", "Deutsch");
  }
}
