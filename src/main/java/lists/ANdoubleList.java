package lists;

import base.ANbase;
import base.ANlogger;
import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * List with DradaNix objects that represent the page number on left and right.
 */
public class ANdoubleList extends ArrayList {

  //----------------------------------------------------------------------
  // Class variables (static)

  private static final String sectionN = "ANdoubleList";

  /**
   * Qualified with the class name because SORTBYPAGENUM is declared below. The sort field starts
   * with this value, so a new list is ordered by lowest page number.
   */
  public static final int DEFAULT_SORT = ANdoubleList.SORTBYPAGENUM;
  public static final int NOSORT = -1;
  public static final int SORTBYPAGENUM = 0;

  //----------------------------------------------------------------------
  // Object variables

  private int sort = DEFAULT_SORT;

  //----------------------------------------------------------------------

  public ANdoubleList(ANitemList itemlist) {
    super();
    // The list is filled and sorted once, here. A null item list, or one whose orderMode() is
    // false, leaves it empty.
    generateList(itemlist);
  }

  //----------------------------------------------------------------------
  // Private Methods

  private static void debug(String msg) {
    ANlogger.debug("ANdoubleList: " + msg);
  }

  private static String getMsg(String msgID) {
    return LanguageBundle.getMsg(sectionN, msgID);
  }

  /**
   * Use this function to check whether the formnumbers to retrive are
   * 1-2-3-4-5... or  1-3 / 2-4 / 5 .
   */
  private boolean discretePageNumOrder(ANitemList itemlist) {
    Iterator it = itemlist.iterator();
    while (it.hasNext()) {
      ANitemObject obj = (ANitemObject) it.next();
      // TODO! Auch hier ist ganz, ganz wichtig
      // herauszufinden, wie die PageNumbers liegen
    }
    // TODO TEMP:
    return true;
  }

  /**
   * Returns the larger form number of the two sides, or 0 when both sides are missing. For
   * example, left form 2 and right form 3 gives 3.
   */
  private static int maxFormNum(ANdoubleObject obj) {
    if ((obj.leftItem() == null) && (obj.rightItem() == null)) {
      return 0;
    } else { // wenigstens ein item ist nicht null
      if (obj.leftItem() == null) {
        return obj.rightItem().getFormNum();
      } else {
        if (obj.rightItem() == null) {
          return obj.leftItem().getFormNum();
        } else { // weder links noch rechts ist null
          if (obj.leftItem().getFormNum() < obj.rightItem().getFormNum()) {
            return obj.rightItem().getFormNum();
          } else {
            return obj.leftItem().getFormNum();
          }
        }
      }
    }
  }

  /**
   * Returns the lower page number of the two sides. A missing side counts as 99999, so the present
   * side wins: left null and right 7 gives 7.
   */
  private static int minPageNum(ANdoubleObject obj) {
    int left = 99999;
    int right = 99999;
    if (obj.leftItem() != null) {
      left = obj.leftItem().getNumber();
    }
    if (obj.rightItem() != null) {
      right = obj.rightItem().getNumber();
    }
    if (left < right)
      return left;
    else
      return right;
  }

