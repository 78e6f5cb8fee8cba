/*
 * Handles posts from the login form. doPost reads the submitted action and credentials and gets or
 * creates the per-session state objects. It then maps the request URL to a configured server,
 * opens client connections to the configured servers, and authorizes the user against either the
 * admin password from the init parameters or each server connection. On success it loads the
 * user's lists into the session's Userdata and redirects to the admin or home page; every other
 * outcome ends in a redirect or an error page. Session attributes such as "Userdata" and
 * "myConnection" carry state across requests, and LANGUAGE_SWITCHED carries a language chosen on
 * the login page into the next login.
 */
package login;

import admin.AdminData;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANaction;
import dradanix.ANformActions;
import dradanix.ANserverList;
import dradanix.ANserverObj;
import dradanix.ANuserInfos;
import dradanix.Doublepagedata;
import dradanix.Userdata;
import dradanix.VersionNum;

import base.ANbase;
import base.ANlogger;
import base.ANnetBase;
import base.ANpools;
import base.HtmlErrMsg;
import base.LanguageBundle;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANorderList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import mail.Maildata;

public
class LoginServlet extends HttpServlet {

    /**
     * Prefix for every log line written by the helpers below, and the section key that
     * LanguageBundle uses to look up this servlet's messages.
     */
    private static final String sectionN = "LoginServlet";

    /**
     * Action ids that registerActions maps to request names; doPost branches on them, and
     * ACTION_ENTER_KEY is turned into ACTION_LOGIN when a password was sent.
     */
    private static final int ACTION_NO_ACTION = 0;
    private static final int ACTION_LOGIN = 1;
    private static final int ACTION_LANG = 2;
    private static final int ACTION_BACK = 3;
    private static final int ACTION_ENTER_KEY = 4;
    private static final int ACTION_HOME = 5;

      // Ersatz-Hostname, falls der lokale Hostname nicht ermittelt werden kann
    private static final String DEFAULT_LOCAL_HOST = "webcheck";

    /**
     * Built once in the constructor and shared by every request this servlet instance serves;
     * doPost only reads it through getAction.
     */
    private ANformActions     actions = null;
    /**
     * Set from the init parameter "adminPassword". While it is null, isAdminLogin never matches,
     * because comparing a non-null password against null is always false.
     */
    private String     adminPassword = null;

      // Session-Attribut: die auf der Login-Seite gewaehlte Sprache, beim Login uebernommen
    private static final String LANGUAGE_SWITCHED = "LoginServlet.languageSwitched";

//------------------------------------------------------------------------------
     // Logging

