package dradanix;

import base.ANbase;
import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.ResourceBundle;

import lists.ANorderList;
import lists.ANtopicList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import login.User;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANorderObject;
import objects.ANtopicObject;
import objects.ANtreeFolderObject;
import objects.ANworkflowObject;

import pageflip.PageFlip;

import solbevio.Solbevio;

import tree.ANtree;

import upload.Uploaddata;

/**
 * Per-session state behind the JSP pages: login flags, selected order/workflow/tree folder,
 * current topic, page names for navigation, and HTML fragments built from them. User preferences
 * are stored in the session's user database.
 */
public class Userdata  implements Serializable
{

  private static final String     sectionN  = "Userdata";
  private static final String     DEFAULT_LOGO_PATH = "/customer";
  private static final String     DEFAULT_LOGO_PAGE = "dradanix_login_logo.html";
  private static final String     ADMIN_LOGO_PAGE   = "dradanix_admin_logo.html";
  private static final boolean    DEFAULT_LOGO_SCALE_EVER_ON = false;

  /**
   * Static: one value for all Userdata instances, fixed at the first getSessionTimestamp call for
   * the lifetime of the class.
   */
  private static String           sessionTimestamp = null;

  SessionData                     sd               = null; // session-based Data

  private boolean                 loggedIn               = false;
  private boolean                 adminLogin             = false;
  private boolean                 langActivatedByUser    = false;
  private boolean                 langActivatedByBrowser = false;
  private String                  defaultLogoHtml        = DEFAULT_LOGO_PAGE;
  private boolean                 defaultLogoScaling      = DEFAULT_LOGO_SCALE_EVER_ON;
  private String                  loginlogofilename      = "";
  private String                  customerlogofilename   = "";

  private ANorderList             orderlist               = null;
  private ANworkflowList          workflowlist            = null;
  private ANtreeFolderList        treefolderlist          = null;
  private ANtopic                 to               = null;
  private boolean                 multipleSelectOnPagelist = false;
  private String                  logintitle       = null;
  private String                  loginuser        = null;
  private String                  loginpw          = null;
  private String                  loginloginLabel  = null;
  private String                  logincookieenable= null;
  private static String           errorMsgId       = null;
  private String                  loginURL         = null;    // saved URL when open login-page
  private String                  baseURL          = null;
  private String                  applicationRootDir = null;
  /** Language of the used browser (e.g. de-de, en_gb */
  private String                  browserLanguage  = null;
  private boolean                 javascript       = false;
  private String                  jspName          = "";
  private String                  backwardJspName  = "";
  private int                     itemId           = -1;
  private Solbevio               solbevio        = null;
  
  // Art der JSP, gibt an ob Auftrag oder Ordner angezeigt wird
  private boolean                 onOrderJSP       = true; 
  private boolean                 onTreeNodeJSP    = false;
  /**
   * Static, like error_mes_html: the last setErrorMess call from any session decides what every
   * instance shows.
   */
  private static String           error_headline   = null;
  private static String           error_mes_html   = null;
  private PageFlip                pf               = null;
  
  // yes-no-request
  public String yesno_icon      = null;             // mit oder ohne Ausrufezeichen
  public String yesno_title     = "";               // Banner-Titel
  public String yesno_msg       = "";               // Frage
  public String yesno_formid    = null;             // Formular-ID
  public String yesno_yesid     = null;             // WO sage ich ja?
  public String yesno_noid      = null;             // WO sage ich nein?


 
  /**
   * sd must exist before initResources, which reads its locale.
   */
  public Userdata()
  {
    loggedIn = false;
    sd = new SessionData();
    initResources();
  }
  
  private static void debug(String msg)
  {
     ANlogger.debug("Userdata: " + msg);
  }
 
  private static void warn(String msg)
  {
     ANlogger.warn("Userdata: " + msg);
  }
  
  private static String getMsg(String mysectionN, String msgID)
  {
    return LanguageBundle.getMsg(mysectionN,msgID);
  }
  
  private static String getMsg(String msgID)
  {
    return LanguageBundle.getMsg(sectionN,msgID);
  }
  
  /** Create timestamp according to transmitted System time
  *   @return unique name (timestamp)
  */
  private static String createTimestamp()
  {
    // Milliseconds since the epoch as a decimal string; two calls within the same millisecond give
    // the same value.
    return Long.toString(System.currentTimeMillis());
  }

  /** Returns a timestamp according to transmitted System time
  *   @return timestamp
  */
  public static String getSessionTimestamp()
  {
    // Set once on first use; later calls return the same millisecond string, e.g. "1700000000000".
    if ( sessionTimestamp==null) 
    {
      sessionTimestamp = Long.toString(System.currentTimeMillis());
    }
    return sessionTimestamp;
  }

  /// Resourcen laden: nochmal spezial fuer Konstanten, die nicht gui-spezifisch sind.
  private void initResources()
  {
    try 
    { 
      // A missing bundle or key throws; the exception is logged and the fields keep their previous
      // values (null on the first call), so the getLogin_* methods fall back to LanguageBundle.
      ResourceBundle myResources = ResourceBundle.getBundle(LanguageBundle.DRADANIX_STD_CATALOG,sd.locale()); 
      logintitle        = myResources.getString("login.title");
      loginuser         = myResources.getString("login.user");
      loginpw           = myResources.getString("login.pw");
      loginloginLabel   = myResources.getString("login.loginLabel");
      logincookieenable = myResources.getString("login.cookieenable");
    }
    catch(Exception e)
    { 
      debug("initResources Exception="+e);
      e.printStackTrace();
    }
    debug("initResources: "+sd.locale()+" "+logintitle+" "+loginuser+" "+loginpw);
  }

  
  // override this for a upload-specific check list in html
  public boolean oldStyleTreeFolderMode() {return true;}
  
  /** get SessionData Object of this User
   *  @return SessionData Object
   */
  public SessionData sd()
  {
    return sd;
  }
  
  /** get User name via UserDatabase.
   * @return user name (String) with lettercase as entered by the user, empty String if
   * no user is known
   */
  public String getUsername()
  {
    // Returns "" rather than null when no database or user is registered.
    if (sd.udb()!=null && sd.udb().getUser()!=null) 
    { 
      return sd.udb().getUser().getName();
    }
    return "";
  }

  
  /** save User Info (descriptive info like name or company)
   * to session data
   */
  public void setUserInfos(ANuserInfos ui)
  { 
     sd.setUserInfos(ui);
  }
  
  /** get User Info (descriptive info like name or company)
   * @return User Info from session data
   */
  public ANuserInfos getUserInfos()
  { 
     return sd.userInfos();
  }
  
