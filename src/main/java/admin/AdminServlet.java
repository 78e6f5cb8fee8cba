/*
 * Handles the POST requests of the admin pages. Each request is mapped through the registered
 * action table to an integer action id, and the switch in doPost carries out that action. It then
 * either redirects the browser to the next JSP or shows an error or notice page. Per-user state
 * lives in the HTTP session under "Userdata" and "AdminData", and doPost acts only when both are
 * present. Server entries and the SMTP host are edited through AdminData and written with
 * saveServerConf, users go through the shared UserDB, and logout closes the session's connections
 * and clears its attributes.
 */
package admin;

import dradanix.ANaction;
import dradanix.ANactions;
import dradanix.ANclients;
import dradanix.ANserverList;
import dradanix.ANserverObj;
import dradanix.Userdata;

import base.ANlogger;
import base.ANnetBase;
import base.HtmlErrMsg;
import base.HtmlNotify;
import base.LanguageBundle;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import login.LoginUserList;

import mail.MailBase;
import mail.MailSender;

/** Servlet, welches zur Adminverwaltung dient
 *
 */
public class AdminServlet extends HttpServlet {

    /**
     * Section key for LanguageBundle lookups made by the one-argument and args overloads of
     * getMsg. It equals the literal "AdminServlet" that doPost also passes explicitly.
     */
    private static final String sectionN = "AdminServlet";

    /**
     * Name given to a freshly added server entry. checkFormContent rejects a form that still
     * carries it, so an entry can never be saved under this name.
     */
    private static final String NEW_SERVER_NAME = "<newservername>";

    /**
     * Action ids returned by ANaction.id() and dispatched by the switch in doPost. Each value must
     * be unique, because every case matches exactly one number.
     */
    private static final int ACTION_NO_ACTION         =  0;
    private static final int ACTION_ADDUSER           =  1;
    private static final int ACTION_DELUSER           =  2;
    private static final int ACTION_LOGOUT            =  3;
    private static final int ACTION_LISTALL           =  4;
    private static final int ACTION_CANCEL            =  5;
    private static final int ACTION_NEW_PASSWORD      =  6;
    private static final int ACTION_BACK              =  7;
    private static final int ACTION_INFO              =  8;
    private static final int ACTION_HOME              =  9;
    private static final int ACTION_INFOCANCEL        = 10;
    private static final int ACTION_STARTCONF         = 11;
    private static final int ACTION_ADDSERVER         = 12;
    private static final int ACTION_EDITSERVER        = 13;
    private static final int ACTION_OKAY              = 14;
    private static final int ACTION_LANG              = 15;
    private static final int ACTION_EDITSMTP          = 16;
    private static final int ACTION_SMTPOKAY          = 17;
    private static final int ACTION_DELETESERVER      = 18;
    private static final int ACTION_PORTDEFAULT       = 19;
    private static final int ACTION_RENAMESERVER      = 20;
    private static final int ACTION_SMTPTEST          = 21;
    private static final int ACTION_MAILTEST          = 22;
    private static final int ACTION_USERLIST          = 23;

    /**
     * Ids for the two answers of the yes/no confirmation page shown before a server entry is
     * deleted.
     */
    private static final int ACTION_DELETESERVER_YES  = 24;
    private static final int ACTION_DELETESERVER_NO   = 25;

    /**
     * Registered under "del", but doPost handles it as a no-op.
     */
    private static final int ACTION_DEL               = 99;

    /**
     * Both are created once in the constructor and then used by every request this servlet
     * instance serves.
     */
    private ANactions actions        = null ;
    private UserDB    userDB         = null ;

    /** Konstruktor
     *
     */
    public AdminServlet () {
        // The action table must exist before registerActions fills it.
        actions = new ANactions() ;
        registerActions();
        // addUser and deleteUser in doPost all go through this single UserDB, built with an empty
        // string argument.
        this.userDB = new UserDB("");
    } // Konstruktor

    /** schreibt eine Debug-Meldung in das Logfile
     *
     */
    private void debug(String msg) {
        ANlogger.debug("AdminServlet: " + msg);
    } // debug

