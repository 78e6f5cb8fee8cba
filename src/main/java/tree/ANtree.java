/*
 * Builds and browses a folder tree for one topic, and renders the current level as HTML form
 * markup. The constructor makes the root folder from the part of the description before the first
 * "/" and registers a page pool for it if none exists yet. createNodes then adds one folder node
 * per further "/" segment, reusing children whose names match. activate, activateNextNode or
 * activateNode set actualNode and levelNodes, and sort reorders levelNodes in place.
 * toHtmlForActualLevel, getPathID and getDescPath read that state, so a node must be activated
 * before they give anything but empty output.
 */
package tree;

import dradanix.ANpagePool;

import base.ANlogger;
import base.ANpools;

import client_server.ANprotocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.ANtopicObject;
import objects.ANtreeFolderObject;

public class ANtree extends ANtopicObject {

  private final static String sectionN = "ANtree";

  /**
   * root holds the folder for the tree id itself, and every node's user object is an
   * ANtreeFolderObject. actualNode is the node being browsed. levelNodes is that node's own child
   * list rather than a copy, so sorting it reorders the tree.
   */
  TreeNode     root        = null;
  String       id          = "";
  TreeNode     actualNode  = null;
  ArrayList    levelNodes  = null;

  /**
   * Only 0 and 1 pick a comparator in sort(); any other value leaves the child order as it was
   * added.
   */
  private int     sort = 0; // 0=Title-AZ,1=Title-ZA,...

  String sessionID = null;  // Nur fuer PagePool-Generierung
  String userID = null;

  /*
   * Konstruktor: Wurzelnode, name=topicname, desc=topicid
   */
  public ANtree( String   sessionID,
                 String   userID,
                 String   serverName,
                 String   topicname,
                 String   topicdesc,
                 int      property,
                 String  cc,
                 String  bcc,
                 String  multiuser,boolean  booklets,
                 String  companyName, int displayMode) {
    super( serverName, topicname, topicdesc, property, cc, bcc, booklets, companyName);
    super.setMultiuserMailAdr(multiuser);

    this.sessionID = sessionID;
    this.userID = userID;

    // desc is only the part before the first "/" because the server is passed as ""; the id field
    // set at the end adds ":"+serverName. Example: topicdesc "T/A/B" with topicname "x/y/z/w"
    // gives desc "T" and, after two segments are cut from the tail, the root name "x/y".
    String desc = getTreeId(topicdesc,"");
    String cuttedtopicname = getTreeBasepath(topicdesc,topicname);

    debug("Konstruktor, ->new  ANtreeFolderObject (name="+cuttedtopicname+", "+
                       "                     desc="+desc+")");

    ANtreeFolderObject obj = new ANtreeFolderObject( serverName,
                                                     cuttedtopicname,
                                                     desc,
                                                     property,
                                                     cc,
                                                     bcc,
                                                     multiuser,
                                                     booklets, companyName);
    // Only the PDF and Solbevio modes are kept; every other value falls back to the webcheck
    // viewer.
    if (displayMode == SP_PDFVIEWER) obj.setDisplayMode(SP_PDFVIEWER);
    else if (displayMode == SP_SOLBEVIO) obj.setDisplayMode(SP_SOLBEVIO);
    else obj.setDisplayMode(SP_WEBCHECKVIEWER);

    String poolID = ANpagePool.getPagePoolID(this.sessionID, this.userID, serverName, cuttedtopicname,ANprotocol.TREEFOLDER_TOPIC);
    debug("Konstruktor, -> poolID="+poolID);

    obj.setPoolID(poolID);
    // A pool is created once per poolID; a later tree that computes the same poolID finds the
    // registered pool and creates none.
    if (ANpools.search(poolID) == null) {
      // Pagepool noch nicht vorhanden --> neu anlegen
      ANpagePool datapool = new ANpagePool(poolID,ANpools.getName());
      ANpools.register(datapool);
    }

    root = new TreeNode(obj);

    id          = getTreeId(topicdesc,serverName);
  }

