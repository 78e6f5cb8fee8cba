package dradanix;

import base.ANlogger;
import base.ANpools;

import client_server.ANprotocol;

import java.util.Vector;

import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANitemList;
import lists.ANpageList;
import lists.ANuploadedFileList;

import login.User;
import login.UserDatabase;

import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANfileObject;
import objects.ANitemObject;
import objects.ANpageObject;
import objects.ANtopicObject;

import tree.ANtree;

import viewer.ANbookletListView;
import viewer.ANfileListView;
import viewer.ANitemListView;
import viewer.ANlistPager;
import viewer.ANpageListView;

/* *****************************************************************************
   Klasse: ANtopic
  --------------------------------------------------------------------------------

   Beschreibung:  Darstellung eines Topics (Auftrag, Workflow)

   Attribute: Topicname
              Zeiger auf itemlist
              Zeiger auf Server ( Verbindungsarray )

***************************************************************************** */
public class ANtopic {
  private static final String sectionN = "ANtopic";

  private int topictype = -1;                 // Auftrag, Workflow oder TreeFolder?
  private String topicname = null;            // Themenname
  private String topicdesc = null;            // Themenbeschreibung
  private String topicserver = null;          // Themenserver
  private int displayMode = ANtopicObject.SP_PDFVIEWER; // Standard-Grafik...
  private String poolID = null;               // der PoolID des Ordners
  private String sessionID = null;            // die SessionID zum JobServer

  private ANclient sc = null;                 // Verbindung zum Server
  private UserDatabase udb = null;            // Datenbank des angemeldeten Benutzers
  private Userdata ud = null;
  private ANtree foldertree = null;           // Aufgetragener FolderBaum

  private ANitemList itemlist = null;         // Seitenliste oder Dateien
  private ANitemListView itemlistview = null; // Ansichtlistenhandle
  private ANlistPager listpager = null;       // Pageverwaltung

  private ANitemList bookletlist = null;	      // Broschuerenliste
  private ANitemListView bookletlistview = null;
  private ANlistPager bookletpager = null;

  private ANhistoryList historylist = null;   // Dokumentenhistoryliste

  private boolean dispAsDoublePages = false; // Gespreizte Dopppelseiten?

  private boolean okay = false;               // ok? (-> hasItems() )

  // *** constructor *************************************************************

  /**
   * constructor
   */
  public ANtopic (ANclient sc, Userdata ud, String sessionID, String topicserver, String topicname, String topicdesc, int topictype, int displayMode, ANtree foldertree) {
    this.ud = ud;
    this.udb = ud.sd().udb();
    this.sc = sc;
    this.sessionID = sessionID;
    this.topicname = topicname;
    this.topicdesc = topicdesc;
    this.topicserver = topicserver;
    this.topictype = topictype;
    this.foldertree = foldertree;
    this.displayMode = displayMode;

    itemlist = null;
    listpager = null;
    bookletlist = null;
    bookletlistview = null;

    // Without a logged-in user the topic starts with single pages.
    if (udb != null && udb.getUser() != null) {
      dispAsDoublePages = udb.getUser().getIconPagesAsDouble();
    }

    // The pool ID has to be known before activate runs, because activate registers the pool under
    // this ID and readItems looks it up again through getAssignedPool.
    poolID = ANpagePool.getPagePoolID (this.sessionID, this.ud.getUsername(), topicserver, topicname, topictype);
    activate (topicname, topicdesc, poolID);
  }

  // *** public methods **********************************************************

  /**
   * activate (Batch Job)
   */
  public void activate (String topicname, String topicdesc, String poolID) {
    this.topicname = topicname;
    this.topicdesc = topicdesc;

    // Den Pool nur anlegen,wenn er noch nicht existiert!
    // der Pool ist hoechstwahrscheinlich gerade neu angelegt worden und Files
    // zu diesem Pool sind vielleicht noch gar nicht asynchron uebertragen worden,
    // und es darf auf keinen Fall der schon vorhandene File-Eintrag im Pool
    // ueberschrieben werden.
    if (ANpools.search (poolID) == null) {
      ANpagePool datapool = new ANpagePool (poolID, ANpools.getName());
      ANpools.register (datapool);
    }

    // okay reflects only the item read; the status descriptions and booklets read afterwards do
    // not affect hasItems().
    if (!readItems (true)) // Lese Daten von Server
      okay = false;
    else
      okay = true;

    readTopicDescriptions();
    // Booklets exist only for order topics; readTopicBooklets also returns false for any other
    // type.
    if (isOrderMode())
      readTopicBooklets();
  }

