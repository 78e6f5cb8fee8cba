/*
 * Keeps ANhistoryObjects in one of four sort orders (name ascending or descending, date, inverse
 * date), supports selecting an entry by name and renders the entries as an HTML table. The Vector
 * constructor and setVector append the elements and then sort, and setSortBy re-sorts at once, so
 * the list is always in the order of the current sort field. Selection state lives in the elements
 * themselves and is read and changed through select, selected and deselectAll.
 */
package lists;

import dradanix.ANtopic;

import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import objects.ANhistoryObject;

/**
 * An object list that contains ANhistoryObjects.
 *
 * @see ANhistoryObject
 * @see ANtopic
 */
public class ANhistoryList extends ArrayList {

  //----------------------------------------------------------------------
  // Class variables (static)

  private static final String sectionN = "ANhistoryList";

  /** Sorting option */
  public static final int SORTBYNAME_A_Z = 0;

  /** Sorting option */
  public static final int SORTBYNAME_Z_A = 1;

  /** Sorting option */
  public static final int SORTBYDATE = 2;

  /** Sorting option, called history */
  public static final int SORTBYDATE_INV = 3;

  //----------------------------------------------------------------------
  // Object variables

  private int sort = SORTBYDATE;

  //----------------------------------------------------------------------
  // Constructor

  public ANhistoryList() {
    super();
  }

  public ANhistoryList(Vector v, int sort) {
    super();
    // A negative sort value keeps the default SORTBYDATE; for example, -1 gives date order.
    if (sort >= 0) this.sort = sort;
    setVector(v);
  }

  //----------------------------------------------------------------------
  // Localization Methods

  private String getMsg(String msgID) {
    return LanguageBundle.getMsg(sectionN, msgID);
  }

  /**
   * Looks up a message in any section; getHeaderString uses it with the "dradanix" section, and
   * subclasses can reach other sections through it.
   */
  protected String getMsg(String mysection, String msgID) {
    return LanguageBundle.getMsg(mysection, msgID);
  }

  //----------------------------------------------------------------------
  // Sort Functions