  private static void debug(String msg) {
	  ANlogger.debug("ANtree: " + msg);
  }

  /**
   * Replaces the five HTML-special characters with entities and copies everything else, so a<b"c
   * becomes a&lt;b&quot;c; null passes through as null.
   */
  public static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  b.append("&amp;");  break;
        case '<':  b.append("&lt;");   break;
        case '>':  b.append("&gt;");   break;
        case '"':  b.append("&quot;"); break;
        case '\'': b.append("&#39;");  break;
        default:   b.append(c);
      }
    }
    return b.toString();
  }

  /*
   * findChild
   *
   * Bestimme Childnode auf aktuellem Level, falls vorhanden.
   */
  private TreeNode findChild(TreeNode actual, String topicname) {

    // Looks only at direct children and matches the folder object's name (the cut topicname), not
    // its desc. The first equal name wins, and a null parent or no match gives null.
    if (actual == null) return null;

    for (int i = 0; i < actual.getChildCount(); i++) {
      TreeNode travel = actual.getChildAt(i);
      if (travel != null) {
        ANtopicObject obj = (ANtopicObject)travel.getUserObject();
        if (obj != null && obj.getName() != null && // bei Treefolder immer NULL
            obj.getName().equals(topicname)) return travel;
      }
    }

    /* keinen passenden gefunden */
    return null;
  }

  /*
   * Rekursive Tiefensuche nach dem Knoten mit dem Namen id
   */
  private TreeNode find(TreeNode curr, String id) {

    // Pre-order depth-first search: a node is tested before its children, and children are visited
    // in their current list order. The first match anywhere is returned, so with duplicate names
    // the earliest in that order wins.
    debug("find, searching for id="+id);

    TreeNode       c = null;
    ANtopicObject  currobj = null;

    if (curr == null) {
      debug("find, curr=null");
      return null;
    } else {
      currobj = (ANtopicObject) curr.getUserObject();
      if (currobj != null) {
        debug("find, currobj="+currobj.getName());
      } else {
        debug("find, currobj=null");
      }
    }
    if (currobj.getName() != null && // bei Treefolder immer NULL
        currobj.getName().equals(id)) {
      return curr;
    }
    for (int i = 0; i < curr.getChildCount(); i++) {
      c = find(curr.getChildAt(i),id);
      if (c != null) return c;
    }

    return null;
  } // find

  private TreeNode findNode(String id) {

    // Searches the whole tree from root, unlike findChild, which looks only one level down.
    if (root == null) return null;
    return find(root,id);
  }

   private String SplittedToString(String path[]) {

    // Used only for debug output; each element is shown in brackets, e.g. [T] [A] [B] .
    String s = "";
    for (int i = 0; i < path.length;i++) {
      s = s + "["+path[i]+"] ";
    }
    return s;
   }

   private static String cutNameFromTail(String topicname, int cutCount) {

     // Each pass drops the last "/" and everything after it; once no "/" remains, the name becomes
     // "" and stays so. Example: "a/b/c" with cutCount 2 gives "a", and with 3 gives "".
     String name = topicname;
     for (int i = 0; i < cutCount; i++) {
       if (name.lastIndexOf("/") > -1)
         name = name.substring(0,name.lastIndexOf("/"));
       else name = "";
     }
     return name;
   }

