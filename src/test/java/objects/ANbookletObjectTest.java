/*
 * Checks that ANbookletObject shortens the page list it is built with into ranges, keeps that text
 * through copy(), and passes text that is no page list through unchanged.
 */
package objects;

import static org.junit.Assert.assertEquals;

import dradanix.ANbookletStatus;

import org.junit.Test;

/** The page numbers of a booklet as the server sends them and the booklet table shows them. */
public class ANbookletObjectTest {

  private static ANbookletObject booklet(String pagenums) {
    return new ANbookletObject("/pools/x", "Order", "b1", "b1.pdf", 1, pagenums, 0L, -1000L,
        new ANbookletStatus(0), 0);
  }

  @Test
  public void rangesAreKeptCompactThroughACopy() {
    // 1,2,3,4 folds into 1-4, the blank before 7 is dropped, and 9-10 stays a range.
    ANbookletObject b = booklet("1,2,3,4, 7,9-10");
    assertEquals("1-4,7,9-10", b.getPagenums());
    assertEquals("1-4,7,9-10", ((ANbookletObject) b.copy()).getPagenums());
    assertEquals("", b.getErrorPagenums());
  }

  @Test
  public void textThatIsNoPageListIsShownAsItCame() {
    assertEquals("A1-A4", booklet("A1-A4").getPagenums());
    assertEquals("", booklet("").getPagenums());
  }
}
