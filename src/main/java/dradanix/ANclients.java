/*
 * Bundles a user's connections to several servers (ANclient entries) and presents them as one. The
 * list queries ask every non-null, authorized client and concatenate what they return;
 * getUserInfos merges the per-server user infos and records where they differ. State carries
 * between calls: the merged ui feeds getUserType, which the list queries pass on, so getUserInfos
 * should run before them; the stored diff feeds checkAndEmitUserInfosWarning; last remembers the
 * client most recently reached through first or next for gibErklaerung. lastmails is static and
 * shared by every instance.
 */
package dradanix;

import base.ANlogger;
import base.ANnetBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import lists.ANorderList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import objects.ANorderObject;

public class ANclients implements java.io.Serializable {
    private static final long serialVersionUID = -8717671986526504937L;
    private static final String sectionN = "ANclients";
    private static final boolean SEND_WARNING_MAILS = false;
    
    private ArrayList /* von ANclient */ clients = null;
    /**
     * Index of the client most recently returned by first() or next(); gibErklaerung reads it.
     */
    private int last = 0;
    
    /**
     * Merged result of the latest getUserInfos; while it is null, getUserType gives 0.
     */
    private ANuserInfos ui = null;
    private int userInfosConfigurationDiff = 0;
    private String userInfosConfigurationDiffHost = "";
    private static boolean warningMail = true;
    /**
     * Static across all instances: maps userID to the time in epoch milliseconds of the last
     * warning mail, read and written by itsTimeForAMail.
     */
    private static Hashtable  /* fuer userID mit Datum als Long */ lastmails = new Hashtable();
    
    public ANclients() {
        clients = new ArrayList();
    }
    
    private void debug(String msg) {
        ANlogger.debug(sectionN + ": " + msg);
    }
    
    private void warn(String msg) {
        ANlogger.warn(sectionN + ": " + msg);
    }
    
    private void error(String msg) {
        ANlogger.error(sectionN + ": " + msg);
    }
    
    public void add(ANclient conn) {
        clients.add(conn);
    }
    
    public int clientNum() {
        return clients.size();
    }
    
