/*
 * Builds file lists of n entries and pages through them with ANlistPager. It checks both the
 * pager's return values and which scrolllist buttons the HTML from ANfileListView offers at each
 * position.
 */
package viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dradanix.ANfileStatus;

import lists.ANfileList;

import objects.ANfileObject;

import org.junit.Test;

/** Paging through a file list as the list view shows it: the buttons at both ends. */
public class ANlistPagerTest {

  private static ANfileList files(int n) {
    ANfileList list = new ANfileList(0);
    for (int i = 0; i < n; i++) {
      list.add(new ANfileObject("/pools/x", "Flow", 1, "f" + i, "file" + i + ".pdf",
          new ANfileStatus(0), 1, i));
    }
    return list;
  }

  @Test
  public void aTextListPagesFromStartToEndAndNoFurther() {
    ANfileList list = files(10);
    ANlistPager pager = new ANlistPager(list.size(), 1, 4);
    ANfileListView view = new ANfileListView(list, pager, false);
    // With one entry per line and four lines, ten files allow first positions 0 to 6. nextPage
    // moves to 4, and toEnd moves to 6 (10 - 4), showing entries 7-10.
    view.setAsText(4);

    String html = view.getHtml(list, pager);
    assertTrue(html.contains("scrolllist-forward") && html.contains("scrolllist-end"));
    assertFalse(html.contains("scrolllist-start") || html.contains("scrolllist-backward"));
    // At the start nothing lies before, so prevPage returns false and neither start nor backward
    // buttons are drawn.
    assertFalse(pager.prevPage());

    assertTrue(pager.nextPage());
    assertTrue(pager.toEnd());
    assertEquals(6, pager.first());
    html = view.getHtml(list, pager);
    assertTrue(html.contains("7-10"));
    assertTrue(html.contains("scrolllist-start") && html.contains("scrolllist-one-backward"));
    assertFalse(html.contains("scrolllist-forward") || html.contains("scrolllist-end"));
    // At the end nextLine fails, and prevLine moves one line back to 5.
    assertFalse(pager.nextLine());
    assertTrue(pager.prevLine());
    assertEquals(5, pager.first());
  }

  @Test
  public void anIconListMovesByWholeLines() {
    ANfileList list = files(10);
    ANlistPager pager = new ANlistPager(list.size(), 3, 2);
    ANfileListView view = new ANfileListView(list, pager, false);
    view.setAsIcon(2, 3);

    // With three per line, ten files fill rows 0 to 3, and row 2 is the last that can head two
    // lines. So nextLine moves to 3, nextPage stops at 6, and toEnd has nowhere left to go.
    assertTrue(pager.nextLine());
    assertEquals(3, pager.first());
    assertTrue(pager.nextPage());
    assertEquals(6, pager.first());
    assertFalse(pager.toEnd());
    String html = view.getHtml(list, pager);
    assertFalse(html.contains("scrolllist-forward"));
    assertTrue(html.contains("scrolllist-backward"));
  }

  @Test
  public void unsetOrEmptySizesShowEverythingWithoutPaging() {
    ANfileList list = files(5);
    // Sizes of -1 show all five files with no scrolllist button, and no move succeeds.
    ANlistPager pager = new ANlistPager(list.size(), -1, -1);
    String html = new ANfileListView(list, pager, false).getHtml(list, pager);
    assertFalse(html.contains("scrolllist-"));
    assertFalse(pager.nextPage() || pager.toEnd());

    // An empty list stays at first 0 and refuses every move.
    ANlistPager empty = new ANlistPager(0, 5, 4);
    assertFalse(empty.nextLine() || empty.toEnd() || empty.prevPage());
    assertEquals(0, empty.first());
  }
}
