/*
 * Handles the web client's form posts and a page-flip GET. Each POST is mapped to an action number
 * through the name table built in the constructor, checked against the session, its Userdata and
 * the server connection, and then dispatched by a switch. Handlers copy form fields into the topic
 * held in Userdata, call the topic and connection objects, and answer with a redirect to a JSP or
 * a message page. A topic must first be activated by activateSelectedTopic or activateSelectedTree
 * before page, status, history and flip actions can work on it. Status edits run assignNewStatus
 * first, then sendStatus, which spreads them with enterForAll and commits them.
 */
package dradanix;

import base.ANlogger;
import base.ANpools;
import base.BITSET;
import base.DirAcces;
import base.HtmlErrMsg;
import base.HtmlStrMsg;
import base.LanguageBundle;

import client_server.ANprotocol;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANdoubleList;
import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANitemList;
import lists.ANorderList;
import lists.ANpageList;
import lists.ANtopicList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import login.LoginUserList;
import login.User;

import mail.MailBase;
import mail.MailSender;
import mail.Maildata;

import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANfileObject;
import objects.ANitemObject;
import objects.ANpageObject;
import objects.ANtopicObject;

import pageflip.PageFlip;

import tree.ANtree;

public class DradanixServlet extends HttpServlet { 

  /**
   * Prefixes every log line written through the helpers below. It is also the default section in
   * which the one-argument getMsg looks up messages; the two-argument form can pick another
   * section, such as "Maildata".
   */
  private static final String sectionN = "DradanixServlet";

  /**
   * Action numbers returned by ANaction.id() and switched on in doPost. Several request names map
   * to the same number; for example, "logout" and "menu-selected-logout" both give ACTION_LOGOUT.
   * Each value must therefore be distinct among these constants, but a value may serve more than
   * one name.
   */
  private static final int  ACTION_NO_ACTION               = 0  ;
  private static final int  ACTION_LOGOUT                  = 1  ;
  private static final int  ACTION_NEW_PASSWORD            = 2  ;
  private static final int  ACTION_SELECT_ORDER            = 3  ;
  private static final int  ACTION_SEND_SELECTIONS         = 4  ;
  private static final int  ACTION_REREAD_PAGES            = 5  ;
  private static final int  ACTION_COPYPAGE                = 6  ;
  private static final int  ACTION_MENU_SELECTED           = 7  ;
  private static final int  ACTION_HOME                    = 8  ;
  private static final int  ACTION_ORDER                   = 9  ;
  private static final int  ACTION_HELP                    = 10 ;
  private static final int  ACTION_LANG                    = 11 ;
  private static final int  ACTION_BACK                    = 12 ;
  private static final int  ACTION_SCROLL_LIST_BACKWARD    = 13 ;
  private static final int  ACTION_SCROLL_LIST_FORWARD     = 14 ;
  private static final int  ACTION_REDISPLAY               = 15 ;
  private static final int  ACTION_PAGES                   = 16 ;
  private static final int  ACTION_PREFER                  = 17 ;
  private static final int  ACTION_SCROLL_LIST_ONE_BACKWARD= 18 ;
  private static final int  ACTION_SCROLL_LIST_START       = 19 ;
  private static final int  ACTION_SCROLL_LIST_ONE_FORWARD = 20 ;
  private static final int  ACTION_SCROLL_LIST_END         = 21 ;
  private static final int  ACTION_REREAD_TOPICS           = 22 ;
  private static final int  ACTION_MAIL                    = 23 ;
  private static final int  ACTION_LISTTYPETEXT            = 24 ;
  private static final int  ACTION_LISTTYPEICON            = 25 ;
  private static final int  ACTION_ICON_COPYPAGE           = 26 ;
  private static final int  ACTION_PDFNEWWINDOW            = 27 ;
  private static final int  ACTION_PDFSAMEWINDOW           = 28 ;
  private static final int  ACTION_PREF_OKAY               = 29 ;
  private static final int  ACTION_PREF_CANCEL             = 30 ;
  private static final int  ACTION_ABOUT                   = 31 ;
  private static final int  ACTION_SELECT_WORKFLOW         = 32 ;
  private static final int  ACTION_UPLOAD                  = 33 ;
  private static final int  ACTION_HISTORY                 = 34 ;
  private static final int  ACTION_REREAD_HISTORY          = 35 ;
  private static final int  ACTION_CLOSE                   = 36 ;
  private static final int  ACTION_STATUS_FORPRINT         = 37 ;
  private static final int  ACTION_STATUS_FORCORRECTION    = 38 ;
  private static final int  ACTION_SELECT_BOOKLET          = 39 ;
  private static final int  ACTION_COPYBOOKLET             = 40 ;
  private static final int  ACTION_LOGOUT_SAVESTATUS       = 41 ;
  private static final int  ACTION_LOGOUT_DONTSAVESTATUS   = 42 ;
  private static final int  ACTION_LOGOUT_ABORT            = 43 ;
  private static final int  ACTION_PAGEFLIP                = 44 ;
  private static final int  ACTION_PAGEFLIPCLOSE           = 45 ;
  private static final int  ACTION_LISTTYPEDOUBLEPAGES     = 46 ;
  private static final int  ACTION_LISTTYPESINGLEPAGES     = 47 ;
  private static final int  ACTION_START_DOUBLEPAGES       = 48 ;
  private static final int  ACTION_COPYDOUBLEPAGE          = 49 ;
  private static final int  ACTION_SELECT_TREEFOLDER       = 50 ;
  private static final int  ACTION_SELECT_TREENODE         = 51 ;
  private static final int  ACTION_TOPICLIST_SORT_BY_NAME  = 52 ;
  private static final int  ACTION_TOPICLIST_SORT_BY_COMPANY = 53 ;
  private static final int  ACTION_TOPICLIST_SORT_BY_SERVER = 54 ;
  private static final int  ACTION_TOPICLIST_SORT_BY_MASTER= 55 ;
  private static final int  ACTION_PREFER_PAGES            = 56 ;
  private static final int  ACTION_SELECT_ALL_ITEMS        = 57 ;
  private static final int  ACTION_SELECT_NO_ITEMS         = 58 ;
  private static final int  ACTION_TEST                    = 99 ;

  /**
   * Name-to-number table, filled once by the constructor. The one servlet instance serves all
   * requests, and after construction the table is only read, through getAction in doPost.
   */
  private ANactions actions = null;