    /**
     * Counts non-null entries only; connection state is not checked here.
     */
    public int accessableServer() {
        int count = 0;
        ANclient cl = null;
        
        for (int inx=0; inx<clientNum(); inx++) 
        {
            cl = (ANclient)clients.get(inx);
            if (cl != null) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * alle ANclients werden auf anstehende UserInfos gefragt!
     */
    public ANuserInfos getUserInfos(Userdata ud, String userID) {
        if (clientNum() <= 0 || accessableServer() <= 0) return null;
        
        // Reset so the diff reflects this call only; the host field is not reset and keeps an
        // earlier host until a new difference is found.
        userInfosConfigurationDiff = 0;
        
        ANuserInfos ui = null;
        int inx = 0;
        ANclient cl = null;
        this.ui = null;
        
        for (inx=0; inx<clientNum(); inx++) 
        {
            cl = (ANclient)clients.get(inx);
            
            if (cl == null || !cl.userHasAuthorization()) continue;
            
            debug("### getUserInfos for host [" + userID + "@" + 
                cl.getHost() + "]...");
            
            // If the first authorized client returns null, this.ui stays null and the next
            // client's result is taken as the first entry instead.
            ui = cl.getUserInfos(userID);
            
            if (this.ui == null) {
                // kopieren uebersprungen
                debug("    Uebernahme als erster Eintrag!");
                this.ui = ui;
            } else {
                // configdiff-test
                int diff = this.ui.differsTo(ui);
                
                debug("    Diff? -> " + diff);
                
                // Only the last differing host and its diff code are kept; e.g. with three servers
                // where the second and third differ from the first, the third host is stored.
                if (diff != 0) {
                    userInfosConfigurationDiffHost = cl.getHost();
                    userInfosConfigurationDiff = diff;
                }
                
                // this.ui is the object returned by the first contributing client itself, with no
                // copy taken, and later results are merged into it.
                this.ui.merge(ui);
            }
        }
        
        return this.ui;
    }
    
    /**
     * Gives the CC of the first order in the user's order list whose CC is non-empty, or null when
     * ud is null, the list is empty or no order has a CC.
     */
    private String getRecipients(Userdata ud) {
        if (ud == null) return null;
        
        String recipients = null;
        ANorderObject obj = null;
        
        ANorderList orderlist = ud.getOrderlist();
        if (orderlist != null && !orderlist.isEmpty()) {
            for (int i=0; i<orderlist.size(); i++) {
                obj = (ANorderObject)orderlist.get(i);
                if (obj != null && obj.getCC() != null && 
                    !obj.getCC().equals("")) 
                {
                    if (recipients == null || !recipients.contains(obj.getCC())) {
                        if (recipients == null || recipients.equals("")) {
                            recipients = obj.getCC();
                            // der erste gefundene CC-Eintrag wird sofort geliefert
                            return recipients;
                        } else {
                            recipients += "," + obj.getCC();
                        }
                    }
                }
            }
        }
        
        return recipients;
    }
    
    /**
     * Stellt den Text einer kuerzel-spezifischen 
     * Warnung-Mail zusammen
     */
    private String getWarnmailBody(String userID, 
        int diff, String host) 
    {
        // Plain-text body; the diff code is turned into text by ANuserInfos.printDiffersResult.
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        buf.append("------------------------------------------------------\n");
        buf.append("***  Impose2000: WebCheck configuration warning!!  ***\n");
        buf.append("------------------------------------------------------\n");
        buf.append("\n");
        buf.append("There is a configuration problem for the user '" + 
            userID + "'\n");
        buf.append("The configured user infos for this user are different\n");
        buf.append("between two or more connected Impose2000 servers!\n");
        buf.append("\n");
        buf.append("   cause: '" + ANuserInfos.printDiffersResult(diff) + "'\n");
        buf.append("   on server: '" + host + "'\n");
        buf.append("   user: '" + userID + "'\n");
        buf.append("\n");
        buf.append("This is only a warning, but this problem may cause\n");
        buf.append("unexpected behaviour with the user settings...\n");
        buf.append("\n");
        buf.append("This is an automated mail from your WebCheck server,\n" +
            "please don't reply\n");
        buf.append("have a nice day...\n");
        return buf.toString();
    }
    
    /**
     * ist fuer diesen user seit einem Tag 
     *   noch keine mail raus ?
     */
    private boolean itsTimeForAMail(String userID) {
        // oneday = 2 * 12 * 3,600,000 = 86,400,000 ms.
        long onehour = 60 * 60 * 1000;
        long halfday = 12 * onehour;
        long oneday = 2 * halfday;
        
        long timestampval;
        debug("itsTimeForAMail: userID=" + userID);
        Long timestamp = (Long)lastmails.get(userID);
        
        // A stored time later than now minus 24 hours blocks the mail; e.g. a mail 10 hours ago
        // returns false and the stored time is left as it is.
        if (timestamp != null) {
            timestampval = timestamp.longValue();
            long yetBeforeOneday = (new Date()).getTime() - oneday;
            
            if (timestampval > yetBeforeOneday) {
                debug("itsTimeForAMail: ...no " + 
                    "user info warning mail needed yet");
                return false;
            }   
        }
        
        // The time is stored before warningMail is returned, so the next 24 hours are blocked even
        // when warningMail is false.
        timestampval = (new Date()).getTime();
        lastmails.put(userID, new Long(timestampval));
        
        return warningMail;
    }
    
    /**
     * gibt das Warning in die Log aus
     */
    private void warnDifferentUserInfos(Userdata ud, 
        String userID, int diff, String diffhost) 
    {
        // Only the diff code reaches the log message.
        warn("user infos are different (" + diff + ") between two or more server!");
    }
    
    public void checkAndEmitUserInfosWarning(Userdata ud, String userID) {
        // Warns only with more than one client and a nonzero diff left by the latest getUserInfos.
        if (clientNum() > 1 && userInfosConfigurationDiff != 0) {
            warnDifferentUserInfos(ud, userID, 
                userInfosConfigurationDiff, 
                userInfosConfigurationDiffHost);
        }
    }
    
    /**
     * liefert einen user-type, dieser gibt an, ob wir 
     * einen anonymen user zulassen, ob sehen aufbauend auf 
     * das zusammengefuehrte ui-objekt (alle collected und merged)
     */
    private int getUserType() {
        // 0 while getUserInfos has not produced a merged object.
        if (ui == null) return 0;
        
        return ui.getUserType();
    }
    
    /** 
     * holt von jedem connection alle orderlists, begrenzt auf diesen user 
     * und fuegt sie in eine Liste zusammen
     */
    public ANorderList getOrderList(String sessionID, 
        String userID) 
    {
        // Null when there are no non-null clients; an empty list when clients exist but none is
        // authorized or none returns a list.
        if (clientNum() <= 0 || accessableServer() <= 0) return null;
        
        // Each client is told whether several servers are involved and which user type the merged
        // infos give.
        boolean multiServer = multiServerMode();
        
        int usertype = getUserType();
        
        int count = 0; 
        ANorderList list = new ANorderList();
        ANclient cl = null;    
        ANorderList l = null;
        
        for (int inx=0; inx<clientNum(); inx++) 
        {
            cl = (ANclient)clients.get(inx);
            
            if (cl == null || !cl.userHasAuthorization()) continue;
            
            l = cl.getOrderList(sessionID, userID, multiServer, usertype);
            
            if (l != null) {
                list.addAll(l);
                count++;
            }
        }
        
        return list;
    }
    
    /** 
     * holt von jedem connection alle workflowlists, begrenzt auf diesen user 
     * und fuegt sie in eine Liste zusammen
     */
    public ANworkflowList getWorkflowList(String sessionID, 
        String userID) 
    {
        // Same collection scheme as getOrderList, for workflow lists.
        if (clientNum() <= 0 || accessableServer() <= 0) return null;
        
        boolean multiServer = multiServerMode();
        int usertype = getUserType();
        
        int count = 0; 
        ANworkflowList list = new ANworkflowList();
        ANclient cl = null;
        ANworkflowList l = null;
        
        for (int inx=0; inx<clientNum(); inx++) {
            cl = (ANclient)clients.get(inx);
            
            if (cl == null || !cl.userHasAuthorization()) continue;
            
            l = cl.getWorkflowList(sessionID, userID, multiServer, usertype);
            
            if (l != null) {
                list.addAll(l);
                count++;
            }
        }
        
        return list;
    }
    
    /** 
     * holt von jedem connection alle treeFolderlists, begrenzt auf diesen user 
     * und fuegt sie in eine Liste zusammen
     */
    public ANtreeFolderList getTreeFolderList(String sessionID, 
        String userID) 
    {
        // Same collection scheme as getOrderList, for tree folder lists.
        if (clientNum() <= 0 || accessableServer() <= 0) return null;
        
        boolean multiServer = multiServerMode();
        int usertype = getUserType();
        
        int inx = 0, count = 0; 
        ANtreeFolderList list = new ANtreeFolderList();
        ANclient cl = null;
        ANtreeFolderList l = null;
        
        for (inx=0; inx<clientNum(); inx++) {
            cl = (ANclient)clients.get(inx);
            
            if (cl == null || !cl.userHasAuthorization()) continue;
            
            l = cl.getTreeFolderList(sessionID, userID, multiServer, usertype);
            
            if (l != null) {
                list.addAll(l);
                count++;
            }
        }
        
        return list;
    }
    
    public String gibErklaerung() {
        // Uses the client at last, which starts at 0; with no clients get(0) throws
        // IndexOutOfBoundsException.
        ANclient cl = (ANclient)clients.get(last);
        
        if (cl == null) return "";
        
        return cl.gibErklaerung();
    }
    
    public boolean isConnected() {
        // True as soon as one authorized client reports a live connection.
        if (clientNum() <= 0 || accessableServer() <= 0) return false;
        
        ANclient cl = null;
        
        for (int inx=0; inx<clientNum(); inx++) {
            cl = (ANclient)clients.get(inx);
            
            if (cl == null || !cl.userHasAuthorization()) continue;
            
            if (cl.isConnected()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * change the password of this user,
     * also dedicated to multiple impose-servers
     */
    public boolean changePassword(String username, 
        String password, String newPassword) 
    {
        int inx = 0;
        boolean success = true;
        ANclient cl = null;
        
    // False with no clients. The loop stops at the first failed change, so later servers are not
    // asked while earlier ones already hold the new password; skipped clients leave success
    // unchanged, so if every client is skipped the result is true.
    if (clientNum() <= 0) return false;
        
        for (inx=0; inx<clientNum() && success; inx++) {
            cl = (ANclient)clients.get(inx);
            
            if (cl == null || !cl.userHasAuthorization()) continue;
            
            if (cl.isConnected()) {
                debug("sending changePassword to host " + 
                    cl.getHost() + "...");
                success = cl.changePassword(username, password, newPassword);
                if (success) {
                    debug("...done [changePassword]");
                } else {
                    debug("...[changePassword] FAILED!");
                }
            }
        }
        
        return success;
    }
    
    public void closeConnections() {
        // Only authorized clients that report a live connection are closed.
        if (clientNum() <= 0) return;
        
        ANclient cl = null;
        
        for (int inx=0; inx<clientNum(); inx++) {
            cl = (ANclient)clients.get(inx);
            
            if (cl == null || !cl.userHasAuthorization()) continue;
            
            if (cl.isConnected()) {
                debug("      to host:" + cl.getHost() + "...done!");
                cl.closeConnection();
            }
        }
    }
    
    public boolean multiServerMode() {
        // Counts entries, null ones included.
        return (clientNum() > 1);  
    }
    
    public ANclient first() {
        if (clientNum() <= 0) return null;
        
        // Resets last so gibErklaerung refers to the first client.
        last = 0;
        return (ANclient)clients.get(0);
    }
    
    public ANclient next(ANclient curr) {
        if (clientNum() <= 0 || curr == null) return null;
        if (clients == null) return null;
        
        // lastIndexOf compares with equals; if curr is not in the list, inx is -1 and client 0 is
        // returned with last set to 0.
        int inx = clients.lastIndexOf(curr);
        
        if ((inx + 1) >= clientNum()) return null;
        
        last = inx + 1;
        return (ANclient)clients.get(inx + 1); 
    }
    
    /**
     * sucht in den einzelnen connections diese mit servername
     * und liefert das ANclient 
     * (die einzelnen Annoapp-Verbindung zu einem Impose2000-Server) 
     * mit Name servername zurueck
     */
    public ANclient searchConnection(String serverName, boolean authorizedOnly) {
        if (clientNum() <= 0) return null;
        
        // With no server name the first client is returned whatever authorizedOnly says, and last
        // is set to 0.
        if (serverName == null || serverName.equals("")) {
            // die einzig moegliche Verbindung suchen
            // oder wenn es mehrere gibt, nimm den ersten

            debug("searchConnection, sofort erster Eintrag=" + first().getHost());
            return first();
        }
        
        ANclient cl = null;
        
        for (int inx=0; inx<clientNum(); inx++) {
            cl = (ANclient)clients.get(inx);
            
            if (cl != null) {
                debug("searchConnection, serverName=" + cl.getHost() + 
                    ", searching for " + serverName + " !");
                
                if (authorizedOnly && !cl.userHasAuthorization()) continue;
                
                // Host names compare case-insensitively; the first match in list order wins.
                if (cl.getHost().equalsIgnoreCase(serverName)) {
                    return cl;
                }
            }
        }
        
        return null;
    }
    
    public String toString() {
        String s = "";
        
        ANclient cl = null;
        
        // Walking with first()/next() moves last, so it is put back for gibErklaerung.
        int selected = last;
        for (cl=first(); cl != null; cl=next(cl)) {
            s += cl.getHost() + "(IP=" + ANnetBase.getIP(cl.getHost()) + ") ";
        }
        last = selected;
        
        return s;   
    }
}