    /** schreibt eine Info-Meldung in das Logfile
     *
     */
    private void info(String msg) {
        ANlogger.info("AdminServlet: " + msg);
    } // info

    /** liefert eine Nachricht aus dem Bundle
     *
     */
    private String getMsg(String sectionN, String msgID) {
        return LanguageBundle.getMsg(sectionN,msgID);
    } // getMsg

    /** liefert eine Nachricht aus dem Bundle (sectionN ist die des Servlets)
     *
     */
    private String getMsg(String msgID) {
        return LanguageBundle.getMsg(AdminServlet.sectionN,msgID);
    } // getMsg

    /** liefert eine Nachricht aus dem Bundle (sectionN ist die des Servlets)
     *
     */
    private String getMsg(String msgID,Object[] args) {
        // The args array is passed on with the message, as doPost does with the SMTP host or
        // e-mail address for the test-mail errors.
        return LanguageBundle.getMsg(AdminServlet.sectionN,msgID,args);
    } // getMsg

    /** Registrierung der Actions fuer dieses Servlet
     *
     */
    private void registerActions() {
        // Menu entries and form buttons can reach the same action: "menu-selected-logout" and
        // "logout" both give ACTION_LOGOUT, and "menu-selected-back" and "back" both give
        // ACTION_BACK.
        actions.register("menu-selected-info",      ACTION_INFO);
        actions.register("menu-selected-logout",    ACTION_LOGOUT);
        actions.register("menu-selected-back",      ACTION_BACK);
        actions.register("menu-selected-home",      ACTION_HOME);
        actions.register("menu-selected-userlist",  ACTION_USERLIST);
        actions.register("AddUser",                 ACTION_ADDUSER);
        actions.register("DelUser",                 ACTION_DELUSER);
        actions.register("logout",                  ACTION_LOGOUT);
        actions.register("listall",                 ACTION_LISTALL);
        actions.register("Cancel",                  ACTION_CANCEL);
        actions.register("NewPassword",             ACTION_NEW_PASSWORD);
        actions.register("back",                    ACTION_BACK);
        // "return" leads from the servlet info page back to admin.jsp.
        actions.register("return",                  ACTION_INFOCANCEL);
        actions.register("startconf",               ACTION_STARTCONF);
        actions.register("addserver",               ACTION_ADDSERVER);
        actions.register("editserver",              ACTION_EDITSERVER);
        actions.register("editsmtp",                ACTION_EDITSMTP);
        actions.register("okay",                    ACTION_OKAY);
        actions.register("smtpokay",                ACTION_SMTPOKAY);
        actions.register("deleteserver",            ACTION_DELETESERVER);
        actions.register("portdefault",             ACTION_PORTDEFAULT);
        actions.register("renameserver",            ACTION_RENAMESERVER);
        actions.register("smtptest",                ACTION_SMTPTEST);
        actions.register("mailtest",                ACTION_MAILTEST);

        // These names must match the ids handed to setYesNo_IDs in the ACTION_DELETESERVER case.
        // Otherwise the answer from the confirmation page would not resolve to an action.
        actions.register("deleteserver_yes",        ACTION_DELETESERVER_YES);
        actions.register("deleteserver_no",         ACTION_DELETESERVER_NO);

        actions.register("del",                     ACTION_DEL);

        // Both "lang*" and plain "lang" resolve to ACTION_LANG. The language itself is then read
        // from action.value().
        actions.register("lang*",                   ACTION_LANG);
        actions.register("lang",                    ACTION_LANG);
    } // registerActions

    /** Weiterverwurm
     *
     */
    private void redirect(String baseURL, String dest, HttpServletResponse response)
            throws IOException
    {
        String url = "";

        // An empty baseURL uses dest as it is. Otherwise the two are joined with a slash, e.g.
        // base "/app" and "admin.jsp" give "/app/admin.jsp".
        if (baseURL.equals("")) {
            url  = dest;
        } else {
            url = baseURL + "/" + dest;
        }

        // encodeRedirectURL can add the session id to the URL when needed, so the session survives
        // the redirect.
        url = response.encodeRedirectURL(url);
        response.sendRedirect(url);
    } // redirect