    private void debug(String msg) { ANlogger.debug(sectionN + ": " + msg); }
    /**
     * Error-level messages go through the same section prefix, so log lines can be filtered by
     * servlet.
     */
    private void error(String msg) { ANlogger.error(sectionN + ": " + msg); }
    private void warn(String msg)  { ANlogger.warn (sectionN + ": " + msg); }
    private void info(String msg)  { ANlogger.info (sectionN + ": " + msg); }
//------------------------------------------------------------------------------
   private String getMsg(String msgID) {
	// Looks up a localized message under this servlet's section; the overload below also fills
	// placeholders, which checkServerConnection uses for the list of failed server names.
	return LanguageBundle.getMsg(sectionN, msgID);
    }
//------------------------------------------------------------------------------
   private String getMsg(String msgID, Object[] args) {
	return LanguageBundle.getMsg(sectionN, msgID, args);
    }
//------------------------------------------------------------------------------
     // Konstruktor
    public LoginServlet() {
       debug("##### LoginServlet  K O N S T R U K T O R");
       // The error message lives on the Userdata class rather than on one instance, so it is reset
       // for all sessions when the servlet is constructed.
       Userdata.clearErrorMsg();
       // Actions must be registered before the first request, because doPost resolves every
       // request through this table.
       actions = registerActions();
    }
//------------------------------------------------------------------------------
    public void init(ServletConfig config) throws ServletException {
       // HttpServlet.init must run first so the stored config is available to the container and to
       // getServletConfig.
       super.init(config);
       debug("##### init #####");

       ServletContext sc = config.getServletContext();
       String path = sc.getRealPath("");

       // Read only here, so a changed admin password takes effect only after the servlet is
       // initialized again.
       adminPassword = config.getInitParameter("adminPassword");
    }
//------------------------------------------------------------------------------
     // Destroy
    public void destroy() {
       debug("##### destroy #####");
       super.destroy();
    }
//------------------------------------------------------------------------------
     // registrierte Actions einrichten
    private ANformActions registerActions() {
       ANformActions actions = new ANformActions();

        // Both names map to the language action; the action's value carries the language code that
        // doPost activates.
        actions.register("lang*", ACTION_LANG);
        actions.register("lang",  ACTION_LANG);
        // The names below are the request names the form sends; the order of registration has no
        // effect on the mapping.
        actions.register("toartnet", ACTION_BACK);
        actions.register("login", ACTION_LOGIN);
        actions.register("enter-key", ACTION_ENTER_KEY);
        actions.register("menu-selected-home", ACTION_HOME);

        return (actions);
    }
//------------------------------------------------------------------------------
    public String getServletInfo() {
        return super.getServletInfo();
    }
//------------------------------------------------------------------------------
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException
    {
       // GET requests get the default HttpServlet handling plus a version banner in the log; all
       // login handling runs only in doPost.
       super.doGet(request, response);

       info("----------------------------------------------------------");
       info (">>> Starting WebCheck Version: " + VersionNum.getShort ()+ "...");
       info("----------------------------------------------------------");
    }
//------------------------------------------------------------------------------
    private boolean isAdminName(String n) {
         // The comparison ignores case, so "Admin" or "ADMIN" also count as the admin name; null
         // and empty never do.
         return (n != null && !n.equals(""))
                     && n.equalsIgnoreCase("admin");
     }
//------------------------------------------------------------------------------
    private boolean isAdminLogin(String n, String p) {
         // Both checks must hold: the name is compared ignoring case, but the password must equal
         // adminPassword exactly, case included.
         return ( isAdminName(n) && p != null && p.equals(adminPassword));
    }
//------------------------------------------------------------------------------
    private void setMaster(String servername, ANserverList srvObjs) {
       // At most one master is chosen, and an already defined master is never replaced. Only the
       // first server whose name matches is used.
       if(srvObjs == null || srvObjs.hasDefinedMaster())
          return;

       // Walks the list with first/next until next returns null. Names are compared ignoring case,
       // so host "SRV1" selects server "srv1".
       ANserverObj srv = srvObjs.first();
       while (srv != null) {
          if(srv.getServerName().equalsIgnoreCase(servername)) {
             srvObjs.setMaster(srv);
             return;
          }
          srv = srvObjs.next(srv);
       }
    }
//------------------------------------------------------------------------------
    private void setUserHasAccess(String servername, ANserverList srvObjs) {
       // Unlike setMaster, this marks every server whose name matches, not just the first. It only
       // sets access to true and never clears a flag from an earlier login.
       if(srvObjs == null)
          return;

       ANserverObj srv = srvObjs.first();
       while (srv != null) {
          if(srv.getServerName().equalsIgnoreCase(servername))
             srv.setUserAccess(true);
          srv = srvObjs.next(srv);
       }
    }
//------------------------------------------------------------------------------
    private boolean authorizeUser(LoginUserObject userlogin,
	 String userID, String password, ANclients serverConns, ANserverList srvObjs, Userdata ud)
    {
       // The permission stays negative until some check succeeds; a negative value at the end
       // means the login failed.
       int userPermission = -1;

       // The admin check comes first and skips the server connections entirely, so an admin login
       // needs no connections at all.
       if(isAdminLogin(userID, password)) {  // check for Admin/Pass
          userPermission = User.EDIT_PERMISSION;
       } else {
          userPermission = -1;

          // Every connection is asked, but only the first non-negative permission is kept and
          // picks the master server. Example: results -1, 2 and 5 give permission 2, make the
          // second host master, and mark the second and third hosts as accessible.
          ANclient srvCon = serverConns.first();
          while (srvCon != null) { // check server Conns
             int perm = srvCon.checkPassword(userID, password);
             if(perm >= 0 && userPermission < 0) {
                userPermission = perm;
                setMaster(srvCon.getHost(), srvObjs);
             }
             // Each connection stores its own result, so later requests can tell which servers
             // accepted this user.
             srvCon.setUserAuthorization(perm >= 0);
             if(perm >= 0) {
                setUserHasAccess(srvCon.getHost(), srvObjs);
             }
             // The host is added to the login record even when its password check failed.
             if(userlogin != null)
                userlogin.addServer(srvCon.getHost());

             srvCon = serverConns.next(srvCon);
          }
       }

       // On success the Userdata becomes either an admin login or a user login carrying the
       // permission found above, and the attempt record is marked logged in.
       if (userPermission >= 0) {
           if (isAdminLogin(userID, password)) {
              ud.setAdminLogin(userID);
           } else {
              ud.setUserLogin(userID, userPermission);
           }
           if(userlogin != null)
              userlogin.setLoggedIn();
       } else if(userlogin != null && (isAdminName(userID) || serverConns.first() != null)) {
          userlogin.attempted();
       }

       return (userPermission >= 0);
    }
//------------------------------------------------------------------------------
    private void redirect(String baseURL, String dest, HttpServletResponse response)
             throws IOException
    {
       String url = "";
       if(baseURL != null && !baseURL.equals(""))
       { url = baseURL + "/" + dest;}
       else
       { url = dest; }

       // encodeRedirectURL may add the session id to the URL when the client does not keep session
       // cookies, so the session survives the redirect.
       url = response.encodeRedirectURL(url);
       response.sendRedirect(url);
    }
//------------------------------------------------------------------------------
    // zum Verbindungsaufbau zum Server
    private ANclient establishConnection(ANserverObj srvObj, ANserverObj smtpObj,
			       HttpServletRequest request, Userdata ud)
    {
        // A missing server object yields no connection, and establishConnections then skips it.
        if(srvObj == null)
            return null;

        // A non-empty server URL overwrites the user's base URL. When several servers have one,
        // the last server in the list wins. getURL must not return null here.
        String baseurl = srvObj.getURL();
        String approot = request.getContextPath();
        if(!baseurl.equals("")) {
            ud.setBaseURL(baseurl);
             info ("establishConnection, to server ["+
                     srvObj.getServerName() + "], baseURL " + ud.getBaseURL());
        }

        String serverName = srvObj.getServerName();
        String serverDesc = srvObj.getServerDesc();
        int port = srvObj.getPort();
        // The ANclient constructor is given the configured name and port; isConnected alone
        // decides whether the connection is kept.
        ANclient srvConn = new ANclient(serverName, port);

        // On failure only an error is logged and null is returned, so one unreachable server does
        // not stop connections to the others.
        if(srvConn != null && srvConn.isConnected()) {
            info ("...OK, connection to Server "+ serverName +
                  "(IP=" + ANnetBase.getIP(serverName) + ") "+
                  "[port= " + port + "] established!");
            return(srvConn);
        } else {
            error ("...FAILED, could not establish Connection to Server " +
                   serverName +  "(IP=" + ANnetBase.getIP(serverName) + ")");
            return(null);
        }
   }
//------------------------------------------------------------------------------
    // zum Verbindungsaufbau zu allen Servern