// wichtig ist nurmehr der unique name im desc...
public void createNodes(String topichost, String topicname, String topicdesc, int prop,
                        String cc, String bcc, String multiuser,boolean hasBooklets, String companyName, int displayMode) {

  TreeNode c      = null;

  debug("createNodes, topicname="+topicname);
  debug("             topicdesc="+topicdesc);

  // String.split drops trailing empty strings, so a trailing "/" adds no level. path[0] is the
  // tree id, which the root already stands for, so the loop starts at level 1.
  String []     path = topicdesc.split("/");

  debug("    splitted topicdesc, path="+SplittedToString(path)+".");
  TreeNode travel = root; // IMMER ROOTNODE DRAN!!!!!
  for (int level = 1; level < path.length; level++) {
    String name = path[level];

    debug("    name ["+level+"]="+name);

    // Strips as many tail segments from topicname as there are path levels below this one, giving
    // the name prefix for this depth. Example: topicdesc "T/A/B" (3 parts) and topicname
    // "r/s/t/u": level 1 cuts 1 and gives "r/s/t", level 2 cuts 0 and gives "r/s/t/u".
    int cutCount = (path.length-level)-1;
    String cuttedtopicname = cutNameFromTail(topicname,cutCount);

    // Empty segments, as from "//", add no node and do not move travel down, though the cut name
    // still follows the level index.
    if (name != null &&
        !name.equals("")) {
      /* passt nicht unbedingt, nur wenn der jeweilige Knoten
         nur einmal auftritt */// wichtig nurmehr der unique name im desc
      debug("    findChild for "+name+" in childs of "+travel+"...");
      // Children are matched by the cut topicname, not by the segment text, so equal segment texts
      // under one parent still give separate nodes when their cut names differ.
      c = findChild(travel,cuttedtopicname);
      if (c == null) {
        /* kein Kind passend zum aktuellen Level gefunden -> Knoten anhaengen */
        debug("    no child named "+name+" found, generating new one...");
        debug("    ...using topicname ["+cuttedtopicname+"]...");
        // The new folder's name is the cut topicname and its desc is the segment; the desc is what
        // later shows as the button label and in getDescPath.
        ANtreeFolderObject obj = new ANtreeFolderObject( topichost,
                                   cuttedtopicname,  name,
                                   prop, cc,bcc,multiuser,hasBooklets, companyName);

        if (displayMode == SP_PDFVIEWER) obj.setDisplayMode(SP_PDFVIEWER);
        else if (displayMode == SP_SOLBEVIO) obj.setDisplayMode(SP_SOLBEVIO);
        else obj.setDisplayMode(SP_WEBCHECKVIEWER);

        // Only the pool ID is stored on the object; this method does not look up or register a
        // pool in ANpools.
        String poolID = ANpagePool.getPagePoolID(sessionID, userID, topichost, cuttedtopicname,ANprotocol.TREEFOLDER_TOPIC);
        obj.setPoolID(poolID);

        c = new TreeNode(obj);

        debug("    and adding new child node "+name+"...");
        travel.add(c);

      } else {
        /* Knoten schon vorhanden */
        debug("    found child "+name+"!");
      }

      // Moving down into the found or new child lets the next segment attach below it.
      travel = c; // weiter nach unten

    } // if name not empty

  } // for path
  debug("...done [createNodes].");
}

  /**
   * Compares against the full id, including the ":"+server suffix added in the constructor.
   */
  public boolean hasId(String id) { return this.id.equals(id); }

  public boolean withoutChilds() {
    // A root without any added child counts as empty, because isLeaf tests for an unallocated
    // child list.
    return (root == null ||
            root.isLeaf());
  }