  static final Comparator cmpByFormNum = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANdoubleObject do1 = (ANdoubleObject) o1;
      ANdoubleObject do2 = (ANdoubleObject) o2;
      int num1 = maxFormNum(do1);
      int num2 = maxFormNum(do2);
      return num1 - num2;
    }
  };

  /**
   * An entry with neither side sorts before any other entry. Otherwise entries go by ascending
   * lowest page number, so pages 2/3 come before 4/5.
   */
  static final Comparator cmpByPageNum = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANdoubleObject do1 = (ANdoubleObject) o1;
      ANdoubleObject do2 = (ANdoubleObject) o2;
      int cmp = cmpByFormNum.compare(o1, o2);
      cmp = 0;
      if (cmp == 0) {
        if ((do1.leftItem() == null) && (do1.rightItem() == null)) {
          return -1;
        } else {
          if ((do2.leftItem() == null) && (do2.rightItem() == null)) {
            return 1;
          } else {
            int s1 = minPageNum(do1);
            int s2 = minPageNum(do2);
            if (s1 == s2)
              return 0;
            else
              return s1 - s2;
          }
        }
      } else
        return cmp;
    }
  };

  //--------------------------------------------------------------
  // Methods

  private void sort() {
    // NOSORT keeps insertion order. Any other value sorts by page number.
    Comparator cmp = null;
    switch (sort) {
      case NOSORT :
        return;
      case SORTBYPAGENUM :
        cmp = cmpByPageNum;
        break;
      default :
        cmp = cmpByPageNum;
        break;
    }
    if (cmp != null) {
      Collections.sort(this, cmp);
    }
  }

  private void generateList(ANitemList itemlist) {
    ANitemObject left, right;
    int count;
    if ((itemlist == null) || (!itemlist.orderMode())) {
      return;
      // TODO: error handling ?
    } else { // itemlist exists
      boolean formwise = false;
      int nrOfForms = itemlist.getNumOfForms();
      // Pairing treats marked items as already placed. Marks left over from earlier use would make
      // pages drop out, so all marks are cleared first.
      itemlist.unmark();
      if ((nrOfForms > 1) && (discretePageNumOrder(itemlist) == false)) {
        formwise = true;
      }
      if (formwise) {
        for (int form = 1; form <= nrOfForms; form++) {
          // formweise Herangehensweise ist nicht umgesetzt
        }
      }
      // These bounds decide which double pages get flagged as first or last.
      int first = itemlist.getFirstNumber();
      int last = itemlist.getLastNumber();

      debug("generateList, itemlist ablaufen...");
      Iterator it = itemlist.iterator();
      left = null;
      right = null;
      count = 0;
      while (it.hasNext()) {
        ANitemObject obj = (ANitemObject) it.next();
        // Marked items were already taken as the partner of an earlier page, so they are skipped.
        if (!obj.getMarked()) {
          // Sonderstellung fuer erste und letzte Seite:
          boolean firstOrLast = obj.getNumber() <= first || obj.getNumber() >= last;

          // Sind rechts und links schon vergeben?
          if (ANbase.odd(obj.getNumber())) {
            // ungerade Seitennummer
            // d.h. obj ist "auf der rechten Seite"
            // dann "links" von ihm ist ein objekt mit aktuelle-SeiteNr-1
            right = obj;
            // An odd page is a right-hand page, and its partner is the page before it. Page 5
            // pairs with 4. If no unmarked page 4 exists, left stays null.
            left = itemlist.searchPageNumUnmarked(obj.getNumber() - 1);
          } else {
            // gerade Seitennummer
            // d.h. obj ist "auf der linken Seite"
            // dann "rechts" von ihm ist ein objekt mit aktuelle-SeiteNr+1
            left = obj;
            // An even page is a left-hand page, and its partner is the next page. Page 4 pairs
            // with 5.
            right = itemlist.searchPageNumUnmarked(obj.getNumber() + 1);
          }
          // Marking both pages keeps the partner from getting its own entry later in the loop.
          if (left != null) left.mark();
          if (right != null) right.mark();
          ANdoubleObject dblobj = new ANdoubleObject(left, right);
          // Count records creation order starting at 0. It survives the sort below, so findItem
          // can still locate an entry by it.
          dblobj.setCount(count);
          dblobj.setFirstOrLastHalf(firstOrLast);
          count++;
          debug("generateList, adding DoublePage: " + dblobj);
          add(dblobj);
        } else {
          // obj bereits markiert, d.h. war bereits links/rechts
          // also ignorieren die so gefundene andere Seite, da
          // sie ja bereits verarbeitet wurde
        }
      }
      sort();
      // Marks are cleared again so the item list is handed back unmarked.
      itemlist.unmark();
      debug("...generateList done");
      dump();
    }
  }

  /**
   * Finds the ANdoubleObject that has the given count.
   * @return ANdoubleObject with 'search'-param. as count<br> or null
   */
  public ANdoubleObject findItem(int count) {
    // Linear scan that returns the first entry with this count, or null when none has it.
    for (int i = 0; i < size(); i++) {
      ANdoubleObject dblobj = (ANdoubleObject) get(i);
      if (dblobj.getCount() == count) return dblobj;
    }
    return null;
  }

  public void dump() {
    // TODO nach debug verschieben:
    debug("generateList, Ergebnisliste:");
    Iterator it = iterator();
    while (it.hasNext()) {
      ANdoubleObject dblobj = (ANdoubleObject) it.next();
      debug("    DblObj= " + dblobj);
    }
    debug("generateList, done [Ergebnisliste]");
  }
}