  /**
   * activate (Internet Job)
   */
  public void activate (String poolID) {
    // Den Pool nur anlegen,wenn er noch nicht existiert!
    // der Pool ist hoechstwahrscheinlich gerade neu angelegt worden und Files
    // zu diesem Pool sind vielleicht noch gar nicht asynchron uebertragen worden,
    // und es darf auf keinen Fall der schon vorhandene File-Eintrag im Pool
    // ueberschrieben werden.
    if (ANpools.search (poolID) == null) {
      ANpagePool datapool = new ANpagePool (poolID, ANpools.getName());
      ANpools.register (datapool);
    }
  }

  private static void debug (String msg) {
    ANlogger.debug ("ANtopic: " + msg);
  }

  private static void error (String msg) {
    ANlogger.error ("ANtopic: " + msg);
  }

  /**
   * Vorhandene Datenhaltung? (Ist Topic gueltig?)
   */
  public boolean hasItems() {
    return okay;
  }

 /**
   * Ist Topic eine Auftrag?
   */
  public boolean isOrderMode() {
    // Topic types: 0 is an order, 1 a workflow, 2 a tree folder. Any other value matches none of
    // the modes.
    return topictype == ANprotocol.I2K_ORDER_TOPIC;
  }

  /**
   * Ist Topic ein Workflow?
   */
  public boolean isWorkflowMode() {
    return topictype == ANprotocol.WORKFLOW_TOPIC;
  }


  /**
   * Ist Topic ein TreeFolder?
   */
  public boolean isTreeFolderMode() {
    return topictype == ANprotocol.TREEFOLDER_TOPIC;
  }

  // Ist Topic, Auftrag oder Baum zur Anzeige mit Viewer vorgesehen??
  // Wenn nicht mit PDFViewer, dann im Unterscheidungstext vorhanden.
  // Ergibt die Methode als Ergebnis true, hat JavaScript Vorrang
  public boolean isSpecDispMode() {
    // Modes 1 (solbevio) and 2 (WebCheck) are the special viewers. Mode 0 is the PDF viewer.
    return ((getDisplayMode() == ANtopicObject.SP_SOLBEVIO) || (getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER));
  }

  public boolean isSolbevioMode() {
    return (getDisplayMode() == ANtopicObject.SP_SOLBEVIO);
  }

  /**
   * Topicbeschreibung
   */
  public String getTopicdesc() {
    return topicdesc;
  }

  /**
   * getTopicHost
   */
  public String getTopicHost() {
    // Returns an empty host instead of null when there is no server connection.
    if (sc == null) {
      return "";
    }
    return sc.getHost();
  }

  /*
   * Hole Topic Typ (Order /Workflow)
   */
  public int getTopicType () {
    return topictype;
  }

  /*
   * Hole Zeiger auf Server-Connection
   */
  public ANclient getServerConnection () {
    return sc;
  }

  /*
   * Hole Fehlerursache
   */
  public String getLastError () {
    return sc.gibErklaerung();
  }

  /*
   * holt die fuer das Topic zugeordnete Datenhaltung
   */
  private ANpagePool getAssignedPool() {
    String poolID = null;
    ANpagePool datapool = null;

    debug ("getAssignedPool, Start...");
    // In tree folder mode the pool belongs to the currently selected node, so the result changes
    // when the tree selection changes. Without a selected node the topic's own poolID is used.
    if (isTreeFolderMode()) {
      if ((foldertree != null) && (foldertree.getActualNode() != null)) {
        poolID = foldertree.getActualNode().getPoolID();
      } else {
        poolID = this.poolID;
      }
    } else {
      poolID = this.poolID;
    }
    debug ("getAssignedPool, Listing ANpools...");
    ANpools.dumpPoolList();
    debug ("...done [Listing ANpools]");
    debug ("getAssignedPool: poolID="+poolID+" searching...");
    datapool = ANpools.search (poolID);
    if (datapool==null)
      debug ("getAssignedPool: datapool=null!!");
    else
      debug ("getAssignedPool: datapoolID="+datapool.getPagePoolID()+", fullname="+datapool.getFullname());
    return datapool;
  }