    /** Anzeigen der entsprechenden Seite
     *
     */
    private void display(String srcJspName, String destJspName, Userdata ud,
                         HttpServletResponse response)
                            throws ServletException, IOException
    {
        // Stores srcJspName as the page that a later Back or Cancel returns to through returnFrom.
        ud.setBackwardJspName(srcJspName);
        redirect(ud.getBaseURL(), destJspName, response);
    } // display

    /** Zurueckverwurmen
     *
     */
    private void returnFrom(HttpServletResponse response, Userdata ud)
            throws ServletException, IOException
    {
        // Without a stored page nothing is sent, so the request ends with no redirect.
        if (ud.getBackwardJspName() == null || ud.getBackwardJspName().equals("")) {
            return;
        }
        // The stored page becomes the current one. Its name is cleared after the redirect, so a
        // second Back finds nothing and does nothing.
        ud.setJspName(ud.getBackwardJspName());
        redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
        ud.setBackwardJspName("");
    } // returnFrom

    /** Ueberprueft formalen Inhalt des Formulars
     *
     */
    private String checkFormContent(HttpServletRequest request, AdminData ad) {
        // s collects one message per failing field, each ending in a newline and separated from
        // the previous one by ", ". Empty server and empty url give "msgA\n, msgB\n". An empty
        // result means the form passed.
        String s = "";
        String server  = request.getParameter("server");
        String active  = request.getParameter("active");
        String url     = request.getParameter("url");
        String proxy   = request.getParameter("proxy");
        String desc    = request.getParameter("desc");
        String email   = request.getParameter("email");
        String port    = request.getParameter("port");

        // Status is set to OK up front; failures are reported only through the returned text.
        ad.setStatus(ANserverObj.STATUS_OK);

        if (server == null || server.equals("")) {
            String msg = getMsg("emptyServer");
            if (s.length() > 0) { s = s + ", "; }
            s = s + msg + "\n";
        } else {
            // A server still named NEW_SERVER_NAME is not taken over, which forces the user to
            // choose a real name.
            if (!server.equals(AdminServlet.NEW_SERVER_NAME)) {
                ad.setServer(server);
            } else {
                String msg = getMsg("defaultName");
                if (s.length() > 0) { s = s + ", "; }
                s = s + msg + "\n";
            }
        }

        // active must parse as an int; only 1 makes the entry active. A missing or non-numeric
        // value throws NumberFormatException out of this method.
        ad.setActive(Integer.parseInt(active) == 1);

        if (url == null || url.equals("")) {
            String msg = getMsg("emptyURL");
            if (s.length() > 0) { s = s + ", "; }
            s = s + msg + "\n";
        } else {
            ad.setURL(url);
        }

        // proxy and desc are handed to ad without any check.
        ad.setProxy(proxy);

        ad.setDesc(desc);

        // email is optional: a missing or empty value leaves ad unchanged. A value that fails
        // MailBase.validateEMailAddress adds the illegalFormat message.
        if (email != null && !email.equals("")) {
            if (MailBase.validateEMailAddress(email)) {
                ad.setEMail(email);
            } else {
                String msg = getMsg("illegalFormat");
                if (s.length() > 0) { s = s + ", "; }
                s = s + msg + "\n";
            }
        }

        // "default", in any letter case, stores -1 as the port; any other value must parse as an
        // int. Fields that pass are written into ad even when other fields fail.
        if (port.equalsIgnoreCase("default")) {
            ad.setPort(-1);
        } else {
            ad.setPort(Integer.parseInt(port));
        }

        return(s);
    } // checkFormContent