  /**
   * The log helpers are static so that the static logout method can log too. Each one adds the
   * class prefix before passing the text to ANlogger.
   */
  private static void debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
  }


  private static void error(String msg) {
    ANlogger.error(sectionN + ": " + msg);
  }


  private static void info(String msg) {
    ANlogger.info(sectionN + ": " + msg);
  }


  private void warn(String msg) {
    ANlogger.warn(sectionN + ": " + msg);
  }


  /**
   * Message lookups go through LanguageBundle. The section argument selects a group of message
   * IDs, and the shorter overloads fix it to this class's section.
   */
  private String getMsg(String sectionN, String msgID) {
    return LanguageBundle.getMsg(sectionN,msgID);
  }


  private String getMsg(String msgID) {
    return getMsg(sectionN,msgID);
  }


  /**
   * Passes the argument array on to LanguageBundle, together with this class's section, for
   * messages that take values.
   */
  private String getMsg(String msgID, Object[] args) {
    return LanguageBundle.getMsg(sectionN,msgID,args);
  }


  /**
   * Builds the action table once per servlet instance, so every request sees the same mapping.
   */
  public DradanixServlet() { 
    actions = registerActions();
  }


  /**
   * Debug aid that logs each request parameter name with the first value getParameter returns for
   * it. A null or empty name is logged as such.
   */
  private void debugListRequestElements(HttpServletRequest request) {
    debug("listRequestElement:");
    Enumeration e = request.getParameterNames();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      if (name != null && !name.equals("")) {
        debug("   Element: name=" + name + ", value=" + request.getParameter(name));
      }
      else {
        debug("   Element: name=null oder Leerstring");
      }
    }
  }


  /**
   * Returns a fresh table mapping form element names to action numbers. The handlers for names
   * ending in '*' read action.value() to get the chosen order, workflow, page, booklet or node, as
   * the language handler does. How a request is matched against these names is decided inside
   * ANactions. Adding an action needs a constant, an entry here and a case in doPost's switch.
   */
  private ANactions registerActions() {
    ANactions actions = new ANactions();

    // Menu entries. The visible names differ from the action names: "menu-selected-check" leads to
    // ACTION_PAGES, "menu-selected-envset" to ACTION_PREFER and "menu-selected-protocol" to
    // ACTION_HISTORY.
    actions.register("menu-selected-home"               , ACTION_HOME);
    actions.register("menu-selected-order"              , ACTION_ORDER);
    actions.register("menu-selected-check"              , ACTION_PAGES);
    actions.register("menu-selected-envset"             , ACTION_PREFER);
    actions.register("menu-selected-envset-pages"       , ACTION_PREFER_PAGES);
    actions.register("menu-selected-logout"             , ACTION_LOGOUT);
    actions.register("menu-selected-help"               , ACTION_HELP);
    actions.register("menu-selected-about"              , ACTION_ABOUT);
    actions.register("menu-selected-protocol"           , ACTION_HISTORY);

    actions.register("logout"                           , ACTION_LOGOUT);
    actions.register("newpw"                            , ACTION_NEW_PASSWORD);
    actions.register("selectorder*"                     , ACTION_SELECT_ORDER);
    actions.register("selectworkflow*"                  , ACTION_SELECT_WORKFLOW);
    actions.register("selecttreefolder*"                , ACTION_SELECT_TREEFOLDER);
    actions.register("selecttreenode*"                  , ACTION_SELECT_TREENODE);
    actions.register("sendselections"                   , ACTION_SEND_SELECTIONS);
    actions.register("reread"                           , ACTION_REREAD_PAGES);
    actions.register("rereadOrd"                        , ACTION_REREAD_TOPICS);
    actions.register("rereadHisto"                      , ACTION_REREAD_HISTORY);
    actions.register("mail"                             , ACTION_MAIL);
    actions.register("upload"                           , ACTION_UPLOAD);

    actions.register("copypage*"                        , ACTION_COPYPAGE);
    actions.register("icon_copypage*"                   , ACTION_ICON_COPYPAGE);
    actions.register("copydoublepage*"                  , ACTION_COPYDOUBLEPAGE);
    actions.register("lang*"                            , ACTION_LANG);
    actions.register("lang"                             , ACTION_LANG);
    // Six scroll names. doPost handles each one with a single pager call: a page, a line, or a
    // jump to the start or end, backward or forward.
    actions.register("scrolllist-backward"              , ACTION_SCROLL_LIST_BACKWARD);
    actions.register("scrolllist-one-backward"          , ACTION_SCROLL_LIST_ONE_BACKWARD);
    actions.register("scrolllist-start"                 , ACTION_SCROLL_LIST_START);
    actions.register("scrolllist-forward"               , ACTION_SCROLL_LIST_FORWARD);
    actions.register("scrolllist-one-forward"           , ACTION_SCROLL_LIST_ONE_FORWARD);
    actions.register("scrolllist-end"                   , ACTION_SCROLL_LIST_END);
    actions.register("listtypetext"                     , ACTION_LISTTYPETEXT);
    actions.register("listtypeicon"                     , ACTION_LISTTYPEICON);
    actions.register("listtypedoublepages"              , ACTION_LISTTYPEDOUBLEPAGES);
    actions.register("listtypesinglepages"              , ACTION_LISTTYPESINGLEPAGES);

    actions.register("pdfnewwindow"                     , ACTION_PDFNEWWINDOW);
    actions.register("pdfsamewindow"                    , ACTION_PDFSAMEWINDOW);
    actions.register("prefokay"                         , ACTION_PREF_OKAY);
    actions.register("prefcancel"                       , ACTION_PREF_CANCEL);

    // Bulk status buttons. Both go to changeStatusForAll; the print button passes ready set to
    // true.
    actions.register("status-forprint"                  , ACTION_STATUS_FORPRINT);
    actions.register("status-forcorrection"             , ACTION_STATUS_FORCORRECTION);

    actions.register("selectbooklet*"                   , ACTION_SELECT_BOOKLET);
    actions.register("copybooklet*"                     , ACTION_COPYBOOKLET);
    actions.register("startdoublepages*"                , ACTION_START_DOUBLEPAGES);

    actions.register("pageflip"                         , ACTION_PAGEFLIP);
    actions.register("close-pageflip"                   , ACTION_PAGEFLIPCLOSE);

    // Answers from the yes/no page that ACTION_LOGOUT shows when changes are pending. These names
    // match the IDs set there with setYesNo_IDs.
    actions.register("logoutsavestatus"                 , ACTION_LOGOUT_SAVESTATUS);
    actions.register("logoutdontsavestatus"             , ACTION_LOGOUT_DONTSAVESTATUS);
    actions.register("logoutabort"                      , ACTION_LOGOUT_ABORT);

    // Each sort name toggles the direction of its key through getNewSort. The result is applied to
    // every topic list the user may view.
    actions.register("sortByName"                       , ACTION_TOPICLIST_SORT_BY_NAME);
    actions.register("sortByCompany"                    , ACTION_TOPICLIST_SORT_BY_COMPANY);
    actions.register("sortByServer"                     , ACTION_TOPICLIST_SORT_BY_SERVER);
    actions.register("sortByMaster"                     , ACTION_TOPICLIST_SORT_BY_MASTER);

    actions.register("back"                             , ACTION_BACK);
    actions.register("redisplay"                        , ACTION_REDISPLAY);
    actions.register("close"                            , ACTION_CLOSE);
    actions.register("selectall"                        , ACTION_SELECT_ALL_ITEMS);
    actions.register("selectnone"                       , ACTION_SELECT_NO_ITEMS);
    actions.register("test"                             , ACTION_TEST);
    return actions;
  }


  /**
   * Serves only the GET whose "pageflip" parameter equals "pageflip"; any other GET goes to
   * HttpServlet.doGet, which answers with the container's default reply for an unsupported method.
   * The page-flip path repeats doPost's Userdata and connection checks, then prepares the flip as
   * ACTION_PAGEFLIP does. It adds one step: it copies overview images when the item list has none.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    String value = request.getParameter("pageflip");
    if (value != null && value.equals("pageflip")) {
      String msg          = "";
      Userdata ud         = null;
      debug("checking Http-Session...");
      // getSession() creates a session when none exists, so a visitor without one reaches the
      // Userdata check below and is redirected.
      HttpSession httpSession = request.getSession();
      ud = (Userdata) httpSession.getAttribute("Userdata");
      if (ud == null) {
        Userdata.setErrorMsg("_ALL.invalidSession");
        msg = getMsg("DradanixServlet", "invalidSession");
        error("...Userdata ist null: " + msg);
        redirect("", "../dradanix", response);
        httpSession.removeAttribute("myConnection");
        return;                // Abbrechen ohne Fehlerausgaben
      }
      debug("...done [Userdata]");
      debug("Connection to ANserver aus Session holen...");

      // A missing or disconnected server connection marks the user logged out before the redirect.
      // The next POST then fails the getLoggedIn check in doPost.
      if (ud.sd().srvConn() == null || !ud.sd().srvConn().isConnected()) {
        ud.setLoggedIn(false);
        Userdata.setErrorMsg("_ALL.invalidSession");
        msg = getMsg("DradanixServlet", "invalidSession");
        debug("...isConnected=FALSE " + msg);
        redirect("", "../dradanix", response);
        return;                // Abbrechen ohne Fehlerausgaben
      }

      debug("...done [Connection to ANserver]");
      // destdir is the pool's full file-system path, where PageFlip writes its output. The
      // relative dirname is used further down to build the URL.
      String destdir = ud.getTopic().getDataPool().getFullname();
      debug("ACTION_PAGEFLIP: topicpath=" + destdir);
      debug("                 relatpath=" + ud.getTopic().getDataPool().getDirname());

      String srcDir = ud.getApplicationRootDir() + "/" + "files";
      ANitemList list = ud.getTopic().getTopicItems();
      // Passing true bypasses ud.mustCopyOvwImages(), so the copy runs even when Userdata does not
      // consider it due.
      if (!list.hasOvwImages()) {
        copyOvwImages(ud, true);     // wenn keine Ovw-Bilder vorhanden => triggern
      }
      PageFlip pgflp = new PageFlip();
      pgflp.preparePageFlip(srcDir, list, destdir);
      // The prepared PageFlip is kept in Userdata, which lives in the session, so it outlasts this
      // request.
      ud.setPageFlip(pgflp);

      // The JSP path is the pool directory root joined with this topic's pool dirname and then
      // "pageflip.jsp", redirected relative to the user's base URL. ACTION_PAGEFLIP in doPost
      // builds the same path.
      String relPoolDir = DirAcces.includePath(ANpagePool.poolDir, ud.getTopic().getDataPool().getDirname());
      redirect(ud.getBaseURL(), DirAcces.includePath(relPoolDir, "pageflip.jsp"), response);
      return;
    }
    super.doGet(request, response);   // fall nix passt
  }


  /**
   * Builds the target URL and redirects through encodeRedirectURL, which lets the container add
   * the session ID when cookies are off. An empty baseURL leaves dest untouched, so "../dradanix"
   * stays relative to the current request. Otherwise the parts are joined with one slash: base
   * "ctx" and dest "dradanix_home.jsp" give "ctx/dradanix_home.jsp", and an empty dest gives
   * "ctx/". baseURL must not be null.
   */
  private void redirect(String baseURL, String dest, HttpServletResponse response)
    throws IOException {
    String url = "";
    if (baseURL.equals("")) {
      url = dest;
    } else {
      url = baseURL + "/" + dest;
    }
    debug("redirection to " + dest + "...");
    response.sendRedirect(response.encodeRedirectURL(url));
  }
  

  /**
   * Scans the topic's item list, not the double-page list, and answers true at the first item
   * whose commit flag is set and whose status equals forStatus. With ANstatusType.ALL, any flagged
   * item counts. The flags come from assignNewStatus, changeStatusForAll or enterForAll, so
   * callers run assignNewStatus first. A missing topic or list gives false.
   */
  private boolean hasNewStatus(Userdata ud, HttpServletRequest request, int forStatus) {
    if (ud.getTopic() == null) {
      return false;
    }
    ANitemList list = ud.getTopic().getTopicItems();
    if (list == null) {
      return false;
    }
    Iterator it = list.iterator();
    ANitemObject obj = null;
    while (it.hasNext()) {
      obj = (ANitemObject) it.next();
      if (obj.getCommitNeeded()) {
        if (forStatus == ANstatusType.ALL) {
          return true;
        }
        else if (obj.getStatus().getValue() == forStatus) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * True when some item both awaits commit and reports a negative status. ud.getTopic() must not
   * be null; the mail action calls this only after hasNewStatus returned true, which already
   * required a topic.
   */
  private boolean hasNewBadStatus(Userdata ud) {
    ANitemList list = ud.getTopic().getTopicItems();
    if (list == null) {
      return false;
    }
    Iterator it = list.iterator();
    ANitemObject obj = null;
    String item = "";
    while (it.hasNext()) {
      obj = (ANitemObject) it.next();
      if (obj.getCommitNeeded() && obj.hasNegativeStatus()) {
        return true;
      }
    }
    return false;
  }


  /**
   * Copies form values into the selected topic. For every object with count n, a non-empty
   * "sel_item<n>" marks it selected, and a non-empty "item<n>" is parsed as its new status number;
   * Integer.parseInt throws on anything else. Returns whether at least one object was selected.
   * Selections are only set here, never cleared; sendStatus, changeStatusForAll and selectAll
   * clear them.
   */
  private boolean assignNewStatus(Userdata ud, HttpServletRequest request, 
                                  boolean onlySelect)  {
    if (ud == null || ud.getTopic() == null) {
      return false;
    }

    ANdoubleObject dbl = null;
    ANitemObject obj = null;
    boolean oneSelected = false;
    String sel = "";
    // An order topic shown as double pages posts one field set per double object, keyed by that
    // object's count, so the double list is read instead of the item list. All other topics are
    // read per item.
    if (ud.getTopic().getTopicType() == ANprotocol.I2K_ORDER_TOPIC &&
        ud.getTopic().getDispAsDoublePages()) {
      // Seitenpaar
      ANdoubleList doublelist = ud.getTopic().getItemListView().getDoublelist();
      if (doublelist == null) {
        return false;
      }
      Iterator it = doublelist.iterator();
      String item = "";
      while (it.hasNext()) {
        dbl = (ANdoubleObject) it.next();
        if (dbl != null) {
          // A checkbox that is not ticked is absent from the request, so null and empty both mean
          // not selected. An earlier selection stays in place.
          sel = request.getParameter("sel_item" + dbl.getCount());
          if (sel != null && !sel.equals("")) {
            debug("assignNewStatus, dbl selected " + sel + " " + dbl.getCount());
            dbl.setSelected();
            oneSelected = true;
          }
          item = request.getParameter("item" + dbl.getCount());
          if (dbl != null && item != null && !item.equals("")) {
            int status = Integer.parseInt(item);
            // Only a value that differs from the stored one sets the flags. Example: with stored
            // status 2, posted "item7"="3" sets status 3, marks the commit, and marks mailing if 3
            // counts as negative. Posting "2" again changes nothing, so re-reading an unchanged
            // form adds no pending work.
            if (status != dbl.getStatusValue()) {
              dbl.setStatusValue(status);
              dbl.setCommitNeeded(true);
              dbl.setMailingNeeded(dbl.hasNegativeStatus());
            }
          }
        }
      }
      return oneSelected;
    }
    else {
      // einzelne Seite
      ANitemList list = ud.getTopic().getTopicItems();
      if (list == null) {
        return false;
      }
      Iterator it = list.iterator();
      String item = "";
      while (it.hasNext()) {
        obj = (ANitemObject) it.next();
        if (obj != null) {
          sel = request.getParameter("sel_item" + obj.getCount());
          if (sel != null && !sel.equals("")) {
            debug("#######assignNewStatus, obj selected " + sel + " " + obj.getNumber());
            obj.setSelected();
            oneSelected = true;
          }
          item = request.getParameter("item" + obj.getCount());
          if (item != null && !item.equals("")) {
            int status = Integer.parseInt(item);
            // Same rule for single items. Because the stored value now equals the posted one, a
            // second call with the same request finds no differences. That is why sendStatus can
            // call this again after ACTION_SEND_SELECTIONS already has.
            if (status != obj.getStatusValue()) {
              obj.setStatusValue(status);
              obj.setCommitNeeded(true);
              obj.setMailingNeeded(obj.hasNegativeStatus());
            }
          }
        }
      }
      return oneSelected;
    }
  }


  /**
   * Form copy whose result is not needed. Most actions on the pages view call it first, so edits
   * made on screen are kept before paging, sending, mailing or logging out.
   */
  private void assignNewStatus(Userdata ud, HttpServletRequest request) {
    assignNewStatus(ud, request, false);
  }


  /**
   * Same copy, but it returns whether any object was selected; changeStatusForAll relies on that
   * result.
   */
  private boolean assignSelections(Userdata ud, HttpServletRequest request) {
    return assignNewStatus(ud, request, true);
  }


  /**
   * Remembers the page the user came from, so ACTION_BACK can return there through returnFromMsg
   * after the message or help page.
   */
  private void displayMsg(String srcJspName, String destJspName, 
                          Userdata ud, HttpServletResponse response)
    throws ServletException, IOException {
    ud.setBackwardJspName(srcJspName);
    redirect(ud.getBaseURL(), destJspName, response);
  }


  /**
   * Redirects to the remembered page, makes it the current JSP name again, and then forgets it, so
   * a second BACK finds an empty name and returns without redirecting. getBackwardJspName() must
   * not return null.
   */
  private void returnFromMsg(HttpServletResponse response, Userdata ud)
    throws ServletException, IOException {
    if (ud.getBackwardJspName().equals("")) {
      return;
    }
    ud.setJspName(ud.getBackwardJspName());
    redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
    ud.setBackwardJspName("");
  }


  /**
   * Lists the items flagged for mailing, in list order. With numOnly, page numbers are joined into
   * one bracketed text: pages 3 and 5 give " <pages text>= [ 3, 5 ]", starting with a space, and
   * with no flagged page the result stays empty without brackets. Otherwise each page gives
   * "<filename>(<pagenum text>= <n>)" and a newline. The list is cast to ANpageList, so only order
   * topics fit; getCorrectedItems ensures this.
   */
  private String getCorrectedPages(Userdata ud, HttpServletRequest request,
                                   boolean numOnly) {
    String s = "";

    if (ud.getTopic() == null || ud.getTopic().getTopicItems() == null) {
      return "";
    }

    ANpageList list = (ANpageList) ud.getTopic().getTopicItems();
    Iterator it = list.iterator();
    ANpageObject pgObj = null;
    while (it.hasNext()) {
      pgObj = (ANpageObject) it.next();
      if (pgObj.getMailingNeeded()) {
        if (numOnly) {
          if (s.equals("")) {
            s = s + " " + getMsg("DradanixServlet", "pages") + "= [ ";
          } else {
            s = s + ", ";
          }
          s = s + pgObj.getPageNum();
        } else {
          s = s + pgObj.getFilename() + "(" + getMsg("DradanixServlet", "pagenum") + "= " + pgObj.getPageNum() + ")\n";
        }
      }
    }
    if (numOnly && !s.equals("")) {
      s = s + " ]";
    }
    return s;
  }


  /**
   * Counterpart for non-order topics: one flagged filename per line, from a list cast to
   * ANfileList. There are no page numbers here, so there is no short form.
   */
  private String getCorrectedFiles(Userdata ud, HttpServletRequest request) {
    String s = "";

    if (ud.getTopic() == null || ud.getTopic().getTopicItems() == null) {
      return "";
    }

    ANfileList list = (ANfileList) ud.getTopic().getTopicItems();
    Iterator it = list.iterator();
    ANfileObject fObj = null;
    while (it.hasNext()) {
      fObj = (ANfileObject) it.next();
      if (fObj.getMailingNeeded()) {
        s = s + fObj.getFilename() + "\n";
      }
    }
    return s;
  }
  

  /**
   * Chooses by topic mode. Order topics list pages; every other mode lists files, where numOnly
   * has no effect. ud.getTopic() must be set before this is called.
   */
  private String getCorrectedItems(Userdata ud, HttpServletRequest request, 
                                   boolean numOnly) {
    if (ud.getTopic().isOrderMode()) {
      return getCorrectedPages(ud, request, numOnly);
    }
    // FLAT oder TREE_FOLDER
    return getCorrectedFiles(ud, request);
  }
  

  /**
   * Case-insensitive membership test on a comma-separated list, trimming both sides: contains("
   * ABC ", "xyz, abc") is true. A null for either argument gives false. Matching is on whole
   * entries, so "ab" is not found in "abc".
   */
  private boolean contains(String add, String list) {
    if (add == null || list == null) {
      return false;
    }
    String item = add.trim().toLowerCase();
    String[] splitted = list.split(",");
    if (splitted == null || splitted.length <= 0) {
      return false;
    }
    for (int i = 0; i < splitted.length; i++) {
      String listItem = splitted[i].trim().toLowerCase();
      if (item.equals(listItem)) {
        return true;
      }
    }
    return false;
  }
  

  /**
   * Merges two comma-separated lists by appending each source entry the destination does not yet
   * contain, in source order. Example: source "a,b" with destination "b" gives "b,a". A null or
   * empty destination starts from the first new entry, so source "a,a" with a null destination
   * gives "a". Appended entries are not trimmed. An empty source returns the destination
   * unchanged.
   */
  private String insertIfNotAlreadyExist(String srcMaillist, String destMaillist) {
    if (srcMaillist == null || srcMaillist.equals("")) {
      return destMaillist;
    }
    String[] srcArr = srcMaillist.split(",");
    if (srcArr == null || srcArr.length <= 0) {
      return destMaillist;  // src enthaelt nichts
    }
    String res = destMaillist;
    for (int i = 0; i < srcArr.length; i++) {
      if (!contains(srcArr[i], res)) {
        if (res == null || res.equals("")) {
          res = srcArr[i];
        }
        else {
          res = res + "," + srcArr[i];
        }
      }
    }
    return res;
  }
  

  /**
   * Fills the session's Maildata for the mail form from the selected topic object and the user.
   * With no user address, the topic's CC becomes the To and no CC is set; otherwise the user
   * address is the To and the topic's CC is copied. BCC is the topic BCC merged with its multiuser
   * addresses. Subject and page text come from the items flagged for mailing, so assignNewStatus
   * or sendStatus must have run first.
   */
  private void transferMailInfos(Userdata ud, HttpServletRequest request, Maildata md) {
    debug("transferMailInfos...");

    if (ud.getTopic() == null) {
      return;
    }
    ANtopicObject top = null;
    // The topic object is taken from the selection that matches the topic's mode. It is
    // dereferenced below without a null check, so that selection must exist.
    if (ud.getTopic().isOrderMode()) {
      top = ud.getSelectedOrder();
    }
    else if (ud.getTopic().isWorkflowMode()) {
      top = ud.getSelectedWorkflow();
    }
    else {
      // TREE_FOLDER
      top = ud.getSelectedTreeFolder();
    }
    debug("    Desc=" + top.getDesc());
    md.setOrderdesc(top.getDesc());

    if (ud.getUserInfos() != null) {
      debug("    from=" + ud.getUserInfos().getEMail());
      md.setFrom(ud.getUserInfos().getEMail());
    } else {
      // Without user infos, From, To and BCC are reset. To is set again just below, and BCC again
      // when the topic supplies one, so only From is sure to stay empty.
      md.setFrom("");
      md.setTo("");
      md.setBCC("");
    }

    // ud.getEMail() must not be null here; an empty address selects the case where the topic's CC
    // becomes the To.
    if (ud.getEMail().equals("")) {   // keine Mailadr !
      md.setTo(top.getCC());
      debug("    to=" + top.getCC());
      debug("    cc=leer");
    } else {                          // exakte Mailadr
      md.setTo(ud.getEMail());
      debug("    to=" + ud.getEMail());
      if (top.getCC() != null) {
        md.setCC(top.getCC());
        debug("    cc=" + top.getCC());
      } else {
        debug("    cc=leer");
      }
    }

    // mybcc may stay null. insertIfNotAlreadyExist copes with a null destination, and BCC is only
    // written when a value results.
    String mybcc = null;
    if (top.getBCC() != null) {  // BCC
      mybcc = top.getBCC();
    }
    if (top.getMultiuserMailAdr() != null && !top.getMultiuserMailAdr().equals("")) {
      debug("    bcc=" + mybcc + " + ");
      debug("    multiuser=" + top.getMultiuserMailAdr());
      mybcc = insertIfNotAlreadyExist(top.getMultiuserMailAdr(), mybcc);
      debug("    resulting bcc=" + mybcc);
    }
    if (mybcc != null) {
      md.setBCC(mybcc);
    }
    debug("    bcc=" + mybcc);

    String lines = "";
    // subject: (msgID="forCorrection"): 
    // '<PrepString> <ordername>: <korrigierte Seiten> '
    String msg = getMsg("Maildata", "forCorrection");
    // Example of the resulting text: with topic name "A12" and pages 3 and 5 flagged, it reads
    // "<text>: A12  pages= [ 3, 5 ]". The two spaces appear because the page part begins with a
    // space.
    lines = lines + msg + ": ";
    lines = lines + top.getName() + " ";
    lines = lines + getCorrectedItems(ud, request, true);
    debug("    subject=" + lines);
    md.setSubject("\n" + lines);
    debug("    username=" + ud.getUsername());
    md.setUsername(ud.getUsername());
    if (ud.getUserInfos() == null) {
      debug("    company=");
      md.setCompany("");
    } else {
      debug("    company=" + ud.getUserInfos().getCompany());
      md.setCompany(ud.getUserInfos().getCompany());
    }
    md.setFone("");
    // The long form, one entry per line, goes into the page field; the subject got the short
    // number list.
    md.setPages(getCorrectedItems(ud, request, false));
    msg = getMsg("Maildata", "fillintext");
    md.setMessage("\n<" + msg + ">\n");

    debug("...done [transferMailInfos]");
  }
  

  /**
   * Copies the current topic's overview images into its data pool. Returns false without copying
   * when there is no topic, no item list or no server connection. Returns true without copying
   * when forceCopy is false and Userdata reports no copy is due. After a copy, returns false when
   * the copy fails or the item list is gone.
   */
  private boolean copyOvwImages(Userdata ud, boolean forceCopy) {
    debug("copyOvwImages...");
    ANtopic topOb = ud.getTopic();
    if (topOb == null || !topOb.hasTopicItems()) {
      debug("      topic list doesn't exist!");
      return false;
    } 
    ANclient srvConn = topOb.getServerConnection();
    if (srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return false;
    }
    // es wurde ein Topic/Pool selektiert
    if (!forceCopy && !ud.mustCopyOvwImages() ) {
      return true;
    }
    debug("  copying...");

    if (!topOb.copyOvwImages(topOb.getDataPool().getFullname())) {
      debug("  ***copyOvwImages failed!!");
      return false;
    }
    if (topOb.getTopicItems() == null) {
      debug("  ***itemlist is empty (copyOvwImages failed)!!");
      return false;
    }
    debug("  ...done!");
    return true;
  }

  
  /**
   * Loads the change history of the selected topic from the server. The topic needs a connection
   * and either items or a folder tree, and its mode must map to one of the three protocol topic
   * kinds; otherwise the result is false. A null reply keeps the previous history list and still
   * returns true, so only the checks before the request can make this fail.
   */
  private boolean getTopicHistory(Userdata ud) {
    debug("getTopicHistory...");
    if (ud == null) {
      return false;
    }
    ANtopic topOb = ud.getTopic();
    if (topOb == null) {
      debug("      no topic selected!");
      return false;
    } 
    ANclient srvConn = topOb.getServerConnection();
    if (srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return false;
    }
    if (!topOb.hasTopicItems() && !topOb.hasFolderTree()) {
      debug("      item/treefolder list doesn't exist!");
      return false;
    } 

    debug("  getting History...");

    // 0 = Order, 1 = Workflow, 2 = Treefolder
    int topicKind = -1;
    if (topOb.isOrderMode()) {
      topicKind = ANprotocol.I2K_ORDER_TOPIC;
    } else if (topOb.isWorkflowMode()) {
      topicKind = ANprotocol.WORKFLOW_TOPIC;
    } else if (topOb.isTreeFolderMode()) {
      topicKind = ANprotocol.TREEFOLDER_TOPIC;
    } else {
      return false;    // Fehler in UI
    }

    // The bit set tells the server which event kinds to include: only passed, refused and upload
    // events.
    BITSET bs = new BITSET();
    bs.INCL(ANprotocol.PASSED_ACT);
    bs.INCL(ANprotocol.REFUSED_ACT);
    bs.INCL(ANprotocol.UPLOAD_ACT);

    ANhistoryList list = srvConn.getTopicHistory(topOb.getTopicName(), topicKind, bs);
    if (list != null) {
      topOb.setHistorylist(list);
    }
    debug("  ...done [getting History]!");
    return true;
  }


  /**
   * Text before the first colon, trimmed: "A12 : Spring" gives "A12". A value without a colon is
   * returned whole and untrimmed.
   */
  private String splitTopicName(String fullname) {
    if (fullname.indexOf(":") < 0) {
      return fullname;
    }
    String[] splittedLine = fullname.trim().split(":", 2);
    return splittedLine[0].trim();
  }

  /**
   * Text after the first colon, trimmed; later colons stay inside it, so "a:b:c" gives "b:c".
   * Without a colon the whole value is returned, so name and description are then equal.
   */
  private String splitTopicDesc(String fullname) {
    if (fullname.indexOf(":") < 0) {
      return fullname;
    }
    String[] splittedLine = fullname.trim().split(":", 2);
    return splittedLine[1].trim();
  }

  
  /**
   * Drops everything up to the first colon of an action value and keeps the rest, trimmed. Without
   * a colon it returns an empty string, which the select handlers treat as no selection. Example:
   * "x:A12:Spring" gives "A12:Spring", which activateSelectedTopic splits into name "A12" and
   * description "Spring" and also uses whole as the search key.
   */
  private String getTopicID(String name) {
    if (name.indexOf(":") < 0) {
      return "";
    }
    String[] splittedLine = name.trim().split(":", 2);
    return splittedLine[1].trim();
  }


  /**
   * Page identity for order topics: same number, filename and PDF index. obj1's filename must not
   * be null.
   */
  private boolean equivalentPages(ANitemObject obj1, ANitemObject obj2) {
    if (obj1 == null || obj2 == null) {
      return false;
    }
    return obj1.getNumber() == obj2.getNumber() && 
           obj1.getFilename().equals(obj2.getFilename()) &&
           obj1.getPdfIndex() == obj2.getPdfIndex();
  }


  /**
   * Identity for file topics: filename and PDF index only, since files have no page number to
   * compare.
   */
  private boolean equivalentItems(ANitemObject obj1, ANitemObject obj2) {
    if (obj1 == null || obj2 == null) {
      return false;
    }
    return obj1.getFilename().equals(obj2.getFilename()) &&
           obj1.getPdfIndex() == obj2.getPdfIndex();
  }


  /**
   * Marks obj for commit. When the list is in common processing mode, it also copies obj's status
   * to each equivalent item whose status differs and marks those items too. obj matches itself,
   * but its status is equal, so the loop leaves it alone. Example: in a file topic with two
   * entries of the same file and PDF index, setting one to a new status leaves both with that
   * status and flagged. The item list must not be null.
   */
  private void enterForAll(Userdata ud, ANitemObject obj) {
    boolean equiItems;

    if (ud.getTopic() == null) {
      return;
    }
    // ALL mode:
    ANitemList list = ud.getTopic().getTopicItems();
    if (list.getCommonProcessing()) {
      Iterator it = list.iterator();
      ANitemObject multiPgObj = null;
      while (it.hasNext()) {
        multiPgObj = (ANitemObject) it.next();
        // gleiche Flags nehmen
        if (ud.getTopic().isOrderMode()) {
          // Pages
          equiItems = equivalentPages(multiPgObj, obj);
        }
        else {
          // FLAT or FOLDER
          equiItems = equivalentItems(multiPgObj, obj);
        }
        if (equiItems &&
            multiPgObj.getStatus().getValue() !=
            obj.getStatus().getValue()) {
          multiPgObj.setStatusValue(obj.getStatus().getValue());
          multiPgObj.setCommitNeeded(true);
          debug("enterForAll: equivalentPages found!");
        }
      }
    }
    obj.setCommitNeeded(true);
  }


  /**
   * Applies a bulk status change to the selected items. With ready, order pages in UNGEPRUEFT or
   * KORREKTUR move to FREIGEGEBEN, and other items in UNGEPRUEFT or FEHLER move to OKAY; without
   * ready they move to KORREKTUR or FEHLER. An annotation status of ANS_NEW or ANS_WORK blocks the
   * ready move. The onlyselected argument is replaced by assignSelections' result.
   */
  private void changeStatusForAll(Userdata ud, HttpServletRequest request, 
                                  boolean ready, boolean onlyselected) {
    if (ud.getTopic() == null) {
      return;
    }
    boolean changed = false;
    boolean refusedByAnnotations = false;

    // Form values are copied before the bulk change, so statuses edited on screen are the starting
    // point of each transition.
    onlyselected = assignSelections(ud, request);    
    // Flags uebernehmen und selektierte holen
    
    ANitemList list = ud.getTopic().getTopicItems();
    Iterator it = list.iterator();
    ANitemObject obj = null;
    while (it.hasNext()) {
      changed = false;
      obj = (ANitemObject) it.next();
      if (onlyselected && obj.getSelected()) {
        int status = obj.getStatusValue();
        refusedByAnnotations = (obj.getAnnoStatus() != null &&
                                (obj.getAnnoStatus().getValue() == ANannoStatusType.ANS_NEW ||
                                 obj.getAnnoStatus().getValue() == ANannoStatusType.ANS_WORK));
        if (ud.getTopic().isOrderMode()) {
          if (status == ANpageStatusType.UNGEPRUEFT || status == ANpageStatusType.KORREKTUR) {
            if (ready) {
              if (!refusedByAnnotations) {
                obj.setStatusValue(ANpageStatusType.FREIGEGEBEN);
                changed = true;
              }
            } else {
              obj.setStatusValue(ANpageStatusType.KORREKTUR);
              changed = true;
            }
          }
        }
        else {
          // treefolder or workflow or file topic
          if (status == ANfileStatusType.UNGEPRUEFT || status == ANfileStatusType.FEHLER) {
            if (ready) {
              if (!refusedByAnnotations) {
                obj.setStatusValue(ANfileStatusType.OKAY);
                changed = true;
              }
            } else {
              obj.setStatusValue(ANfileStatusType.FEHLER);
              changed = true;
            }
          }
        }
      }
      // Every item is unselected after the pass, whether or not it changed, so the next form
      // starts with no selection.
      obj.setUnselected();
      // Changed items get commit and mailing flags as in assignNewStatus. Unlike sendStatus, this
      // method does not call enterForAll; the topic's sendStatus then runs even when nothing
      // changed.
      if (changed) {
        obj.setCommitNeeded(true);
        obj.setMailingNeeded(obj.hasNegativeStatus());
        debug("changeStatus: pages/files modified!");
      }
    }
    ud.getTopic().sendStatus();
  }


  /**
   * Sets or clears the selection mark on every object of the current view. It uses the double
   * objects when an order topic is shown as double pages and single items otherwise, the same
   * choice assignNewStatus makes.
   */
  private void selectAll(Userdata ud, HttpServletRequest request, boolean select) {
    if (ud.getTopic() == null) {
      return;
    }

    ANdoubleObject dbl = null;
    ANitemObject obj = null;
    if (ud.getTopic().getTopicType() == ANprotocol.I2K_ORDER_TOPIC &&
        ud.getTopic().getDispAsDoublePages()) {
      // Seitenpaar
      ANdoubleList doublelist = ud.getTopic().getItemListView().getDoublelist();
      if (doublelist == null) {
        return;
      }
      Iterator it = doublelist.iterator();
      String item = "";
      while (it.hasNext()) {
        dbl = (ANdoubleObject) it.next();
        if (dbl != null) {
          if (select) {
            dbl.setSelected();
          }
          else {
            dbl.setUnselected();
          }
        }
      }
    }
    else {
      // einzelne Seite
      ANitemList list = ud.getTopic().getTopicItems();
      if (list == null) {
        return;
      }
      Iterator it = list.iterator();
      while (it.hasNext()) {
        obj = (ANitemObject) it.next();
        if (obj != null) {
          if (select) {
            obj.setSelected();
          }
          else {
            obj.setUnselected();
          }
        }
      }
    }
  }


  /**
   * Sends the correction mail straight through SMTP instead of the mail form. Returns
   * mail.send()'s result, or an explanatory text when the topic, sender or recipients are missing.
   * The sender is the server-provided replacement address when one is set, with the user's own
   * address as reply-to; otherwise it is the user-info address, falling back to ud.getEMail(). To,
   * CC and BCC follow transferMailInfos' rule. Example subject: order "A12" with page 3 flagged
   * gives "[A12] <text>:  pages= [ 3 ]".
   */
  private String sendAutomatedCorrectionMail(Userdata ud,
                                             String userID, 
                                             HttpServletRequest request) {
    String to          = null;
    String mycc        = null;
    String items       = getCorrectedItems(ud, request, false);
    String inums       = getCorrectedItems(ud, request, true);

    ANtopicObject topobj = ud.getSelectedTopic();
    if (topobj == null) {
      return "topic == null";
    }
    debug("sendAutomatedCorrectionMail, topic found, desc=" + topobj.getDesc());

    String order       = ud.getTopic().getTopicname();
    String desc        = ud.getTopic().getTopicDesc();
    String user        = userID;
    String company     = topobj.getCompanyName();
    String phone       = "";
    String text        = getMsg("Maildata", "autoCorrMail");

    String from        = null;
    String myreplyto   = null;

    // Each link of the chain is null-checked, so a missing replacement falls through to the user's
    // own address.
    if (ud != null && ud.sd() != null && ud.sd().srvObjs() != null) {
      from = ud.sd().srvObjs().getReplacementFrom();
    }
    // ud.getUserInfos().getEMail() must not be null when user infos exist.
    if (from == null || from.equals("")) {
      if (ud.getUserInfos() != null && !ud.getUserInfos().getEMail().equals("")) {
        from = ud.getUserInfos().getEMail();
      }
      else {
        from = ud.getEMail();
      }
    }
    else {
      // bei Replacement-"from" geht die Mailadr des Users in ReplyTo
      if (ud.getUserInfos() != null && !ud.getUserInfos().getEMail().equals("")) {
        myreplyto = ud.getUserInfos().getEMail();
      }
    }

    if (from == null || from.equals("")) {
      warn("automated correction mail: no 'from' email adr! mail not send!");
      return "automated correction mail: no 'from' email adr! mail not send!";
    }

    if (ud.getEMail().equals("")) {   // keine Mailadr !
      to = topobj.getCC();
      debug("    to=" + to);
      debug("    cc=leer");
    } else {                          // exakte Mailadr
      to = ud.getEMail();
      debug("    to=" + ud.getEMail());
      if (topobj.getCC() != null) {
        mycc = topobj.getCC();
        debug("    cc=" + mycc);
      } else {
        debug("    cc=leer");
      }
    }
    if (to == null || to.equals("")) {
      warn("automated correction mail: no recipients! mail not send!");
      return "automated correction mail: no recipients! mail not send!";
    }

    String replyto = null;
    if (myreplyto != null) {
      replyto = myreplyto;
    }
    String cc = "";
    if (mycc != null) {
      cc = mycc;
    }
    String bccFromTopic    = topobj.getBCC();     // bcc
    if (topobj.getMultiuserMailAdr() != null &&
        !topobj.getMultiuserMailAdr().equals("")) {
      bccFromTopic = insertIfNotAlreadyExist(topobj.getMultiuserMailAdr(), bccFromTopic);
    }

    // inums is the short page list, computed before the topic check; it carries its own leading
    // space.
    String subject = "[" + order + "] " +
                     getMsg("Maildata", "forCorrection") + ": " + inums;
    String body = MailBase.generateMailbody(MailBase.AUTO_CORRECTION_MAIL, 
                           order, desc, user, company, phone, items, text);

    debug("sendAutomatedCorrectionMail: " +
          "to= " + to +
          " cc=" + cc +
          " bcc=" + bccFromTopic +
          " from=" + from +
          " replyto=" + replyto +
          " subject=" + subject + " " +
          " company=" + company + "\n" +
          body);

    // Authentication data is set only when an SMTP user is configured.
    MailSender mail = new MailSender(ud.getSMTPServer()); 
    if ((ud.getSMTPUser() != null) && !ud.getSMTPUser().equals("")) {
      mail.setAuthenticatorData(ud.getSMTPUser(), ud.getSMTPPwd());
    }
    mail.setRecipients(to);
    mail.setSubject(subject);
    mail.setText(body);
    mail.setFrom(from);  // Absender
    // replyto stays null unless a replacement sender is in use.
    mail.setReplyTo(replyto);  // Antwort bitte an
    mail.setCC(cc);   // als cc
    mail.setBCC(bccFromTopic);  // zusaetzliche bccs
    return mail.send();
  }


  /**
   * Commits the form's status edits, and only with a server connection; without one nothing is
   * read or sent. Every item flagged for commit goes through enterForAll, which can flag
   * equivalent items under common processing. Every item is then unselected, and the topic's
   * sendStatus sends what is flagged. Re-running assignNewStatus adds no flags for values a caller
   * already copied.
   */
  private void sendStatus(Userdata ud, HttpServletRequest request)  {
    boolean sendCorrectedMail = true;

    ANtopic top = ud.getTopic();
    ANclient srvConn = top.getServerConnection();
    if (srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return;
    }

    assignNewStatus(ud, request);
    
    ANitemObject obj = null;
    String item = "";
    ANitemList list = top.getTopicItems();
    Iterator it = list.iterator();
    while (it.hasNext()) {
      obj = (ANitemObject) it.next();
      if (obj.getCommitNeeded()) {
        debug("sendStatus: <" + obj.getId() + 
              ", newStatus=" + obj.statusName() + "> " +
              "will be marked for commit...");
        enterForAll(ud, obj);
      }
      obj.setUnselected();
    }
    ud.getTopic().sendStatus();
  }


  /**
   * Applies list layout numbers from the form: rows and columns for the text list and for the icon
   * list. Each takes effect only when present, positive and different from the current value, so
   * zero or negative values are ignored; a non-numeric one makes Integer.parseInt throw. The sort
   * number goes to the current topic when one is selected and is otherwise dropped. Returns false
   * only for a null ud.
   */
  private boolean checkItemListOptions(Userdata ud, HttpServletRequest request) {
    if (ud == null) {
      return false;
    }
    String len = request.getParameter("linesdisp");
    if (len != null) {
      int ld = Integer.parseInt(len);
      if (ld > 0 && ud.getPageListDispLen() != ld) {
        ud.setPageListDispLen(ld);
      }
    }

    len = request.getParameter("colsdisp");
    if (len != null) {
      int ld = Integer.parseInt(len);
      if (ld > 0 && ud.getPageListDispCols() != ld) {
        ud.setPageListDispCols(ld);
      }
    }

    len = request.getParameter("iconlinesdisp");
    if (len != null) {
      int ld = Integer.parseInt(len);
      if (ld > 0 && ud.getIconPageListDispLen() != ld) {
        ud.setIconPageListDispLen(ld);
      }
    }

    len = request.getParameter("iconcolsdisp");
    if (len != null) {
      int ld = Integer.parseInt(len);
      if (ld > 0 && ud.getIconPageListDispCols() != ld) {
        ud.setIconPageListDispCols(ld);
      }
    }

    String sortStr = request.getParameter("sorting");
    int sort = -1;
    if (sortStr != null) {
      sort = Integer.parseInt(sortStr);
      if (ud.getTopic() != null && ud.getTopic().getSort() != sort) {
        ud.getTopic().setSort(sort);
      }
    }
    return true;
  }

//-------------------------------------------------------------------------
  private boolean checkTopicListOptions(Userdata ud, HttpServletRequest request) {
    // Sort and display-name settings for the topic lists. The sort number is set on every list the
    // user may view and saved in Userdata. Each of "dispname-1" to "dispname-3" becomes -1 when
    // absent, and Userdata combines the three into a mode string copied to the viewable lists.
    // ud.getUserInfos() must be set, and each viewable list must exist.
    if (ud == null) {
      return false;
    }

    String sortStr = request.getParameter("topicsorting");
    int sort = -1;
    if (sortStr != null) {
      sort = Integer.parseInt(sortStr);
      if (ud.getUserInfos().allowViewOrder()) {
        ud.getOrderlist().setSortBy(sort);
      }
      if (ud.getUserInfos().allowViewWorkflow()) {
        ud.getWorkflowlist().setSortBy(sort);
      }
      if (ud.getUserInfos().allowViewTreeFolder()) {
        ud.getTreeFolderlist().setSortBy(sort);
      }
      if (ud.getTopicSorting() != sort) {
        ud.setTopicSorting(sort);
      }
    }

    int val1 = -1;
    int val2 = -1;
    int val3 = -1;
    String dnameStr = request.getParameter("dispname-1");
    if (dnameStr != null) {
      val1 = Integer.parseInt(dnameStr);
    }
    dnameStr = request.getParameter("dispname-2");
    if (dnameStr != null) {
      val2 = Integer.parseInt(dnameStr);
    }
    dnameStr = request.getParameter("dispname-3");
    if (dnameStr != null) {
      val3 = Integer.parseInt(dnameStr);
    }
    ud.setTopicDispNameMode(val1, val2, val3);
    String modestr = ud.getTopicDispNameMode();
    if (ud.getUserInfos().allowViewOrder()) {
      ud.getOrderlist().setDispNameMode(modestr);
    }
    if (ud.getUserInfos().allowViewWorkflow()) {
      ud.getWorkflowlist().setDispNameMode(modestr);
    }
    if (ud.getUserInfos().allowViewTreeFolder()) {
      ud.getTreeFolderlist().setDispNameMode(modestr);
    }

    return true;
  }
//-------------------------------------------------------------------------


  private void processUserPreferences(Userdata ud, HttpServletRequest request) {
    // Reads the preferences form. Each choice below is a two-way switch: a missing parameter, or
    // any value other than the named one, selects the other setting. So a form without "listtype"
    // switches to icon lists, and one without "pdfdisp" turns new-window PDF display off. Setters
    // are called only when the value actually changes.
    if (ud == null) {
      return;
    }

    if (!checkItemListOptions(ud, request)) {
    }

    if (!checkTopicListOptions(ud, request)) {
    }

    // 0 = Textliste, 1 = Iconliste
    String listtype = request.getParameter("listtype");
    if (listtype != null && listtype.equals("text")) {
      if (ud.getPageListType() != User.LIST_AS_TEXT) {
        ud.setPageListType(User.LIST_AS_TEXT);
      }
    } else {
      if (ud.getPageListType() != User.LIST_AS_ICON) {
        ud.setPageListType(User.LIST_AS_ICON);
      }
    }

    String pdfdisp = request.getParameter("pdfdisp");
    if (pdfdisp != null && pdfdisp.equals("pdfnewwindow")) {
      if (!ud.getPDFinNewWindow()) {
        ud.setPDFinNewWindow(true);
      }
    } else {
      if (ud.getPDFinNewWindow()) {
        ud.setPDFinNewWindow(false);
      }
    }

    String paginaproc = request.getParameter("paginaproc");
    if (paginaproc != null && paginaproc.equals("common")) {
      if (!ud.getCommonProcessing()) {
        ud.setCommonProcessing(true);
      }
    } else {
      if (ud.getCommonProcessing()) {
        ud.setCommonProcessing(false);
      }
    }

    String formproc = request.getParameter("formproc");
    if (formproc != null && formproc.equals("formsseparated")) {
      if (!ud.getFormsSeparated()) {
        ud.setFormsSeparated(true);
      }
    } else {
      if (ud.getFormsSeparated()) {
        ud.setFormsSeparated(false);
      }
    }

    String textlist = request.getParameter("textlist");
    if (textlist != null && textlist.equals("withovw")) {
      if (!ud.getTextListWithOvw()) {
        ud.setTextListWithOvw(true);
      }
    } else {
      if (ud.getTextListWithOvw()) {
        ud.setTextListWithOvw(false);
      }
    }

    String iconpagesas = request.getParameter("iconpagesas");
    if (iconpagesas != null && iconpagesas.equals("asdouble")) {
      if (!ud.getIconPagesAsDouble()) {
        ud.setIconPagesAsDouble(true);
      }
    } else {
      if (ud.getIconPagesAsDouble()) {
        ud.setIconPagesAsDouble(false);
      }
    }

  }


  /**
   * Ends the user's session state. It deletes the pools ANpools holds, marks Userdata logged out,
   * removes the user from LoginUserList, and closes the server connections kept in the session.
   * The Userdata object gets the login JSP as its page and loses its connection reference before
   * its session attribute is cleared. Callers send their redirect first and then call this. The
   * log is closed last, after the final info line.
   */
  public static void logout(HttpServletRequest request) {
    String username = null;
    debug("logout: starting logout...");
    // aktive Pagepools loeschen
    debug("   clearing users pagepools...");
    ANpools.deleteAll();

    // getSession() creates a session if none exists, so for a fresh one the attributes below are
    // simply absent.
    HttpSession httpSession = request.getSession();
    if (httpSession == null) {
      return;
    }
    // Userdata aus der Session holen
    Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
    if (ud != null) {
      username = ud.getUsername();
      ud.setUserLogout();
      ud.setLoggedIn(false);
    }
    // LoginUserList is updated only when a user name is known.
    if (username != null && !username.equals("")) {
      LoginUserList.logout(httpSession.getId(), username);
    }
    // alle Connections schliessen
    ANclients srvConns = (ANclients) httpSession.getAttribute("myConnection");
    debug("   closing all ANserver connections...");
    if (srvConns != null) {
      srvConns.closeConnections();
    }
    debug("   setting session objects to null...");
    // Sessionobject zum Connection schliessen setzen
    httpSession.setAttribute("myConnection", null);
    httpSession.removeAttribute("myConnection");
    // Sessionobject zum Userdaten schliessen setzen
    if (ud != null) {
      if (ud.sd() != null) {
        ud.sd().setSrvConn(null);
      }
      ud.setJspName("dradanix_login.jsp");
    }
    httpSession.setAttribute("Userdata", null);  // auf null setzen
    Userdata.clearErrorMsg();
    info("User " + username + " has been logged out!");
    debug("...done [logout]  <<<<------------------------- !!!!! ---");
    ANlogger.close();   // close Logfile per User
  }


  /**
   * Makes the topic named in selTopicNameDesc, of the given type, the current topic. Returns null
   * on success or when nothing was chosen, otherwise a localized error text. It splits name and
   * description, finds the entry in the matching topic list by the whole string, picks its server
   * connection, builds an ANtopic, and requires both items and a data pool. Selection slots and
   * topic are replaced only on success; on failure the previous topic stays and callers deactivate
   * it.
   */
  private String activateSelectedTopic(String selTopicNameDesc,
                                       Userdata ud, String sessionID,
                                       int topictype) {
    debug("activateSelectedTopic for [" + selTopicNameDesc + "]:");

    if (selTopicNameDesc == null || selTopicNameDesc.equals("")) {
      debug("activateSelectedTopic: done!");
      return null;             // kein Ergebnis
    }

    String topicname = splitTopicName(selTopicNameDesc);
    String topicdesc = splitTopicDesc(selTopicNameDesc);
    debug("     ...splitted into: topicname= " + topicname);
    debug("               ...and: topicdesc= " + topicdesc);

    String searchFor = selTopicNameDesc;
    // topictype: 0 = Order, 1 = Workflow, 2 = Treefolder
    ANtopicList topics = null;
    // A type outside the three kinds leaves topics null and returns the empty-list message.
    if (topictype == ANprotocol.I2K_ORDER_TOPIC) {
      topics = ud.getOrderlist();
    }
    else if (topictype == ANprotocol.WORKFLOW_TOPIC) {
      topics = ud.getWorkflowlist();
    }
    else if (topictype == ANprotocol.TREEFOLDER_TOPIC) {
      topics = ud.getTreeFolderlist();
    }

    if (topics == null) {
      debug("activateSelectedTopic: topics==null, topic list is empty");
      return getMsg("DradanixServlet", "listEmpty");
    }
    // searchTopic liefert das gesuchte obj oder null
    debug("activateSelectedTopic: searching ANserver for topic " + searchFor);
    ANtopicObject topic = topics.searchTopic(searchFor);
    ANclient srvConn = null;
    int displayMode = ANtopicObject.SP_UNDEFINED;

    // In multi-server mode the connection is looked up by the topic's server name; otherwise the
    // first connection is used. A topic that is not found leaves the connection null, which is
    // reported as no accessible server rather than as an unknown topic.
    if (topic != null) {
      String serverName = topic.getServerName();
      debug("                           and Servername=>" + serverName + "<");
      ANclients srvConns = ud.sd().srvConn();
      if (srvConns.multiServerMode()) {
        debug("activateSelectedTopic: multiServerMode");
        srvConn = srvConns.searchConnection(serverName, true);
      }
      else {
        debug("activateSelectedTopic: singleServerMode");
        srvConn = srvConns.first();
      }
      displayMode = topic.getDisplayMode();
    }

    if (srvConn == null) {
      debug("activateSelectedTopic: srvConn==null, no accessable server found");
      return getMsg("DradanixServlet", "noAccessableServer");
    }

    ANtree tree = null;
    // Only tree-folder topics carry a tree; the search result itself is that tree.
    if (topictype == ANprotocol.TREEFOLDER_TOPIC) {
      tree = (ANtree) topic;
      debug("activateSelectedTopic: TREEFOLDER_TOPIC, tree=" + tree);
    }

    // jetzt ein konkretes Topic Objekt besorgen
    debug("activateSelectedTopic: generating Topic " + topicname + " ...");
    ANtopic topOb = new ANtopic(srvConn, ud, sessionID, srvConn.getHost(), 
                                topicname, topicdesc, topictype, 
                                displayMode, tree);

    if (!topOb.hasItems()) {
      return getMsg("DradanixServlet", "listEmpty");
    }

    if (topOb.getDataPool() == null) {
      return getMsg("DradanixServlet", "noPagePool");
    }

    debug("activateSelectedTopic: page pool [" + topOb.getDataPool().getRelativePath() +"] generated");

    // Mode-specific readers such as transferMailInfos take the selection matching the topic type,
    // so that one is filled and the other two are cleared.
    if (topictype == ANprotocol.I2K_ORDER_TOPIC) {
      ud.setSelectedOrder(topicname);
      ud.setSelectedWorkflow("");
      ud.setSelectedTreeFolder("");
    }
    else if (topictype == ANprotocol.WORKFLOW_TOPIC) {
      ud.setSelectedOrder("");
      ud.setSelectedWorkflow(topicname);
      ud.setSelectedTreeFolder("");
    }
    else {
      // Treefolder
      ud.setSelectedOrder("");
      ud.setSelectedWorkflow("");
      ud.setSelectedTreeFolder(topicname);
    }

    ud.setTopic(topOb);
    debug("activateSelectedTopic: generating Pool...");

    debug("activateSelectedTopic: done!");
    return null;
  }


  /**
   * Tree-folder counterpart of activateSelectedTopic. It always searches the tree-folder list and
   * resets the tree before building the topic. It also accepts a topic without items, since a
   * folder with children is shown as a node page. Returns null on success or empty input,
   * otherwise an error text.
   */
  private String activateSelectedTree(String selTopicNameDesc,
                                      Userdata ud, String sessionID) {
    debug("activateSelectedTree for [" + selTopicNameDesc + "]:");

    if (selTopicNameDesc == null || selTopicNameDesc.equals("")) {
      debug("activateSelectedTree: done!");
      return null;             // kein Ergebnis
    }

    String topicname = splitTopicName(selTopicNameDesc);
    String topicdesc = splitTopicDesc(selTopicNameDesc);
    debug("     ...splitted into: topicname= " + topicname);
    debug("               ...and: topicdesc= " + topicdesc);

    String searchFor = selTopicNameDesc;

    ANtopicList topics = ud.getTreeFolderlist();

    if (topics == null) {
      debug("activateSelectedTree: topics==null, topic list is empty");
      return getMsg("DradanixServlet", "listEmpty");
    }
    // searchTopic liefert das gesuchte obj oder null
    debug("activateSelectedTree: searching ANserver for treetopic " + searchFor);
    ANtopicObject topic = topics.searchTopic(searchFor);
    ANclient srvConn = null;
    int displayMode = ANtopicObject.SP_UNDEFINED;

    if (topic != null) {
      String serverName = topic.getServerName();
      debug("                           and Servername=>" + serverName + "<");
      ANclients srvConns = ud.sd().srvConn();
      if (srvConns.multiServerMode()) {
        debug("activateSelectedTree: multiServerMode");
        srvConn = srvConns.searchConnection(serverName, true);
      }
      else {
        debug("activateSelectedTree: singleServerMode");
        srvConn = srvConns.first();
      }
      displayMode = topic.getDisplayMode();
    }

    // The connection is non-null only when the search found a topic, so the cast below always
    // works on a found object.
    if (srvConn == null) {
      debug("activateSelectedTree: srvConn==null, no accessable server found");
      return getMsg("DradanixServlet", "noAccessableServer");
    }

    ANtree tree = (ANtree) topic;
    debug("activateSelectedTree: TREEFOLDER_TOPIC, tree=" + tree);

    // The tree goes back to its root before the topic reads it, so a folder opened again does not
    // look for the pool of the node that was open last.
    tree.activate();

    // jetzt ein konkretes Treetopic-Objekt besorgen (Typ 2 = Treefolder)
    debug("activateSelectedTree: generating Topic " + topicname + " ...");
    ANtopic topOb = new ANtopic(srvConn, ud, sessionID, srvConn.getHost(), 
                                topicname, topicdesc, ANprotocol.TREEFOLDER_TOPIC, 
                                displayMode, tree);
    if (topOb.getDataPool() == null) {
      return getMsg("DradanixServlet", "noPagePool");
    }

    debug("activateSelectedTree: page pool [" + topOb.getDataPool().getRelativePath() +"] generated");

    // Slots and topic are replaced only after the pool check succeeds.
    ud.setSelectedOrder("");
    ud.setSelectedWorkflow("");
    ud.setSelectedTreeFolder(topicname);
    ud.setTopic(topOb);

    debug("activateSelectedTree: done!");
    return null;
  }


  /**
   * Prepares the current topic's items for the pages view. It needs a server connection, clears
   * commit and mailing flags so no old edits count as pending, and copies overview images when
   * they are due. An empty or missing item list is not an error and returns null; a failure
   * returns a localized message.
   */
  private String getItemsForSelectedTopic(Userdata ud) {
    debug("getItemsForSelectedTopic: checking Items...");
    ANtopic topOb = ud.getTopic();
    ANclient srvConn = topOb.getServerConnection();
    if (srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return getMsg("DradanixServlet", "noValidServerConnection");
    }
    ANitemList itemlist = topOb.getTopicItems();
    if (itemlist != null) {
      if (itemlist.size() <= 0) {
        debug("    ...topic doesn't contain items...");
        debug("                    ...done!");
        return null;   // kein Fehler
      }

      itemlist.clearCommitStatus();
      itemlist.clearMailingStatus();
      debug("                    ...done!");

      debug("getItemsForSelectedTopic: requesting Ovw-Images...");
      if (!copyOvwImages(ud, false)) {
        debug("                    ...failed:" + getMsg("DradanixServlet", "couldnotCopyOvw"));
        return getMsg("DradanixServlet", "couldnotCopyOvw");
      }
      debug("                    ...done!");      
    }
    else {
      debug("                    ...Items=NULL!!");
    }
    debug("getItemsForSelectedTopic: done!");
    return null;   // kein Fehler
  }


  /**
   * Same preparation for a tree leaf, except that the topic is first switched to the pool of the
   * tree's active node and its items are read again before the checks.
   */
  private String getItemsForNode(Userdata ud) {
    debug("getItemsForNode: checking Items...");
    ANtopic topOb = ud.getTopic();
    ANclient srvConn = topOb.getServerConnection();
    if (srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return getMsg("DradanixServlet", "noValidServerConnection");
    }
    ANtree tree = topOb.getFolderTree();
    if (tree == null) {
      debug("                    ...Tree=NULL!!");
      return getMsg("DradanixServlet", "invalidTree");
    }

    topOb.activate(tree.getActualNode().getPoolID());
    topOb.readTopicItems();

    ANitemList itemlist = topOb.getTopicItems();
    if (itemlist != null) {
      if (itemlist.size() <= 0) {
        debug("    ...topic doesn't contain items...");
        debug("                    ...done!");
        return null;   // kein Fehler
      }
      itemlist.clearCommitStatus();
      itemlist.clearMailingStatus();
      debug("                    ...done!");
      
      debug("getItemsForNode: requesting Ovw-Images...");
      if (!copyOvwImages(ud, false)) {
        debug("                    ...failed:" + getMsg("DradanixServlet", "couldnotCopyOvw"));
        return getMsg("DradanixServlet", "couldnotCopyOvw");
      }
      debug("                    ...done!");
    }
    else {
      debug("                    ...Items=NULL!!");
    }
    debug("getItemsForNode: done!");
    return null;   // kein Fehler
  }


  /**
   * Checks that the current order topic has a booklet list. A missing connection returns null just
   * like success. A null list returns the empty-list message; an empty list does not. The caller
   * then decides by hasBooklets whether to show the booklet page.
   */
  private String getBookletsForSelectedTopic(Userdata ud) {
    debug("getBookletsForSelectedTopic: checking Booklets...");
    ANtopic topOb = ud.getTopic();
    ANclient srvConn = topOb.getServerConnection();
    if (srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return null;
    }
    ANitemList bookletlist = topOb.getTopicBooklets();
    if (bookletlist != null) {
      if (bookletlist.size() <= 0) {
        debug("    ...topic doesn't contain booklets...");
        debug("                    ...done!");
        return null;   // kein Fehler
      }
      debug("    ..." + bookletlist.size() + " Booklets vorhanden!");
      debug("getBookletsForSelectedTopic: done!");
      return null;   // kein Fehler
    }
    debug("                    ...Booklets=NULL!!");
    return getMsg("DradanixServlet", "listEmpty");
  }


  /**
   * Opens the PDF for a double-page entry. The index comes from the "copydoublepage" parameter or,
   * when that is absent, from the action value, and must parse as an integer. A negative index
   * marks failure at once, and a later successful copy does not clear that mark. On failure an
   * error page returns to jspName. On success the user goes either to the spec-display JSP with
   * the pair count or to the entry's display JSP.
   */
  private void openDoublePagePDFHandler(Userdata ud, String jspName, ANaction action,
                                        HttpServletRequest request, HttpServletResponse response)
    throws IOException {
    String selDoublePageIndex = "";
    boolean cannotCopy = false;
    int dblcount = -1;
    ANdoubleObject dblobj = null;

    debug("openDoublePagePDFHandler: COPYDOUBLEPAGE");

    selDoublePageIndex = request.getParameter("copydoublepage");
    if (selDoublePageIndex == null) {
      selDoublePageIndex = action.value();
    }
    if (selDoublePageIndex != null && !selDoublePageIndex.equals("")) {
      debug("DoublePageIndex vor=" + selDoublePageIndex);
      dblcount = Integer.parseInt(selDoublePageIndex);
      cannotCopy = dblcount < 0;
      dblobj = ud.getTopic().findDoubleItem(dblcount);
      if (dblobj == null) {
        debug("DoubleItemsuche mit " + dblcount + " liefert null!");
      } else {
        debug("DoubleItemsuche mit " + dblcount + " erfolgreich");
      }
      if (dblobj != null && !dblobj.hasCacheFile()) {   // Ovw-Image da?
        return;
      }
      if (dblobj == null || ud.getTopic().getDataPool() == null) {
        cannotCopy = true;
      } else {
        debug("copying double page " + dblobj);
        if (!(ud.getTopic().copyDoubleItem(dblobj,
            ud.getTopic().getDataPool().getFullname()))) {
          cannotCopy = true;
        }
      }
    } else {
      if (selDoublePageIndex == null) {
        error("COPYDOUBLEPAGE: selDoublePageIndex ist null!!");
      }
      cannotCopy = true;
    }
    if (cannotCopy) {
      // Fehlermeldung schreiben und zurueck auf desired page
      String msg = getMsg("DradanixServlet", "copyDoublePageFailed");
      // The error text names the pages of the pair and the topic's last error. Left "p3", right
      // "p4" and error "E" add a new line reading 'p3 p4' (E).
      if (dblobj != null) {
        msg = msg + "\n" + "'";
        if (dblobj.leftItem() != null) {
          msg = msg + dblobj.leftItem().getId() + " ";
        }
        if (dblobj.rightItem() != null) {
          msg = msg + dblobj.rightItem().getId();
        }
        msg = msg + "'";
        if (ud.getTopic().getLastError() != null &&
            !ud.getTopic().getLastError().equals("")) {
          msg = msg + " (" + ud.getTopic().getLastError() + ")";
        }
      }
      new HtmlErrMsg(request, msg, jspName, response);
    } else {
      // Spec display mode opens the solbevio page with the double-page count. Every other mode
      // redirects straight to the display JSP.
      String pdfJSPname = dblobj.getDisplayJSPName();
      if (ud.getTopic().isSpecDispMode()) {
        redirect(ud.getBaseURL(), "solbevio.jsp?topic=" + pdfJSPname + "&pgcount=" + dblcount, response);
      }
      else {
        debug("opening double PDF " + dblobj.getPdfName());
        redirect(ud.getBaseURL(), pdfJSPname, response);
      }
    }

  }


  /**
   * Shows the current topic again; without a topic or selection it shows the home page. A
   * tree-folder topic whose active node is not a leaf goes to the node page for its level, for
   * example "dradanix_treenode.jsp?level=2", and copies no images. Otherwise overview images are
   * copied when due. If that copy fails, the topic is deactivated and an error page leads home.
   */
  private void redisplayPages(HttpServletRequest request, HttpServletResponse response, Userdata ud)
    throws IOException {
    if (ud.getTopic() == null || ud.nothingSelected()) {
      redirect(ud.getBaseURL(), "dradanix_home.jsp", response);
      return;
    }
    String destjsp = "dradanix_pages.jsp";

    // let's copy the overview-images
    boolean getovw = ud.getTopic().hasTopicItems();
    if (ud.getTopic().isTreeFolderMode()) {
      if (!ud.getTopic().getFolderTree().activeNodeIsLeaf()) {
        // bei MODE_TREEFOLDER muss ggf. eine andere JSP angezeigt werden
        destjsp = "dradanix_treenode.jsp?level=" + ud.getTopic().getFolderTree().getActualLevel();
        getovw = false;
      }
    }
    if (getovw && !copyOvwImages(ud, false)) {
      ud.setSelectedItem(null);
      ud.deactivateSelectedTopic();
      String msg = getMsg("DradanixServlet", "couldnotCopyOvw");
      new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
    }
    else {
      redirect(ud.getBaseURL(), destjsp, response);
    }
  }
  
  
  // Sortierung: 0/1 Name auf-/absteigend, 2/3 Company, 4/5 Server, 6 Master
  private int getNewSort(int oldsort, ANaction action) {
    // Works out the new sort from the old one and the key pressed. Name, company and server flip
    // to Z-A only when the old sort was A-Z on that same key; any other old sort, including Z-A,
    // gives A-Z. So pressing name twice, starting from name A-Z, gives Z-A and then A-Z. Master
    // has one direction, and a non-sort action yields name A-Z.
    int newsort = ANtopicList.SORTBYNAME_A_Z;
    switch (action.id()) {
      case ACTION_TOPICLIST_SORT_BY_NAME:
        if (oldsort == ANtopicList.SORTBYNAME_A_Z) {
          newsort = ANtopicList.SORTBYNAME_Z_A;
        }
        else {
          newsort = ANtopicList.SORTBYNAME_A_Z;
        }
        break;
      case ACTION_TOPICLIST_SORT_BY_COMPANY:
        if (oldsort == ANtopicList.SORTBYCOMPANY_A_Z) {
          newsort = ANtopicList.SORTBYCOMPANY_Z_A;
        }
        else {
          newsort = ANtopicList.SORTBYCOMPANY_A_Z;
        }
        break;
      case ACTION_TOPICLIST_SORT_BY_SERVER:
        if (oldsort == ANtopicList.SORTBYSERVER_A_Z) {
          newsort = ANtopicList.SORTBYSERVER_Z_A;
        }
        else {
          newsort = ANtopicList.SORTBYSERVER_A_Z;
        }
        break;
      case ACTION_TOPICLIST_SORT_BY_MASTER:
        newsort = ANtopicList.SORTBYMASTER;  // nur einstufig!
        break;
    }
    return newsort;
  }
  
  
  /**
   * Each list flips from its own current sort, so lists that started with different sorts can end
   * in different directions. A null list is skipped.
   */
  private void setOrderlistSort(Userdata ud, ANaction action) {
    if (ud.getOrderlist()== null) {
      return;
    }
    ud.getOrderlist().setSortBy(getNewSort(ud.getOrderlist().getSortBy(), action));
  }
  

  private void setWorkflowlistSort(Userdata ud, ANaction action) {
    if (ud.getWorkflowlist() == null) {
      return;
    }
    ud.getWorkflowlist().setSortBy(getNewSort(ud.getWorkflowlist().getSortBy(), action));
  }
  

  private void setTreeFolderlistSort(Userdata ud, ANaction action) {
    if (ud.getTreeFolderlist() == null) {
      return;
    }
    ud.getTreeFolderlist().setSortBy(getNewSort(ud.getTreeFolderlist().getSortBy(), action));
  }
  

  /**
   * Handles every form post. It looks up the action first, then checks the session, the Userdata
   * with its logged-in flag, and the server connection. Each failed check records an
   * invalid-session message, or clears it for a logout, and redirects to a start page. Only then
   * does the switch run the handler for the action.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

    String msg = "";
    Userdata ud = null;
    String selOrder = "";
    String selWorkflow = "";
    String selTreeFolder = "";
    boolean cannotCopy = false;
    boolean getovw = true;
    String destjsp = "dradanix_home.jsp";    // Seite default
    ANaction action = actions.getAction(request);
    if (action == null) {
      return;
    }
    else if (action.id() != ACTION_BACK) {
      Userdata.clearErrorMsg();
    }
    debug("checking Http-Session...");
    HttpSession httpSession = request.getSession();
    if (httpSession == null) {
      Userdata.setErrorMsg("_ALL.invalidSession");
      if (action.id() != ACTION_LOGOUT) {
        Userdata.setErrorMsg("_ALL.invalidSession");
      }
      else {
        Userdata.clearErrorMsg();
      }
      msg = getMsg("DradanixServlet", "invalidSession");
      error("httpSession ist null: " + msg);
      redirect("", "../dradanix", response);     // SessionHandling
      return;                // Abbrechen ohne Fehlerausgaben
    }
    debug("...done [Http-Session].");
    String sessionID = httpSession.getId();

    // lokale Daten (USERdaten) aus der Session holen
    debug("Maildata aus Session holen...");
    // Maildata is optional. Without it, ACTION_MAIL fills no mail form and ends on the current
    // page instead of mail.jsp.
    Maildata md = (Maildata) httpSession.getAttribute("Maildata");
    if (md == null) {
      info("Maildata aus Session ist NULL => keine Mails moeglich!");
    }
    debug("...done [Maildata]");

    // Doublepagedata aus der Session holen
    Doublepagedata dpd = (Doublepagedata) httpSession.getAttribute("Doublepagedata");
    if (dpd == null) {
      info("Doublepagedata aus Session ist NULL!");
    }
    debug("...done [Doublepagedata]");

    debug("Userdata aus Session holen...");
    // Userdata aus der Session holen
    ud = (Userdata) httpSession.getAttribute("Userdata");
    // Without Userdata, or when the user is no longer logged in, the request restarts at index.jsp
    // and the connection attribute is removed. For a logout request the message is cleared instead
    // of set.
    if (ud == null || !ud.getLoggedIn()) {
      if (action.id() != ACTION_LOGOUT) {
        Userdata.setErrorMsg("_ALL.invalidSession");
      }
      else {
        Userdata.clearErrorMsg();
      }
      msg = getMsg("DradanixServlet", "invalidSession");
      error("...Userdata ist null: " + msg);
      redirect("", "index.jsp", response);                    // ohne Kontext gehts los
      httpSession.removeAttribute("myConnection");
      return;                // Abbrechen ohne Fehlerausgaben
    }
    debug("...done [Userdata]");
    debug("Connection to ANserver aus Session holen...");

    // A lost server connection deletes the pools and marks Userdata logged out before sending the
    // user to the start page.
    if (ud.sd().srvConn() == null || !ud.sd().srvConn().isConnected()) {
      ANpools.deleteAll();   // aktive Pagepools loeschen
      ud.setLoggedIn(false);
      if (action.id() != ACTION_LOGOUT) {
        Userdata.setErrorMsg("_ALL.invalidSession");
      }
      else {
        Userdata.clearErrorMsg();
      }
      msg = getMsg("DradanixServlet", "invalidSession");
      debug("...isConnected=FALSE " + msg);
      redirect("", "../dradanix", response);       // SessionHandling
      return;                // Abbrechen ohne Fehlerausgaben
    }

    debug("...done [Connection to ANserver]");

    Locale locale = (Locale) httpSession.getAttribute("myLocale");
    // The JSP that was showing when the form was posted. Message, help and error pages return to
    // it.
    String jspName = ud.getJspName();
    debug("ACTION=" + action);
    if (action == null) {
      return;
    }
    switch (action.id()) {
      case ACTION_LOGOUT:
        {
          // Form values are copied first, so edits made on the pages view count as pending. If any
          // are pending there, a yes/no page asks whether to save; its answers arrive as
          // "logoutsavestatus" or "logoutdontsavestatus". Otherwise the topic is deactivated, the
          // redirect is sent, and logout clears the session state.
          assignNewStatus(ud, request);
          if (ud.getJspName().equals("dradanix_pages.jsp") && hasNewStatus(ud, request, ANstatusType.ALL)) {
            msg = getMsg("DradanixServlet", "notCommitted");
            ud.setYesNo_Msg("", "", msg);
            ud.setYesNo_IDs("dradanix_home", "logoutsavestatus", "logoutdontsavestatus");
            redirect(ud.getBaseURL(), "yesno.jsp", response);
            return;
          }
          ud.deactivateSelectedTopic();
          Userdata.clearErrorMsg();
          // The redirect goes out before logout runs, while ud still holds the base URL.
          redirect(ud.getBaseURL(), "", response);
          // logout setzt ud.setLoggedIn(false)
          logout(request);
          // ACHTUNG: ab hier sind die ud-Attribute geloescht!!!
        }
        break;

      case ACTION_NEW_PASSWORD:
        // displayMsg stores jspName, so BACK returns from the password page.
        displayMsg(jspName, "newpw.jsp", ud, response);
        break;

      case ACTION_SELECT_ORDER:
        {
          // The order name follows the first colon of the action value. A value without a colon
          // gives an empty name, and the selection below is skipped.
          selOrder = getTopicID(action.value());
          if (selOrder != null && !selOrder.equals("")) {
            debug("ACTION_SELECT_ORDER: ordername=" + selOrder);
            // Activation and item loading are chained: items are fetched only when activation
            // returned no message. Either message deactivates the topic and shows the error page,
            // with the home page as its return target.
            msg = activateSelectedTopic(selOrder, ud, sessionID, ANprotocol.I2K_ORDER_TOPIC);
            if (msg == null) {
              msg = getItemsForSelectedTopic(ud);
            }
            if (msg != null) {      // Fehler
              ud.deactivateSelectedTopic();
              debug("ACTION_SELECT_ORDER: Fehler: " + msg);
              new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
              return;
            }
            redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
          }
        }
        break;

      case ACTION_SEND_SELECTIONS:
        // Edit permission is checked after the form copy; without it the no-permission page is
        // shown. With no flagged change, a plain message returns to the current page.
        assignNewStatus(ud, request);
        if (!ud.hasEditPermission()) {
          displayMsg(jspName, "dradanix_noperm.jsp", ud, response);
          return;
        }
        if (!hasNewStatus(ud, request, ANstatusType.ALL)) {
          msg = getMsg("DradanixServlet", "noStatusChanged");
          new HtmlStrMsg(request, msg, jspName, response);
          return;
        }
        sendStatus(ud, request);
        redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
        break;

      // The form is read, then the topic's items are read again from the server. The fresh list's
      // commit and mailing flags are cleared, so nothing counts as pending afterwards. A null list
      // shows an error page that leads home.
      case ACTION_REREAD_PAGES:
        {
          assignNewStatus(ud, request);

          ud.getTopic().readTopicItems();
          ANitemList itemlist = ud.getTopic().getTopicItems();
          if (itemlist == null) {
            msg = getMsg("DradanixServlet", "pagelistNIL");
            new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
            return;
          } else {
            itemlist.clearCommitStatus();
            itemlist.clearMailingStatus();
          }
          redisplayPages(request, response, ud);
        }
        break;

      // COPYPAGE falls through into ICON_COPYPAGE; the shared code below differs only in where the
      // page index comes from.
      case ACTION_COPYPAGE:
        debug("COPYPAGE*");
        // kein break, jetzt auch ICON_COPYPAGE behandeln
      case ACTION_ICON_COPYPAGE:
        {
          String selPageIndex = "";
          cannotCopy = false;
          int count = -1;
          ANitemObject obj = null;

          // Text-list links carry the index in the action value. Icon links first try the
          // "icon_copypage" parameter and fall back to the action value.
          if (action.id() == ACTION_COPYPAGE) {
            selPageIndex = action.value();
          }
          else {
            debug("ICON_COPYPAGE*");
            debug("action.value=" + action.value());
            selPageIndex = request.getParameter("icon_copypage");
            debug("ICON_COPYPAGE* icon_copypage, selPageIndex=" + selPageIndex);
            if (selPageIndex == null) {
              selPageIndex = action.value();
            }
          }
          if (selPageIndex == null || selPageIndex.equals("")) {
            if (selPageIndex == null) {
              error("ICON_COPYPAGE: selPageIndex ist null!!");
            }
            cannotCopy = true;
          }

          if (!cannotCopy) {
            debug("PageIndex vor=" + selPageIndex);
            // Integer.parseInt throws on a non-numeric index. A negative index marks failure, and
            // a later successful copy does not reset that mark.
            count = Integer.parseInt(selPageIndex);
            cannotCopy = count < 0;
            obj = ud.getTopic().findItem(count);
            if (obj == null) {
              debug("Itemsuche mit PgNum " + count + " liefert null!");
            } else {
              debug("Item found with PgNum " + count
                  + " " + obj);
            }

            if (obj != null && !obj.hasCacheFile()) {   // Ovw-Image da?
              return;
            }
            // In spec display mode no copy is made, and the page is handed to the spec-display JSP
            // further down.
            if (obj == null || ud == null ||
                ud.getTopic() == null || ud.getTopic().isSpecDispMode() ) {
              cannotCopy = true;
            } else {
              if (obj == null || ud.getTopic().getDataPool() == null) {
                cannotCopy = true;
              } else {
                debug("copying page " + obj.getId() + ", topictype=" + ud.getTopic().getTopicType());
                if (!(ud.getTopic().copyItem(obj, ud.getTopic().getDataPool().getFullname()))) {
                  cannotCopy = true;
                }
              }
            }
          }

          // In spec display mode cannotCopy is always true, because the copy is never attempted.
          // An error page is shown there only when no item was found; otherwise the solbevio page
          // is opened.
          if ((cannotCopy && !ud.getTopic().isSpecDispMode() ) || obj == null) {   // Problem!
            // Fehlermeldung schreiben und zurueck auf desired page
            msg = getMsg("DradanixServlet", "copyPageFailed");
            if (obj != null) {
              msg = msg + "\n" + "'" + obj.getId() + "'";
            }
            if (ud.getTopic().getLastError() != null &&
                !ud.getTopic().getLastError().equals("")) {
              msg = msg + " (" + ud.getTopic().getLastError() + ")";
            }
            new HtmlErrMsg(request, msg, jspName, response);
            return;
          }

          // The random x parameter gives every redirect a different URL, so a response cached for
          // an earlier request cannot stand in for this one. The spec-display path also passes the
          // page count.
          String pdfNameForDisplayJSP = obj.getPDFdisplayJSPName();
          if (ud.getTopic().isSpecDispMode()) {
            redirect(ud.getBaseURL(),
                "solbevio.jsp?topic=" + pdfNameForDisplayJSP + "&pgcount=" + count + "&x="+Math.random(), 
                response);
          }
          else {
            redirect(ud.getBaseURL(), 
                     pdfNameForDisplayJSP + "?x="+Math.random(), 
                     response);
          }
        }
        break;

      case ACTION_HOME:
        // HOME and ORDER do the same thing: clear the selected item, deactivate the topic and show
        // the home page.
        ud.setSelectedItem(null);
        ud.deactivateSelectedTopic();
        redirect(ud.getBaseURL(), "dradanix_home.jsp", response);   // Seite einfach aufrufen
        break;

      case ACTION_ORDER:
        ud.setSelectedItem(null);
        ud.deactivateSelectedTopic();
        redirect(ud.getBaseURL(), "dradanix_home.jsp", response);   // Seite einfach aufrufen
        break;

      case ACTION_HELP:
        // Help opens through displayMsg, so BACK can return to the page it was opened from.
        ud.setSelectedItem(null);
        displayMsg(jspName, "dradanix_help.jsp", ud, response);
        break;

      case ACTION_LANG:
        // The language value comes from the action. Both the session's bundle and the language
        // stored in Userdata are switched, and then the current page is loaded again.
        String lang = action.value();
        debug("ACTION_LANG --> " + lang);
        LanguageBundle.activateLanguage(lang, httpSession);
        ud.setLanguage(lang);
        debug("ACTION_LANG, switching to pg " + jspName);
        redirect(ud.getBaseURL(), jspName, response);  // seite erneut aufrufen
        break;

      case ACTION_BACK:
        // returnFromMsg goes back to the page stored by displayMsg, if there is one.
        Userdata.clearErrorMsg();
        returnFromMsg(response, ud);
        break;

      case ACTION_SCROLL_LIST_BACKWARD:
      case ACTION_SCROLL_LIST_FORWARD:
      case ACTION_SCROLL_LIST_ONE_BACKWARD:
      case ACTION_SCROLL_LIST_START:
      case ACTION_SCROLL_LIST_ONE_FORWARD:
      case ACTION_SCROLL_LIST_END:
        {
          // The form is copied before paging, so status edits on the visible rows are kept when
          // other items come into view. Each button maps to one pager call, and the pages view is
          // reloaded whether or not the pager moved.
          assignNewStatus(ud, request);
          boolean paged = false;
          if (action.id() == ACTION_SCROLL_LIST_BACKWARD ||
              action.id() == ACTION_SCROLL_LIST_ONE_BACKWARD ||
              action.id() == ACTION_SCROLL_LIST_START) {
            switch (action.id()) {
              case ACTION_SCROLL_LIST_BACKWARD:
                paged = ud.getTopic().getPager().prevPage();
                break;

              case ACTION_SCROLL_LIST_ONE_BACKWARD:
                paged = ud.getTopic().getPager().prevLine();
                break;

              case ACTION_SCROLL_LIST_START:
                paged = ud.getTopic().getPager().toStart();
                break;
            }
          } else {
            switch (action.id()) {
              case ACTION_SCROLL_LIST_FORWARD:
                paged = ud.getTopic().getPager().nextPage();
                break;

              case ACTION_SCROLL_LIST_ONE_FORWARD:
                paged = ud.getTopic().getPager().nextLine();
                break;

              case ACTION_SCROLL_LIST_END:
                paged = ud.getTopic().getPager().toEnd();
                break;
            }
          }
          redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
        }
        break;

      case ACTION_REDISPLAY:
        // Applies the list layout numbers and sort from the form, then reloads the current page.
        if (!checkItemListOptions(ud, request)) {
          msg = getMsg("DradanixServlet", "pagelistNIL");
          new HtmlErrMsg(request, msg, "../dradanix", response);
          ud.setLoggedIn(false);
          return;
        }
        redirect(ud.getBaseURL(), jspName, response);
        break;

      case ACTION_PAGES: // aus Auswahlmenu
        // Opening the pages view from the menu clears the selected item, then follows
        // redisplayPages' rules for the home, node or pages view.
        ud.setSelectedItem(null);  
        redisplayPages(request, response, ud);
        break;

      case ACTION_PREFER: 
        // Topic-list preferences and page-list preferences each have their own form; both clear
        // the selected item first.
        ud.setSelectedItem(null);
        redirect(ud.getBaseURL(), "dradanix_prefer_topic.jsp", response);
        break;

      case ACTION_PREFER_PAGES: // aus Auswahlmenu
        ud.setSelectedItem(null);
        redirect(ud.getBaseURL(), "dradanix_prefer.jsp", response);
        break;

      case ACTION_REREAD_TOPICS: // Topiclisten neu vom Server holen
        {
          // Starts from name A-Z. Each allowed list is fetched again and keeps its previous sort.
          // If a previous list is missing, the sort carried over from the list handled before it
          // is used: an order list sorted Z-A and no previous workflow list give the new workflow
          // list Z-A.
          int sort = ANtopicList.SORTBYNAME_A_Z;
          if (ud.getUserInfos().allowViewOrder()) {
            if (ud.getOrderlist() != null) {
              sort = ud.getOrderlist().getSortBy();
            }
            // A fresh list replaces the old one while keeping its sort order and the user's name
            // display mode. A list the user may not view is set to null.
            ANorderList orderlist = ud.sd().srvConn().getOrderList(sessionID, ud.getUsername());
            orderlist.setSortBy(sort);
            orderlist.setDispNameMode(ud.getTopicDispNameMode());
            ud.setOrderlist(orderlist);
          }
          else {
            ud.setOrderlist(null);
          }
          if (ud.getUserInfos().allowViewWorkflow()) {
            if (ud.getWorkflowlist() != null) {
              sort = ud.getWorkflowlist().getSortBy();
            }
            ANworkflowList workflowlist = ud.sd().srvConn().getWorkflowList(sessionID, ud.getUsername());
            workflowlist.setSortBy(sort);
            workflowlist.setDispNameMode(ud.getTopicDispNameMode());
            ud.setWorkflowlist(workflowlist);
          }
          else {
            ud.setWorkflowlist(null);
          }
          if (ud.getUserInfos().allowViewTreeFolder()) {
            if (ud.getTreeFolderlist() != null) {
              sort = ud.getTreeFolderlist().getSortBy();
            }
            ANtreeFolderList treefolderlist = ud.sd().srvConn().getTreeFolderList(sessionID, ud.getUsername());
            treefolderlist.setSortBy(sort);
            treefolderlist.setDispNameMode(ud.getTopicDispNameMode());
            ud.setTreeFolderlist(treefolderlist);
          }
          else {
            ud.setTreeFolderlist(null);
          }
          // The current topic is deactivated, and the home page shows the new lists.
          ud.deactivateSelectedTopic();
          redirect(ud.getBaseURL(), "dradanix_home.jsp", response);
        }
        break;

      case ACTION_MAIL:
        assignNewStatus(ud, request);
        // Changed status is committed before the mail is prepared; a user without edit permission
        // gets the no-permission page instead, as with send. The mail form is filled only when the
        // change includes a negative status, or when nothing changed at all.
        if ( hasNewStatus(ud, request, ANstatusType.ALL)) {   // falls status geaendert, vorher senden !!
          if (!ud.hasEditPermission()) {
            displayMsg(jspName, "dradanix_noperm.jsp", ud, response);
            return;
          }
          if (hasNewBadStatus(ud) && md != null) {
            transferMailInfos(ud, request, md);      // jetzt explizit in Maildata stellen
          }
          sendStatus(ud, request);
        } else if (md != null) {
          transferMailInfos(ud, request, md);      // jetzt explizit in Maildata stellen
        }
        // Without Maildata there is no mail form to fill, so the current page is shown again
        // instead.
        if (md != null) {
          redirect(ud.getBaseURL(), "mail.jsp", response);
        } else {
          jspName = ud.getJspName();
          redirect(ud.getBaseURL(), jspName, response);
        }
        break;

      case ACTION_LISTTYPETEXT:
      case ACTION_LISTTYPEICON:
        // Choosing the text list also switches the topic's list view back to single pages;
        // choosing the icon list leaves the page mode as it is.
        String dispInWindow = request.getParameter("listtypetext");    
        if (action.id() == ACTION_LISTTYPETEXT) {
          debug("LISTTYPE changed to TEXT");
          ud.setPageListType(User.LIST_AS_TEXT);
          ud.getTopic().getTopicItemListView().setDispAsSinglePages();
        } else {
          debug("LISTTYPE changed to ICON");
          ud.setPageListType(User.LIST_AS_ICON);
        }
        redisplayPages(request, response, ud);   // einfach nochmal anzeigen
        break;

      case ACTION_PDFNEWWINDOW:
      case ACTION_PDFSAMEWINDOW:
        // The flag is true only for the new-window action.
        ud.setPDFinNewWindow((action.id() == ACTION_PDFNEWWINDOW));
        redisplayPages(request, response, ud);   // einfach nochmal anzeigen
        break;

      case ACTION_PREF_OKAY:
      case ACTION_PREF_CANCEL:
        // Only OK applies the preferences form; Cancel shows the pages again without reading it.
        if (action.id() == ACTION_PREF_OKAY) {
          processUserPreferences(ud, request);
        }
        redisplayPages(request, response, ud);   // einfach nochmal anzeigen
        break;

      case ACTION_ABOUT:
        ud.setSelectedItem(null);
        displayMsg(jspName, "dradanix_about.jsp", ud, response);
        break;

      case ACTION_SELECT_WORKFLOW:
        {
          // Same pattern as order selection, but the workflow list is searched.
          selWorkflow = getTopicID(action.value());
          if (selWorkflow != null && !selWorkflow.equals("")) {
            debug("ACTION_SELECT_WORKFLOW: workflow name=" + selWorkflow);
            msg = activateSelectedTopic(selWorkflow, ud, sessionID, ANprotocol.WORKFLOW_TOPIC);
            if (msg == null) {
              msg = getItemsForSelectedTopic(ud);
            }
            if (msg != null) {      // Fehler
              ud.deactivateSelectedTopic();
              debug("ACTION_SELECT_WORKFLOW: Fehler: " + msg);
              new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
              return;
            }
            redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
          }
        }
        break;

      case ACTION_UPLOAD:
        // Upload has its own JSP, and no topic check is made here.
        destjsp = "upload.jsp";
        redirect(ud.getBaseURL(), destjsp, response);
        break;

      case ACTION_HISTORY:
      case ACTION_REREAD_HISTORY:
        // Both history actions fetch the history from the server again. On failure the error page
        // returns to the pages view, or to the node page for its level when a tree folder has an
        // inner node active.
        if (!getTopicHistory(ud)) {
          destjsp = "dradanix_pages.jsp";
          if (ud.getTopic() != null && ud.getTopic().isTreeFolderMode()) {
            if (!ud.getTopic().getFolderTree().activeNodeIsLeaf()) {
              // bei MODE_TREEFOLDER muss ggf. eine andere JSP angezeigt werden
              destjsp = "dradanix_treenode.jsp?level=" + ud.getTopic().getFolderTree().getActualLevel();
            }
          }
          msg = getMsg("DradanixServlet", "couldnotGetHistory");
          new HtmlErrMsg(request, msg, destjsp, response);
          return;
        }
        redirect(ud.getBaseURL(), "dradanix_protocol.jsp", response);
        break;

      case ACTION_CLOSE:
        redisplayPages(request, response, ud);
        break;

      case ACTION_STATUS_FORPRINT:
      case ACTION_STATUS_FORCORRECTION:
        // Bulk status changes need edit permission. ACTION_STATUS_FORPRINT passes ready=true, and
        // the correction button passes ready=false.
        if (!ud.hasEditPermission()) {
          displayMsg(jspName, "dradanix_noperm.jsp", ud, response);
          return;
        }
        changeStatusForAll(ud, request, (action.id() == ACTION_STATUS_FORPRINT), false);
        redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
        break;

      case ACTION_SELECT_BOOKLET:
        {
          // getTopicID returns an empty string rather than null, so the empty check is enough; an
          // empty value leads to the home page.
          String order = getTopicID(action.value());
          if (!order.equals("")) {
            debug("ACTION_SELECT_BOOKLET: ordername=" + order);
            msg = activateSelectedTopic(order, ud, sessionID, ANprotocol.I2K_ORDER_TOPIC);
            // Booklets exist only for order topics, so any other mode stops here, before the error
            // message is examined.
            if (ud.getTopic() != null && !ud.getTopic().isOrderMode()) {
              return;  // nur ORDERMODE!
            }
            if (msg == null) {
              msg = getBookletsForSelectedTopic(ud);
            }
            if (msg != null) {      // Fehler ist BOOKLET-spezifisch, kein Deaktivieren erlauben
              new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
              return;
            }
            // auf jeden Fall immer fortfahren!
            cannotCopy = false;
            // With no topic or no booklets the home page is shown; otherwise the booklet page is.
            if (ud.getTopic() == null || ud.getTopic().hasBooklets() == false) {
              debug("ACTION_SELECT_BOOKLET: topic == null oder keine Booklets!!");
            }
            else {
              redirect(ud.getBaseURL(), "dradanix_booklets.jsp", response);
              return;
            }
          }
          redirect(ud.getBaseURL(), "dradanix_home.jsp", response);
        }
        break;

      case ACTION_COPYBOOKLET:
        {
          ANbookletObject bkl = null;
          String selBookletIndex = "";
          int count = -1;
          cannotCopy = false;
          // The booklet index comes from the "copybooklet" parameter or the action value and must
          // parse as an integer. A negative value marks failure even when a booklet is found and
          // copied.
          selBookletIndex = request.getParameter("copybooklet");
          if (selBookletIndex == null) {
            selBookletIndex = action.value();
          }
          if (selBookletIndex == null || selBookletIndex.equals("")) {
            if (selBookletIndex == null) {
              error("COPYBOOKLET: selBookletIndex is null!!");
            }
            cannotCopy = true;
          }

          if (!cannotCopy) {
            debug("BookletIndex vor=" + selBookletIndex);
            count = -1;
            count = Integer.parseInt(selBookletIndex);
            cannotCopy = count < 0;
            bkl = (ANbookletObject) ud.getTopic().getTopicBooklets().findItem(count);
            if (bkl == null) {
              debug("Booklet-Itemsuche mit " + count + " liefert null!");
            } else {
              debug("ermittelter BookletIndex=" + selBookletIndex);
            }
          }
          if (bkl == null || ud.getTopic().getDataPool() == null) {
            cannotCopy = true;
          } else {
            debug("copying booklet " + bkl.getFilename());
            // The booklet is marked as loading before its copy starts.
            bkl.setStartLoading();
            if (!(ud.getTopic().copyBooklet(bkl, ud.getTopic().getDataPool().getFullname()))) {
              cannotCopy = true;
            }
          }
          if (cannotCopy) {   // Problem!
            // Fehlermeldung msg schreiben und zurueck auf desired Booklet
            msg = getMsg("DradanixServlet", "copyBookletFailed");
            if (bkl != null) {
              msg = msg + "\n" + "'" + bkl.getId() + "'";
            }
            // Errors return to the page the form came from; success stays on the booklet page.
            new HtmlErrMsg(request, msg, jspName, response);
          } else {
            redirect(ud.getBaseURL(), "dradanix_booklets.jsp", response);   // bleibe in der desired page!
            return;
          }
        }
        break;

      case ACTION_LOGOUT_ABORT:
      case ACTION_LOGOUT_SAVESTATUS:
      case ACTION_LOGOUT_DONTSAVESTATUS:
        {
          // SAVESTATUS commits the pending changes before logging out, DONTSAVESTATUS drops them,
          // and ABORT goes back to the pages view and stays logged in. A user without edit
          // permission who chooses SAVESTATUS gets the no-permission page, as with send.
          if (action.id() == ACTION_LOGOUT_SAVESTATUS) {
            if (!ud.hasEditPermission()) {
              displayMsg(jspName, "dradanix_noperm.jsp", ud, response);
              return;
            }
            // sendStatus commits the flagged edits. The logout steps below then run for both
            // SAVESTATUS and DONTSAVESTATUS.
            sendStatus(ud, request);
          } else if (action.id() == ACTION_LOGOUT_ABORT) {
            redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
            return;
          }
          // Same ending as ACTION_LOGOUT: deactivate, clear the message, redirect, then clear the
          // session state.
          ud.deactivateSelectedTopic();
          Userdata.clearErrorMsg();
          redirect(ud.getBaseURL(), "", response);
          // logout setzt ud.setLoggedIn(false)
          logout(request);
          // ACHTUNG: ab hier sind die ud-Attribute geloescht!!!
        }
        break;

      case ACTION_PAGEFLIP:
        {
          // Same preparation as the GET path in doGet, but without its copy of missing overview
          // images. The topic and its data pool must exist.
          String destdir = ud.getTopic().getDataPool().getFullname();
          debug("ACTION_PAGEFLIP: topicpath=" + destdir);
          debug("                 relatpath=" + ud.getTopic().getDataPool().getDirname());

          String srcDir = ud.getApplicationRootDir() + "/" + "files";
          ANitemList list = ud.getTopic().getTopicItems();
          PageFlip pgflp = new PageFlip();
          pgflp.preparePageFlip(srcDir, list, destdir);
          ud.setPageFlip(pgflp);

          // The pageflip JSP is addressed inside the topic's pool directory under "pools", as in doGet.
          String relPoolDir = DirAcces.includePath(ANpagePool.poolDir, ud.getTopic().getDataPool().getDirname());
          redirect(ud.getBaseURL(), DirAcces.includePath(relPoolDir, "pageflip.jsp"), response);
        }
        break;

      case ACTION_PAGEFLIPCLOSE:
        // Closing the flip view returns to the pages view while a topic is still selected, and to
        // the home page otherwise.
        if (ud.nothingSelected()) {
          redirect(ud.getBaseURL(), "dradanix_home.jsp", response);         // Seite einfach aufrufen
        }
        else {
          redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
        }
        break;

      case ACTION_LISTTYPEDOUBLEPAGES:
      case ACTION_LISTTYPESINGLEPAGES:
        // Switching between single and double pages needs a topic, a selection and the session's
        // Doublepagedata. If any of them is missing, the home page is shown.
        if (ud.getTopic() == null || ud.nothingSelected()) {
          redirect(ud.getBaseURL(), "dradanix_home.jsp", response);         // Seite einfach aufrufen
          break;
        }
        if (dpd == null) {
          redirect(ud.getBaseURL(), "dradanix_home.jsp", response);         // Seite einfach aufrufen
        } else {
          if (action.id() == ACTION_LISTTYPEDOUBLEPAGES) {
            ud.getTopic().setDispAsDoublePages();
          } else {
            ud.getTopic().setDispAsSinglePages();   
          }
          redisplayPages(request, response, ud);
        }
        break;

      case ACTION_START_DOUBLEPAGES:
        // The start page comes from the "startdoublepages" parameter or the action value and must
        // parse as an integer. Doublepagedata gets the current item list before gotoPage, so the
        // number applies to this topic's items. The view opens through displayMsg, so BACK returns
        // to the list.
        if (ud.nothingSelected()) {
          redirect(ud.getBaseURL(), "dradanix_home.jsp", response);
          break;
        }
        if (dpd == null) {
          redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
          break;
        }
        int pg = -1;
        String selDblPageIndex = request.getParameter("startdoublepages");
        if (selDblPageIndex == null) {
          selDblPageIndex = action.value();
        }
        pg = Integer.parseInt(selDblPageIndex);
        if (ud.getTopic().hasTopicItems()) {
          dpd.setItemlist(ud.getTopic().getTopicItems()); // first, set the current list
          dpd.gotoPage(pg);
        }
        displayMsg(jspName, "dradanix_doublepages.jsp", ud, response);
        break;

      case ACTION_COPYDOUBLEPAGE:
        // All double-page PDF handling, including error pages, lives in openDoublePagePDFHandler.
        openDoublePagePDFHandler(ud, jspName, action, request, response);
        break;

      case ACTION_SELECT_TREEFOLDER:
        {
          // The folder name follows the first colon of the action value. A tree without children
          // is treated like a flat topic: its items are loaded and the pages view is shown. A tree
          // with children opens the node page with Userdata.getSessionTimestamp() and the active
          // level in the query. An activation failure deactivates the topic and shows an error
          // page leading home.
          selTreeFolder = getTopicID(action.value());
          if (selTreeFolder != null && !selTreeFolder.equals("")) {
            debug("ACTION_SELECT_TREEFOLDER: action-value=" + action.value());
            debug("ACTION_SELECT_TREEFOLDER: treeNode name=" + selTreeFolder);
            msg = activateSelectedTree(selTreeFolder, ud, sessionID);
            if (msg == null && ud.getTopic() != null) {
              if (ud.getTopic().getFolderTree() != null && 
                  ud.getTopic().getFolderTree().withoutChilds()) {
                msg = getItemsForSelectedTopic(ud);
                if (msg != null) {      // Fehler
                  ud.deactivateSelectedTopic();
                  debug("ACTION_SELECT_TREEFOLDER: Fehler: " + msg);
                  new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
                  return;
                }
                redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
              }
              else {
                redirect(ud.getBaseURL(), "dradanix_treenode.jsp?" + 
                    Userdata.getSessionTimestamp() + 
                    "&level=" + ud.getTopic().getFolderTree().getActualLevel(), response);
              }
              return;
            }
            else {
              ud.deactivateSelectedTopic();
              debug("ACTION_SELECT_TREEFOLDER: Fehler: " + msg);
              new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
              return;
            }
          }
        }
        break;

      case ACTION_SELECT_TREENODE:
        {
          // The node value is cut after its first colon, and ANtopicObject.getIdFromUniqueID takes
          // the node ID from what remains. A failed activation is only logged, and the code goes
          // on with whichever node the tree has active. A leaf loads that node's items and shows
          // the pages view; any other node shows the node page for its level. ud.getTopic() must
          // be set.
          String nodeid = action.value();
          debug("ACTION_SELECT_TREENODE: nodeID (action-value)=" + nodeid);

          ANtree tree = ud.getTopic().getFolderTree();
          debug("ACTION_SELECT_TREENODE: tree=" + tree);
          if (tree == null) {
            break;
          }
          String selTreeNode = getTopicID(nodeid);
          String id = ANtopicObject.getIdFromUniqueID(selTreeNode);
          msg = null;

          debug("ACTION_SELECT_TREENODE, activating node " + id + "...");
          boolean activated = tree.activateNode(id);
          if (activated) {
            debug("...done [activating node]");
          } else {
            debug("...failed! [activating node]");
          }

          if (tree.activeNodeIsLeaf()) {
            debug("ACTION_SELECT_TREENODE, activeNodeIsLeaf!");
            msg = getItemsForNode(ud);
            if (msg != null) {      // Fehler
              ud.deactivateSelectedTopic();
              debug("ACTION_SELECT_TREENODE: Fehler: " + msg);
              new HtmlErrMsg(request, msg, "dradanix_home.jsp", response);
              return;
            }
            redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
          }
          else {
            redirect(ud.getBaseURL(),
                     "dradanix_treenode.jsp?level=" + 
                     ud.getTopic().getFolderTree().getActualLevel(), response);
          }
        }
        break;

      case ACTION_TOPICLIST_SORT_BY_NAME:
      case ACTION_TOPICLIST_SORT_BY_COMPANY:
      case ACTION_TOPICLIST_SORT_BY_SERVER:
      case ACTION_TOPICLIST_SORT_BY_MASTER:
        // The sort key is applied to each topic list the user may view, each flipping from its own
        // current sort. The home page then shows the lists.
        if (ud.getUserInfos().allowViewOrder()) {
          setOrderlistSort(ud, action);
        }
        if (ud.getUserInfos().allowViewWorkflow()) {
          setWorkflowlistSort(ud, action);
        }
        if (ud.getUserInfos().allowViewTreeFolder()) {
          setTreeFolderlistSort(ud, action);
        }
        redirect(ud.getBaseURL(), "dradanix_home.jsp", response);
        break;

      case ACTION_SELECT_ALL_ITEMS:
      case ACTION_SELECT_NO_ITEMS:
        // Selects or clears every entry of the current view, then reloads the pages view.
        selectAll(ud, request, action.id() == ACTION_SELECT_ALL_ITEMS);
        redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
        break;

    }
  }

}