  // Prueft, ob ein vorgegebenes Property fuer das Topic oder den
  // Foldertree gesetzt ist
  public boolean hasProperty(int prop, ANtopicObject topObj) {
     if (isTreeFolderMode()) {
      if ((foldertree != null) && (foldertree.getActualNode() != null)) {
        return foldertree.getActualNode().hasProperty(prop);
      } else {
        return false;
      }
    } else {
      if (topObj != null)
        return topObj.hasProperty(prop);
      else
        return false;
    }
  }

  /*
   * holt die fuer das Topic zugeordnete Datenhaltung und erzeugt diese
   */
  public ANpagePool getDataPool() {
    ANpagePool datapool = getAssignedPool();
    if (datapool != null) {
      // The pool is only made to exist on disk when it is registered; an unregistered ID yields
      // null and nothing is created.
      datapool.assertExistence();
    }
    return datapool;
  }

  /**
   * Topicname
   */
  public String getTopicName() {
    String tn;
    tn=topicname;

    if (isTreeFolderMode()) {
      if ((foldertree != null) && (foldertree.getActualNode() != null)) {
        tn = foldertree.getActualNode().getName();
        debug ("getTopicName, FolderTreeModus. topicname="+tn);
      } else {
        tn = topicname;
      }
    } else {
      tn = topicname;
    }
    debug ("getTopicName, resulted topicname="+tn);
    return tn;
  }

  /**
   * alte Getmethode f. Topicname
   */
  public String getTopicname() {
    return getTopicName();
  }

  /**
   * Topicbeschreibung
   */
  public String getTopicDesc() {
    String td;
    td=topicname;

    if (isTreeFolderMode()) {
      // The tree's description path takes precedence. An empty or null path, or no tree, falls
      // back to topicdesc. Outside tree folder mode the value returned is topicname.
      td = (foldertree != null) ? foldertree.getDescPath() : null;
      if (td==null || td.equals("")) td=topicdesc; // Wurzelknoten! (?)
      else {
        debug ("getTopicDesc, FolderTreeModus. topicdesc="+td);
        return td;
      }
    }
    debug ("getTopicDesc, resulted topicdesc="+td);
    return td;
  }

  private String dispModeDebugString (int dm) {
    switch (dm) {
     case ANtopicObject.SP_UNDEFINED:
        return "-1: undefined";
      case ANtopicObject.SP_PDFVIEWER:
        return "0: PDF viewer";
      case ANtopicObject.SP_SOLBEVIO:
        return "1:Solbevio";
      case ANtopicObject.SP_WEBCHECKVIEWER:
        return "2: WebCheck viewer";
      default:
        return ">2: undefined";
    }
  }

  /**
   * Anzeigemodus
   */
  private int getDisplayMode() {
    int dm;
    debug ("getDisplayMode, start");

    dm=ANtopicObject.SP_UNDEFINED;
    // A selected tree node carries its own display mode, which overrides the topic's mode and so
    // also decides isSpecDispMode and isSolbevioMode.
    if (isTreeFolderMode()) {
      if ((foldertree != null) && (foldertree.getActualNode() != null)) {
        dm = foldertree.getActualNode().getDisplayMode();
        debug ("getDisplayMode, FolderTreeModus. nodes displayMode="+dispModeDebugString (dm));
      } else {
        dm=displayMode;
        debug ("getDisplayMode, FolderTreeModus. baseNodes displayMode="+dispModeDebugString (dm));
      }
    } else {
      dm=displayMode;
      debug ("getDisplayMode, Order OR Workflow. displayMode="+dispModeDebugString (dm));
    }
    return dm;
  }