    // ACHTUNG, hat Seiteneffekt auf ud !!!!!

private ANclients establishConnections (
	ANserverList srvObjs,
        ANserverObj smtpObj,
	HttpServletRequest request,
	Userdata ud)
{
        // erster Java-Verbindungsaufbau zum Server

   if(srvObjs == null) // kein Server zugeordnet => keine Verbindungen
      return(null);

   // The result is non-null whenever a server list exists, even if every connection failed and it
   // stays empty; null is returned only when no list is assigned.
   ANclients srvConns   = new ANclients();

   ANserverObj obj = srvObjs.first();
   while (obj != null) {
      ANclient conn = establishConnection(obj, smtpObj, request, ud);
      if(conn != null)
         srvConns.add(conn);

      obj = srvObjs.next(obj);
   }

   // The list-wide e-mail only replaces the user's value when it is non-empty.
   String email = srvObjs.getEMail();
   if(!email.equals(""))
      ud.setEMail(email);

   String custlogo = srvObjs.getCustomerLogo();
   int maxUploadSize = srvObjs.getMaxUploadSize();
   String uploadCont = srvObjs.getUploadContentTypes();
   String replacementFrom = srvObjs.getReplacementFrom();

   // The customer logo is always set, to an empty string when none is configured, so a logo from
   // an earlier server setup cannot remain.
   if(!custlogo.equals(""))
      ud.setCustomerLogo(custlogo);
   else
      ud.setCustomerLogo("");
   // Only a positive upload size replaces the user's current limit; zero or negative keeps it.
   if(maxUploadSize > 0)
      ud.setMaxUploadSize(maxUploadSize);

      // Mailserver-Angaben in UserData setzen
     if(smtpObj != null) {
        // The server name, user and password all come from the SMTP server object.
        ud.setSMTPServer(smtpObj.getServerName());

        ud.setSMTPUser(smtpObj.getSMTPUser());
        ud.setSMTPPwd(smtpObj.getSMTPPwd());
     } else { // leere Maildaten
        // Without an SMTP object only the server name is cleared; user and password in Userdata
        // stay as they were.
        ud.setSMTPServer("");
     }

   return(srvConns);
}
//--------------------------------------------------------------------
     // Aktuellen Hostname liefern
private String getLocalHostName(boolean quiet) {
     // Falls back to DEFAULT_LOCAL_HOST when no name can be determined, so callers never get null
     // or an empty string.
     String localHost = ANnetBase.getLocalHost();
     if (localHost == null  ||  localHost.length()==0 ) {
        if (!quiet) {
           debug("   getLocalHostName: cannot determine host name, using default " + DEFAULT_LOCAL_HOST);
        }
        return(DEFAULT_LOCAL_HOST);
     }
     if (localHost.indexOf('/') > 0) {
        localHost = localHost.substring(0, localHost.indexOf('/') );
     }
     if (!quiet) {
        debug("   getLocalHostName: using host name "+localHost);
     }
     return (localHost);
}


//--------------------------------------------------------------------
private void DumpServletInfos(HttpServletRequest request, String virtRoot) {
    // getSession() creates a session when the request has none, so the session id logged below is
    // always set.
    HttpSession httpSession = request.getSession();
    debug("--- ServletInfos: ----------------------");
    debug("Local Host="    + getLocalHostName(true));
    debug("Virtual ROOT="  + virtRoot);
    debug("   Server HOST="   + request.getServerName());
    debug("   Server PORT="   + request.getServerPort());
    debug("   Remote HOST="   + request.getRemoteHost());
    debug("   Remote ADR="   + request.getRemoteAddr());
    debug("   Remote USER="   + request.getRemoteUser());
    debug("Context Path="  + request.getContextPath());
    debug("Method="        + request.getMethod());
    debug("Extra-Path Info=" + request.getPathInfo());
    debug("Path translated=" + request.getPathTranslated());
    debug("Query String="  + request.getQueryString());
    debug("Remote User="   + request.getRemoteUser());

    debug("SessionID(request)="  + request.getRequestedSessionId());
    debug("SessionID(HttpSession)="  + httpSession.getId());

    debug("Request URI="   + request.getRequestURI());
    debug("Request URL="   + request.getRequestURL().toString());
    debug("Servlet Path="  + request.getServletPath());

    try {
       // The request URL is parsed again to log its parts; if parsing fails, the method returns
       // without writing the closing separator line.
       URL url = new URL( request.getRequestURL().toString() );

       debug("URL-File="  + url.getFile());
       debug("URL-Path="  + url.getPath());
       debug("URL-Anchor="  + url.getRef());
       debug("URL-User Info="  + url.getUserInfo());
       debug("URL-Host="  + url.getHost());
       debug("URL-Port="  + url.getPort());
       debug("URL-Protocol="  + url.getProtocol());
       debug("URL-Query="  + url.getQuery());
    } catch(Exception e) { return; }

    debug("----------------------------------------");
}
//------------------------------------------------------------------------------
    private boolean adminLogin(Userdata ud, HttpSession httpSession)
    {
        // Admin Login
        String languageSwitched = (String) httpSession.getAttribute(LANGUAGE_SWITCHED);
        if (languageSwitched == null) languageSwitched = "";
        String ulang = ud.getLanguage();	// FIXME: make user specific language for admins, too
        debug("AdminUsers Language="+ulang);
        // Admins always use the language stored in Userdata. A pending language switch is only
        // written back and its marker removed; the switched value itself is not applied here.
        LanguageBundle.activateLanguage(ulang, httpSession);
        if (!languageSwitched.equals("")) {
           ud.setLanguage(ulang);
           httpSession.removeAttribute(LANGUAGE_SWITCHED);
        }
        return true;
    }
//------------------------------------------------------------------------------
    private boolean userLogin(Userdata ud, HttpSession httpSession, ANclients srvConns)
    {
        // Without Userdata the login cannot continue, and doPost reports a server error.
        if (ud==null) {
           error("userLogin: ERROR: ud is null!!!");
           return false;
        }

        // The session id identifies this session to the server connections in the list requests
        // below.
        String sessionID = httpSession.getId();

        // User login

        //------------ Language Activation
        String languageSwitched = (String) httpSession.getAttribute(LANGUAGE_SWITCHED);
        if (languageSwitched == null) languageSwitched = "";
        String ulang = ud.getLanguage();
        // A language chosen on the login page overrides the stored one. Example: stored "de" and
        // switched "en" activate "en" and store it as the user's language.
        if (!languageSwitched.equals("")) {
           ulang = languageSwitched;
        }
        debug("userLogin: Users Language="+ulang);
        LanguageBundle.activateLanguage(ulang, httpSession);
        if (!languageSwitched.equals("")) {
           ud.setLanguage(ulang);
           // The marker is removed, so the switch applies to one login only.
           httpSession.removeAttribute(LANGUAGE_SWITCHED);
        }


        // The user's sort order and display name mode are copied into every list that is loaded
        // below.
        int sort = ud.getTopicSorting();
        String dispnamemode = ud.getTopicDispNameMode();
        // The user infos fetched here decide which of the three lists are loaded; a list is set to
        // null when its view is not allowed.
        ANuserInfos ui = srvConns.getUserInfos(ud, ud.getUsername());
        ud.setUserInfos(ui);

        // Each allowed list must load. A null result ends the whole login with false, which doPost
        // turns into a server-error redirect; lists set before the failing one remain in Userdata.
        if(ui.allowViewOrder()) {
           ANorderList orderlist = srvConns.getOrderList(sessionID, ud.getUsername());
           if (orderlist == null) {
              error ("userLogin: ANserver (Protocol-)Error: " + srvConns.gibErklaerung());
              ud.setOrderlist(null);
                   // diese Fehler sind so schwerwiegend, dass wir nicht mehr weitermachen duerfen
                   // (allerdings nur bei Auftrags-Berechtigung!)
              return (false);
           }
           orderlist.setSortBy(sort);
           orderlist.setDispNameMode(dispnamemode);
           ud.setOrderlist(orderlist);
        } else {
           ud.setOrderlist(null);
        }

        if(ui.allowViewWorkflow()) {
           ANworkflowList workflowlist = srvConns.getWorkflowList(sessionID, ud.getUsername());
           if (workflowlist == null) {
              error("userLogin: ANserver (Protocol-)Error: " + srvConns.gibErklaerung());
              ud.setWorkflowlist(null);
                 // diese Fehler sind so schwerwiegend, dass wir nicht mehr weitermachen duerfen
                 // (allerdings nur bei Workflow-Berechtigung!)
              return (false);
           }
           workflowlist.setSortBy(sort);
           workflowlist.setDispNameMode(dispnamemode);
           ud.setWorkflowlist(workflowlist);
        } else {
           ud.setWorkflowlist(null);
        }

        if(ui.allowViewTreeFolder()) {
           ANtreeFolderList treefolderlist = srvConns.getTreeFolderList(sessionID, ud.getUsername());
           if (treefolderlist == null) {
              error ("userLogin: ANserver (Protocol-)Error: " + srvConns.gibErklaerung());
              ud.setTreeFolderlist(null);
                 // diese Fehler sind so schwerwiegend, dass wir nicht mehr weitermachen duerfen
                 // (allerdings nur bei Ordner-Berechtigung!)
              return (false);
           }
           treefolderlist.setSortBy(sort);
           treefolderlist.setDispNameMode(dispnamemode);

           ud.setTreeFolderlist(treefolderlist);
        } else {
           ud.setTreeFolderlist(null);
        }

        // Runs only after all allowed lists have loaded, so a list error never reaches this
        // warning.
        srvConns.checkAndEmitUserInfosWarning(ud, ud.getUsername());

        return true;
    }
//------------------------------------------------------------------------------
    private Userdata checkUserdata(ANaction action, HttpServletRequest request, HttpServletResponse response, HttpSession httpSession)
            throws ServletException, IOException
    {
        String msg = "";

        // Userdaten aus der Session
        Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
        // Only a login action may create new Userdata. Any other action on a session without
        // Userdata sets an invalid-session error, drops the stored connections, and returns null;
        // doPost then redirects to the entry page.
        if ( ud == null )
        {
           if ( action !=null  &&  action.id() == ACTION_LOGIN )
           {
                // Userdata liegt noch nicht vor => NEU EINLESEN
	       debug("    ...Userdata ist null. Generiere neues Userdata...");
               ud = new Userdata();
               httpSession.setAttribute("Userdata", ud);
	       debug("    ...direktes Neu-Login wird durchgefuehrt...");
           } else {
                // falls noch keine Verbindung besteht => Session invalid
               Userdata.setErrorMsg("_ALL.invalidSession");
               msg = getMsg("invalidSession");
               debug("    ...Userdata ist null: " + msg);

               // Verbindungsattribut der Session zuruecksetzen
               httpSession.setAttribute("myConnection", null);
               // Removing the connection attribute makes checkServerConnection build new
               // connections on the next login.
               httpSession.removeAttribute("myConnection");

               return (null);
           }
        }

        return (ud);
    }
//------------------------------------------------------------------------------
    private Maildata checkMaildata(HttpSession httpSession) {
        // Created once per session and then reused unchanged on later logins.
        Maildata md = (Maildata) httpSession.getAttribute("Maildata");
        if ( md == null )
        {
            info ("    ...Maildata not valid yet =>  initializasing Maildata...");
            md = new Maildata();
            httpSession.setAttribute("Maildata", md);
          // FIXME: return (null) ???
        }

        return (md);
    }
//------------------------------------------------------------------------------
    private AdminData checkAdminData(Userdata ud, boolean adminMode, HttpSession httpSession) {
        AdminData ad = (AdminData) httpSession.getAttribute("AdminData");
        // AdminData is created when the session has none, and again on every admin login, so each
        // admin login starts from fresh admin state.
        if (adminMode || ad == null)
        {
            if (ad==null) {
               info ("...AdminData not valid yet =>  initializasing AdminData...");
            } else {
               info ("...Admin-Mode =>  initializasing AdminData...");
            }
            ad = new AdminData();
            // The first condition always holds right after construction, so the server
            // configuration from Userdata is always copied, even when it is null.
            if(ad != null || ud.sd().serverConf() != null) {
               ad.setServerConf(ud.sd().serverConf());
            }
            httpSession.setAttribute("AdminData", ad);
        }

        return (ad);
    }
//------------------------------------------------------------------------------
    private Doublepagedata checkDoublepagedata(HttpSession httpSession) {
        // Created once per session like Maildata, and kept across later posts.
        Doublepagedata dpd = (Doublepagedata) httpSession.getAttribute("Doublepagedata");
        if ( dpd == null )
        {
           info ("    ...Doublepagedata not valid yet =>  initializasing Doublepagedata...");
           dpd = new Doublepagedata();
           httpSession.setAttribute("Doublepagedata", dpd);
          // FIXME: return (null) ???
        }

        return (dpd);
    }

//------------------------------------------------------------------------------
    // FIXME: dubios: WANN wird languageSwitched zurueckgesetzt???
    //        FUNKTION untauglich

