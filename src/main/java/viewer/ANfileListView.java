/*
 * Renders an ANitemList as an HTML page table in mode 1. It stores the given list and pager, then
 * picks the inherited icon or text layout according to asIcon.
 */
package viewer;

import lists.ANitemList;

public class ANfileListView extends ANitemListView {
  /** Konstruktor. */
  public ANfileListView(ANitemList itemlist, ANlistPager pager,
      boolean useJavaScript) {
    super(itemlist, pager, useJavaScript);
  }

  @Override
  protected int getMode() {
    return 1;
  }

  public String getHtml(ANitemList list, ANlistPager pager) {
    itemlist = list;
    this.pager = pager;

    if (asIcon) {
      return super.getHtml_page_table_icon();
    } else {
      return super.getHtml_page_table_text();
    }
  }
}
