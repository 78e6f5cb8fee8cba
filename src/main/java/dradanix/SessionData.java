package dradanix;

import base.ANlogger;
import base.LanguageBundle;

import java.net.URL;
import java.util.Locale;

import login.UserDatabase;

public class SessionData {
    private static final String sectionN = "SessionData";

    private UserDatabase udb = null;
    private ANuserInfos userInfos = null;
    private ANserverConf serverConf = null;  // local server configuration
    private ANserverList srvObjs = null;
    private ANserverObj smtpObj = null;
    private ANclients srvConns = null;
    private Locale locale = null;

    // constructor
    public SessionData() {
        initSessionData();
    }

    private static void debug(String msg) {
        ANlogger.debug("SessionData: " + msg);
    }

    private void info(String msg) {
        ANlogger.info("SessionData: " + msg);
    }

    private void error(String msg) {
        ANlogger.error("SessionData: " + msg);
    }

    // if ServerConf object exists open it
    private ANserverConf openServerConf() {
        // Returns null unless the configuration exists, and the caller stores that result in
        // serverConf.
        info("Opening server configuration...");
        serverConf = new ANserverConf();
        if (serverConf == null) {
            info("...FAILED [Opening server configuration]");

        } else {
            info("...done [Opening server configuration]");
        }

        if ((serverConf != null) && (serverConf.exist())) {
            return serverConf;
        }
        return null;
    }

    private void initSessionData() {

        String lang = "";
        // Step 0: open the server configuration
        serverConf = openServerConf();
        srvObjs = null;
        smtpObj = null;
        srvConns = null;

        // srvObjs was just set to null, so the language always comes from ANglobalEnv here. A null
        // or empty value falls back to "Default".
        if ((serverConf != null) && (srvObjs != null) && (!srvObjs.getLanguage().equals(""))) {
            lang = srvObjs.getLanguage();
        } else {
            lang = ANglobalEnv.getGlobalLanguage();
        }
        // set default
        if ((lang == null) || (lang.equals("")))
            lang = "Default";
        
        locale = LanguageBundle.constructLocale(lang);

        // create UserDatabase object
        udb = new UserDatabase();
    }

    public UserDatabase udb() {
        return udb;
    }

    public void newUserDatabase() {
        udb = new UserDatabase();
    }

    public void nullUserDatabase() {
        udb = null;
    }

    public ANuserInfos userInfos() {
        return userInfos;
    }

    public void nullUserInfos() {
        userInfos = null;
    }

    public void setUserInfos(ANuserInfos ui) {
        userInfos = ui;
    }

    public boolean hasServerConf() {
        return (serverConf != null) && serverConf.exist();
    }

    public ANserverConf serverConf() {
        return serverConf;
    }

    /**
     * More than one server entry is logged as multi-server operation.
     */
    private void dumpServerList(ANserverList list, ANserverObj smtpObj) {
        if (srvObjs.size() > 1)
            debug("    ...MultiServer - Betrieb!...");

        for (ANserverObj obj = srvObjs.first(); obj != null; obj = srvObjs.next(obj)) {
            debug("    ...read! Server=" + obj.getServerName());
        }

        debug("             SMTPServer=" + smtpObj.getServerName());
    }

