/*
 * Sorts booklets by form number when the list's sort code is ANpageList.SORTBYFORM; any other code
 * keeps the item-list ordering.
 */
package lists;

import java.util.Collections;
import java.util.Comparator;

import objects.ANitemObject;

/**
 * Booklet list of an order. Sort code ANpageList.SORTBYFORM orders the booklets by form number;
 * the other codes sort as in ANitemList.
 */
public class ANbookletList extends ANitemList {

  static final Comparator cmpByForm = new Comparator() {
    public int compare(Object o1, Object o2) {
      // Gives a negative result when o1 has the lower form number, so the booklets come in
      // ascending form order.
      return ((ANitemObject) o1).getFormNum() - ((ANitemObject) o2).getFormNum();
    }
  };

  public ANbookletList(int sort) {
    super(sort);
  }

  @Override
  public void resort() {
    if (getSort() == ANpageList.SORTBYFORM) {
      Collections.sort(this, cmpByForm);
    } else {
      super.resort();
    }
  }

}
