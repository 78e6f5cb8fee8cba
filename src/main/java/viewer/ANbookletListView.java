/*
 * Renders a list of booklet objects as an HTML table. getHtml stores the given list and pager in
 * the inherited fields, writes the header from emitBookletTableHead, then adds one row per
 * non-null entry through emitBookletTableLine. Each row has five cells: type, upload-status icon,
 * file link, page numbers and date. Because getMode returns 0, orderMode is true, so the header
 * also has five columns and matches the rows. Labels come from LanguageBundle under this class's
 * section name.
 */
package viewer;

import dradanix.Userdata;

import base.ANbase;
import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import lists.ANitemList;

import objects.ANbookletObject;
import objects.ANitemObject;

public class ANbookletListView extends ANitemListView {

  /**
   * Section key for every message lookup through this class's getMsg, and the prefix of its debug
   * log lines.
   */
  private final static String sectionN = "ANbookletListView";

  /** Erzeugt eine Tabelle fuer Booklet-Objekte fuer das HTML-Interface. */
  public ANbookletListView(ANitemList itemlist, ANlistPager pager,
      boolean useJavaScript) {
    super(itemlist, pager, useJavaScript);
  }

  @Override
  public String getMsg(String msgID) {
    return LanguageBundle.getMsg(sectionN, msgID);
  }