  /**
   * loescht die dem Topic zugeordnetet Datenhaltung
   */
  public void removeDataPool() {
    ANpagePool datapool = getAssignedPool();
    if (datapool != null){
      datapool.rm();
    }

  }

  /**
   * Userdatenbank wurde geaendert
   */
  public void changeUserDatabase (UserDatabase udb) {
    this.udb = udb;
    if (itemlist==null) return;

    int sort = 0;

    if (isOrderMode())
      sort = udb.getUser().getPageListSorting();
    else
      sort = udb.getUser().getFileListSorting();

    // Anpassung fuer Textlistensortierung im Spezialviewer (WebCheck/SolbeVio)
    if ((sort==ANitemList.SORTBYSTATUS) && isSpecDispMode())
      sort=ANitemList.SORTBYANNOSTATUS;
    else if ((sort==ANitemList.SORTBYSTATUS_INV) && isSpecDispMode())
      sort=ANitemList.SORTBYANNOSTATUS_INV;

    itemlist.setSort (sort);
    itemlist.resort();
    // Items are display-only unless the user's permission value is exactly 1.
    itemlist.setDisplayOnly (udb.getUser().getPermissions()!=User.EDIT_PERMISSION);
    itemlist.setCommonProcessing (udb.getUser().getCommonProcessing());

    if (itemlistview == null) return;

    // Die ItemListView erhaelt die ihrem Wesen nach konstanten
    // Parameter (Viewparameter)
    if (udb.getUser().getPageListType() == User.LIST_AS_TEXT)
      itemlistview.setAsText (udb.getUser().getPageListNrOfLines());
    else
      itemlistview.setAsIcon (udb.getUser().getIconPageListNrOfLines(), udb.getUser().getIconPageListNrOfColumns());
    itemlistview.setPDFinNewWindow (udb.getUser().getPDFinNewWindow());
    itemlistview.setTextListWithOvw (udb.getUser().getTextListWithOvw());
    itemlistview.setFormsSeparated (udb.getUser().getFormsSeparated());
  }

  /**
   * Liest Page- oder File-Array vom Server
   */
  private boolean readItems (boolean calledFromInit) {
    boolean useJavaScript;
    boolean isSolbeVio;
    int dispMode;
    String topicdir;
    String topicname;

    dispMode = getDisplayMode();
    // For a display mode of -1 or lower, the solbevio flag comes from the server configuration
    // instead of the topic or node.
    if (dispMode <= ANtopicObject.SP_UNDEFINED) { // Workflow-Viewer
      isSolbeVio = ud.sd().serverConf().isSolbevio();
    } else {
      isSolbeVio = isSolbevioMode();
    }
    useJavaScript = isSpecDispMode();
    topicname = getTopicName();

    debug ("readItems, displayMode="+dispMode);
    debug ("readItems, useJavaScrip="+useJavaScript);
    debug ("readItems, isSolbeVio="+isSolbeVio);
    debug ("readItems, topicname="+topicname);

    // wenn der Pool noch nicht existiert, hole diesen (-> beobachteten Pool
    // id suchen!)
    debug ("readItems, trying to get datapool...");
    ANpagePool p = getDataPool();
    // Without a pool there is no directory to read into, so any previous item list is dropped.
    if (p==null) {
      itemlist=null;
      error ("readItems, datapool == null!");
      return false;
    }
    topicdir = p.getDirname();

    if (isOrderMode()) { // Seitenliste
      itemlist = sc.getOrderPages (topicdir, topicname);
    } else if (isWorkflowMode()) { // Workflowdateien
      itemlist = sc.getWorkflowFiles (topicdir, topicname);
    } else if (isTreeFolderMode()) { // TreeFolderdateien
      // Wenn init datapool erzeugt, hole keine Items
      if (calledFromInit) {
        itemlist=null;
        return true;
      }
      if (foldertree==null) {
        debug("readItems, " + " foldertree == null!");
        return false;
      }
      debug ("readItems, KnotenID="+foldertree.getPathID());
      itemlist = sc.getTreeFolderFiles (topicdir, foldertree.getPathID());
    } else {
      itemlist = null;
    }

    if (itemlist == null) {
      debug("readItems, itemlist == null!");
      return false;
    }

    // Hier die Pager mit statischen Parametern beschicken
    int nrOfColumns = udb.getUser().getPageListNrOfColumns();
    int nrOfLines = udb.getUser().getPageListNrOfLines();
    if (udb.getUser().getPageListType() == User.LIST_AS_ICON){
      nrOfColumns = udb.getUser().getIconPageListNrOfColumns();
      nrOfLines = udb.getUser().getIconPageListNrOfLines();
    }
    // The pager is sized from the item count at read time and is rebuilt on every read.
    listpager = new ANlistPager (itemlist.size(), nrOfColumns, nrOfLines);

    if (isOrderMode()) {
      itemlistview = new ANpageListView (itemlist, listpager, useJavaScript);
      if (udb.getUser().getIconPagesAsDouble())
        setDispAsDoublePages();
      else
        setDispAsSinglePages();
    } else {
      itemlistview = new ANfileListView (itemlist, listpager, useJavaScript);
    }

    itemlistview.setSpecDispMode (dispMode);
    itemlistview.setTopicType (topictype);
    // This must run after the view exists, because changeUserDatabase only sets the sort and view
    // parameters when itemlist and itemlistview are both non-null.
    changeUserDatabase (udb);
    itemlist.resort(); // Sortieren und Teilliste ermitteln
    return true;
  }