    /** Testet SMTP
     *
     */
    private String testSMTP(String smtp, String email) {
        // Callers treat an empty returned string as success and any other text as the error to
        // show. Without an SMTP host, the method returns an error at once and builds no mail.
        if (smtp == null || smtp.equals("")) {
            return("no SMTP server configured!");
        }

        // When no address is given, a fixed fallback is used. The same address serves as both
        // recipient and sender.
        String to = email ;
        if (to == null || to.equals("")) {
           to = "noreply@mailtest.example" ;
        }

        MailSender mail = new MailSender(smtp);
        mail.setRecipients(to);
        mail.setSubject("Test of Mailserver '" + smtp + "'");
        mail.setText("...send successfully!");
        mail.setFrom(to);
        mail.setCC("");
        mail.setBCC("");
        return(mail.send());
    } // testSMTP

    /** Generiert eine leere Konfiguration, falls noch keine existiert
     *
     */
    private boolean generateEmptyConfig(AdminData ad) {
        // Returns true when a configuration already exists or newServerConf succeeds. Returns
        // false for a null ad or a failed creation. An existing configuration is left untouched.
        if (ad == null) {
            return false;
        }

        if (ad.getServerConf() != null && ad.getServerConf().exist()) {
            // schon vorhanden
            return(true);
        }

        if (!ad.newServerConf()) {
            return false;
        }

        return true;
    } // generateEmptyConfig

    /**
     * Logout
     */
    private void logout(Userdata ud, HttpServletRequest request) {
        HttpSession httpSession = request.getSession();
        if (httpSession == null) {
            return;
        }

        if (ud != null) {
            // The name is read before setUserLogout, so it is still available for LoginUserList
            // and the log line.
            String username = ud.getUsername();
            ud.setUserLogout();
            // The session id and the user name together name the entry removed from LoginUserList.
            LoginUserList.logout(httpSession.getId(), username);
            ud.setLoggedIn(false);
            if (ud.sd() != null) {
                ud.sd().setSrvConn(null);
            }

            info("User " + username + " has been logged out!");
        }

        // Connections en bloc schliessen:
        ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
        if (srvConns != null) {
            srvConns.closeConnections();
            httpSession.setAttribute("myConnection", null);
        }
        // The attribute is also removed when it was already absent, so it is gone in every case.
        httpSession.removeAttribute("myConnection");

        if (ud != null) {
            if (ud.sd() != null) {
                ud.sd().setSrvConn(null);
            }
            // From here on, the user's page is the login page.
            ud.setJspName("dradanix_login.jsp");
        }

        // With both attributes cleared, any further doPost on this session stops at the Userdata
        // check.
        httpSession.setAttribute("AdminData", null);
        httpSession.setAttribute("Userdata",  null);

        // Both calls are static and are not tied to ud.
        Userdata.clearErrorMsg();
        ANlogger.close();
    } // logout

    private void dumpNetworkInfos (Userdata ud) {
       // Walks the server list with first and next until null, handing each server name to
       // ANnetBase.dumpNetworkInfos. A null list skips the walk. ud.sd() must not be null here.
       ANserverList srvObjs = ud.sd().srvObjs() ;
       if (srvObjs == null) return ;

       for (ANserverObj obj = srvObjs.first(); obj != null; obj = srvObjs.next(obj)) {
         ANnetBase.dumpNetworkInfos (obj.getServerName()) ;
       }
    }