    /**
     * Only the host part of the URL is matched against the configured server patterns. Returns
     * false when there is no configuration, no master server, or a master with an empty name.
     * Exceptions are printed and also give false.
     */
    public boolean mapURLtoServer(URL url) {
        try {
            String urlpattern = url.getHost();

            debug("mapURLtoServer: Searching Server for URL " + urlpattern + "...");

            // (1) read ALL servers from config. file where url fits to pattern;
            if (serverConf != null) {
                // srvObjs is replaced before the check, so a rejected lookup stays stored.
                srvObjs = serverConf.getServer(urlpattern);

                if ((srvObjs == null) || (srvObjs.master() == null)
                        || (srvObjs.master().getServerName().equals(""))) {
                    error("...no server object [ServerConnection].");
                    return false;
                }

                // (2) get reference to smtp object

                smtpObj = serverConf.getSMTPServer();

                // show log content
                dumpServerList(srvObjs, smtpObj);

                return true;
            }

            // didn't find a configuration
            error("...server config file doesn't exist [ServerConnection!");
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public ANserverList srvObjs() {
        return srvObjs;
    }

    public ANserverObj smtpObj() {
        return smtpObj;
    }

    // get email of current user
    public String email() {
        // Returns an empty string while no server list is mapped; the other srvObjs getters below
        // follow the same rule with their own empty value.
        if (srvObjs == null)
            return "";

        return srvObjs.getEMail();
    }

    // get email for a specific host
    public String email(String forHost) {
        if (srvObjs == null)
            return "";

        return srvObjs.getEMail(forHost);
    }

    public void setEmail(String email) {
        // Ignored until mapURLtoServer has found a master server.
        if ((srvObjs == null) || (srvObjs.master() == null))
            return;
        srvObjs.master().setEMail(email);
    }

    // set a replacement FROM e-mail address
    public void setReplacementFrom(String replacementfrom) {
        // Writes the same master e-mail field as setEmail, so whichever is called last wins.
        if ((srvObjs == null) || (srvObjs.master() == null))
            return;
        srvObjs.master().setEMail(replacementfrom);
    }

    // get the smtp server name of current user
    public String smtpServerName() {
        // SMTP settings read as empty and ignore writes until a server mapping has supplied an
        // SMTP object.
        if (smtpObj == null)
            return "";

        return smtpObj.getServerName();
    }

    // set the smtp server name of current user
    public void setSmtpServerName(String smtpservername) {
        if (smtpObj == null)
            return;

        smtpObj.setServerName(smtpservername);
    }

    // get smtp user of current user
    public String smtpUser() {
        if (smtpObj == null)
            return "";

        return smtpObj.getSMTPUser();
    }

    // set smtp user of current user
    public void setSmtpUser(String smtpuser) {
        if (smtpObj == null)
            return;

        smtpObj.setSMTPUser(smtpuser);
    }

    // get smtp password of current user
    public String smtpPwd() {
        if (smtpObj == null)
            return "";

        return smtpObj.getSMTPPwd();
    }

    // set smtp password of current user
    public void setSmtpPwd(String smtppwd) {
        if (smtpObj == null)
            return;

        smtpObj.setSMTPPwd(smtppwd);
    }

    // get customer logo of current user
    public String customerLogo() {
        if (srvObjs == null)
            return "";

        return srvObjs.getCustomerLogo();
    }

    // set customer logo of current user
    public void setCustomerLogo(String customerLogo) {
        if (srvObjs == null)
            return;

        srvObjs.setCustomerLogo(customerLogo);
    }

    // clear customer logo of current user
    public void nullCustomerLogo() {
        if (srvObjs == null)
            return;

        srvObjs.setCustomerLogo("");
    }

    // get maximum allowed upload size of current user
    public int maxUploadSize() {
        // -1 means no server list is mapped yet.
        if (srvObjs == null)
            return -1;

        return srvObjs.getMaxUploadSize();
    }

    // set maximum allowed upload size of current user
    public void setMaxUploadSize(int maxUploadSize) {
        if (srvObjs == null)
            return;

        srvObjs.setMaxUploadSize(maxUploadSize);
    }

    // get list of upload content types of current user
    public String getContentType() {
        if (srvObjs == null)
            return "";

        return srvObjs.getUploadContentTypes();
    }

    public ANclients srvConn() {
        return srvConns;
    }

    public void setSrvConn(ANclients srvConns) {
        this.srvConns = srvConns;
    }

    public Locale locale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Find the server configuration object for the given login URL and take over its
     * server and mail settings.
     * 
     * @param urlstr the login URL
     */
    public void setLoginURL(String urlstr) {
        // Without a server configuration the login URL is ignored. A malformed URL is printed and
        // leaves the current mapping unchanged.
        if (serverConf != null) {
            try {
                // get server configuration for the current URL and update mailserver data
                mapURLtoServer(new URL(urlstr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