  /** set if PDF should be forced dto be displayed in new window
   * @param switchOn true - set to new window; else in same window
   */
  public void setPDFinNewWindow(boolean switchOn)
  {
    // Preferences are stored only while a user is registered; otherwise the call is ignored. The
    // database is then pushed to the current topic so its next rendering uses the new value.
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setPDFinNewWindow(switchOn);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** gets if PDF displaying should be forced to be displayed in new window
   * @return true - new window; else same window
   */
  public boolean getPDFinNewWindow()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getPDFinNewWindow();
    }
    return false;
  }

  /** set if Page-Operations (ARS) should be processed in common or in separated ("do all for laid out pages", "then do all for separated pages)
   * @param switchOn true - set to common processing; else in separated processing
   */
  public void setCommonProcessing (boolean switchOn)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setCommonProcessing(switchOn);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** gets if Page-Operations (ARS) should be processed in common or in separated
   *  ("do all for laid out pages", "then do all for separated pages")
   * @return true - set to common processing; false: in separated processing
   */
  public boolean getCommonProcessing ()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getCommonProcessing();
    }
    // Common processing is the default when no user is registered.
    return true; // Default: Common
  }

  /** sets if special message-forms should be used (default=true)
   * @param switchOn : true: use; false: don't use
   */
  public void setFormsSeparated (boolean switchOn)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setFormsSeparated(switchOn);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** gets if special message-forms are in use
   * @return true: in use; false: not in use
   */
  public boolean getFormsSeparated ()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getFormsSeparated();
    }
    return true;
  }

  /** sets the flag indicating whether icon pages shall be displayed as
   * 2 single pages or as double page (default=false)
   * @param switchOn : true: double pages; false: single pages
   */
  public void setIconPagesAsDouble (boolean switchOn)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setIconPagesAsDouble(switchOn);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** gets the flag indicating whether icon pages shall be displayed as
   * 2 single pages or as double page (default=false)
   * @return true: double pages; false: single pages
   */
  public boolean getIconPagesAsDouble ()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getIconPagesAsDouble();
    }
    return false;
  }

  /**
   * set "show info text with page overview icons" (if false: text is emitted as tooltip only)
   * @param switchOn false = only tooltip, true = text display" (default)
   */
  public void setTextListWithOvw(boolean switchOn)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setTextListWithOvw(switchOn);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /**
   * get "show info text with page overview icons" (if false: text is emitted as tooltip only)
   * @return false = only tooltip, true = text display"
   */
  public boolean getTextListWithOvw()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getTextListWithOvw();
    }
    return true;
  }


  /** set number of displayed pagelist lines
   * @param len number of displayed lines
   */
  public void setPageListDispLen(int len)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setPageListDispLen(len);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** set number of displayed pagelist lines
   * @param len number of displayed lines
   */
  public void setIconPageListDispLen(int len)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setIconPageListDispLen(len);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** get number of displayed pagelist lines
   * @return number of displayed lines
   */
  public int getPageListDispLen()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getPageListNrOfLines();
    }
    // Default of 4 lines, the first entry of the line options.
    return 4; //Default-Nr of Lines
  }

  /** get number of displayed pagelist lines
   * @return number of displayed lines
   */
  public int getIconPageListDispLen()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getIconPageListNrOfLines();
    }
    return 4; //Default-Nr of Lines
  }

  /** set number of displayed pagelist columns
   * @param cols number of displayed columns
   */
  public void setPageListDispCols(int cols)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setPageListDispCols(cols);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }


  public void setIconPageListDispCols(int cols)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setIconPageListDispCols(cols);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** get number of displayed pagelist columns
   * @return number of displayed columns
   */
  public int getPageListDispCols()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getPageListNrOfColumns();
    }
    return 1; //Default-Nr of Columns
  }


  /** get number of displayed pagelist columns
   * @return number of displayed columns
   */
  public int getIconPageListDispCols()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getIconPageListNrOfColumns();
    }
    // Default of 5 icon columns, the largest offered option.
    return User.ICON_MAX_NUM_OF_COLUMNS; //Default-Nr of Columns

  }



  /** set Topic-Sorting: 0/1=name AZ/ZA; 2/3=company AZ/ZA; 4/5=server AZ/ZA; 6=master
   * @param sort Sort-Option
   */
  public void setTopicSorting(int sort)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setTopicSorting(sort);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** get Topic-Sorting: 0/1=name AZ/ZA; 2/3=company AZ/ZA; 4/5=server AZ/ZA; 6=master
   * @return Sort-Option
   */
  public int getTopicSorting()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getTopicSorting();
    }
    return ANtopicList.SORTBYNAME_A_Z;
  }

  public void setTopicDispNameMode(String modestr)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setTopicDispNameMode(modestr);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  public void setTopicDispNameMode(int mode1, int mode2, int mode3)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setTopicDispNameMode(mode1, mode2, mode3);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  public String getTopicDispNameMode()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getTopicDispNameMode();
    }
    return "";
  }
  
  /** set PageList-Mode (XML-coded)
   * @param type list mode
   */
  public void setPageListType(int type)
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      sd.udb().setListType(type);
      if (to!=null) to.changeUserDatabase(sd.udb());
    }
  }

  /** get PageList-Mode (XML-coded)
   * @return type list mode (0 = text list, 1 = icon list).
   */
  public int getPageListType()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      return sd.udb().getUser().getPageListType();
    }
    return User.LIST_AS_TEXT;
  }

  /** check: does User need (Icon) Overvie-Images?
   * @return true: user wants ovw (Text+IconList, or always for IconList); else false
   */
  public boolean mustCopyOvwImages()
  {
    if (sd.udb() != null &&sd.udb().getUser() !=null)
    {
      // Overview images are needed for a text list with overview, for any icon list (type 1), and
      // for double pages, which are paired from the pages with an overview image.
      return (sd.udb().getUser().getTextListWithOvw() ||
          sd.udb().getUser().getPageListType() == User.LIST_AS_ICON || getTopic() != null && getTopic().getDispAsDoublePages());
    }
    // Without a registered user getPageListType() returns 0, so this yields true, the same as a
    // text list with overview images.
    return getPageListType() != User.LIST_AS_ICON;
  }


  /** Check if this user may change server parameters or upload any pages to server.
   * @return true, if write permission is given
   */
  public boolean hasEditPermission()
  {
    // Admin logins may always edit; regular users only with permission code 1.
    if (getAdminLogin()) return true;
    if (sd.udb() != null && sd.udb().getUser()!=null)
    {
      return sd.udb().getUser().getPermissions()==User.EDIT_PERMISSION;
    }
    return false;
  }

  /** set the AdminLogin flag
   * @param name login name (not used)
   */
  public void setAdminLogin(String name)
  {
    adminLogin = true;
    // Admin logins have no user infos, so the view-permission checks in the list getters return ""
    // for them.
    sd.nullUserInfos(); // no user info for AdMin login
    // An existing user database gets an entry with empty server and user name and permission 1.
    if (sd().udb()!=null) sd().udb().registerUser("","",User.EDIT_PERMISSION);
    loggedIn = true;
  }

  /** get admin-login flag
   *  @return true if software is running in admin-mode.
   */
  public boolean getAdminLogin()
  {
    return adminLogin;
  }

  /** set the regular-login user name
   * @param username
   */
  public void setUserLogin(String username, int permission)
  {
    adminLogin = false;
    if (sd.udb()==null)
    {
      debug("setUserLogin: generating UserDatabase...");
      // The user database is created on demand; the master server object must already be known,
      // since its name is registered with the user.
      sd.newUserDatabase();
    }
    sd().udb().registerUser(sd().srvObjs().master().getServerName(), username, permission);
    loggedIn = true;
  }

  public void setUserLogout()
  {
    // The language flags are cleared so the next browser header sets the locale again; the logo
    // page returns to the default.
    loggedIn = false;
    langActivatedByBrowser = false;
    langActivatedByUser = false;
    defaultLogoHtml = DEFAULT_LOGO_PAGE;
    if (sd != null)
    {
      sd.nullUserDatabase();
      sd.nullCustomerLogo();
    }
  }

  public void setLoggedIn(boolean loggedIn)
  {
    this.loggedIn = loggedIn;
    // Logging out also clears the admin flag; logging in leaves it unchanged.
    if (!loggedIn) adminLogin = false;
  }

  public boolean getLoggedIn()
  {
    return this.loggedIn;
  }

  /** select an order by name (deselects all others)
   * @param ordername order name; empty string deselects all
   */
  public void setSelectedOrder(String ordername)
  {
    if (orderlist==null) return;
    orderlist.deselectAll();
    // An empty name only clears the selection; the name must not be null.
    if (!ordername.equalsIgnoreCase("")) orderlist.select(ordername);
  }

  /** get selected (actual) order
   * @return order (null if none selected)
   */
  public ANorderObject getSelectedOrder()
  {
    if (orderlist==null) return null;
    return (ANorderObject)orderlist.selected();
  }

  public void setSelectedWorkflow(String name)
  {
    if (workflowlist == null) return;
    workflowlist.deselectAll();
    if (!name.equalsIgnoreCase("")) workflowlist.select(name);
  }

  /** get selected (actual) workflow
   * @return workflow (null if none selected)
   */
  public ANworkflowObject getSelectedWorkflow()
  {
    if (workflowlist == null) return null;
    return (ANworkflowObject)workflowlist.selected();
  }
  
  public void setSelectedTreeFolder(String name)
  {
    if (treefolderlist == null) return;
    treefolderlist.deselectAll();
    if (!name.equalsIgnoreCase("")) treefolderlist.select(name);
  }

  /** get selected (actual) tree folder
   * @return tree folder (null if none selected)
   */
  public ANtreeFolderObject getSelectedTreeFolder()
  {
    if (treefolderlist == null) return null;
    // The tree folder list selects whole trees; the selected folder is that tree's current node.
    ANtree tree = (ANtree)treefolderlist.selected();
    if (tree==null) return null;
    return (ANtreeFolderObject)tree.getActualNode();
  }

  /** get: is nothing selected?
   * @return true: no order, workflow or tree folder is selected; else: false
   */
  public boolean nothingSelected()
  {
    return (getSelectedOrder()==null && getSelectedWorkflow()==null && getSelectedTreeFolder()==null);
  }
  
  /** get selected (actual) topic
   * @return selected order or folder (null if none selected)
   */
  public ANtopicObject getSelectedTopic()
  {
    if (to == null) return null;
    // The mode decides which list the selected topic comes from; with no topic set there is no
    // selection.
    if (to.isWorkflowMode()) return getSelectedWorkflow();
    else if (to.isOrderMode()) return getSelectedOrder();
    else if (to.isTreeFolderMode()) return getSelectedTreeFolder();
    else
    return null;
  }
  
  /** deselect all topics.
   */
  public void deactivateSelectedTopic()
  {
     if (getTopic() != null)
     {
        debug("DEactivateSelectedTopic: " + getTopic().getTopicName());
        // The topic is cleared before the lists are deselected; setTopic(null) returns before
        // touching preferences.
        setTopic(null);
     }
     setSelectedOrder("");
     setSelectedWorkflow("");
     setSelectedTreeFolder("");
  }

  /** Set selection status for a given item.
   *  @param item selected item or null in order to deselect all (all selections of actual order).
   */
  public void setSelectedItem(ANitemObject item)
  {
    if (to==null || to.getTopicItems()==null) return;
    // Single selection unless multipleSelectOnPagelist is set; a null item just clears the current
    // selection.
    if (!multipleSelectOnPagelist) to.getTopicItems().deselectAll();
    if (item!=null) to.getTopicItems().select(item);
  }

  /** get the selected item of the actual order
   * @return selected item os actual order (null if no selected item or no actual order)
   */
  public ANitemObject getSelectedItem()
  {
    if (to==null || to.getTopicItems()==null) return null;
    return to.getTopicItems().selected();
  }

  /** set active web server URL (protocol + host + port)
   * @param url active web sever
   */
  public void setBaseURL(String url) { baseURL = url; }

  public String getBaseURL() { return this.baseURL; }
  
  /** set active web server application home directory
   * @param rootDir
   */
  public void setApplicationRootDir(String rootDir) { applicationRootDir = rootDir; }

  public String getApplicationRootDir() { return this.applicationRootDir; }

  /** set current (calling) URL - for eventual later login
   * @param url calling URL
   */
  public void setLoginURL(String url)
  {
      loginURL = url;
      debug("#### setLoginURL=" + url);
      if (sd !=null) sd.setLoginURL(loginURL);
  }

  public String getLoginURL() { return this.loginURL; }


  /** set language of user-browser
   * @param browserLanguage Browser language
   */
  public void setBrowserLanguage(String browserLanguage)
  {
    // A language chosen by the user wins over the browser header for the rest of the session,
    // until setUserLogout clears the flag.
    if (langActivatedByUser) return;
    this.browserLanguage = browserLanguage;
    debug("#### setBrowserLanguage=" + this.browserLanguage);

    String lang = LanguageBundle.decodeBrowserLang(browserLanguage);
    debug("#### setBrowserLanguage, decoded=" + lang);
    // Only a language that decodes to a non-empty name changes the locale and reloads the login
    // labels; anything else leaves both as they are.
    if (lang!=null && !lang.equals(""))
    {
      sd.setLocale(LanguageBundle.constructLocale(lang));
      initResources();
      langActivatedByBrowser=true;
    }
  }

    /** get language of user-browser
     * @return Window.navigator.language
     */
    public String getBrowserLanguage()
    {
        return this.browserLanguage;
    }
    
  /** Set jsp-name in order to calculate the 'back-jsp'. This method should only be call in the main-jsp
   * @param jspName Name of the Jsp, for which the 'back-jsp' shall be calculated
   */
  public void setJspName(String jspName)
  {
    setHtml_jspname(jspName);
  }

  /** returns Name of the Jsp, for which the 'back-jsp' is calculated.
   * @return path of jsp-object
   */
  public String getJspName() { return this.jspName; }



  /** Set jsp-name in order to calculate the 'back-jsp'. This method should only be call in the main-jsp
   * @param jspName Name of the Jsp, for which the 'back-jsp' shall be calculated
   */
  public void setHtml_jspname(String jspName)
  {
     this.jspName = jspName;
     debug("setHtml_jspname, setting: " + this.jspName);
     if (loggedIn==false) debug("setHtml_jspname: loggedIn=false!!");
     // Home, login, prefer_topic, and about (only while already on an order page) count as order
     // pages. Every other name leaves the order side. Example: about after home keeps onOrderJSP
     // true; about after pages keeps it false. jspName must not be null.
     if (!jspName.equalsIgnoreCase("dradanix_home.jsp")
    		&& !jspName.equalsIgnoreCase("dradanix_login.jsp")
    		&& !jspName.equalsIgnoreCase("dradanix_prefer_topic.jsp")
    		&& !(onOrderJSP && jspName.equalsIgnoreCase("dradanix_about.jsp")))
     {
     	// The tree node page is the only non-order page that sets onTreeNodeJSP; the upload card
     	// is hidden while either flag is true.
     	if (jspName.equalsIgnoreCase("dradanix_treenode.jsp"))
     	{
     		onOrderJSP = false;
     		onTreeNodeJSP = true;
     		debug("setHtml_jspname, onOrderJSP=false");
     		debug("setHtml_jspname, onTreeNodeJSP=true");
     	}
     	else
     	{
     		onOrderJSP = false;
     		onTreeNodeJSP = false;
     		debug("setHtml_jspname, onOrderJSP=false");
     		debug("setHtml_jspname, onTreeNodeJSP=false");
     	}
     }
     else
     {
        onOrderJSP = true;
        onTreeNodeJSP = false;
        debug("setHtml_jspname, onOrderJSP=true");
        debug("setHtml_jspname, onTreeNodeJSP=false");
     }
  }


  /** returns Name of the Jsp, for which the 'back-jsp' is calculated.
   * @return path of jsp-object
   */
  public String getHtml_jspbackname()
  {
    String res = "";
    // Back navigation: no page or pages goes to home, home goes to login, any other page goes to
    // pages only while a topic is selected, else home.
    if (jspName==null || jspName.equals(""))
      res = "dradanix_home.jsp";
    else
    if (jspName.equalsIgnoreCase("dradanix_pages.jsp")) res = "dradanix_home.jsp";
    else
    if (jspName.equalsIgnoreCase("dradanix_home.jsp")) res = "dradanix_login.jsp";
    else
    if (getSelectedTopic()==null) res = "dradanix_home.jsp";
    else
    res = "dradanix_pages.jsp";

    debug("getHtml_jspbackname, returning: " + res);
    return res;
  }
  
  /** Set jsp-name in order to calculate it in case of error such that we know from which
   * page we come to the error page. This method should only be call in the main-jsp.
   * @param backwardJspName Name of the Jsp, for which the 'back-jsp' shall be calculated
   */
  public void setBackwardJspName(String backwardJspName)
  {
    this.backwardJspName  = backwardJspName;
  }

  /** returns Name of the Jsp, for which the 'back-jsp' is calculated.
   * @return path of jsp-object
   */
  public String getBackwardJspName() { return this.backwardJspName; }

  public void setHtml_javascript(boolean b)
  {
    this.javascript = b;
    debug("setHtml_javascript, setting: " + javascript);
   }

  /** set working language
   * @param lang Language
   */
  public void setLanguage(String lang)
  {
    // The session locale is taken from LanguageBundle.getLocale(), not from lang; lang is only
    // stored in the user database when a user is registered.
    sd.setLocale(LanguageBundle.getLocale());
    initResources();
    // From here on browser language headers are ignored, because setBrowserLanguage returns early
    // while this flag is set.
    langActivatedByUser=true;
    if (sd.udb()!=null && sd.udb().getUser()!=null)
    {
      sd.udb().setLanguage(lang);
    }

  }

  /** get working language (based on User, based on the global Language)
   * @return Language
   */
  public String getLanguage()
  {
    // Priority: the user's stored language ("<default>" means the global bundle language), then
    // the bundle language when user or browser picked one, then the global environment language,
    // and "German" as the final fallback.
    if (sd==null) return (langActivatedByUser || langActivatedByBrowser) ? LanguageBundle.getLanguage() : LanguageBundle.DEFAULT_LANGUAGE;
    if (sd.udb()!=null && sd.udb().getUser()!=null)
    {
      if (sd.udb().getUser().getLanguage().equals(LanguageBundle.DEFAULT_VALUE)) return LanguageBundle.getLanguage();
      else
      return sd.udb().getUser().getLanguage();
    }
    else
    if (langActivatedByUser || langActivatedByBrowser) return LanguageBundle.getLanguage();
    else
    {
      String l = ANglobalEnv.getGlobalLanguage();
      if (l != null && !l.equals("")) return l; else return LanguageBundle.DEFAULT_LANGUAGE;
    }

  }

  /** is working language is directly activated by the user?
   * @return true, if working language is directly activated by user
   */
  public boolean languageActivatedByUser()
  {
    return langActivatedByUser;
  }

  /** gets the language code of the user (ISO-639anguage "XXX"
   * @return  language code of the user (ISO-639anguage "XXX"
   */
  public String getISO3Language()
  {
    return LanguageBundle.convertToShortName(getLanguage());
  }

  public void setEMail(String email)
  {
    sd.setEmail(email);
  }
  /** get global  email adress
   * @return Mail Adress */
  public String getEMail()
  {
    return sd.email();
  }
  /** get email adress, which has been configured for special host.
   *  @param forHost Host (parameter in order to get host-specific email-adresses)
   * @return Mail Adress */
  public String getEMail(String forHost)
  {
    return sd.email(forHost);
  }

  public void setSMTPServer(String smtpservername)
  {
    sd.setSmtpServerName(smtpservername);
  }
  /** get SMTP server for sending emails and converting messages
   * @return smtp name/IP */
  public String getSMTPServer()
  {
    return sd.smtpServerName();
  }

  public void setSMTPUser(String smtpuser)
  {
    sd.setSmtpUser(smtpuser);
  }
  /** get SMTP user name for sending emails and converting messages
   * @return smtp user name */
  public String getSMTPUser()
  {
    return sd.smtpUser();
  }
  public void setSMTPPwd(String smtpwd)
  {
    sd.setSmtpPwd(smtpwd);
  }
  /** get SMTP password for sending emails and converting messages
   * @return smtp password */
  public String getSMTPPwd()
  {
    return sd.smtpPwd();
  }


  /** set maximum upload file size for PDF uploads;
   * zero or negative values are ignored.
   * @param maxUploadSize maximum size in bytes of uploaded files (PDF input).
   */
  public void setMaxUploadSize(int maxUploadSize)
  {
    // Zero or negative sizes keep the previous limit.
    if (maxUploadSize>0) sd.setMaxUploadSize(maxUploadSize);
  }

  /** get maximum upload file size in bytes for PDF uploads.
   * @return size of max uploaded files (PDF input).
   */
  public int getMaxUploadSize()
  {
    return sd.maxUploadSize();
  }


  /** get Content-Types of this release.
   * @return Content types as string
   */
  public String getHtml_contenttypes()
  {
    return Uploaddata.getSpecifiedFormats(this);
  }

  /** Copies a given logo (image) file to target directory
   * @param logo logo file name (relative names are taken from the customer directory)
   * @param destDir destination directory
   * @param onlyIfNotExist true: copy only if destination file does not exist
   * @return image filename
   */
  public String copyLogoFile(String logo, String destDir, boolean onlyIfNotExist)
  {
    if (destDir==null) return "";
    String srcfname="";
    // Names not starting with the path separator are taken from the customer directory, e.g.
    // "logo.gif" becomes "/customer/logo.gif". logo must be non-empty after trimming, or charAt(0)
    // throws.
    if (logo.trim().charAt(0)!=File.separatorChar) srcfname=DEFAULT_LOGO_PATH+File.separatorChar+logo; else srcfname=logo;
    //
    if(DirAcces.fileExists(srcfname))
    {
      debug("    copyLogoFile, srcfname="+srcfname);
      try
      {
        String basename = DirAcces.excludePath(srcfname);
        String dstfname = DirAcces.includePath(destDir,basename);
        // A copy happens when overwriting is allowed or when the destination does not exist yet.
        if (!onlyIfNotExist || (onlyIfNotExist && !DirAcces.fileExists(dstfname)))
        {
          // Runtime.exec(String) splits the command at whitespace, so source and destination paths
          // must not contain spaces, or cp receives extra arguments.
          String cmd="cp "+srcfname + " " + destDir;
          debug("    copyLogoFile, cmd= "+ cmd);
          Runtime.getRuntime().exec(cmd);
          // exec starts cp without waiting for it; the two second pause gives cp time to create
          // the file before chmod sets it to mode 666.
          try {Thread.sleep(2000);} catch (InterruptedException ie) {}
          debug("    copyLogoFile, chMod 666");
          DirAcces.chMod(dstfname,DirAcces.FILE_ALL);
        }
        else debug("    copyLogoFile: destination already exist!");
        // The destination name is returned even when the copy was skipped because the file already
        // existed, so callers get a usable name in both cases.
        return dstfname;
      }
      catch (IOException e) {e.printStackTrace();}
    }
    debug("    copyLogoFile: "+srcfname+" not found!");
    return "";
  }

  /** Set customer logo. If customerLogo is empty then default HTML Logo is used. Else:
   * an HTML/JSP name is used directly as logo page; otherwise the logo file
   * is copied from the customer dir to the application dir. If the
   * logo file cannot be copied, then the static html page is used.
   * @param customerLogo logo file name or HTML/JSP page name
   */
  public void setCustomerLogo(String customerLogo)
  {
    debug("setCustomerLogo: parameter customer logo="+customerLogo);
    // The default page is restored first so that a HTML logo from an earlier call does not remain
    // once a file logo or no logo is set.
    defaultLogoHtml=DEFAULT_LOGO_PAGE;
    String dstfname="";
    if (!customerLogo.equals(""))
    {
      if (ANbase.isHTMLorJSP(customerLogo))
      {
        // A HTML/JSP logo is used as the page itself, so any stored logo file name is cleared to
        // keep getCustomerLogoPage from preferring it.
        sd.nullCustomerLogo(); // just to make sure.
        defaultLogoHtml=customerLogo;
        debug("setCustomerLogo: Installed customer logo (HTML/JSP)="+sd.customerLogo());
        return;
      }
      dstfname = copyLogoFile(customerLogo, applicationRootDir, false);
      if (dstfname.equals("")) warn("setCustomerLogo: Logodatei "+customerLogo+" nicht verarbeitbar! Default wird benutzt.");
    }
    // Only the base name is stored; getCustomerLogoPage looks it up again in the customer and
    // application directories.
    if (!dstfname.equals("")) sd.setCustomerLogo(DirAcces.excludePath(dstfname)); else sd.nullCustomerLogo();
    if (sd.customerLogo().equals("")) debug("setCustomerLogo: Installed customer logo=<WebCheck-default-HTML>");
    else debug("setCustomerLogo: Installed customer logo="+sd.customerLogo());
  }

  //---------------- Topic Related Methods ---------------------------------------------------
   /** transfer user properties to ANtopic: used for forms-separated etc..
   */
  private void activateUserPreferences()
  {
    to.changeUserDatabase(sd.udb());
  }

  private String emitEmptyList()
  {
    return "<h3 color=\"#FF0000\">" + getMsg("Userdata","listEmpty") + "</h3>";
  }

  private String emitNoOrderSelected()
  {
    return "<h3 color=\"#FF0000\">" + getMsg("Userdata","selectOrder") + "</h3>";
  }

  private String emitNoOrders()
  {
    return "<h3 color=\"#FF0000\">" + getMsg("Userdata","hasNoOrders") + "</h3>";
  }

  private String emitNoFolderSelected()
  {
    return "<h3 color=\"#FF0000\">" + getMsg("Userdata","selectFolder") + "</h3>";
  }

  private String emitNoFolder()
  {
    return "<h3 color=\"#FF0000\">" + getMsg("Userdata","hasNoFolder") + "</h3>";
  }

  /** set order list and deselect selected
   * @param orders order list
   */
  public void setOrderlist(ANorderList orders)
  {
    orderlist = orders;
    if (orderlist!=null) orderlist.deselectAll();
  }

  /** get order list
   * @return order list
   */
  public ANorderList getOrderlist()
  {
    return orderlist;
  }
  /** get complete order list as (HTML-String)
   * @return order list in html (HTML-String)
   */
  public String getHtml_order_list()
  {
    // The order list is shown only to users whose user infos allow viewing orders, and only when
    // it has entries.
    if (sd!=null && sd.userInfos() != null && sd.userInfos().allowViewOrder())
    {
      if (orderlist!=null && !orderlist.isEmpty()) return orderlist.toHtml();
    }
    return "";
  }


  /** set workflow list and deselect selected Objects
   * @param workflow workflow list
   */
  public void setWorkflowlist(ANworkflowList workflow)
  {
    workflowlist = workflow;
    if (workflowlist!=null) workflowlist.deselectAll();
  }


  /** get workflow list
   * @return workflow list
   */
  public ANworkflowList getWorkflowlist()
  {
    return workflowlist;
  }


  /** get complete workflow list as html
   * @return workflow list in html (HTML-String)
   */
  public String getHtml_workflow_list()
  {
    if (sd!=null && sd.userInfos() != null && sd.userInfos().allowViewWorkflow())
    {
      if (workflowlist!=null && !workflowlist.isEmpty()) return workflowlist.toHtml();
    }
    return "";
  }

  /** get complete workflow list as html
   * @return workflow list in html (HTML-String)
   */
  public String getHtml_folder_list()
  {
    return getHtml_workflow_list();
  }
  
  public void setTreeFolderlist(ANtreeFolderList treefolder)
  {
  	treefolderlist = treefolder;
    if (treefolderlist!=null) treefolderlist.deselectAll();
  }


  /** get tree list
   * @return tree list
   */
  public ANtreeFolderList getTreeFolderlist()
  {
    return treefolderlist;
  }


  /** get complete tree list as html
   * @return tree list in html (HTML-String)
   */
  public String getHtml_treefolder_list()
  {
    if (sd!=null && sd.userInfos() != null && sd.userInfos().allowViewTreeFolder())
    {
      if (treefolderlist!=null && !treefolderlist.isEmpty()) {
      	return treefolderlist.toHtml();
      }
    }
    return "";
  }
  
  public String getHtml_treenode_list()
  {
    // The tree node list shows only the current level of the topic's folder tree.
    if (sd.userInfos() != null && sd.userInfos().allowViewTreeFolder())
    {
      if (to!=null && to.getFolderTree() != null)
      {
      	return to.getFolderTree().toHtmlForActualLevel();
      }
    }
    return "";
  }

  /** set Order object
   * @param to topic object
   */
  public void setTopic(ANtopic to)
  {
    this.to = to;
    if (this.to==null) return;
    // User preferences go to the new topic before any rendering; the item selection of the new
    // topic starts empty.
    activateUserPreferences();
    // opt: deselect all items
    if (this.to.getTopicItems() != null)
    {
      this.to.getTopicItems().deselectAll();
    }
  }

  /** get Order object
   * @return Order object
   */
  public ANtopic getTopic()
  {
    return to;
  }


  /** get heading (description of the object)
   * @return name of the Object (String)
   */
  private String getHeading()
  {
    //
    if (to==null) return "";
    String heading = "";
    if (to.isOrderMode())
    {
      if (orderlist==null) return "";
      // When the order list is set, an order is expected to be selected. Its description is
      // preferred over its name.
      if (orderlist.selected().getDesc().length() != 0) heading = orderlist.selected().getDesc() ;
      else heading = orderlist.selected().getName();
    }
    else
    if (to.isWorkflowMode())
    {
      if (workflowlist==null) return "";
      if (workflowlist.selected().getDesc().length() != 0) heading = workflowlist.selected().getDesc() ;
      else heading = workflowlist.selected().getName();
    }
    else
    if (to.isTreeFolderMode())
    {
      ANtree tree = to.getFolderTree();
      // In tree folder mode the description path of the folder tree is used when one exists,
      // before the list selection.
      if (tree!=null) { heading = tree.getDescPath(); }
      else {
	      if (treefolderlist==null) return "";
	      if (treefolderlist.selected().getDesc().length() != 0) heading = treefolderlist.selected().getDesc() ;
	      else heading = treefolderlist.selected().getName();
      }
    }
    else heading="";

    // An empty heading yields no h1 element at all.
    if ("".equals(heading)) return ""; else return "<h1>" + heading + "</h1>";
  }
  /** get Order list in (Text-Table)
   * @return html String of order or "" no order selected
   */
  public String getHtml_page_table_text()
  {
    if (to == null) return "";
    StringBuffer buf = new StringBuffer();
    if (to.isOrderMode())
    {
      if (orderlist==null) return buf.toString();
      if (orderlist.selected()==null || orderlist.selected().equals(""))
			{
        buf.append(emitNoOrderSelected());
        return buf.toString();
			}
    }
    else
    if (to.isWorkflowMode())
    {
      if (workflowlist==null) return buf.toString();
      if (workflowlist.selected()==null || workflowlist.selected().equals(""))
			{
        buf.append(emitNoFolderSelected());
        return buf.toString();
			}
    }
    // Rendering the text table also stores list type 0 as the user's preference, so
    // getPageListType and the option pages follow the last view shown. A user must be registered
    // here.
    sd.udb().getUser().setPageListType(User.LIST_AS_TEXT);
    to.changeUserDatabase(sd.udb());
    buf.append(getHeading());
    buf.append(to.getHtml());
    return buf.toString();
  }

  /** get Order list in (Icon-Table)
   * @return html String of order or "" no order selected
   */
  public String getHtml_page_table_icon()
  {
    if (to == null) return "";
    StringBuffer buf = new StringBuffer();
    if (to.isOrderMode())
    {
      if (orderlist==null) return buf.toString();
      if (orderlist.selected()==null || orderlist.selected().equals(""))
      {
        buf.append(emitNoOrderSelected());
        return buf.toString();
      }
    }
    else
    if (to.isWorkflowMode())
    {
      if (workflowlist==null) return buf.toString();
      if (workflowlist.selected()==null || workflowlist.selected().equals(""))
			{
        buf.append(emitNoFolderSelected());
        return buf.toString();
			}
    }
    else if (to.isTreeFolderMode())
    {
      if (treefolderlist==null) return buf.toString();
      if (treefolderlist.selected()==null || treefolderlist.selected().equals(""))
			{
        buf.append(emitNoFolderSelected());
        return buf.toString();
			}
    }
    // Same for the icon table: list type 1 is stored before rendering.
    sd.udb().getUser().setPageListType(User.LIST_AS_ICON);
    to.changeUserDatabase(sd.udb());
    buf.append(getHeading()+"\n");
    buf.append(to.getHtml());
    return buf.toString();
  }
  /** get Order list (TABLE/ICON)
   * @return html String of order or "" no order selected
   */
  public String getHtml_page_table()
  {
    // 0 renders the text table; any other stored value renders the icon table.
    return (getPageListType() == User.LIST_AS_TEXT) ? getHtml_page_table_text() : getHtml_page_table_icon();
  }


  /** get html-HTML-Code for the PDF-Object (filename: topic_pgcount.pdf)
   * @return PDF-File with name as specified
   */
  public String getHtml_pdf()
  {
    StringBuffer buf = new StringBuffer();
    if (getSelectedItem()==null)
    {
      buf.append("<br><h1 color=\"#FF0000\">" + getMsg("Userdata","copyPageFailed") + "</h1>\n");
    }
    else
    {
      if (getTopic()==null) return "";
      if (getTopic().getDataPool()==null) return "";
      String fullPdfName = getTopic().getDataPool().getFullname() + File.separator + getSelectedItem().getPdfName();
      File f = new File(fullPdfName);
      if (!f.canRead()) buf.append("<br><h1 color=\"#FF0000\">"+getMsg("Userdata","cannotReadPage")+": " + f.getAbsolutePath() + "</h1>\n");
      else
      {
        // The viewer URL is built from the base URL, the selected topic's name and the item's PDF
        // name, not from the data pool path checked above.
        String pdfName = getBaseURL() + File.separator + getSelectedTopic().getName() + File.separator + getSelectedItem().getPdfName();
        buf.append("<OBJECT\n");
        buf.append("    id=\"pdf_view\"\n");
        buf.append("    type=\"application/pdf\"\n");
        buf.append("    data=\""+pdfName+"\">\n"); // required
        buf.append("...cannot load PDF ["+pdfName+"]!\n"); // fallback text
        buf.append("</OBJECT>\n");
      }
    }
    return buf.toString();
  }

    public void setPgcount(String pgCount)
    {
        // Resetting to -1 before parsing matters: if the text is not a number, parseInt throws and
        // itemId stays -1, so the display methods below take the "noTopic" error path instead of
        // showing the previously chosen page.
        itemId=-1;
        itemId = Integer.parseInt(pgCount);
        debug("setPgCount, ItemID: " + itemId);
    }

  /**
   * Static: the headline and message are written to class-wide fields read by
   * getHtml_errorheadline and getHtml_errormes.
   */
  public static void setErrorMess(String headline, String mes, String serverErr)
  {
  		error_headline=headline;
  		if (serverErr!=null && !serverErr.equals(""))
			{
        // A server error is appended after a line break with a localized label, e.g. "Copy failed,
        // <br>Server error=<b>timeout</b>".
        error_mes_html = mes + ", <br>" + getMsg("serverErrorMes") + "=" + "<font color=red><b>" + serverErr + "</b></font>";
			}
			else error_mes_html = mes;
  }
  
  public String getHtml_errorheadline()
  {
    if (error_headline==null) return "";
    return error_headline;
  }

  public String getHtml_errormes()
  {
    if (error_mes_html==null) return "";
    return error_mes_html;
  }

  /** encodes a filename, e.g. a topicname, in such a manner that it's acceptable
   * in html url's. This means: %0D %20 etc.
   * @param name topicname or filename
   * @return encoded name
   */
  public String encodeSpecCharsForHTML(String name)
  {
    return ANbase.encodeSpecCharsForHTML(name);
  }

  /** Generates filename for the Object (filename: topic_pgcount.pdf)
   *  according to the checkbox.
   * @return PDF-File with name as specified
   */
  public String getHtml_displaypdf()
  {
    ANitemObject obj = null; // may be item or booklet
    String errmessid  =   ""; // local ID, will be translated into global id
    if (!loggedIn)
    {
        setErrorMess(getMsg("","msg.error"),"User is already logged out!","");
        return "errorpage.jsp";
    }
    // A negative itemId means no page was chosen, e.g. after a failed setPgcount; this
    // short-circuits every lookup below.
    boolean cannotCopy = (itemId < 0);
    if (cannotCopy || getTopic()==null || getTopic().getTopicItems()==null)
    {
      errmessid  =  "noTopic";
      cannotCopy = true;
    }
    else
    {
      debug("getHtml_displaypdf.PageIndex="+itemId);
      obj = getTopic().findItem(itemId);
      if (obj==null)
      {
        errmessid  =  "objectNotFound";
        debug("getHtml_displaypdf obj is null!");
        cannotCopy = true;
      }
    }
    if (!cannotCopy && !obj.hasCacheFile())
    {
      errmessid  =  "cacheFileMissing";
      debug("getHtml_displaypdf cache status: PAGE_NOT_EXIST");
      cannotCopy = true;
    }
    // In spec display (solbevio) mode no file is copied: the solbevio page reads the item
    // itself, so only the lookup errors above can stop it.
    if (to != null && !to.isSpecDispMode())
    {
      if (cannotCopy || obj==null || getTopic().getDataPool()==null)
      {
        errmessid  =  "cannotReadPage";
        cannotCopy = true;
      }
      else
      {
        // The item is selected before the copy so the page list marks it; on any failure it is
        // deselected again at the common error exit.
        setSelectedItem(obj);
        // The page is copied into the data pool only when a server connection exists; without one,
        // the existing file in the data pool is shown as is.
        if (sd.srvConn() != null) 
        {
          if (to == null) cannotCopy=true;
          else
          {
            cannotCopy=!to.copyItem(obj,getTopic().getDataPool().getFullname());
            if (cannotCopy) errmessid = "copyPageFailed";
          }
        }
        if (obj!=null) debug("getHtml_displaypdf.page="+ANbase.decodeSpecCharsFromHTML(obj.getPdfName()));
        else debug("getHtml_displaypdf obj=null!");
      }
    }
    // All failure paths meet here. errmessid picks the localized text and the topic's last server
    // error is appended by setErrorMess.
    if (cannotCopy)
    {
      setSelectedItem(null);
      String serverErrorMsg = (to == null) ? "" : to.getLastError();
      debug("getHtml_displaypdf" + getMsg("Userdata",errmessid) + " -> errorpage.jsp");
      setErrorMess(getMsg("","msg.error"),getMsg("Userdata",errmessid),serverErrorMsg);
      return "errorpage.jsp";
    }

    String pdfNameForDisplayJSP = ANbase.decodeSpecCharsFromHTML(obj.getPDFdisplayJSPName());
    String name = "";

    if (!getTopic().isSpecDispMode())
    {
      // The random query value, e.g. "?x=0.4711", makes every URL different, so the browser cannot
      // serve a stale cached PDF after the page changed on the server.
      name = pdfNameForDisplayJSP+"?x="+Math.random(); // trick to force reloading...
    }
    else
    {
      // Solbevio gets the topic name and the numeric item id as query parameters, e.g.
      // "solbevio.jsp?topic=T&pgcount=12".
      name = "solbevio.jsp?topic="+pdfNameForDisplayJSP + "&pgcount="+itemId;
    }
    debug("getHtml_displaypdf Datei anzeigen... " + name);
    return name;
  }


  /** Generates filename for the Object (filename: topic_pgcount.pdf)
   *  according to the checkbox.
   * @return PDF-File with name as specified
   */
  public String getHtml_displaydoublepdf()
  {
    ANdoubleObject dbl = null;
    String errmessid  =   ""; // local ID, will be translated into global id

    debug("getHtml_displaybookletpdf:start");
    if (!loggedIn)
    {
      setErrorMess(getMsg("","msg.error"),"User logged out already!","");
      return "errorpage.jsp";
    }
    boolean cannotCopy = (itemId < 0);
    debug("getHtml_displaydoublepdf, itemId="+itemId);
    if (cannotCopy || getTopic()==null || getTopic().getTopicItemListView()==null)
    {
      errmessid  =  "noTopic";
      cannotCopy = true;
    }
    else
    {
      dbl = getTopic().findDoubleItem(itemId);
      if (dbl==null)
      {
        errmessid  =  "objectNotFoundDouble";
        debug("getHtml_displaydoublepdf dblobj is null!");
        cannotCopy = true;
      }
      else
      {
        debug("getHtml_displaydoublepdf.PageIndex="+itemId+" dblobj="+dbl);
      }
      // Unlike getHtml_displaypdf, this check sits inside the branch where the topic is known; in
      // spec display mode a found double item goes to solbevio without a copy.
      if (!getTopic().isSpecDispMode())
      {
        debug("getHtml_displaydoublepdf. NOT isSpecDispMode");
        if (cannotCopy || dbl==null || getTopic().getDataPool()==null)
        {
          errmessid  =  "copyDoubleFailed";
          cannotCopy = true;
        }
        else
        {
          if (sd.srvConn() != null)
          {
            if (to == null) cannotCopy=true;
            else
            {
              cannotCopy=!to.copyDoubleItem(dbl,getTopic().getDataPool().getFullname());
              if (cannotCopy) errmessid = "copyDoubleFailed";
            }
          }
          if (dbl!=null) debug("getHtml_displaydoublepdf.page="+ANbase.decodeSpecCharsFromHTML(dbl.getPdfName()));
        }
      }
    }
    if (cannotCopy)
    {
      setSelectedItem(null);
      String serverErrorMsg = (to == null) ? "" : to.getLastError();
      debug("getHtml_displaydoublepdf" + getMsg("Userdata",errmessid) + " -> errorpage.jsp");
      setErrorMess(getMsg("","msg.error"),getMsg("Userdata",errmessid),serverErrorMsg);
      return "errorpage.jsp";
    }

    debug("getHtml_displaydoublepdf: DoubleSide-PDF");
    String pdfNameForDisplayJSP = ANbase.decodeSpecCharsFromHTML(dbl.getDisplayJSPName());
    String name = "";
    if (!getTopic().isSpecDispMode())
    {
      name = pdfNameForDisplayJSP+"?x="+Math.random(); // trick to force reloading...
    }
    else
    {
      debug("getHtml_displaydoublepdf: solbevio.jsp"+itemId);
      name = "solbevio.jsp?topic="+pdfNameForDisplayJSP + "&pgcount="+itemId;
    }
    debug("getHtml_displaydoublepdf Datei anzeigen... " + name);
    return name;
  }

  public void setFormcount(String formCount)
  {
    itemId=-1;
    itemId = Integer.parseInt(formCount);
    debug("setFormCount, ItemID: "+itemId);
  }

  /** Generates filename for the Object (filename: topic_pgcount.pdf)
   *  according to the checkbox.
   * @return PDF-File with name as specified
   */
  public String getHtml_displaybookletpdf()
  {
    ANitemObject bookobj = null;
    String errmessid  =   ""; // local ID, will be translated into global id

    debug("getHtml_displaybookletpdf:start");
    if (!loggedIn)
    {
        setErrorMess(getMsg("","msg.error"),"User is already logged out!","");
        return "errorpage.jsp";
    }
    boolean cannotCopy = (itemId < 0);
    if (cannotCopy || getTopic()==null || getTopic().getTopicBooklets()==null)
    {
      errmessid  =  "noTopic";
      cannotCopy = true;
    }
    else
    {
      bookobj = getTopic().getTopicBooklets().findItem(itemId);
      if (bookobj==null)
      {
        errmessid  =  "objectNotFoundBooklet";
        debug("getHtml_displaybookletpdf obj is null!");
        cannotCopy = true;
      }
      else
      {
        debug("getHtml_displaybookletpdf.PageIndex="+itemId+" bookobj="+bookobj);
      }
    }
    // Booklets have no spec display branch: a found booklet is always selected and copied, and its
    // JSP name is returned without decoding or a reload parameter.
    cannotCopy=cannotCopy || bookobj == null;
    if (cannotCopy || bookobj==null || getTopic().getDataPool()==null)
    {
      errmessid  =  "copyBookletFailed";
      cannotCopy = true;
    }
    else
    {
      setSelectedItem(bookobj);
      if (sd.srvConn() != null)
      {
        if (to == null) cannotCopy=true;
        else
        {
          cannotCopy=!to.copyBooklet(bookobj,getTopic().getDataPool().getFullname());
          if (cannotCopy) errmessid = "copyBookletFailed";
        }
      }
      if (bookobj!=null) debug("getHtml_displaybookletpdf.page="+bookobj.getPdfName());
    }
    if (cannotCopy)
    {
      setSelectedItem(null);
      String serverErrorMsg = (to == null) ? "" : to.getLastError();
      debug("getHtml_displaybookletpdf" + getMsg("Userdata",errmessid) + " -> errorpage.jsp");
      setErrorMess(getMsg("","msg.error"),getMsg("Userdata",errmessid),serverErrorMsg);
      return "errorpage.jsp";
    }

    String name = bookobj.getPDFdisplayJSPName();
    debug("getHtml_displaybookletpdf Datei anzeigen... " + name);
    return name;
  }

  public String getHtml_linesdispopts()
  {
  	StringBuffer buf = new StringBuffer();
    // Offered lengths are 4, 8, 16, 24, 32, 48, 64, 128 and 1000, the last labeled as "all". A
    // stored value outside this set marks no option as selected.
    if (getPageListDispLen()==4) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"4\">4</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"4\">4</option>\n");
    }
    if (getPageListDispLen()==8) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"8\">8</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"8\">8</option>\n");
    }
    if (getPageListDispLen()==16) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"16\">16</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"16\">16</option>\n");
    }
    if (getPageListDispLen()==24) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"24\">24</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"24\">24</option>\n");
    }
    if (getPageListDispLen()==32) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"32\">32</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"32\">32</option>\n");
    }
    if (getPageListDispLen()==48) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"48\">48</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"48\">48</option>\n");
    }
    if (getPageListDispLen()==64) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"64\">64</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"64\">64</option>\n");
    }
    if (getPageListDispLen()==128) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"128\">128</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"128\">128</option>\n");
    }
    if (getPageListDispLen()==1000) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"1000\">"+getMsg("Userdata","html.all")+"</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"1000\">"+getMsg("Userdata","html.all")+"</option>\n");
    }
    
    return buf.toString();
  }
  
  public String getHtml_iconlinesdispopts()
  {
  	StringBuffer buf = new StringBuffer();
    if (getIconPageListDispLen()==4) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"4\">4</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"4\">4</option>\n");
    }
    if (getIconPageListDispLen()==8) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"8\">8</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"8\">8</option>\n");
    }
    if (getIconPageListDispLen()==16) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"16\">16</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"16\">16</option>\n");
    }
    if (getIconPageListDispLen()==24) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"24\">24</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"24\">24</option>\n");
    }
    if (getIconPageListDispLen()==32) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"32\">32</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"32\">32</option>\n");
    }
    if (getIconPageListDispLen()==48) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"48\">48</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"48\">48</option>\n");
    }
    if (getIconPageListDispLen()==64) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"64\">64</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"64\">64</option>\n");
    }
    if (getIconPageListDispLen()==128) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"128\">128</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"128\">128</option>\n");
    }
    if (getIconPageListDispLen()==1000) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"1000\">"+getMsg("Userdata","html.all")+"</option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"1000\">"+getMsg("Userdata","html.all")+"</option>\n");
    }
    
    return buf.toString();
  }

  public String get_colsdispopts(boolean onlyone)
  {
    // Text lists support one column only, so a single selected option is returned.
    if (onlyone) return "<option selected value=\"1\"> 1 </option>\n";
    StringBuffer buf = new StringBuffer();
    
    if (getPageListDispCols()==1) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"1\"> 1 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"1\"> 1 </option>\n");
    }
    
    if (getPageListDispCols()==2) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"2\"> 2 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"2\"> 2 </option>\n");
    }
    
    if (getPageListDispCols()==3) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"3\"> 3 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"3\"> 3 </option>\n");
    }
    
    if (getPageListDispCols()==4) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"4\"> 4 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"4\"> 4 </option>\n");
    }
    
    if (getPageListDispCols()==5) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"5\"> 5 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"5\"> 5 </option>\n");
    }
    
  	return buf.toString();
  }
  
  /**
   * get couple of html options for columns for Icon-Mode depending on actual List-Mode
   * @return option list as html-string
   */
  public String getHtml_colsdispopts()
  {
     // Page list type 0 (text) gets only the one-column option.
     return get_colsdispopts((getPageListType()==User.LIST_AS_TEXT));
  }
  
  /**
   * get complete couple of html options for columns 
   * @return option list as html-string
   */
  public String getHtml_allcolsdispopts()
  {
     return get_colsdispopts(false);
  }
  
  public String getHtml_iconcolsdispopts()
  {
    StringBuffer buf = new StringBuffer();
    if (getIconPageListDispCols()==1) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"1\"> 1 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"1\"> 1 </option>\n");
    }
    if (getIconPageListDispCols()==2) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"2\"> 2 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"2\"> 2 </option>\n");
    }
    if (getIconPageListDispCols()==3) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"3\"> 3 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"3\"> 3 </option>\n");
    }
    if (getIconPageListDispCols()==4) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"4\"> 4 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"4\"> 4 </option>\n");
    }
    if (getIconPageListDispCols()==5) 
    {
      buf.append("<option class=\"an-optmenu\" selected value=\"5\"> 5 </option>\n");
    }
    else 
    {
      buf.append("<option class=\"an-optmenu\" value=\"5\"> 5 </option>\n");
    }
    return buf.toString();
  }
  
  public String getHtml_sortingopts()
  { 
    boolean orderMode = (to!= null) && to.isOrderMode();
    StringBuffer buf = new StringBuffer();
    int sort=User.SORTBYSTATUS;
    // The current value comes from the topic's sort, not from the user database; without a topic 0
    // is shown as selected.
    if (to!=null) sort=to.getSort();
    if (sort==User.SORTBYSTATUS) buf.append("<option class=\"an-optmenu\" selected value=\"0\">"+getMsg("Userdata","html.sortbystatus")+"</option>\n");
    else buf.append("<option class=\"an-optmenu\" value=\"0\">"+getMsg("Userdata","html.sortbystatus")+"</option>\n");
    
    if (sort==User.SORTBYSTATUS_INV) buf.append("<option class=\"an-optmenu\" selected value=\"8\">"+getMsg("Userdata","html.sortbystatusInv")+"</option>\n");
    else buf.append("<option class=\"an-optmenu\" value=\"8\">"+getMsg("Userdata","html.sortbystatusInv")+"</option>\n");
    
    // Page number (1, 2) and form (7, 12) sorting are offered only in order mode; 0, 8, 5 and 6
    // are always offered.
    if (orderMode)
    {
      if (sort==User.SORTBYPGNUM_UP) buf.append("<option class=\"an-optmenu\" selected value=\"1\">"+getMsg("Userdata","html.sortbypgnumUp")+"</option>\n");
      else buf.append("<option class=\"an-optmenu\" value=\"1\">"+getMsg("Userdata","html.sortbypgnumUp")+"</option>\n");
      if (sort==User.SORTBYPGNUM_DOWN) buf.append("<option class=\"an-optmenu\" selected value=\"2\">"+getMsg("Userdata","html.sortbypgnumDown")+"</option>\n");
      else buf.append("<option class=\"an-optmenu\" value=\"2\">"+getMsg("Userdata","html.sortbypgnumDown")+"</option>\n");
    }
    
    if (sort==User.SORTBYNAME_A_Z) buf.append("<option class=\"an-optmenu\" selected value=\"5\">"+getMsg("Userdata","html.sortbynameAZ")+"</option>\n");
    else buf.append("<option class=\"an-optmenu\" value=\"5\">"+getMsg("Userdata","html.sortbynameAZ")+"</option>\n");
    
    if (sort==User.SORTBYNAME_Z_A) buf.append("<option class=\"an-optmenu\" selected value=\"6\">"+getMsg("Userdata","html.sortbynameZA")+"</option>\n");
    else buf.append("<option class=\"an-optmenu\" value=\"6\">"+getMsg("Userdata","html.sortbynameZA")+"</option>\n");
    
    if (orderMode)
    {
      if (sort==User.SORTBYFORM_UP) buf.append("<option class=\"an-optmenu\" selected value=\"7\">"+getMsg("Userdata","html.sortbyform")+"</option>\n");
      else buf.append("<option class=\"an-optmenu\" value=\"7\">"+getMsg("Userdata","html.sortbyform")+"</option>\n");
    }
    
    if (orderMode)
    {
      if (sort==User.SORTBYFORM_DOWN) buf.append("<option class=\"an-optmenu\" selected value=\"12\">"+getMsg("Userdata","html.sortbyformdown")+"</option>\n");
      else buf.append("<option class=\"an-optmenu\" value=\"12\">"+getMsg("Userdata","html.sortbyformdown")+"</option>\n");
    }
    
    return buf.toString();
  }

  /**
   * get options to select sorting for topic views.
   * @return html code for the options
   */
  public String getHtml_topicsortingopts()
  {

    StringBuffer buf = new StringBuffer();

    int sort=0;
    String sel="";

    // Codes 0 to 6 match setTopicSorting: name, company and server each ascending and descending,
    // then master.
    sort = getTopicSorting();
    if (sort==ANtopicList.SORTBYNAME_A_Z) sel="selected"; else sel="";
    buf.append("<option class=\"an-optmenu\" "+sel+" value=\""+ANtopicList.SORTBYNAME_A_Z+"\">"+
        getMsg("Userdata","html.sortbyonameAZ")+"</option>\n"); 

    if (sort==ANtopicList.SORTBYNAME_Z_A) sel="selected"; else sel="";
    buf.append("<option class=\"an-optmenu\" "+sel+" value=\""+ANtopicList.SORTBYNAME_Z_A+"\">"+
        getMsg("Userdata","html.sortbyonameZA")+"</option>\n"); 

    if (sort==ANtopicList.SORTBYCOMPANY_A_Z) sel="selected"; else sel="";
    buf.append("<option class=\"an-optmenu\" "+sel+" value=\""+ANtopicList.SORTBYCOMPANY_A_Z+"\">"+
        getMsg("Userdata","html.sortbycompanyAZ")+"</option>\n"); 

    if (sort==ANtopicList.SORTBYCOMPANY_Z_A) sel="selected"; else sel="";
    buf.append("<option class=\"an-optmenu\" "+sel+" value=\""+ANtopicList.SORTBYCOMPANY_Z_A+"\">"+
        getMsg("Userdata","html.sortbycompanyZA")+"</option>\n"); 

    if (sort==ANtopicList.SORTBYSERVER_A_Z) sel="selected"; else sel="";
    buf.append("<option class=\"an-optmenu\" "+sel+" value=\""+ANtopicList.SORTBYSERVER_A_Z+"\">"+
        getMsg("Userdata","html.sortbyserverAZ")+"</option>\n"); 

    if (sort==ANtopicList.SORTBYSERVER_Z_A) sel="selected"; else sel="";
    buf.append("<option class=\"an-optmenu\" "+sel+" value=\""+ANtopicList.SORTBYSERVER_Z_A+"\">"+
        getMsg("Userdata","html.sortbyserverZA")+"</option>\n"); 

    if (sort==ANtopicList.SORTBYMASTER) sel="selected"; else sel="";
    buf.append("<option class=\"an-optmenu\" "+sel+" value=\""+ANtopicList.SORTBYMASTER+"\">"+
        getMsg("Userdata","html.sortbymaster")+"</option>\n"); 

    return buf.toString();
  }


  /**
   * generates HTML-Code for a single Tag of the selection-menus for
   * topic naming schemes; the text is translated according to the browser language.
   * @param dispmode active option (selected).
   * @param enableEmpty allows the creation of an empty option entry (for mode2 and mode3)
   * @return HTML-Code for HTML-Tag
   */
  private String emit_topicdispnamemenu(int dispmode, boolean enableEmpty)
  {
    String s="";
    String sel="";
    if (enableEmpty)
    {
      // Code 0 means "no part"; it is offered only for the second and third name parts.
      if (dispmode==User.DISPMODE_EMPTY) sel="selected"; else sel="";
      s += "<option class=\"an-optmenu\" "+sel+" value=\""+User.DISPMODE_EMPTY+"\">"+getMsg("Userdata","html.dispmodeempty")+"</option>\n";
    }

    if (dispmode==User.DISPMODE_SHORTNAME) sel="selected"; else sel="";
    s += "<option class=\"an-optmenu\" "+sel+" value=\""+User.DISPMODE_SHORTNAME+"\">"+getMsg("Userdata","html.dispmodeshortname")+"</option>\n";

    if (dispmode==User.DISPMODE_DESCRIPTION) sel="selected"; else sel="";
    s += "<option class=\"an-optmenu\" "+sel+" value=\""+User.DISPMODE_DESCRIPTION+"\">"+getMsg("Userdata","html.dispmodedesc")+"</option>\n";

    if (dispmode==User.DISPMODE_NUMBER) sel="selected"; else sel="";
    s += "<option class=\"an-optmenu\" "+sel+" value=\""+User.DISPMODE_NUMBER+"\">"+getMsg("Userdata","html.dispmodenum")+"</option>\n";
    return s;
  }

  /**
   * get useful options for the topicnaming scheme in HTML including
   * "complete naming sequence = dispname-1 + dispname-2 + dispname-3".
   * @return HTML-Code for <select>
   */
  public String getHtml_topicdispnamesel()
  {
    StringBuffer buf = new StringBuffer();
    String modestr=getTopicDispNameMode();
    int mode1 = User.getTopicDispNameMode1(modestr);
    int mode2 = User.getTopicDispNameMode2(modestr);
    int mode3 = User.getTopicDispNameMode3(modestr);
    // 1st mode must not be empty: force it to be not empty:
    if (mode1<=User.DISPMODE_EMPTY) mode1=User.DISPMODE_SHORTNAME;
    buf.append("<select class=\"an-selmenu\" name=\"dispname-1\">\n");
    buf.append(emit_topicdispnamemenu(mode1,false));
    buf.append("</select>\n");

    buf.append(" + ");

    buf.append("<select class=\"an-selmenu\" name=\"dispname-2\">\n");
    buf.append(emit_topicdispnamemenu(mode2,true));
    buf.append("</select>\n");

    buf.append(" + ");

    buf.append("<select class=\"an-selmenu\" name=\"dispname-3\">\n");
    buf.append(emit_topicdispnamemenu(mode3,true));
    buf.append("</select>\n");
    return buf.toString();
  }

  /** Provides a HTML-string with a clickable link to an email client; The
   * content will be created as "mailto:adress?subject=...", where 'adress' is the configured email address
   * and the subject is the localized mail text.
   * @return html-string with clickable mailto-link
   */
  public String getHtml_email_adr()
  {
    // Without a configured address no link is emitted.
    if (sd.email().equals("")) return "";
    StringBuffer buf = new StringBuffer();
    String encoded = ANbase.encodeString("mailto:"+sd.email());
    String corr = getMsg("dradanix","mail");
    buf.append("<A HREF=" + encoded + "?subject=" + corr + ">" + corr + "</A>");
    return buf.toString();
  }

  /** save Error-Message to be emitted on next web-page.
   * Hint: The translation happens later (when the user has got a session)
   * @param msgId Message-ID according to dradanix user-interface.
   */
  public static void setErrorMsg(String msgId)
  {
    // errorMsgId is static, so the id is seen by every Userdata instance in this class loader, not
    // only by the session that set it.
    errorMsgId = msgId;
    debug("setErrorMsg, msgId=" + errorMsgId);
  }
  public static void clearErrorMsg()
  {
    errorMsgId = "";
    debug("clearErrorMsg, msgId=" + errorMsgId);
  }


  /** emit stored Error-Message as html-table-row.
   * @return String error message html as string, empty-string of no error
   */
  public String getHtml_error_msg()
  {
    // An empty id, as set by clearErrorMsg, means there is no error row to emit.
    if (errorMsgId==null || errorMsgId.equals("")) { return ""; }

    StringBuffer buf = new StringBuffer();

    debug("getHtml_error_msg: "+sd.locale()+" id="+errorMsgId);
    String error = getMsg("",errorMsgId);
    // getMsg uses the global bundle language; when the session locale differs, the message is
    // looked up again in that locale, and on failure the first translation is kept.
    if (!sd.locale().getLanguage().equals(LanguageBundle.getLanguage()))
    {
      // translate again with the session locale
      try
      {
        ResourceBundle myResources = ResourceBundle.getBundle(LanguageBundle.DRADANIX_STD_CATALOG,sd().locale());
        error = myResources.getString(errorMsgId);
      }
      catch(Exception e)
      {
        debug("getHtml_error_msg...");
        e.printStackTrace();
      }
    }
    buf.append("<tr>");
    buf.append("<td valign=\"top\">\n");
    buf.append("  <font color=\"#ff0000\"><img src=\"errorArrow_8x12.gif\" width=\"8\" height=\"12\" hspace=\"0\" vspace=\"0\" alt=\" \" border=\"0\" title=\"\">\n");
    buf.append("    "+ error + "\n");
    buf.append("  </font>\n");
    buf.append("</td>");
    buf.append("</tr>\n");
    return buf.toString();
  }

  public String getHtml_home_selected()
  {
     if (jspName != null && jspName.equalsIgnoreCase("dradanix_home.jsp")  ) {
        return "nav-selected";
     }
     return "plain";
  }

  public String getHtml_order_selected()
  {
     if (jspName != null && jspName.equalsIgnoreCase("dradanix_home.jsp")  ) {
        return "nav-selected";
     }
     return "plain";
  }

  public String getHtml_check_selected()
  {
    if (jspName != null && jspName.equalsIgnoreCase("dradanix_pages.jsp")  ) {
      return "nav-selected";
    }
    return "plain";
  }


  public String getHtml_prefer_selected()
  {
    if (jspName != null &&
    		(
    		jspName.equalsIgnoreCase("dradanix_prefer.jsp")
    		|| jspName.equalsIgnoreCase("dradanix_prefer_topic.jsp")
    		)
    		) {
      return "nav-selected";
    }
    return "plain";
  }
  
  public String getHtml_protocol_selected()
  {
  	if (jspName != null &&
  			(
  			jspName.equalsIgnoreCase("dradanix_protocol.jsp")
  			)
  	  		) {
  	      return "nav-selected";
  	    }
  	    return "plain";
  }


  public String getHtml_help_selected()
  {
     if (jspName != null && jspName.equalsIgnoreCase("dradanix_help.jsp")  ) {
        return "nav-selected";
     }
     return "plain";
  }

  public String getHtml_about_selected()
  {
     if (jspName != null && jspName.equalsIgnoreCase("dradanix_about.jsp")  ) {
        return "nav-selected";
     }
     return "plain";
  }
  
  public String getHtml_upload_selected()
  {
     if (jspName != null && jspName.equalsIgnoreCase("upload.jsp")  ) {
        return "nav-selected";
     }
     return "plain";
  }
  public String getHtml_lang_german()
  {
     if (getLanguage().equalsIgnoreCase(LanguageBundle.LANG_DE) || getLanguage().equalsIgnoreCase(LanguageBundle.DEFAULT_LANGUAGE) ) {
        return "selected";
     }
     return "norm";
  }
  
  public String getHtml_lang_english()
  {
     // An empty language name also counts as English.
     if (getLanguage().equalsIgnoreCase(LanguageBundle.LANG_EN) || getLanguage().equals("") ) {
        return "selected";
     }
     return "norm";
  }

  public String getHtml_lang_french()
  {
    if (getLanguage().equalsIgnoreCase(LanguageBundle.LANG_FR)) return "selected";
    return "norm";
  }

  public String getHtml_lang_espanhol()
  {
    if (getLanguage().equalsIgnoreCase(LanguageBundle.LANG_ES)) return "selected";
    return "norm";
  }

  public String getHtml_lang_brasil()
  {
    if (getLanguage().equalsIgnoreCase(LanguageBundle.LANG_PT)) return "selected";
    return "norm";
  }

  public String getHtml_lang_italian()
  {
    if (getLanguage().equalsIgnoreCase(LanguageBundle.LANG_IT)) return "selected";
    return "norm";
  }

  public String getHtml_lang_german_login()
  {
     if (sd.locale().getLanguage().equalsIgnoreCase("de") || sd.locale().getLanguage().equalsIgnoreCase("German") )
     {
        return "selected";
     }
     return "norm";
  }
  public String getHtml_lang_english_login()
  {
     // An empty locale language also counts as English on the login page.
     if (sd.locale().getLanguage().equalsIgnoreCase("en") || sd.locale().getLanguage().equals("") ) {
        return "selected";
     }
     return "norm";
  }

  public String getHtml_lang_french_login()
  {
    if (sd.locale().getLanguage().equalsIgnoreCase("fr")) return "selected";
    return "norm";
  }

   public String getHtml_lang_espanhol_login()
  {
    if (sd.locale().getLanguage().equalsIgnoreCase("es")) return "selected";
    return "norm";
  }

  public String getHtml_lang_brasil_login()
  {
    if (sd.locale().getLanguage().equalsIgnoreCase("pt")) return "selected";
    return "norm";
  }

  public String getHtml_lang_italian_login()
  {
    if (sd.locale().getLanguage().equalsIgnoreCase("it")) return "selected";
    return "norm";
  }

   public String getHtml_list_text_checked()
   {
     // Without a registered user the text list option is checked, matching the default type 0.
     if (sd.udb()==null || sd.udb().getUser() == null || sd.udb().getUser().getPageListType() == User.LIST_AS_TEXT) 
     return "checked=\"checked\"";
     else return "";
   }
   public String getHtml_list_icon_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && sd.udb().getUser().getPageListType() == User.LIST_AS_ICON) 
     	return "checked=\"checked\"";
     else return "";
   }

   public String getHtml_newwindow_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && sd.udb().getUser().getPDFinNewWindow()) return "checked=\"checked\"";
     else return "";
   }
   public String getHtml_samewindow_checked()
   {
     // Same window is checked by default when no user is registered.
     if (sd.udb() !=null && sd.udb().getUser() != null && sd.udb().getUser().getPDFinNewWindow()) return "";
     else return "checked=\"checked\"";
   }

   public String getHtml_processCommon_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && sd.udb().getUser().getCommonProcessing()) return "checked=\"checked\"";
     else return "";
   }
   public String getHtml_processSeparat_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && !sd.udb().getUser().getCommonProcessing()) return "checked=\"checked\"";
     else return "";
   }

   public String getHtml_formsseparated_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && sd.udb().getUser().getFormsSeparated()) return "checked=\"checked\"";
     else return "";
   }
   public String getHtml_formstogether_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && !sd.udb().getUser().getFormsSeparated()) return "checked=\"checked\"";
     else return "";
   }

   public String getHtml_textListWithOvw_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && sd.udb().getUser().getTextListWithOvw())
       return "checked=\"checked\"";
     else return "";
   }
   public String getHtml_textListWithoutOvw_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && !sd.udb().getUser().getTextListWithOvw())
       return "checked=\"checked\"";
     else return "";
   }

   public String getHtml_iconpagesAsSingle_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && !sd.udb().getUser().getIconPagesAsDouble())
       return "checked=\"checked\"";
     else return "";
   }
   public String getHtml_iconpagesAsDouble_checked()
   {
     if (sd.udb() !=null && sd.udb().getUser() != null && sd.udb().getUser().getIconPagesAsDouble())
       return "checked=\"checked\"";
     else return "";
   }

  /**
   * Used in dradanix_login.jsp
   * @return property value from resource-bundle
   */
  public String getLogin_label()
  {
    // Lazy fallback for when initResources could not read the label from the session bundle.
    if (loginloginLabel==null) loginloginLabel=LanguageBundle.getMsg("","login.loginLabel");
    return loginloginLabel;
  }

  /**
   * Used in dradanix_login.jsp
   * @return property value from resource-bundle
   */
  public String getLogin_title()
  {
    if (logintitle==null) logintitle=LanguageBundle.getMsg("","login.title");
    return logintitle;
  }

  /**
   * Used in dradanix_login.jsp
   * @return property value from resource-bundle
   */
  public String getLogin_user()
  {
    if (loginuser==null) loginuser=LanguageBundle.getMsg("","login.user");
    return loginuser;
  }
  /**
   * Used in dradanix_login.jsp
   * @return property value from resource-bundle
   */
  public String getLogin_pw()
  {
    if (loginpw==null) loginpw=LanguageBundle.getMsg("","login.pw");
    return loginpw;
  }

  /**
   * Used in dradanix_login.jsp
   * @return property value from resource-bundle
   */
  public String getLogin_cookieenable()
  {
    if (logincookieenable==null) logincookieenable=LanguageBundle.getMsg("","login.cookieenable");
    return logincookieenable;
  }

  public String getOrderdesc()
  {
    if (getSelectedOrder()==null) return "";
    return getSelectedOrder().getDesc();
  }

  /**  emit user name (used in header on main page)
   * @return Username: if no user => Empty
   */
  public String gethtml_username()
  {
    if (sd.udb()!=null && sd.udb().getUser()!=null) return sd.udb().getUser().getName();
    // The "AdMin" name appears only when no user is registered in the database.
    if (adminLogin) return "AdMin";
    return "";
  }

  /**
   * Version of this application
   * @return Version, Release-Tag or "" if not defined.
   */
  public String gethtml_version()
  {
    return VersionNum.get();
  }

  /**
   * Release Tag
   * @return Version, Release-Tag or "" if not defined.
   */
  public String gethtml_release()
  {
    return VersionNum.getACReleaseTag(applicationRootDir);
  }
  /**
   * Version withouyt IAR-tag
   * @return Version without IAR-Tag
   */
  public String gethtml_versionShort()
  {
    return  VersionNum.getShort();
  }

  /**  emit host of this application (used in footer on main page)
   * @return hosts as string
   */
  public String gethtml_server()
  {
    if (sd()!=null && sd().srvObjs()!=null)
    {
    	// Multi-server mode lists active servers the user may access, by description when set, and
    	// marks the master with "[M]".
    	if (sd.srvConn()!=null && sd().srvConn().multiServerMode())
    	{
      	debug("gethtml_server, multiserver...");
        String allserver="";
        for (ANserverObj srv=sd.srvObjs().first(); srv!=null;)
        {
        	if (srv.getActive() && srv.getUserAccess())
        	{
        		if (!allserver.equals("")) allserver+= ", ";
            if (!srv.getServerDesc().equals("")) allserver+= srv.getServerDesc(); else allserver+= srv.getServerName();
            if (srv.isMaster()) allserver+= "[M]";
        	}
          srv = sd.srvObjs().next(srv);
        }
        if (!allserver.equals("")) return allserver;
      }
      else
      {
      	debug("gethtml_server, singleserver...");
        String allserver="";
        // Single-server mode lists the hosts of connected clients for which the user is
        // authorized.
        for (ANclient con=sd().srvConn().first(); con!=null;)
        {
        	if (con.isConnected() && con.userHasAuthorization())
        	{
        		if (!allserver.equals("")) allserver+= ", ";
        		allserver+= con.getHost();
        	}
          con=sd().srvConn().next(con);
        }
        if (!allserver.equals("")) return allserver;
      }
      // "--" means server information exists but nothing qualified; "??" means no server objects
      // at all.
      return "--";
    }
    // no server information.
    return "??";
  }

  /**  emit topic name (used in header on main page)
   * @return topic name: if no topic => Empty
   */
  public String gethtml_topicname()
  {
    if (getTopic()!=null && getTopic().getTopicName()!=null) return getTopic().getTopicName();
    return "";
  }

  public String gethtml_topicdesc()
  {
    return getHeading();
  }

  /**  get Date of Today (used in header on main page)
   * @return Date of Today as html-string.
   */
  public String gethtml_date()
  {
    Calendar rightNow = Calendar.getInstance();
    // MONTH starts at 0
    return rightNow.get(Calendar.DAY_OF_MONTH)+"."+(rightNow.get(Calendar.MONTH)+1)+"."+rightNow.get(Calendar.YEAR);
  }

  /** get XML-jsp-filename according to the page-list-property.
   * @return dradanix_pages_textlistopt.jsp, or according icon list
   */
  public String getPageListOptPage()
  {
    if (getPageListType()==User.LIST_AS_TEXT)
    {
      debug("getPageListOptPage: TEXT-LIST-TYPE");
      return "dradanix_pages_textlistopt.jsp";
    }
    debug("getPageListOptPage: ICON-LIST-TYPE");
    return "dradanix_pages_iconlistopt.jsp";
  }

  public String getPagesButtons()
  {
    // Without a selected topic, or when the topic has no items, the page uses the button-less
    // include.
    if (getSelectedTopic()==null || !to.hasTopicItems())
    {
      debug("gethtml_pagesmenue: Keine listenspezifischen Knoepfe");
      return "dradanix_pages_nobuttons.jsp";
    }
    debug("gethtml_pagesmenue: Alle Knoepfe");
    return "dradanix_pages_buttons.jsp";
  }
  
  private String checkForLogoInCustomer(String logo)
  {
    return ANbase.checkForJPGorGIForPNG(DEFAULT_LOGO_PATH,logo);
  }
  
  private String checkForLogoInPacketRoot(String logo)
  {
    return ANbase.checkForJPGorGIForPNG(applicationRootDir,logo);
  }

  /** get HTML  Page for login-logo; The Method looks for
   * (1) ServerConf Logo (ANserverObj.getLoginLogo(MASTER))
   * (2) (or) dradanix_login_logo.xxx
   * in DEFAULT_LOGO_PATH and search for a supported graphics format (.GIF, .PNG, ...=L ogo.graphXXX );
   * if a logo graphics file is found, and if this file is newer or differs from the eventual old logo file into
   * Root-Path (where the jsp lies), the logo file is copied to the root-path. The main (this) jsp html
   * switches to include dradanix_login_logo_template.jsp to emit the (correct) graphics as html-logo.
   * If no logo file can found, the method return dradanix_login_logo.html as splash-logo.
   */
  public String getLoginLogoPage()
  {
  
    debug("getLoginLogoPage: applicationRoot="+applicationRootDir);
    String loginLogo="";
    String loginLogoFile="";
    if (sd!=null && sd.srvObjs()!=null && sd.srvObjs().getLoginLogo()!=null && !sd.srvObjs().getLoginLogo().equals(""))
    {
    	debug("getLoginLogoPage: trying ServerConf Logo ["+sd.srvObjs().getLoginLogo()+"]...");
      String srvConfLogoName = DirAcces.stripAnySuffix(sd.srvObjs().getLoginLogo());
      loginLogo = checkForLogoInCustomer(srvConfLogoName);
      loginLogoFile = checkForLogoInPacketRoot(srvConfLogoName);
    }
    // Fallback: when the server configuration names no logo, or no image of that name exists, the
    // default login page name without suffix is searched for.
    if (loginLogo.equals(""))
    {
    	debug("getLoginLogoPage: trying /customer - Logo...");
      String defLogoName = DirAcces.stripAnySuffix(DEFAULT_LOGO_PAGE);
      loginLogo = checkForLogoInCustomer(defLogoName);
      loginLogoFile = checkForLogoInPacketRoot(defLogoName);
    }
    // The logo is copied into the application directory when it is missing there, older than, or a
    // different size from the customer copy. Nothing is copied when no customer logo exists.
    if ((loginLogoFile.equals("") || DirAcces.isNewer(loginLogo, loginLogoFile) || DirAcces.sizesDiffer(loginLogo, loginLogoFile))
      && !loginLogo.equals(""))
    {
      debug("getLoginLogoPage: copying "+loginLogo+"...");
      String dstName = copyLogoFile(loginLogo, applicationRootDir, false);
      if (dstName.equals("")) warn("getLoginLogoPage: Couldn't copy login logo "+loginLogo+"into "+applicationRootDir);
      else debug("getLoginLogoPage: "+loginLogo+" copied.");
      loginLogoFile = dstName;
    }
    debug("getLoginLogoPage: full loginLogoFile="+loginLogoFile);
    if (sd!=null && sd.srvObjs()!=null)
    {
      debug("getLoginLogoPage: master== "+sd.srvObjs().master());
      debug("getLoginLogoPage: getScaleLogo() == "+sd.srvObjs().getScaleLogo());
      debug("getLoginLogoPage: getLoginLogo() == "+sd.srvObjs().getLoginLogo());
    }
    else debug("getLoginLogoPage: sd/sd.srvObjs() == null");

    if (!loginLogoFile.equals("")){
      String basename = DirAcces.excludePath(loginLogoFile);
      debug("getLoginLogoPage: base loginLogoFile="+basename);
      loginlogofilename=basename;
      // A logo image found in the application root switches to the template page, which emits
      // loginlogofilename as an img tag.
      return "dradanix_login_logo_template.jsp";
    }
    return DEFAULT_LOGO_PAGE;
  }

  /** get HTML  Page for customer-logo; The Method looks for
   * customer folder in customer directory and search for
   * graphics format (.GIF, .PNG);
   * if a graphics file is found, and it is newer or differes from the eventual old customer file into
   * Root-Path (where the jsp lies), the logo file is copied to the root-path. The main (this) jsp html
   * switches to include dradanix_customer_logo_template.jsp to emit the (correct) graphics as html-logo.
   * If no customer logo is found, the user info logo or else the default logo page is used.
   */
  public String getCustomerLogoPage()
  {
    // Admin sessions always show the admin logo page, whatever customer logo is set.
    if (adminLogin) return ADMIN_LOGO_PAGE;

    // Customer-logo has priority
    String custLogo = sd.customerLogo();
    debug("getCustomerLogoPage: "+custLogo);
    if (custLogo!=null && !custLogo.equals(""))
    {
      // A stored ".html" name is used directly as the logo page.
      if (DirAcces.suffixOf(custLogo).equalsIgnoreCase(".html"))
      {
        debug("getCustomerLogoPage, using HTML: "+custLogo);
        return custLogo;
      }
      String custLogoInCust = checkForLogoInCustomer(custLogo);
      String custLogoInRoot = checkForLogoInPacketRoot(custLogo);
      //copy to Root?
      if ((custLogoInRoot.equals("") || DirAcces.isNewer(custLogoInCust, custLogoInRoot) || DirAcces.sizesDiffer(custLogoInCust, custLogoInRoot))
        && !custLogoInCust.equals(""))
      {
        debug("getCustomerLogoPage: copying "+custLogoInCust+"...");
        String dstName = copyLogoFile(custLogoInCust, applicationRootDir, false);
        if (dstName.equals("")) warn("getCustomerLogoPage: Couldn't copy customer logo "+custLogoInCust+" into "+applicationRootDir);
        else debug("geCustomerLogoPage: "+custLogoInCust+" copied.");
        custLogoInRoot = dstName;
      }
      // An empty name here, when no image exists or the copy failed, falls through to the user
      // info logo or the default page.
      customerlogofilename=DirAcces.excludePath(custLogoInRoot);
      if (!customerlogofilename.equals(""))
      {
        debug("getCustomerLogoPage, using Logo-Images with: "+customerlogofilename+" in dradanix_customer_logo_template.jsp");
        return "dradanix_customer_logo_template.jsp";
      }
    }
    //no customer-logo? Check user info logo:
    if (sd.userInfos()!=null && !sd.userInfos().getLogo().equals(""))
    {
      debug("getCustomerLogoPage, using Logo-Images: dradanix_customer_logo_template.jsp");
      return "dradanix_customer_logo_template.jsp";
    }
    // no customer-logo.
    debug("getCustomerLogoPage, using DEFAULT-HTML: "+defaultLogoHtml);
    return defaultLogoHtml;
  }

  /**
   * provides a html-image-tag with the login logo.
   * @return html-img-tag
   */
  public String gethtml_loginlogofilename()
  {
    String clss="logo-img";
    // The scaling class is used when scaling is on by default or the server configuration asks for
    // it.
    if (defaultLogoScaling || (sd.srvObjs()!=null && sd.srvObjs().getScaleLogo())) clss="logo-img-with-scaling";
    return "<img class=\""+clss+"\" src=\"" + loginlogofilename + "\" " + "alt=\"Acme WebCheck\"/>\n";
  }

  /**
   * provides a html-image-tag with a possible customer-logo on the footer.
   * @return html-img-tag
   */
  public String gethtml_customerlogofilename()
  {
    String clss="logo-img";
    if (defaultLogoScaling || (sd.srvObjs()!=null && sd.srvObjs().getScaleLogo())) clss="logo-img-with-scaling";
    return "<img class=\""+clss+"\" src=\"" + customerlogofilename + "\" " + "alt=\"Acme WebCheck\"/>\n";
  }

  /**
   * provides a html-image-tag with a possible client-logo.
   * @return html-img-tag
   */
  public String gethtml_clientlogofilename()
  {
    if (sd.userInfos()!=null && !sd.userInfos().getLogo().equals(""))
    {
      debug("gethtml_clientlogofilename, returning: "+sd.userInfos().getLogo());
      return "<img src=\"" + sd.userInfos().getLogo() + "\"" + "alt=\"Acme WebCheck\"/>\n";
    }
    return " ";
  }

  /** generates HTML snippet for for a upload button
   *  @return HTML-String
   */
  public String gethtml_uploadbutton()
  {
    ANtopicObject topObj = getSelectedTopic();
    if (topObj!=null && to.hasProperty(ANtopicObject.UPLOADABLE,topObj))
    {
      StringBuffer buf = new StringBuffer();
      String buttontext = getMsg("dradanix","uploadButton");
      buf.append("<span>");
      buf.append("  <input class=\"button-gray\" type=\"submit\" name=\"upload\"");
      buf.append("         value=\""+buttontext+"\" />");
      buf.append("</span>");
      debug("gethtml_uploadbutton: UPLOADABLE" + buttontext );
      return buf.toString();
    }
    else
    {
      debug("gethtml_uploadbutton: NOT UPLOADABLE");
      return "";
    }
  }

  /** generates HTML snippet for for a mail button
   *  @return HTML-String
   */
  public String gethtml_mailbutton()
  {
    boolean enableMailButton=false;
    // A CC address on the selected topic enables the mail button; without one it is enabled only
    // when the topic list is of the old version and a global address is set.
    if (getSelectedTopic()!=null && getSelectedTopic().getCC() != null && !getSelectedTopic().getCC().equals(""))
    {
      enableMailButton = (getSelectedTopic() != null && getSelectedTopic().getCC() != null && !getSelectedTopic().getCC().equals(""));
    }
    else if (ANclient.getTopicListIsOldVersion)
    {
      enableMailButton = !sd.email().equals("");
    }
    if (enableMailButton)
    {
      StringBuffer buf = new StringBuffer();
      String buttontext = getMsg("dradanix","mailButton");
      buf.append("<span>");
      buf.append("  <input class=\"button-gray\" type=\"submit\" name=\"mail\"");
      buf.append("         value=\""+buttontext+"\" />");
      buf.append("</span>");
      debug("gethtml_mailbutton: JA");
      return buf.toString();
    }
    else
    {
      debug("gethtml_mailbutton: KEIN BUTTON");
      return "";
    }
  }


  /** generates HTML snippet for for a 'upload...' card in the menu bar.
   *  @return HTML-String
   */
  public String gethtml_uploadcard()
  {
    // The upload card is never offered on order or tree node pages, nor without a topic.
    if (onOrderJSP|| onTreeNodeJSP || to == null)
    {
      debug("gethtml_uploadcard: NOT UPLOADABLE");
      return "";
    }
    else
    {
      ANtopicObject topObj = getSelectedTopic();
      boolean hasProp = to.hasProperty(ANtopicObject.UPLOADABLE,topObj);
      if (topObj!=null && hasProp)
      {
        StringBuffer buf = new StringBuffer();
        String buttontext = getMsg("dradanix","menu.upload");
        buf.append("<li id=\"artnettab-upload\"");
        buf.append("    class=\"" + getHtml_upload_selected() + "\">");
        buf.append("  <input type=\"submit\" name=\"upload\"");
        buf.append("         value=\""+buttontext+"\"/>");
        buf.append("</li>");
        debug("gethtml_uploadcard: topic ["+topObj.getDesc()+"] UPLOADABLE");
        return buf.toString();
      }
      else
      {
        debug("gethtml_uploadcard: NOT UPLOADABLE");
        return "";
      }
    }
  }


  /** generates HTML snippet for for a 'check' card in the menu bar.
   *  @return HTML-String
   */
  public String gethtml_checkcard()
  {
    // The check card is shown only off the order pages.
    if (onOrderJSP)
    {
      debug("gethtml_checkcard: NO CHECK-CARD");
      return "";
    }
    else
    {
      StringBuffer buf = new StringBuffer();
      String buttontext = getMsg("dradanix","menu.check");
      buf.append("<li id=\"artnettab-check\"");
      buf.append("    class=\"" + getHtml_check_selected() + "\">");
      buf.append("  <input type=\"submit\" name=\"menu-selected-check\"");
      buf.append("         value=\""+buttontext+"\"/>");
      buf.append("</li>");
      debug("gethtml_checkcard: CHECK-CARD");
      return buf.toString();
    }
  }


  /** generates HTML snippet for for a 'protocol' card in the menu bar.
   *  @return HTML-String
   */
  public String gethtml_protocolcard()
  {
    if (onOrderJSP)
    {
      debug("gethtml_protocolcard: NO PROTOCOL-CARD");
      return "";
    }
    else
    {
      StringBuffer buf = new StringBuffer();
      String buttontext = getMsg("dradanix","menu.protocol");
      buf.append("<li id=\"artnettab-protocol\"");
      buf.append("    class=\"" + getHtml_protocol_selected() + "\">");
      buf.append("  <input type=\"submit\" name=\"menu-selected-protocol\"");
      buf.append("         value=\""+buttontext+"\"/>");
      buf.append("</li>");
      debug("gethtml_protocolcard: PROTOCOL-CARD");
      return buf.toString();
    }
  }

  /** generates HTML snippet for for a 'prefer' card in the menu bar.
   *  @return HTML-String
   */
  public String gethtml_prefercard()
  {
    StringBuffer buf = new StringBuffer();
    String buttontext = getMsg("dradanix","menu.envset");
    String name = "";
    // The submit name tells the handler whether the preferences were opened from the order side or
    // from the pages side.
    if (onOrderJSP) name = "menu-selected-envset"; else name = "menu-selected-envset-pages";
    buf.append("<li id=\"artnettab-prefer\"");
    buf.append("    class=\"" + getHtml_prefer_selected() + "\">");
    buf.append("  <input type=\"submit\" name=\""+name+"\"");
    buf.append("         value=\""+buttontext+"\"/>");
    buf.append("</li>");
    debug("gethtml_prefercard: PREFER-CARD");
    return buf.toString();
  }


  public String getHtml_history_list()
  {
    // History is shown under the same order view permission as the order list.
    if (to == null || sd==null || sd.userInfos()==null || !sd.userInfos().allowViewOrder()) return "";
    return to.getHistoryHtml();
  }

  /**
   * get booklet table as html
   * @return Booklets as HTML-Table (String)
   */
  public String getHtml_booklet_table()
  {
    if (to==null) return "";
    StringBuffer buf = new StringBuffer();
    buf.append("");
    
    if (orderlist==null) return buf.toString();
    // The booklet table needs a selected order regardless of the topic mode.
    if (!(orderlist.selected()==null || orderlist.selected().equals("")))
    {
      debug("getHtml_booklet_table, starting...");
      buf.append(getHeading());
      buf.append(to.getBookletHtml());
      debug("...end [getHtml_booklet_table].");
      return buf.toString();
    }
    else
    {
      buf.append(emitNoOrderSelected());
      return buf.toString();
    }
  }


  /** returns current item-id (used for form-separated or doublePdf)
   *  @return -1: no item
   */
  public int getItemId() { return this.itemId; }
  
  /** get Solbevio Object
  * @return solbevio
  */
  public Solbevio getSolbevio()
  {
    // One Solbevio instance per Userdata, created on first use.
    if (solbevio == null)
    {
      solbevio = new Solbevio(this);
    }
    return solbevio;
  }

  /** is object in solbevio mode?
   * @return solbevio mode?
   */
  public boolean isSolbevioMode()
  {
    // Requires a current topic.
    return to.isSolbevioMode();
  }

    /** Set Dialog-Icon, Title and Message
     *  @param icon icon image; default=icon_frage.png
     *  @param title HTML-String describing the subject; default=Frage/Question
     *  @param msg HTML-String asking the question; default=""
     */
    public void setYesNo_Msg(String icon, String title, String msg)
    {
        yesno_icon =icon;
        yesno_title=title;
        yesno_msg  =msg;
    }
    /** Set Dialog ID Coords
     *  @param formid form action ID
     *  @param yesid ID: Button yes (the form-ID, where the sayYes() method lies
     *  @param noid  ID: Button no (the form-ID: where sayNo() method lies
     */
    public void setYesNo_IDs(String formid, String yesid, String noid)
    {
        yesno_formid=formid;
        yesno_yesid =yesid;
        yesno_noid  =noid;
    }

    /** get YesNo - Icon 
     *  @return yesno_icon ;
     */
    public String getyesno_icon() 
    { 
        // A missing or empty icon falls back to the question icon.
        if (yesno_icon==null || yesno_icon.equals("")) return "icon_frage.png"; else return yesno_icon;
    }

    /** get YesNo - Title (questions's title) 
     *  @return yesno_title ;
     */
    public String getyesno_title() 
    { 
        if (yesno_title==null || yesno_title.equals("")) return LanguageBundle.getMsg("","msg.question"); else return yesno_title;
    }

    /** get YesNo - Message 
     *  @return yesno_msg ;
     */
    public String getyesno_msg() 
    { 
        return yesno_msg;
    }

    /** get NO-ID 
     *  @return yesno_noid ;
     */
    public String getyesno_noid() 
    { 
        return yesno_noid;
    }

    /** get YES-ID 
     *  @return yesno_yesid ;
     */
    public String getyesno_yesid() 
    { 
        return yesno_yesid;
    }

    /** get form-action ID (= "form-id"+ID) 
     *  @return form-action ;
     */
    public String getyesno_formaction() 
    { 
        // Without a form id the dialog posts back to "dradanix_home".
        return (yesno_formid==null || yesno_formid.equals("")) ? "dradanix_home" : yesno_formid;
    }

	public void setPageFlip(PageFlip pf)
	{
		this.pf = pf;
	}
  
  public String getHtml_pageflipbutton(){
	  boolean enablePageFlipButton=false;
	    // The page flip link is offered only in order mode.
	    if (to != null)
	    	enablePageFlipButton = to.isOrderMode();
	    if (enablePageFlipButton){
		      StringBuffer buf = new StringBuffer();
		      String buttontext = getMsg("dradanix","pageflipButton");			      
		      
		      buf.append("<span>\n");
              buf.append("<a href='dradanix_home?pageflip=pageflip' nowrap onclick=\"window.open(this.href, '_blank', 'toolbar=yes,location=yes,directories=yes,resizable=yes,scrollbars=yes,width=700,height=500'); return false;\" >" + buttontext + "</a>\n");
		      buf.append("</span>");
		      debug("gethtml_pagflipbutton: JA");
		      return buf.toString();
		    }
		    else{
		      debug("gethtml_pageflipbutton: KEIN BUTTON");
		      return "";
		    }
  }
  
	public String getHtml_pageflipObject() {
		// setPageFlip must have been called first; the snippet is built for the "files" directory
		// under the application root.
		return pf.getHtmlSnippet(applicationRootDir+"/"+"files");
	}
}