  /*
   * Liest Page- oder File-Array vom Server /public
   */
  public boolean readTopicItems() {
    return readItems (false);
  }

  /*
   * Liest Booklet-Array vom Server
   */
  public boolean readTopicBooklets(){
    if (!isOrderMode()) return false;

    bookletlist = sc.getBooklets (getDataPool().getDirname(), getTopicName());
    if (bookletlist == null) {
      debug("readTopicBooklet, bookletlist == null!");
      return false;
    }
    bookletpager = new ANlistPager (bookletlist.size(), -1, -1);
    // The booklet view uses the special viewer when the topic asks for it or when the server is
    // configured for solbevio.
    bookletlistview = new ANbookletListView(bookletlist, bookletpager, isSpecDispMode() || ud.sd().serverConf().isSolbevio());
    bookletlist.resort();
    return true;
  }

  /**
   * Liest Status Beschreibungen
   */
  private void readTopicDescriptions() {
    ANstatusType statusType = null;

    if (isWorkflowMode()) {
      statusType = ANfileStatusType.getInstance();
    } else if (isOrderMode()) {
      statusType = ANpageStatusType.getInstance();
    } else if (isTreeFolderMode()) {
      statusType = ANfileStatusType.getInstance();
    } else {
      statusType = null;
    }

    if (statusType != null) {
      String desc="";
      Vector descs = sc.getStatusDescriptions (getTopicName(), topictype);
      if (descs == null) return;
      // The vector index is the status value, so descriptions are set by position. Null or empty
      // entries are skipped and leave any earlier description for that value unchanged.
      for (int value=0; value<descs.size(); value++) {
        desc = (String)descs.get(value);
        debug ("readTopicDescriptions, desc="+desc);
        if (desc != null && !desc.equals(""))
          statusType.setDescription (value, desc);
      }
    }
  }

  private void bookletStatus(){
  }

  /**
   * Kopiert alle Uebersichtgrafiken in das uebergebene Verzeichnis.
   * Ueberschreibt dadurch kurzzeitig den bestehenden Seitenpool.
   */
  public boolean copyOvwImages (String destdir) {
    String topicdir,topicname;

    if (sc == null) {
      return false;
    }

    // Each branch replaces itemlist with the list the server call returns. If a copy fails, the
    // topic loses its item list until the items are read again; an unknown topic type also clears
    // it.
    topicdir = getDataPool().getDirname();
    topicname = getTopicName();

    if (isOrderMode()) { // Seitenbilder
      itemlist = sc.copyOrderOvwImages (topicdir, topicname, (ANpageList)itemlist, destdir);
    } else if (isWorkflowMode()) { // Workflow-Dateien
      itemlist = sc.copyWorkflowOvwImages (topicdir, topicname, (ANfileList)itemlist, destdir);
    } else if (isTreeFolderMode()) { // TreeFolder-Dateien
      itemlist = sc.copyTreeFolderOvwImages (topicdir, topicname, (ANfileList)itemlist, destdir);
    } else {
      itemlist = null;
    }
    return (itemlist !=null);
  }