    /** POST-Behandlung (GET wird nicht behandelt)
     *
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        Userdata ud = null;

        // The action is resolved before the session checks, so a logout without valid session data
        // still gets a redirect instead of an error page.
        ANaction action = actions.getAction(request);

        HttpSession httpSession = request.getSession();
        // Without a session, only a logout is turned into a redirect to ../dradanix. Any other
        // action gets the invalidSession error page, which leads to index.jsp.
        if (httpSession == null) {
            String msg = getMsg("AdminServlet", "invalidSession");
            debug("httpSession ist null: " + msg);
            if (action.id() != ACTION_LOGOUT) {
                new HtmlErrMsg(request, msg, "index.jsp", response);
            } else {
                redirect("", "../dradanix", response);
            } 
            return;
        } 

        ud = (Userdata)httpSession.getAttribute("Userdata");
        // The missing-Userdata case is handled the same way as a missing session: logout
        // redirects, everything else shows invalidSession.
        if (ud == null) {
            String msg = getMsg("AdminServlet", "invalidSession");
            debug("...Userdata ist null: " + msg);
            if (action.id() != ACTION_LOGOUT) {
              new HtmlErrMsg(request, msg, "index.jsp", response);
            } else {
              redirect("", "../dradanix", response);
            } 
            return;
        }

        info("Checking AdminData...");
        AdminData ad = (AdminData)httpSession.getAttribute("AdminData");
        // Without AdminData the request is sent back to ../dradanix with no error message.
        if (ad == null) {
            debug("...AdminData ist null");
            redirect("", "../dradanix", response);
            return;
        }
        info("...done [AdminData]");

        // The current page from ud is copied into ad. Several error pages below send the user back
        // to this jspName.
        String jspName     = ud.getJspName();
        ad.setJspName(jspName);

        String username    = "";
        String password    = "";
        String newPassword = "";
        String newPassword2= "";
        String loginJSP    = "dradanix_login.jsp";
        String errmes      = "";

        // A request that maps to no action ends here with no response content.
        if (action==null) {
            return;
        }

        debug("ACTION="+action);

        // Runs for every action, before the switch.
        dumpNetworkInfos (ud) ;

        switch (action.id()) {
            // Back and Cancel both return to the stored backward page through returnFrom.
            case ACTION_BACK :
            case ACTION_CANCEL :
                returnFrom(response,ud);
                break;

            // The navigation actions record the target page in ad and then redirect to it.
            case ACTION_INFO :
                ad.setJspName("admin_servletinfos.jsp");
                redirect(ud.getBaseURL(), "admin_servletinfos.jsp", response);
                break;

            case ACTION_INFOCANCEL :
                ad.setJspName("admin.jsp");
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_HOME :
                ad.setJspName("admin.jsp");
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_USERLIST :
                ad.setJspName("admin_userlist.jsp");
                redirect(ud.getBaseURL(), "admin_userlist.jsp", response);
                break;

            case ACTION_DEL :
                break;

            case ACTION_ADDUSER:
                username = request.getParameter("username");
                password = request.getParameter("password");
                newPassword  = request.getParameter("newpassword");
                newPassword2 = request.getParameter("newpassword2");

                if (username.equals("")) {
                }

                if (!newPassword.equals("") && newPassword2.equals("")) {
                }

                if (!newPassword.equals(newPassword2)) {
                }

                // The user is stored with newPassword. An IOException from addUser is rethrown to
                // the container; NoSuchAlgorithmException is caught, and the redirect to admin.jsp
                // still follows.
                try {
                    userDB.addUser(username, newPassword);
                } catch (IOException ioe) {
                    throw ioe;
                } catch (NoSuchAlgorithmException nsae) {
                }

                password     = "";
                newPassword  = "";
                newPassword2 = "";
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_DELUSER:
                username = request.getParameter("username");
                if (username.equals("")) {
                }

                // The name from the form goes straight to deleteUser, and admin.jsp is shown
                // afterwards.
                userDB.deleteUser(username);
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_LOGOUT:
                String un = ud.getUsername();
                if (ud.getAdminLogin()) {
                   debug("AdMin-User has been logged out!");
                } else {
                   debug("User ["+un+"] has been logged out!");
                }
                // The redirect to the base URL is sent before logout() runs, so the session
                // cleanup happens after the response has been told where to go.
                ud.setJspName(loginJSP);
                if (ud != null) {
                  redirect(ud.getBaseURL(), "", response);
                } else {
                  redirect("", "../dradanix", response);
                }
                logout(ud,request);
                break;

            case ACTION_NEW_PASSWORD:
                // Checks run in order: both new fields filled, both equal, then the change through
                // the session's connections using the old password. Each failure blanks the local
                // copies and shows an error that returns to jspName.
                ANclients srvCons = (ANclients)httpSession.getAttribute("myConnection");
                username     = request.getParameter("username");
                password     = request.getParameter("password");
                newPassword  = request.getParameter("newpassword");
                newPassword2 = request.getParameter("newpassword2");
                if (newPassword.equals("") || newPassword2.equals("")) {
                    String msg = getMsg("AdminServlet", "passwordEmpty");
                    password     = "";
                    newPassword  = "";
                    newPassword2 = "";
                    new HtmlErrMsg(request, msg, jspName, response);
                    return;
                }

                if (!newPassword.equals(newPassword2)) {
                    String msg = getMsg("AdminServlet", "passwordsDiffer");
                    password     = "";
                    newPassword  = "";
                    newPassword2 = "";
                    new HtmlErrMsg(request, msg, jspName, response);
                    return;
                }

                // The password is changed only when connections are stored in the session. Without
                // them, no change is attempted and no redirect is sent.
                if (srvCons != null) {
                    if (!srvCons.changePassword(ud.getUsername(), password, newPassword)) {
                        password     = "";
                        newPassword  = "";
                        newPassword2 = "";
                        String msg = getMsg("AdminServlet", "couldNotChangePassword");
                        new HtmlErrMsg(request, msg, jspName, response);
                        return;
                    } else {
                        // After a successful change, the user returns to the stored backward page.
                        returnFrom(response,ud);
                    }
                }

                password     = "";
                newPassword  = "";
                newPassword2 = "";
                break;

            case ACTION_STARTCONF :
                debug("StartConf...");
                // An empty configuration is created only if none exists yet. The user then lands
                // on admin.jsp, or sees cannotWriteConfig on failure.
                if (!generateEmptyConfig(ad)) {
                    String msg = getMsg("AdminServlet", "cannotWriteConfig");
                    new HtmlErrMsg(request, msg, jspName, response);
                    return;
                }
                ad.setJspName("admin.jsp");
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_ADDSERVER :
                // The new entry starts under the placeholder name, which the form must replace
                // before "okay" is accepted.
                ad.newServer(AdminServlet.NEW_SERVER_NAME);
                redirect(ud.getBaseURL(), "admin_addserver.jsp", response);
                break;

            case ACTION_EDITSERVER :
                // The server to edit comes from the action's value, not from a form field.
                String srvname = action.value();
                debug("EditServer, srvname=" + srvname);

                ad.selectServer(srvname);
                redirect(ud.getBaseURL(), "admin_addserver.jsp", response);
                break;

            case ACTION_OKAY :
                // Validation comes first. assignServer then takes over ad's fields, and
                // saveServerConf writes the whole configuration. On a validation error the user
                // stays on admin_addserver.jsp with all collected messages.
                String contentMsg = checkFormContent(request, ad);

                if (!contentMsg.equals("")) {
                    new HtmlErrMsg(request, contentMsg, "admin_addserver.jsp", response);
                    return;
                }

                ad.assignServer();
                if (!ad.saveServerConf()) {
                    String msg = getMsg("AdminServlet", "cannotWriteConfig");
                    new HtmlErrMsg(request, msg, jspName, response);
                    return;
                }

                ad.setJspName("admin.jsp");
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_LANG :
                // The language is activated for this session and remembered in ud. The page the
                // user was on is then shown again.
                String lang = action.value();
                debug("ACTION_LANG --> " + lang);
                LanguageBundle.activateLanguage(lang, httpSession);
                ud.setLanguage(lang);
                debug("ACTION_LANG, switching to pg " + jspName);

                redirect(ud.getBaseURL(), jspName, response);
                break;

            case ACTION_PORTDEFAULT :
                ad.portDefault();
                redirect(ud.getBaseURL(), "admin_addserver.jsp", response);
                break;

            case ACTION_EDITSMTP :
                // Only logs the name and opens the SMTP form; nothing is changed at this point.
                String smtpname = action.value();
                debug("EditSMTP, smtpname=" + smtpname);
                redirect(ud.getBaseURL(), "admin_addsmtp.jsp", response);
                break;

            case ACTION_SMTPTEST :
                // The host is taken into ad only if the test mail goes out. Writing the
                // configuration is left to smtpokay.
                String smtp3 = request.getParameter("smtp");
                errmes = testSMTP(smtp3,"");
                if (errmes.equals("")) {
                    ad.assignSMTP(smtp3);
                    String msg = getMsg("AdminServlet", "mailTransportOk");
                    new HtmlNotify(request, msg, "admin_addsmtp.jsp", response);
                    return;
                } else {
                    Object[] objects = new Object[1];
                    objects[0] = smtp3;
                    String msg = getMsg("cannotSendTestMail",objects);
                    new HtmlErrMsg(request, msg + "\n" + errmes, "admin_addsmtp.jsp", response);
                    return;
                }

            case ACTION_SMTPOKAY :
                // smtpokay stores the host without sending a test mail and then writes the
                // configuration.
                String smtp = request.getParameter("smtp");
                ad.assignSMTP(smtp);

                if (!ad.saveServerConf()) {
                    String msg = getMsg("AdminServlet", "cannotWriteConfig");
                    new HtmlErrMsg(request, msg, jspName, response);
                    return;
                }

                ad.setJspName("admin.jsp");
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_MAILTEST :
                // Tests the SMTP host already stored in ad, using the entered address as both
                // recipient and sender. The address is stored in ad only after a successful send.
                String smtp2 = ad.getSMTP();
                String email = request.getParameter("email");

                if (email==null || email.equals("")) {
                   String msg = getMsg("emptyEMail");
                   new HtmlErrMsg(request, msg, "admin_addserver.jsp", response);
                   return;
                }

                errmes = testSMTP(smtp2,email);
                if (errmes.equals("")) {
                    ad.setEMail(email);
                    String msg = getMsg("AdminServlet", "mailAdressOk");
                    new HtmlNotify(request, msg, "admin_addserver.jsp", response);
                    return;
                } else {
                    Object[] objects = new Object[1];
                    objects[0] = email;
                    String msg = getMsg("cannotSendWithMailAdress",objects);
                    new HtmlErrMsg(request, msg + "\n" + errmes, "admin_addserver.jsp", response);
                    return;
                }

            case ACTION_DELETESERVER :
                // The answer to the question arrives as a separate request, so the name is kept in
                // ad until then.
                String deletename = action.value();
                ad.setDeletename(deletename);
                String msg1 = getMsg("AdminServlet", "reallyDelete") + " [" + deletename + "]";
                ud.setYesNo_Msg("","",msg1);
                // These ids link the yes/no page's buttons back to this servlet's deleteserver_yes
                // and deleteserver_no actions.
                ud.setYesNo_IDs("admin","deleteserver_yes","deleteserver_no");
                redirect(ud.getBaseURL(), "yesno.jsp", response);
                return;

            case ACTION_DELETESERVER_NO :
            case ACTION_DELETESERVER_YES :
                // Both answers end on admin.jsp. Only "yes" removes the entry and saves, and a
                // failed delete or save shows an error instead.
                if (action.id() == AdminServlet.ACTION_DELETESERVER_YES) {
                  deletename = ad.getDeletename();
                  debug("Deleteserver, name=" + deletename);
                  if (!ad.deleteServer(deletename)) {
                    String msg = getMsg("AdminServlet", "cannotDeleteItem") + " [" + deletename + "]";
                    new HtmlErrMsg(request, msg, jspName, response);
                    return;
                  }

                  if (!ad.saveServerConf()) {
                     msg1 = getMsg("AdminServlet", "cannotWriteConfig");
                     new HtmlErrMsg(request, msg1, jspName, response);
                     return;
                  }
                }
                ad.setJspName("admin.jsp");
                redirect(ud.getBaseURL(), "admin.jsp", response);
                break;

            case ACTION_RENAMESERVER :
                // A non-empty name from the "server" field renames the selected entry. An empty
                // name leaves it unchanged, and the form is shown again either way.
                String newname = request.getParameter("server");
                debug("RenameServer, newname=" + newname);
                if (!newname.equals("")) {
                    ad.renameServer(newname);
                }
                redirect(ud.getBaseURL(), "admin_addserver.jsp", response);
                break;

            // Id 0 and unregistered ids end the request without sending anything.
            case ACTION_NO_ACTION :
            default  :
                break;
        } // switch

    } // doPost
} // AdminServlet