  static final Comparator cmpByNameAZ = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANhistoryObject po1 = (ANhistoryObject) o1;
      ANhistoryObject po2 = (ANhistoryObject) o2;
      String n1 = po1.getName();
      String n2 = po2.getName();
      if (n1.equals(n2))
        return 0; // wenn namen gleich sind
      else { // Namen unterscheiden sich
        int len1 = n1.length();
        int len2 = n2.length();
        int i, n;

        n = Math.min(len1, len2);

        for (i = 0; i < n; i++) {
          char c1 = n1.charAt(i);
          char c2 = n2.charAt(i);
          if (c1 != c2) {
            // Raw char values are compared, so case matters: "Zed" against "abc" gives 'Z' - 'a' =
            // 90 - 97 = -7, and "Zed" sorts first.
            return (c1 - c2);
          }
        }
        // When one name is a prefix of the other, the shorter one comes first: "ab" against "abc"
        // gives 2 - 3 = -1.
        return len1 - len2;
      }
    }
  };

  static final Comparator cmpByNameZA = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANhistoryObject po1 = (ANhistoryObject) o1;
      ANhistoryObject po2 = (ANhistoryObject) o2;
      String n1 = po1.getName();
      String n2 = po2.getName();
      if (n1.equals(n2)) {
        return 0; // wenn namen gleich sind
      } else { // Namen unterscheiden sich
        int len1 = n1.length();
        int len2 = n2.length();
        int i, n;

        n = Math.min(len1, len2);

        for (i = 0; i < n; i++) {
          char c1 = n1.charAt(i);
          char c2 = n2.charAt(i);
          if (c1 != c2) {
            // The operands are swapped to reverse the A-Z order: "abc" against "abd" gives 'd' -
            // 'c' = 1, so "abd" comes first.
            return (c2 - c1);
          }
        }
        // Among prefixes the longer name comes first here.
        return len2 - len1;
      }
    }
  };

  static final Comparator cmpByDate = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANhistoryObject po1 = (ANhistoryObject) o1;
      ANhistoryObject po2 = (ANhistoryObject) o2;

      // An element for which after(other) holds sorts behind the other; if neither after nor
      // before holds, the two count as equal.
      if (po1.after(po2)) {
        return 1;
      } else if (po1.before(po2)) {
        return -1;
      } else {
        return 0;
      }
    }
  };

  // Variante: History
  static final Comparator cmpByDateInv = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANhistoryObject po1 = (ANhistoryObject) o1;
      ANhistoryObject po2 = (ANhistoryObject) o2;

      // This is the mirror of cmpByDate, so the elements come out in the reverse of its order.
      if (po1.before(po2)) {
        return 1;
      } else if (po1.after(po2)) {
        return -1;
      } else {
        return 0;
      }
    }
  };

  //--------------------------------------------------------------
  // Methods

  public void sort() {
    Comparator cmp = null;
    switch (sort) {
      case SORTBYNAME_A_Z :
        cmp = cmpByNameAZ;
        break;
      case SORTBYNAME_Z_A :
        cmp = cmpByNameZA;
        break;
      case SORTBYDATE :
        cmp = cmpByDate;
        break;
      case SORTBYDATE_INV :
        cmp = cmpByDateInv;
        break;
      default :
        // An unknown sort value leaves cmp null, so the list keeps its current order.
        break;
    }
    if (cmp != null) {
      // Collections.sort is stable, so elements that compare equal keep their insertion order.
      Collections.sort(this, cmp);
    }
  }

  /**
   * Sets the List with the given vector.
   */
  public void setVector(Vector v) {
    // v must not be null; the elements are appended without clearing, so existing entries stay and
    // the combined list is re-sorted.
    for (int i = 0; i < v.size(); i++) {
      this.add(v.elementAt(i));
    }
    sort();
  }

  public Vector getVector() {
    // The Vector holds the same element references in the current sort order.
    Vector v = new Vector(this.size());
    Iterator it = iterator();
    while (it.hasNext()) {
      v.add(it.next());
    }
    return v;
  }

  public void setSortBy(int sort) {
    // Any int is accepted; a value that matches no mode leaves the list order unchanged.
    this.sort = sort;
    sort();
  }

  public int getSortBy() {
    return sort;
  }

  public void select(String historyname) {
    // Only the first entry with a matching name is marked; earlier selections are not cleared,
    // which deselectAll does.
    for (int i = 0; i < size(); i++) {
      ANhistoryObject obj = (ANhistoryObject) get(i);
      if (obj.getName().equals(historyname)) {
        obj.setSelected();
        return;
      }
    }
  }

  public ANhistoryObject selected() {
    // Returns the first selected entry in the current sort order, or null if none is selected.
    for (int i = 0; i < size(); i++) {
      ANhistoryObject obj = (ANhistoryObject) get(i);
      if (obj.getSelected()) return obj;
    }
    return null;
  }

  public void deselectAll() {
    for (int i = 0; i < size(); i++) {
      ANhistoryObject obj = (ANhistoryObject) get(i);
      if (obj != null) obj.setUnselected();
    }
  }

  //----------------------------------------------------------------------
  // HTML methods

  private String emitEmptyList() {
    return "<h3 color=\"#FF0000\">" + getMsg("listEmpty") + "</h3>";
  }

  protected String getHeaderString() {
    return getMsg("dradanix", "historylist");
  }

  private String getListItem(ANtopic to, ANhistoryObject obj) {
    String s = "";
    s = s + "<TR class=\"history-line\">\n";
    s = s + "  <TD>\n";
    s = s + obj.toHtml(to);
    s = s + "  </TD>\n";
    s = s + "</TR>\n";
    return s;
  }

  public String toHtml(ANtopic to) {
    StringBuffer buf = new StringBuffer();
    buf.append("<h1>" + getHeaderString() + ":</h1>\n");

    if (this == null) {
      buf.append(emitEmptyList());
    } else {
      buf.append("<TABLE class=\"history-table\"");
      buf.append("      border=\"1\" frame=\"box\" rules=\"all\">\n");
      buf.append("<TBODY>\n");

      // One table row per entry in the current sort order; an empty list yields a table with an
      // empty body.
      for (int i = 0; i < size(); i++) {
        ANhistoryObject obj = (ANhistoryObject) get(i);
        buf.append(getListItem(to, obj));
      }

      buf.append("</TBODY>\n");
      buf.append("</TABLE>\n");
    }
    return buf.toString();
  }
}