  /**
   * Kopiert ein Item in das uebergebene Verzeichnis.
   */
  public boolean copyItem (ANitemObject obj, String destdir) {
    ANpageObject po;
    ANfileObject fo;
    boolean ok=false;

    if (isOrderMode()) { // Seite
      debug ("copyItem, copyPage (I2K_ORDER_TOPIC)...");
      po = sc.copyPage (getTopicName(), (ANpageObject)obj, destdir);
      ok = (po!=null);
    } else if (isWorkflowMode()) { // Workflow-Datei
      debug ("copyItem, copyFile (WORKFLOW_TOPIC)...");
      // The numeric type passed here matches topictype: 1 for workflow, 2 for tree folder. The
      // same values are used in sendStatus.
      fo = sc.copyFile (getTopicName(), ANprotocol.WORKFLOW_TOPIC, (ANfileObject)obj, destdir);
      ok = (fo!=null);
    } else if (isTreeFolderMode()) { // TreeFolder-Datei
      debug ("copyItem, copyFile (TREEFOLDER_TOPIC)...");
      fo = sc.copyFile (getTopicName(), ANprotocol.TREEFOLDER_TOPIC, (ANfileObject)obj, destdir);
      ok = (fo!=null);
    }
    return ok;
  }

  /**
   * Kopiert ein DoppelItem in das uebergebene Verzeichnis.
   */
  public boolean copyDoubleItem (ANdoubleObject dblobj, String destdir) {
    ANdoubleObject dblo;
    boolean ok=true;

    if (isOrderMode()) { // Seite
      dblo = sc.copyDoublePage (getTopicName(), dblobj, destdir);
      ok = (dblo!=null);
    } else {
      ok=false;
    }
    return ok;
  }

  /**
   * Kopiert ein Booklet in das uebergebene Verzeichnis.
   */
  public boolean copyBooklet (ANitemObject obj, String destdir) {
    return (sc.copyBooklet (getTopicName(), (ANbookletObject)obj, destdir)!=null);
  }

  public boolean sendStatus() {
    boolean ok = false;
    String topicname;

    if (itemlist==null) return false;

    topicname = getTopicName();
    if (isOrderMode())
      ok = sc.setPageStatus (topicname, itemlist);
    else if (isWorkflowMode())
      ok = sc.setFileStatus (topicname, ANprotocol.WORKFLOW_TOPIC, itemlist);
    else if (isTreeFolderMode())
      ok = sc.setFileStatus (topicname, ANprotocol.TREEFOLDER_TOPIC, itemlist);

    // The commit status is cleared only after the server accepts the status. On failure the
    // pending changes stay marked so a later sendStatus can resend them.
    if (ok) itemlist.clearCommitStatus();
    if (ok) itemlist.resort();

    return ok;
  }

  public boolean informFilesUploaded(ANuploadedFileList list){
    return sc.informFilesUploaded(getTopicName(), topictype, list);
  }


  /**
   * The new sort is stored in the user database first, then changeUserDatabase applies it to the
   * list and the view.
   */
  public void setSort (int sort) {
    if (isOrderMode())
      udb.setPageSort (sort);
    else
      udb.setFileSort (sort);
    changeUserDatabase (udb);
    if (itemlist != null)
      itemlist.resort();
  }

  /**
   * Returns the stored sort value, not the 10/11 remapping applied for the special viewers.
   * Returns 0 when no user is known.
   */
  public int getSort() {
    if (isOrderMode()) {
      if (udb != null && udb.getUser() != null)
        return udb.getUser().getPageListSorting();
      else 
        return User.SORTBYSTATUS;
    }
    else {
      if (udb != null && udb.getUser() != null)
        return udb.getUser().getFileListSorting();
      else
        return User.SORTBYSTATUS;
    }
  }