    private void checkLanguageBundle(HttpServletRequest request, HttpSession httpSession){
        // Picks the language from the "lang" parameter, then from Userdata, then from
        // LanguageBundle.DEFAULT_LANGUAGE.
        Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
             // Parameter "lang" wird gesetzt wenn User die Sprache ausdr. wechselt
        String lang = request.getParameter("lang");
        if (lang == null)
        {
            info ("   lang == null --> switching to the default language");
            if (ud != null) {
               lang = ud.getLanguage();
            } else {
               lang = LanguageBundle.DEFAULT_LANGUAGE;
            }
        }

        // When the user has activated a language, nothing is changed. Otherwise the "dradanix"
        // catalog is registered and the chosen language is activated for this session. doPost
        // calls this twice: before and after Userdata exists.
        if (ud != null && ud.languageActivatedByUser()) {
              info ("   LanguageBundle exists...");
        } else {
           LanguageBundle.regCatalog("dradanix");
           LanguageBundle.activateLanguage(lang, httpSession);
           info ("   initializasing LanguageBundle for Language " + lang + "...");

        }
    }
//------------------------------------------------------------------------------
    // derzeit ohne Funktion
    private void checkCookieEnabled(HttpServletRequest request, HttpServletResponse response)
    {
    }
//------------------------------------------------------------------------------
    private ANclients checkServerConnection(boolean adminMode, Userdata ud,
	      String baseurl, HttpServletRequest request, HttpServletResponse response,
	      HttpSession httpSession)
    {
        String msg = "";

        info ("   checkServerConnection, trying to get Connections from sessionAttr...");
        // Connections are cached in the session and built only on the first request that finds
        // none.
        ANclients srvCons = (ANclients) httpSession.getAttribute("myConnection");
        if (srvCons == null)
        {
             info ("   no Connections yet, trying to establishConnection...");
             srvCons = establishConnections(ud.sd().srvObjs(), ud.sd().smtpObj(), request, ud);

             if (srvCons == null)
             {
                  info ("   ...no connection active [establishConnection]");
                  if (!adminMode)
                  {
                      // The error message names every configured server: the array gets one entry
                      // per server, in list order. Example: two servers fill placeholders 0 and 1
                      // of "connectFailed".
                      if (ud.sd().srvObjs() == null) {
                          error ("    ...creating a connection FAILED (no server object found)");
                          msg = getMsg("connectFailedNoSrv");
                      } else {
                          Object[] objects = new Object[ud.sd().srvObjs().size()];
                          int inx = 0;
                          ANserverObj srvObj = ud.sd().srvObjs().first();
                          while(srvObj != null) {
                             error ("    ...creating a connection to ANserver on " +
				    srvObj.getServerName() + " FAILED!");
                             objects[inx] = srvObj.getServerName();
                             inx++;
                             srvObj = ud.sd().srvObjs().next(srvObj);
                          }
                          msg = getMsg("connectFailed", objects);
                      }
                      // HtmlErrMsg produces the error response with the message and index.jsp. The
                      // null return makes doPost stop without sending anything more.
                      new HtmlErrMsg (request, msg, "index.jsp", response);
                      return (null);
                  }
                  // In admin mode a missing connection is not an error; the method goes on and
                  // returns null.
                  info ("    ...creating AdMin special connection...");

                  if (!baseurl.equals(""))
                  {
                      info ("    ...established AdMin special connection, baseURL "+baseurl);
                  } else {
                      info ("    ...AdMin special connection, baseURL empty !");
                  }
             }
             // Storing null has the same effect as removing the attribute, so a failed admin setup
             // is retried on the next request.
             httpSession.setAttribute("myConnection",srvCons);
             ud.sd().setSrvConn(srvCons);
        } else {
             info ("   got connections from session!");

        }
        debug("  => OK, resulting srvConnections= " + srvCons);
        info ("   ...done [checkServerConnection]");

        return (srvCons);
    }
//------------------------------------------------------------------------------
    private String checkJavaScriptEnabled(HttpServletRequest request, HttpServletResponse response)
    {
                // Pruefung Javascript-Faehigkeit
        String nojavascript = request.getParameter("nojavascript");
        // Only the presence of the "nojavascript" parameter counts; even an empty value gives
        // "off".
        if(nojavascript == null) {
            return("on");
        } else {
            return("off");
        }
    }
//------------------------------------------------------------------------------
//------------- Testzwecke
    private void doTheTest(Userdata ud, HttpServletRequest request, String virtualRoot)
    {
    }
//===============================================================

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {

           // params:
        String username = "";
        String password = "";
        String msg = "";

        String  javascript = null;
        boolean adminMode = false;
        boolean serverFound = false;


           // Pruefungen und Aktionen
        Userdata ud = null;


         info("----------------------------------------------------------");
         info ( ">>> Starting WebCheck Version: " + VersionNum.getShort ()+ "...");
         info("----------------------------------------------------------");


          // Aktion einlesen (was hat User angeklickt)
          // ---------------
        ANaction action = actions.getAction(request);
	// A null action means the request matched no registered name; doPost still runs the session
	// checks and returns before the switch.
	debug("getAktion: " + action);

          // Session einlesen
          // ----------------
        HttpSession httpSession = request.getSession();
        // getSession() creates a session when needed, so the later null checks on it never fire.
        checkCookieEnabled(request, response);
        // The language is set up before any message is produced, so early error texts use the
        // session's language.
        checkLanguageBundle(request, httpSession);

          // Pruefung Javascript-Faehigkeit einlesen
          // ---------------------------------------
        info ("Checking if JavaScriptIsEnabled...");
        javascript = checkJavaScriptEnabled(request, response);
        debug("    => It's "+javascript.toUpperCase()+" !!");
        info ("...done [checking JavaScriptIsEnabled]");


          // ACTION_LANG verarbeiten (sprache umschalten)
          // --------------------------------------------
        if(action != null &&  action.id() == ACTION_LANG)
        {
                // Neue Language Aktivieren
            String newlang = action.value();
            // The language switch is handled before any credential check and works without
            // Userdata. The marker lets the next user or admin login take over this language.
            LanguageBundle.activateLanguage(newlang, httpSession);
            ud = (Userdata) httpSession.getAttribute("Userdata");
            if (ud != null) {
		 ud.setLanguage(newlang);
            }
            httpSession.setAttribute(LANGUAGE_SWITCHED, newlang);

               // Redirect an index.jsp
            redirect((ud != null) ? ud.getBaseURL() : "", "index.jsp", response);
               // Nothing else happens for a language switch; credentials are not read.
               return;
        }

          // normale ACTION's verarbeiten
          // ---------------------------
          // User und Passwort einlesen
          // ------------------------
        username = request.getParameter("username");
        password = request.getParameter("password");

       if(httpSession == null) {
          redirect("", "../dradanix", response);
          return;
       }

       // A login record exists only for a non-empty user name. It is registered per session id and
       // name and counts failed attempts.
       LoginUserObject userlogin = null;
       if(username != null && !username.equals(""))
          userlogin = LoginUserList.register(httpSession.getId(), username, "");

       // Once the attempts are used up, the password is discarded and no authorization is tried.
       if(userlogin != null && !userlogin.hasMoreAttempts()) {
          password = "";
          Userdata.setErrorMsg("_ALL.maxNumOfLoginAttemptsExceeded");
          error ("User " + username + ": maximal number of login attempts (" + LoginUserObject.MAX_LOGIN_ATTEMPTS + ") exceeded");
          error("...user authorization rejected!");

          redirect("", "index.jsp", response);

          msg = getMsg("maxNumOfLoginAttemptsExceeded");
          new HtmlErrMsg (request, msg, "index.jsp", response);
          return;
       }

          // Admin-Mode getting
          // ------------------

       if(username != null && isAdminLogin(username, password))
            adminMode = true;
       else
            adminMode = false;

       // The password is cleared right after the admin check; it is read again from the request
       // just before the empty-credentials check and authorization.
       password = ""; // set back PIN

       debug("adminMode=" + adminMode);

	// ACTION_BACK keeps the pending error message, so the page it returns to can still show it.
	if (action!=null && action.id()!=ACTION_BACK) {
	        Userdata.clearErrorMsg();
	}

            // RequestURL holen
            // ----------------
        URL url = new URL( request.getRequestURL().toString() );

           // Userdaten aus der Session holen (evtl. neu anlegen)
           // ---------------------------
        info ("Userdata aus Session holen...");
        // Userdata may be created here, but only for a login action.
        ud = checkUserdata(action, request, response, httpSession);
        if (ud == null) {
           redirect("", "../dradanix", response);
           return;
        }
        info ("...done [Userdata]");

        // URL mapping runs only when a server configuration exists. A non-admin login fails when
        // no server matches; an admin login continues.
        if(ud.sd().serverConf() != null) {
           info ("mapping URL to server...");
           serverFound = ud.sd().mapURLtoServer(url);
           if(!serverFound && !adminMode) {
              if(userlogin != null && isAdminName(username))
                 userlogin.attempted();
              Userdata.setErrorMsg("_ALL.urlToServerMappingFailed");
              error ("...mapURLtoServer failed, no server found in /customer/dradanix-server.cfg [mapping URL].");
              redirect("", "index.jsp", response);
              return;
           }
           info ("...done [mapping URL]");
        }

          // baseurl an userdata setzen (FIXME: Problem bei Pictchecknet ???)
        info ("looking for baseurl...");
        String baseurl	= "";
        if(serverFound && ud.sd().srvObjs() != null
                               && ud.sd().srvObjs().first() != null)
        {
             baseurl = ud.sd().srvObjs().first().getURL();
        } else {
             baseurl = url.toString();
             baseurl = baseurl.substring(0, baseurl.lastIndexOf("/"));
        }
        // Set before the connections are built; establishConnection may still overwrite it with a
        // server URL.
        ud.setBaseURL(baseurl);
        info ("...done, baseUrl found: " + baseurl);

           // checken, ob ZUGANG
           // ------------------

        info ("Checking Http-Session...");
        if(httpSession == null) {
            Userdata.setErrorMsg("_ALL.invalidSession");
            msg = getMsg("invalidSession");
            error ("httpSession ist null: " + msg);

            redirect(baseurl, "index.jsp", response);
            return;
        }
        // TODO: add scriptAllowed Check


        info ("...done [Http-Session].");


        // Read again because it was cleared after the admin check; authorizeUser below uses this
        // value.
        password = request.getParameter("password");

           // Falls kein user/pass uebergeben wurde => back zu index.jsp
           // ----------------------------------- or action is ACTION_BACK
        if((username == null || username.equals(""))
                 && (password == null || password.equals("")))
        {
          // With neither name nor password, ACTION_BACK goes to the base URL itself (base plus
          // "/"), and any other action reports an empty user name.
          if(action != null && action.id() == ACTION_BACK)
          {
              redirect(baseurl, "", response);
              return;
          } else if(username == null || username.equals("")) {
              Userdata.setErrorMsg("_ALL.usernameEmpty");
              msg = getMsg("usernameEmpty");
              error ("invalid username: " + msg);
              redirect(baseurl, "index.jsp", response);
              return;
          }
        }

           // Login Debugmode
           // ------------------
        if(ud.sd().srvObjs() != null)
           ANlogger.setDebugmode(ud.sd().srvObjs().getDebugmode());

           // Falls Maildata noch nicht in der Session => neu anlegen
           // ----------------------------------------------------
	info ("Checking Maildata...");
	// Maildata, AdminData and Doublepagedata are ensured before any login branch, so the pages
	// that follow can rely on them.
	checkMaildata(httpSession);
	info ("...done [Maildata]");


           // Falls AdminData noch nicht in der session => neu anlegen
           // -----------------------------------------------------
	info ("Checking AdminData...");
        // The returned AdminData is used only when the login turns out to be an admin login.
        AdminData ad = checkAdminData(ud, adminMode, httpSession);
	info ("...done [AdminData]");

           // DoublePage Data
           // -----------------------------------------------------
        info ("Checking DoublePageData...");
	checkDoublepagedata(httpSession);
	info ("...done [DoublePageData]");

           // LanguageBundle prüfen
           // ------------------
	info ("Checking LanguageBundle...");
	// Run again now that Userdata exists, so a language the user activated is kept instead of the
	// default.
	checkLanguageBundle(request, httpSession);
	info ("...done [LanguageBundle].");


           // Verbindung zum External Server holen oder neu erstellen
           // -------------------------------------------------------
        ANclients srvCons = null;

          // Verbindung herstellen
        if (adminMode && ud.sd().serverConf() == null) {
             // Spezialfall: erster Aufruf zu Admin-Mode
             srvCons=null;
             // On an admin's first visit without a server configuration, no connections are built
             // and only the base URL is recorded.
             if (!baseurl.equals(""))
             {
                  ud.setBaseURL(baseurl);
                  info ("Established AdMin special connection, baseURL "+ud.getBaseURL());
             } else {
                  info ("AdMin special connection, baseURL empty "+ud.getBaseURL() + "!");
             }
        } else {
             info ("checking/creating Connection to ANserver...");
             // For a non-admin user, null means checkServerConnection has already produced the
             // error response.
             srvCons = checkServerConnection(adminMode, ud, baseurl, request, response, httpSession);
             if (srvCons==null && !adminMode) {
                info ("...FAILED checked/created [Connection to ANserver]");
                return;
             } else {
               if (adminMode) {
                  info ("...AdMin: checked/created [Connection to ANserver]");
               } else {
                  info ("...checked/created [Connection to ANserver]");
               }
             }
        }
	// The application's real path is used as the root for the temp directory and the pools.
	String virtualRoot = httpSession.getServletContext().getRealPath("");

            info ("WebCheck (Paket-)Root-Verzeichnis="+virtualRoot);
	ud.setApplicationRootDir(virtualRoot);

        // createTempDir returns the application root itself when the temp directory cannot be
        // created, which is what the comparison detects.
        String tempDir = ANbase.createTempDir(ud);
        if (tempDir.equals(virtualRoot)) {
           error ("Temp-Verzeichnis temp konnte nicht angelegt werden!");
        } else {
           info ("Temp-Verzeichnis (fuer Kundenlogos etc.)="+tempDir);
        }

        // The pools are initialized and cleaned up on every login post.
        ANpools.init(virtualRoot);
        ANpools.cleanup();


           // Testzwecken
        DumpServletInfos(request, virtualRoot);
        doTheTest(ud, request, virtualRoot);

           // jspname holen
        String jspName = ud.getJspName();

           // get the Action
        if (action == null) {
          // Without a recognized action, the request ends here with no redirect.
          return;
       }

        // Enter without a password goes back to the entry page; with a password it is treated
        // exactly like the login button.
        if (action.id()==ACTION_ENTER_KEY)  {
           if (password == null || password.equals("")) {
              redirect(ud.getBaseURL(), "../dradanix", response);
              return;
           } else {
              // Enter Key wurde gedrueckt => Behandlung, wie LOGIN Action
              action = new ANaction(ACTION_LOGIN, action.name(), action.value());

              debug("getAktion, ACTION_ENTER_KEY konvertiert in: " + action);
           }
        }

           // SWITCH ACTION
           // -------------
        switch (action.id()) {
              // NORMAL LOGIN ACTION
              // --------------
           case ACTION_LOGIN:
		{
		// A second login on a session that is already logged in goes to the double-login page. The
		// flag is reset, so the next login attempt proceeds normally.
		if(ud.getLoggedIn()) {
                   ud.setJspName("");
                   redirect(ud.getBaseURL(), "login_double.jsp", response);
                   ud.setLoggedIn(false);
                   return;
		}
                   // Verbindung initialisieren und mit allen ANServern versuchen
                   // ----------------------------------------------------
		if( !adminMode || (ud.sd().serverConf() != null && srvCons != null))
		{ // only for non admin user or once ANServerConn is established

			debug("Connection to ANserver....");

			// Each connection is (re)connected, and only connected ones are initialized with the
			// session id, local host name and user name.
			ANclient srvCon = srvCons.first();
			while(srvCon != null) {
			   srvCon.connect();
			   if(srvCon.isConnected())
		      		srvCon.initServerConnection(httpSession.getId(), getLocalHostName(false), username);
		  	srvCon = srvCons.next(srvCon);
			}

			debug("...done (Connection to ANserver).");
		}
                    // Autorisation des Users pruefen
                    // ------------------
		debug("Authorizing user [" + username + "]...");

                // Authorization also sets the admin or user login in Userdata and updates the
                // attempt counter in the login record.
                boolean loginFailed = !authorizeUser(userlogin, username, password, srvCons, ud.sd().srvObjs(), ud);
                password = ""; // once set back PIN

                // Logs the state of all registered login records after each authorization.
                LoginUserList.dump();

		// A failed login clears the remembered page, so a later BACK action returns to the entry
		// page instead of a page that belongs to a logged-in user.
		if( loginFailed ) {
                        Userdata.setErrorMsg("Userdata.invalidLoginData");
			debug("...Authorizing FAILED!");
                        ud.setJspName("");

                        debug(" Authorizing FAILED, redirection URL="+ud.getBaseURL());
                        redirect(ud.getBaseURL(), "login_failed.jsp", response);
		} else {
                        Userdata.clearErrorMsg();
			debug("...done (Authorizing).");

                           // BEIM ADMIN - MODE
                        if (ud.getAdminLogin())
                        {
                           info("AdMin user logged in");

              			// The admin data receives the request, the application root and the
              			// request URL before the admin page is shown.
              			ad.setRequest(request, virtualRoot, url);

					if(!adminLogin(ud, httpSession)) {
		        				Userdata.setErrorMsg("_ALL.serverError");
				 			redirect("", "../dradanix", response);
		        				break;
		               	}
                                // The remembered page name is what ACTION_BACK later redirects to.
                                ud.setJspName("admin.jsp");
                                    // N.N.  NEUE LOGIN-SEITE zuerst forwarden
                                redirect(ud.getBaseURL(), "admin.jsp", response);
                                break;
                         } else {  // SETUP For Normal User
                                info ("User [" + ud.getUsername() + "] has been logged in");
                                // The user's lists must load before the home page is shown; a
                                // failure sends the user back to the entry page with a server
                                // error.
                                if(!userLogin(ud, httpSession, srvCons)) {
                                      Userdata.setErrorMsg("_ALL.serverError");
                                      redirect("", "../dradanix", response);
                                      break;
				}

					// Remembered for ACTION_BACK, like admin.jsp for admins.
					ud.setJspName("dradanix_home.jsp");

 				   // N.N.  NEUE LOGIN-SEITE zuerst forwarden
					debug("Login: redirecting to " + ud.getBaseURL() + "/dradanix_home.jsp");
                                redirect(ud.getBaseURL(), "dradanix_home.jsp", response);
				break;
			}
		}
		break;
                }

                // LANGUAGE ACTION: Sprache umschalten
                // ---------------------------------------------
            case ACTION_LANG:
                {

                // Neue Language Aktivieren
                String newlang = action.value();
                LanguageBundle.activateLanguage(newlang, httpSession);
                ud.setLanguage(newlang);
                httpSession.setAttribute(LANGUAGE_SWITCHED, newlang);

               // Redirect an index.jsp
                redirect(ud.getBaseURL(), "index.jsp", response);
                break;
            }

           // BACK ACTION: zur zuletzt aufgerufenen Seite
           // --------------------------------------------

        case ACTION_BACK:
                debug("ACTION_BACK, redirection URL="+ud.getBaseURL());
                debug("ACTION_BACK, baseurl=" + baseurl);

		// Goes back to the last page set at login; an empty name means no login has succeeded in
		// this session, so the entry page is used.
		if(jspName != null && !jspName.equals("")) { // Korrektur: bei bereits gescheitertem Login nicht home anspringen
           		redirect(ud.getBaseURL(), jspName, response);
           		break;
                }
                // JSPName noch nicht gesetzt => zurueck zum Einstieg
                redirect(ud.getBaseURL(), "../dradanix", response);
                break;

          // HOME ACTION
          // --------------------------

        case ACTION_HOME:
                // Logs the user out in Userdata before sending them back to the login page.
                ud.setUserLogout();
                redirect(ud.getBaseURL(), "index.jsp", response);
                break;

        // Other registered actions fall through here without sending any response.
        default:
            break;

       } // end: switch (action.id())

       return;


} // END: doPost
//------------------------------------------------------------------------------
} // END: public class LoginServlet extends HttpServlet