  /** Schreibt eine Debug-Ausgabe in den Log. */
  @Override
  public void debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
  }

  /**
   * Mode 0 makes orderMode true, so the type and page-number columns are always included in this
   * view.
   */
  @Override
  protected int getMode() {
    return 0;
  }

  /** Liefert true, wenn wir im Auftrags-Modus sind. */
  private boolean orderMode() {
    return getMode() == 0;
  }

  /** Liefert den Header fuer eine Booklet-Tabelle. */
  private String emitBookletTableHead() {
    // Column and header order must match the cell order written by emitBookletTableLine. The type
    // and page-number blocks share the same orderMode guard, so the COL count and TD count stay
    // equal.
    String s = "";

    if (orderMode()) {
      s += "<COL width=\"0*\" align=\"center\">\n";
    }
    s += "<COL width=\"0*\" align=\"center\">\n";
    s += "<COL width=\"1*\" align=\"left\">\n";
    if (orderMode()) {
      s += "<COL width=\"0*\" align=\"left\">\n";
    }
    s += "<COL width=\"0*\" align=\"center\">\n";
    s += "<THEAD>\n";
    s += "<TR>\n";
    if (orderMode()) {
      s += "<TD nowrap>";
      s += getMsg("html.type");
      s += "</TD>";
    }
    s += "<TD nowrap>";
    s += getMsg("html.load");
    s += "</TD>";
    s += "<TD nowrap>";
    s += getMsg("html.pdf");
    s += "</TD>";
    if (orderMode()) {
      s += "<TD nowrap>";
      s += getMsg("html.pagenums");
      s += "</TD>";
    }
    s += "<TD nowrap>";
    s += getMsg("html.date");
    s += "</TD>";
    s += "</TR>\n";
    s += "</THEAD>\n";
    return s;
  }

  /**
   * Liefert den Booklet-Dateinamen zum Anzeigen.
   */
  public String emitBookletTableNameString(ANitemObject obj) {
    String s = "";
    String name = obj.getFilename();

    if (name != null && name.length() > 0) {
      s += "<div class=\"booklet-item\"> ";
      s += ANbase.encodeSpecCharsForHTML(name);
      s += "</div>";
    } else {
      // Calling super.getMsg uses the parent's lookup for the fallback text, not the override with
      // this class's section.
      s += super.getMsg("html.unknown");
    }
    s += "\n";
    return s;
  }

  /**
   * Liefert den Booklet-Dateinamen innerhalb eines Buttons, zum Anklicken. Der
   * Button traegt die Zaehlnummer im Namen nach dem Muster 'copybookletNNNN'.
   */
  private String emitBookletTableNameButton(ANitemObject obj, int i) {
    String s = "";
    // The object's own count, not the row index i, goes into the button name, so the submitted
    // name 'copybookletNNNN' carries that number.
    int count = obj.getCount();

    s += "<input class=\"booklet-item\" style=\"border-width:0px; "
        + "background-color: " + obj.statusColor() + "\";\n" + "type=\"submit\" "
        + "name=\"copybooklet" + count + "\" " + "value=\"";

    // Hier kommt nun der aktuelle Dateiname ins value.
    String name = obj.getFilename();

    if (name != null && name.length() > 0) {
      s += ANbase.encodeSpecCharsForHTML(name);
    } else {
      s += super.getMsg("html.unknown");
    }
    s += "\"/>\n";
    return s;
  }

  /**
   * Liefert den Booklet-Dateinamen als Link zum Anzeigen in einem neuen
   * Browser-Fenster.
   */
  private String emitBookletTableNameButtonNewWindow(ANitemObject obj) {
    String s = "";
    String name = obj.getFilename();
    // The href joins the pool topic directory and the HTML-encoded file name through
    // DirAcces.includePath.
    String pooltopicdir = obj.getPoolTopicDir();

    if (name != null && name.length() > 0) {
      // Der Zufallsparameter verhindert, dass der Browser eine alte Version aus dem Cache zeigt.
      s += "<a class=\"booklet-item\" target=\"_blank\" href=" + "\""
          + DirAcces.includePath(pooltopicdir, ANbase.encodeSpecCharsForHTML(name))
          + "?x=" + Math.random() + "\">";

      s += ANbase.encodeSpecCharsForHTML(name);
      s += "</a>\n";
    } else {
      s += super.getMsg("html.unknown");
    }
    return s;
  }

  /**
   * Liefert den Dokument-Typ als String.
   *
   * @param obj
   *          ein Pruefungsexemplar
   */
  private String getType(ANbookletObject obj) {
    // A form number of zero or less means an order. For example, form number 3 yields the "form"
    // message followed by " 3".
    if (obj.getFormNum() <= 0) {
      return getMsg("order");
    } else {
      return getMsg("form") + " " + obj.getFormNum();
    }
  }

  /** liefert den Upload-Status. */
  private String getUploadStatus(ANbookletObject obj) {
    String s = "";
    int count = obj.getCount();
    String title = "";
    String icon = "";
    boolean button = true;

    // Status 3 shows a loading animation with an empty title, 0 means not loaded, 2 means
    // outdated, and any other value counts as loaded. Only the loaded case renders a plain image.
    // The others render an image input named 'copybooklet' plus count, whose submitted value is
    // the count.
    if (obj.getUploadStatus() == 3) {
      title = "";
      icon = "ajax-loder.gif";
    } else if (obj.getUploadStatus() == 0) {
      title = getMsg("status.notloaded");
      icon = "search_arrow.gif";
    } else if (obj.getUploadStatus() == 2) {
      title = getMsg("status.old");
      icon = "warntiny.png";
    } else {
      title = getMsg("status.loaded");
      icon = "okaytiny.png";
      button = false;
    }

    if (button) {
      s += "<input type=\"image\" title=\"" + title + "\" " + "name=\"copybooklet"
          + count + "\" " + "value=\"" + count + "\" src=\"" + icon + "\" "
          + "width=\"16\" height=\"16\" />";
    } else {
      s += "<img src=\"" + icon + "\" title=\"" + title + "\" alt=\"\" "
          + "width=\"16\" height=\"16\" />";
    }
    return s;
  }

  /** Liefert den zu setzenden Status. */
  private String getStatus(ANbookletObject obj) {
    // Returns a single space whatever obj holds.
    return " ";
  }

  /**
   * Liefert den Namen der Button-Aktion.
   */
  private String getActionName(ANbookletObject obj) {
    return "Aktion";
  }

  /**
   * Liefert einen Aktions-Button fuer ein Pruefungsexemplar mit der
   * Zaehlnummer count. Als String.
   */
  private String emitBookletActionButton(ANbookletObject obj, int count) {
    // The button name 'bookletaction' plus count carries the booklet's number when submitted, and
    // the label comes from getActionName.
    String s = "";

    s += "<input class=\"booklet-item\" type=\"submit\"" + " name=\"bookletaction"
        + count + "\" " + "value=\"" + getActionName(obj) + "\"/>\n";
    return s;
  }

  /** Liefert eine Zeile der Booklet-Tabelle. */
  private String emitBookletTableLine(ANbookletObject obj, int i) {
    String s = "";

    s += "<TD nowrap>\n" + getType(obj) + "</TD>\n";
    s += "<TD>\n" + getUploadStatus(obj) + "</TD>\n";
    s += "<TD>\n";
    // The file link appears only for status exactly 1. Any other unlisted status shows the loaded
    // icon but leaves this cell empty.
    if (obj.getUploadStatus() == 1) {
      s += emitBookletTableNameButtonNewWindow(obj);
    } else {
      s += "";
    }
    s += "</TD>\n";
    // A null or empty page-number string produces a "--" placeholder cell instead.
    if (obj.getPagenums() != null && obj.getPagenums().length() > 0) {
      s += "<TD><div class=\"booklet-item\">\n" + obj.getPagenums() + "</div></TD>\n";
    } else {
      s += "<TD>\n--</TD>\n";
    }
    s += "<TD>\n" + obj.getActualDate() + "</TD>\n";
    return s;
  }

  /** Liefert eine Html-Listendarstellung. */
  @Override
  public String getHtml(Userdata ud, ANitemList list, ANlistPager pager) {
    // The arguments overwrite the inherited fields, so later calls on this view work with this
    // list and pager.
    itemlist = list;
    this.pager = pager;

    StringBuffer buf = new StringBuffer();
    ANbookletObject obj = null;
    int lastIndex = 0, firstIndex = 0;

    debug("getHtml.Start...");

    // A null or empty list returns only the emitEmptyList markup, with no table.
    if (itemlist == null || itemlist.size() <= 0) {
      buf.append(emitEmptyList());
      return buf.toString();
    }

    buf.append(
        "<TABLE class=\"booklet-table\" border = \"1\" frame=\"box\" rules=\"all\">\n");

    buf.append(emitBookletTableHead());
    buf.append("<TBODY>\n");

    if (itemlist != null && itemlist.size() > 0) {
      firstIndex = 0;
      lastIndex = itemlist.size() - 1;
      for (int i = firstIndex; i <= lastIndex; i++) {
        // Every entry is cast to ANbookletObject, so an entry of another type throws
        // ClassCastException. Null entries are skipped and produce no row.
        obj = (ANbookletObject) itemlist.get(i);
        if (obj != null) {
          // The row background comes from the object's statusColor.
          buf.append("<TR class =\"booklet-line\" style=\""
              + "background-color: " + obj.statusColor() + "\">\n");

          buf.append(emitBookletTableLine(obj, i));

          buf.append("</TR>\n");
        }
      }
    }
    buf.append("</TBODY>\n");
    buf.append("</TABLE>\n");
    debug("...end.");
    return buf.toString();
  }
}