  public ANtree getFolderTree() {
    return foldertree;
  }

  public boolean hasFolderTree() {
    return (foldertree != null);
  }

  // *** getter methods ***************************************

  public ANlistPager getPager() {
    return listpager;
  }

  public ANitemListView getItemListView() {
    return itemlistview;
  }

  /**
   * False both when nothing has been read and when the server returned an empty list.
   */
  public boolean hasTopicItems() {
    if (itemlist==null) return false;
    if (itemlist.size()>0) return true;
    return false;
  }

  public ANitemList getTopicItems() {
    return itemlist;
  }

  /**
   * Only valid after items have been read; itemlist is null before that and after a failed read or
   * copy.
   */
  public ANitemObject searchId (String name) {
    return itemlist.searchId(name);
  }

  /**
   * Only valid after readItems has created the view.
   */
  public ANdoubleObject findDoubleItem (int id) {
   return itemlistview.findDoubleItem (id);
  }

  public ANdoubleObject findPreviousDoubleItem (int id) {
    return itemlistview.findPreviousDoubleItem (id);
  }

  public ANdoubleObject findNextDoubleItem (int id) {
    return itemlistview.findNextDoubleItem(id);
  }

  public ANitemListView getTopicItemListView() {
    return itemlistview;
  }

  // liefert ein Objekt mit gesuchter Vektorposition
  public ANitemObject findItem (int id) {
    return itemlist.findItem(id);
  }

  /**
   * The flag is kept even when no view exists yet, but readItems sets it again from the user
   * setting for order topics.
   */
  public void setDispAsSinglePages() {
    dispAsDoublePages = false;
    if (itemlistview == null) return;
    getTopicItemListView().setDispAsSinglePages();
  }

  public void setDispAsDoublePages() {
    dispAsDoublePages = true;
    if (itemlistview == null) return;
    getTopicItemListView().setDispAsDoublePages();

  }

  public boolean getDispAsDoublePages() {
    return dispAsDoublePages;
  }


  public ANlistPager getBookletPager() {
    return bookletpager;
  }

  public boolean hasBooklets() {
    if (bookletlist==null) return false;
    if (bookletlist.size()>0) return true;
    return false;
  }

  public ANitemList getTopicBooklets() {
    return bookletlist;
  }

  public String getHtml() {
    int form, nrOfForms;
    StringBuffer buf;

    if (itemlistview == null)
      return "";

    // Without an item list the form count stays -1, which always selects the normal rendering.
    nrOfForms=-1;
    if (itemlist != null)
      nrOfForms=itemlist.getNumOfForms();
    debug ("getHtml: Anzahl der Formen="+nrOfForms);

    // Forms are rendered separately only for order topics with more than one form, forms separated
    // and a text (non-icon) view. Otherwise the whole list is rendered once.
    if (nrOfForms > 1 && isOrderMode() && itemlistview != null && itemlistview.getFormsSeparated() && !itemlistview.asIcon) {
      debug ("getHtml: Multiformanzeige");

      buf = new StringBuffer();
      buf.append("");
      // Forms are numbered from 1 up to nrOfForms. A separator goes between forms but not after
      // the last, so 3 forms give 2 separators.
      for (form = 1; form <= nrOfForms; form++) {
        buf.append(itemlistview.getHtmlForm(ud, itemlist, listpager, form));
        if (form < nrOfForms) {
          buf.append("\n<br><br>\n");
        }
      }
      return buf.toString();
    } else {
      debug ("getHtml: Normalanzeige");
      return itemlistview.getHtml(ud, itemlist, listpager);
    }
  }

  public String getBookletHtml() {
    debug ("getBookletHtml, start... "+bookletlistview);
     return bookletlistview.getHtml (ud, bookletlist, bookletpager);
  }

  public String getHistoryHtml() {
    if (historylist == null || historylist.isEmpty()) return "";
    return historylist.toHtml(this);
  }

  public void setHistorylist(ANhistoryList list){
    historylist = list;
    // A newly assigned history list starts with nothing selected.
    if (historylist != null) historylist.deselectAll();
  }

  public ANhistoryList getHistorylist(){
    return historylist;
  }
}