public static String getTreeId(String topicdesc, String topicserver) {
  // Takes the text before the first "/" and appends ":"+topicserver unless the server is null or
  // empty or that suffix already appears. Example: ("T/A","srv") gives "T:srv", while
  // ("T:srv/A","srv") stays "T:srv".
  String id = topicdesc;
  if (topicdesc.indexOf("/") > -1)
    id = topicdesc.substring(0,topicdesc.indexOf("/"));

  if (topicserver != null &&
      !topicserver.equals("") &&
      id.lastIndexOf(":"+topicserver) < 0) id = id + ":" + topicserver;
  return id;
}

  /*
   * "" oder vollstaendiger Pfad
   */
  private static String getTreeBasepath(String topicdesc, String topicname) {

    // Cuts one tail segment from topicname for each "/" level after the tree id, so the root's
    // name is the prefix above all folders. A desc without "/" leaves topicname whole.
    String []     path = topicdesc.split("/");

    int cutCount = path.length - 1;
    return cutNameFromTail(topicname,cutCount);
  }

  @Override
  public int getTopicType() { return ANprotocol.TREEFOLDER_TOPIC; }

  @Override
  public String getDesc() { return id; }

  @Override
  public int getDisplayMode() {
    // The root folder's mode stands for the whole tree; PDF viewer is the default when there is no
    // root object.
    if (root != null &&
        root.getUserObject() != null)
      return ((ANtreeFolderObject)root.getUserObject()).getDisplayMode();
    else return SP_PDFVIEWER;
  }

  @Override
  public String getBubbleHelp(int column) {
    if (root != null &&
        root.getUserObject() != null)
      return ((ANtreeFolderObject)root.getUserObject()).getBubbleHelp(column);
    else return "";
  }

  /**
   * This is the part of id before the first ":", the tree id without its server (all of an id without ":").
   */
  @Override
  public String getDisplayID() { return (id.indexOf(":") < 0 ? id : id.substring(0,id.indexOf(":"))); }

  public void activate() {

    // Resets browsing to the root and sorts its children; without a root, actualNode stays null.
    if (root == null) return;
    actualNode = root;
    levelNodes = actualNode.getChilds();
    sort();
  }

  public boolean activateNextNode(String id) {

    // With no current node, browsing first starts at the root. The step then goes one level down
    // to a child whose name equals id. On no match it returns false and leaves the current node
    // where it was, possibly just reset to root.
    if (actualNode == null) activate();

    TreeNode c = findChild(actualNode,id);
    if (c == null) return false;

    actualNode = c;
      levelNodes = actualNode.getChilds();
      sort();

    return true;
  }

  public boolean activateNode(String id) {

    if (actualNode == null) activate();

   // Unlike activateNextNode, this searches the whole tree by name, so it can jump to any depth.
   TreeNode c = findNode(id);
   if (c == null) return false;

   actualNode = c;
   levelNodes = actualNode.getChilds();
   sort();
   return true;
  }

  public boolean activeNodeIsLeaf() {
    return (actualNode != null &&
            actualNode.isLeaf());
  }

  public ANtopicObject getActualNode() {
    // Falls back to the root's object when nothing has been activated.
    if (actualNode == null) {
      if (root == null) return null;
      else return ((ANtopicObject)root.getUserObject());
    }
    else return ((ANtopicObject)actualNode.getUserObject());
  }

  /*
   * getActualLevel
   *
   * erstmal unkritisch --> pathID
   */
  public String getActualLevel() { return getPathID(); }

  public String getPathID() {
    // The path ID is the active folder's name, which is the cut topicname prefix given in
    // createNodes or the constructor.
    if (actualNode != null &&
        actualNode.getUserObject() != null) {
      debug("getPathID: returned pathID="+((ANtreeFolderObject)actualNode.getUserObject()).getName());
      return ((ANtreeFolderObject)actualNode.getUserObject()).getName();
    }
    else return "";
  }

  /*
   * Hierarchie absteigend von aktuellem Knoten an
   *
   * Wichtig bei Rootnode --> keine Folderbezeichnung!
   */
  public String getDescPath(String delimiter) {

    TreeNode    parent = null;
    String    path = "";

    if (actualNode != null &&
        actualNode.getUserObject() != null) {
      // Starts with the active node's desc and prepends each ancestor's desc up to the root, whose
      // desc is the tree id. Example: root "T", folder "A" and active "B" give "T - A - B" with
      // the default delimiter. While the path is still empty, it takes the name without a leading
      // delimiter.
      path = ((ANtreeFolderObject)actualNode.getUserObject()).getDesc();
      parent = actualNode.getParent();

      while (parent != null) {

        if (parent.getUserObject() != null) {
          String name = ((ANtreeFolderObject)parent.getUserObject()).getDesc();

          if (path.equals("")) path = name;
          else path = name + delimiter +  path;
        }
        parent = parent.getParent();
      }
    }
    return path;
  }

  public String getDescPath() { return getDescPath(" - "); }

  /*
   * Leere Zeichenfolgen zuerst...
   */
  static final Comparator cmpByNameAZ = new Comparator() {
    public int compare( Object o1, Object o2 )
    {
      TreeNode                   to1 = (TreeNode)o1;
      ANtreeFolderObject         po1 = (ANtreeFolderObject)to1.getUserObject();

      TreeNode                   to2 = (TreeNode)o2;
      ANtreeFolderObject         po2 = (ANtreeFolderObject)to2.getUserObject();


      // The sort key is the lowercased desc, compared char by char. Example: "Zeta" against
      // "alpha" returns 'z'-'a' = 25, which is positive, so alpha comes first.
      String n1 = po1.getDesc().toLowerCase();
      String n2 = po2.getDesc().toLowerCase();

      // Ausnahmefall: Vergleich desselben Objekts
      if (n1.equals(n2)) return 0;

      // Ausnahmefall: Beide Strings sind Substrings voneinander
      // (Der kuerzere ist "kleiner" als der laengere)
      int len1 = n1.length();
      int len2 = n2.length();
      int n = Math.min(len1, len2);

      // Suche nach erstem Zeichen, an dem sich die Strings unterscheiden
      for (int i = 0; i < n; i++) {
        char c1 = n1.charAt(i);
        char c2 = n2.charAt(i);
        if (c1 != c2) {
          return c1 - c2;
        }
      }
      return len1 - len2;
    }
  };


  /*
   * Leere Zeichenfolgen zuletzt...
   */
  static final Comparator cmpByNameZA = new Comparator() {
    public int compare( Object o1, Object o2 )
    {
      TreeNode                   to1 = (TreeNode)o1;
      ANtreeFolderObject         po1 = (ANtreeFolderObject)to1.getUserObject();

      TreeNode                   to2 = (TreeNode)o2;
      ANtreeFolderObject         po2 = (ANtreeFolderObject)to2.getUserObject();


      // Uses the same key with the sign reversed: the first differing char gives c2 - c1, and a
      // shorter prefix sorts after its extension, so "abc" comes before "ab".
      String n1 = po1.getDesc().toLowerCase();
      String n2 = po2.getDesc().toLowerCase();

      // Ausnahmefall: Vergleich desselben Objekts
      if (n1.equals(n2)) return 0;

      // Ausnahmefall: Beide Strings sind Substrings voneinander
      // (Der kuerzere kommt nach dem laengeren)
      int len1 = n1.length();
      int len2 = n2.length();
      int n = Math.min(len1, len2);

      // Suche nach erstem Zeichen, an dem sich die Strings unterscheiden
      for (int i = 0; i < n; i++) {
        char c1 = n1.charAt(i);
        char c2 = n2.charAt(i);
        if (c1 != c2) {
          return c2 - c1;
        }
      }
      return len2 - len1;
    }
  };

  public void sort() {

    // levelNodes is null on a leaf, so there is nothing to sort there.
    if (levelNodes == null) return;

    Comparator cmp = null;

    switch (sort) {

    case 0:
      cmp = cmpByNameAZ;
      break;

    case 1:
      cmp = cmpByNameZA;
      break;
    }

    // Collections.sort reorders the active node's own child list, so getChildAt, nextSibling and
    // later findChild follow the new order. The count values set when children were added are not
    // updated.
    if (cmp != null)
      Collections.sort(levelNodes,cmp);
  }

  public void setSortBy(int sort) {
    // Setting the key re-sorts only the current level; other levels are sorted when they are
    // activated.
    this.sort = sort;
    sort();
  }

  public int getSortBy() { return sort; }

  /*
   * emitColumnSortSwitch
   */
  private String emitColumnSortSwitch(boolean sel, String name, String id) {

    // Emits a submit button whose name is id and whose label is name; a selected switch gets the
    // selected CSS class and is underlined.
    String s = "";
    String classid = "topic-column";

    if (sel) classid = "topic-column-selected";

    if (sel) s = s + "<u>";

    s = s + "<INPUT class=\""+classid + "\"\n";
    s = s + "       name=\"" + id + "\"\n";
    s = s + "       value=\"" + name + "\"\n";
    s = s + "       type=\"submit\">\n";
    s = s + "</INPUT>\n";

    if (sel) s = s + "</u>";

    return s;

  }

  /*
   * emitPageTableHead
   */
   private String emitPageTableHead(boolean nodeTypeColumn, boolean uploadColumn) {

    String s = "";
    boolean sel = false;


    s = s + "<THEAD>\n";
    s = s + "<TR>\n";

    s = s + "<TD class=\"topic-header\">";
    s = s + " ";

    s = s + "</TD>";

    // The name column shows as selected for both keys 0 and 1, the only keys sort() acts on.
    sel = getSortBy() == 0 ||
          getSortBy() == 1;

    s = s + "<TD class=\"topic-header\" align=\"center\" >";
    s = s + emitColumnSortSwitch(sel,getMsg("html.subfolder"),"sortByName");
    s = s + "</TD>";

    // The upload header cell is emitted only with the upload column, so the header's cell count
    // matches the rows from getNodeColumns.
    if (uploadColumn) {
      s = s + "<TD class=\"topic-header\">";
      s = s + "&nbsp;";
      s = s + "</TD>\n";
    }

    s = s + "</TR>\n";
    s = s + "</THEAD>\n";

    return s;
  }

  /*
   * getNodeColumns
   *
   */
  private String getNodeColumns(TreeNode n, boolean nodeTypeColumn, boolean uploadColumn) {

    ANtreeFolderObject obj = (ANtreeFolderObject)n.getUserObject();

    String s = "";

    s = s + "<TR class=\"topic-line\">\n";
    s = s + "  <TD align=\"center\" title=\"" +
                  obj.getBubbleHelp(SOLBEVIO_COLUMN) + "\">\n";

    // The first cell shows S or V for those viewer modes and stays blank for any other mode, such
    // as the PDF viewer.
    if (obj.getDisplayMode() == SP_SOLBEVIO) s = s + "S";
    else if (obj.getDisplayMode() == SP_WEBCHECKVIEWER) s = s + "V";
    s = s + "  </TD>\n";

    s = s + "  <TD align=\"center\" title=\"" +
                  obj.getBubbleHelp(NAME_COLUMN) + "\">\n";

    // Leaf folders render through their own toHtml. Folders with children become a submit button
    // named "selecttreenode:" plus the escaped unique ID and labelled with the escaped desc.
    if (n.isLeaf()) {
      debug("getNodeColumns, isLeaf => selecttreenode:"+obj.getDesc());
      s = s + obj.toHtml();
    }
    else {
      debug("getNodeColumns, noLeaf => selecttreenode:"+obj.getDesc());
     String  style      = "";
      String  onMouseEvent = "";

      // The colour comes from this tree's statusColor(), so every folder row of a level gets the
      // same background.
      String statusColor = statusColor();

      if (!statusColor.equals("")) style = "style=\"background-color:" + statusColor + ";\" ";

      s = s + "  <INPUT class=\"folder-item\" " + style + onMouseEvent + "\n";
      s = s + "         name=\"" + "selecttreenode" + ":" +
                                 escapeHtml(obj.getUniqueID()) + "\"\n";
      s = s + "         value=\"" + escapeHtml(obj.getDesc()) + "\"\n";
      s = s + "         type=\"submit\">\n";
      s = s + "  </INPUT>";
      s = s + "<br>\n";
    }
    s = s + "</TD>\n";

    if (uploadColumn) {
      s = s + "  <TD align=\"center\" title=\"" +
                      obj.getBubbleHelp(UPLOAD_COLUMN) + "\">\n";
      s = s + obj.getUploadName();
      s = s + "  </TD>\n";
    }
    s = s + "</TR>\n";

    return s;
  }

  private String getHeadingLabel() {
    String s = "";
    String messid = "treefolderlist";
    // The message lookup is used only when no node is active and id is null. An active node gives
    // its escaped desc path; otherwise the escaped id is used.
    if (actualNode == null && id == null) s = getMsg("dradanix", messid);
    else if (actualNode != null) s = escapeHtml(getDescPath());
    else s = escapeHtml(id);

    return s;
  }

  public String toHtmlForActualLevel() {

    StringBuffer buf = new StringBuffer();

    boolean nodeTypeColumn = true;
    boolean uploadColumn = true;

    // Output appears only after a node is active and that node has children; otherwise the result
    // is empty.
    if (actualNode != null &&
        levelNodes != null) {

      buf.append("<h1>" + getHeadingLabel() + "</h1>");
      buf.append("<dl>");
      buf.append("<TABLE class=\"topic-table\"");
      buf.append("      border=\"1\" frame=\"box\" rules=\"all\">\n");

      buf.append(emitPageTableHead(nodeTypeColumn,uploadColumn));

      buf.append("<TBODY>\n");

      // Rows follow levelNodes in its current sorted order, and null entries are skipped.
      for (int i = 0; i < levelNodes.size(); i++) {

        TreeNode n = (TreeNode)levelNodes.get(i);
        if (n == null) continue;

        buf.append(getNodeColumns(n,nodeTypeColumn,uploadColumn));
      }

      buf.append("</TBODY>\n");
      buf.append("</TABLE>\n");
      buf.append("</dl>");

    }
    else return "";

    return buf.toString();
  }

  @Override
  public String toHtml() {

    String  style      = "";
    String  onMouseEvent = "";

    String statusColor = statusColor();

    if (!statusColor.equals("")) style = "style=\"background-color:" + statusColor + ";\" ";

    // The tree as a whole renders as one folder button named "selecttreefolder:" plus the escaped
    // unique ID, labelled with the escaped display ID, which is the id without its server suffix.
    String s =
      "  <INPUT class=\"folder-item\" " + style + onMouseEvent + "\n" +
      "         name=\"" + "selecttreefolder" + ":" + escapeHtml(getUniqueID()) + "\"\n" +
      "         value=\"" + escapeHtml(getDisplayID()) + "\"\n" +
      "         type=\"submit\">\n";

    s = s + "  </INPUT>" +
        "<br>\n";

    return s;
  }

  @Override
  public String toString() { return id; }

  private static void debugDumpNode(String blanks, int indent, TreeNode node) {

    // Prints the node, then its first child's subtree indented four more blanks, then its next
    // sibling at the same indent, so recursion walks each child list through nextSibling.
    if (node == null) {
      debug(blanks.substring(0,indent)+"NIL!");
      return;
    }

    debug(blanks.substring(0,indent)+node.toString());

    if (node.getFirstChild() != null) debugDumpNode(blanks,indent+4,node.getFirstChild());
    // Each nextSibling call scans the parent's whole child list, so dumping a wide level takes
    // quadratic time.
    if (node.nextSibling() != null) debugDumpNode(blanks,indent,node.nextSibling());
  }

  public void debugDump() {

    debug("--- Tree ["+getDisplayID()+"]: ---------------------");

    String blanks = "                                                   ";
    if (root != null) {
      debugDumpNode(blanks,0,root);
    }
    else debug("** Baum leer **");
    debug("--------------------------------------------------------------");
  }

}
