/*
 * Backs the admin JSP pages by holding the loaded server configuration, one server entry being
 * edited, and the request data used to render HTML fragments. setRequest supplies the request,
 * virtual root and page URL; openServerConf or newServerConf then fills srvCfg. selectServer or
 * newServer loads curr, and the setters change it. renameServer records the old name, and
 * assignServer writes curr back into srvCfg. The getHtml_* methods render the server list, servlet
 * info, login user list and form values, escaping text taken from the configuration or the
 * request.
 */
package admin;

import dradanix.ANserverConf;
import dradanix.ANserverObj;

import base.ANlogger;
import base.LanguageBundle;

import java.io.Serializable;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import login.LoginUserList;
import login.LoginUserObject;

/**
 * A null srvCfg means no configuration is loaded: selecting returns early, numberOfServer gives -1
 * and the server list shows the start button. curr starts as a default entry so the form getters
 * have something to read before any selection.
 */
public class AdminData implements Serializable {

    /**
     * Section of the language bundle used by the one-argument getMsg and by the table headers.
     */
    private static final String sectionN = "AdminData";

    /**
     * request, virtualRoot and url are set only by setRequest; urlToStr and getHtml_servletinfos
     * read them.
     */
    private HttpServletRequest request = null;
    private String virtualRoot = "";
    private URL url = null;
    private ANserverConf srvCfg = null;
    private ANserverObj curr = new ANserverObj("newServer");
    /**
     * It is set only by the first renameServer since the last select, new or assign. Renaming A to
     * B and then to C still leaves A here, so assignServer removes the stored A entry.
     */
    private String renamedFrom = null; // stored name of curr while it is renamed
    /**
     * This class only stores this value and hands it back; nothing here reads it.
     */
    private String deletename = null; // server whose deletion awaits the admin's yes
    /**
     * Compared case-insensitively by the getHtml_*_selected methods; the default makes the home
     * entry highlighted.
     */
    private String jspName = "admin.jsp";
    
    /**
     * standard Constructor
     */
    public AdminData() {
        super();
        srvCfg = null;
    }

    private void debug(String msg) {
        ANlogger.debug("AdminData: " + msg);
    }

    /**
     * The parameter hides the static field, so the section comes only from the caller.
     */
    private String getMsg(String sectionN, String msgID) {
	return LanguageBundle.getMsg(sectionN, msgID);
    }
    
    private String getMsg(String msgID) {
	return LanguageBundle.getMsg(AdminData.sectionN, msgID);
    }
    
    /**
     * Replaces the five markup characters, so values can go inside element text or quoted
     * attributes. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Null input gives null.
     */
    private static String escapeHtml(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String urlToStr() {
        String baseurl = url.toString();
        // cut the tail of the URL string (everything behind last '/')
        return baseurl.substring(0, baseurl.lastIndexOf("/"));
    }
    
    /**
     * Call this before selecting servers or rendering info, since those steps read these fields.
     */
    public void setRequest(HttpServletRequest request, String virtualRoot, URL url) {
        this.request = request;
        this.virtualRoot = virtualRoot;
        this.url = url;
    }

    // open existing server config
    public boolean openServerConf(boolean silent) {
        // Any error code other than ERR_NONE discards the object, so srvCfg stays null and the
        // pages show the no-configuration view.
        srvCfg = new ANserverConf(false, silent);
        if (srvCfg.getError() != ANserverConf.ERR_NONE) {
            // ignore the config
            srvCfg = null;
            return false;
        }
        return true;
    }

    public boolean newServerConf() {
        // On failure srvCfg ends as null even if a configuration was loaded before, because the
        // old reference was already replaced.
        srvCfg = new ANserverConf(true);
        if ((srvCfg == null) || (srvCfg.getError() != ANserverConf.ERR_NONE)) {
            // ignore the config
            srvCfg = null;
            return false;
        }
        return true;
    }
    
    public ANserverConf getServerConf() {
        return srvCfg;
    }
    
    public void setServerConf(ANserverConf srvCfg) {
        this.srvCfg = srvCfg;
    }
    
    /**
     * Returns -1 for no configuration, which keeps it apart from an empty one (0). It walks the
     * same firstServer/nextServer sequence that getHtml_serverlist uses.
     */
    public int numberOfServer() {
        if (srvCfg == null) return -1;
        int count = 0;
        ANserverObj obj = srvCfg.firstServer();
        while (obj != null) {
            count++;
            obj = srvCfg.nextServer();
        }
        return count;
    }

    /**
     * An empty name or a missing configuration changes nothing. If the name is not found, curr
     * keeps its earlier values, but renamedFrom is still cleared.
     */
    public void selectServer(String name) {
        if ((srvCfg == null) || name.equals("")) return;
        debug("selectServer: Server " +name+" selected");
        // Cleared so an unfinished rename of the previously edited entry can't remove a stored
        // entry at the next assignServer.
        renamedFrom = null;
        // select the ANserverObj
        ANserverObj srv = srvCfg.searchServer(name);
        if (srv != null) {
            // assign it to the current ANserverObj
            srv.assign(curr);
        }
        // check some defaults
        if (curr.getURL() != null) {
            if (curr.getURL().equals(""))
                curr.setURL(urlToStr());
        }
        debug("selectServer: curr= "+curr);
    }

    /**
     * After its checks this only logs; it changes no state.
     */
    public void selectSMTP(String name) {
        if (srvCfg == null) {
            // no configuration loaded yet
            return;
        }
        if (name.equals("")) return;
        debug("selectSMTP: SMTP Server " +name+" selected");
    }
        
    /**
     * Replaces curr with a fresh entry of that name, which is not in the configuration until
     * assignServer. checkStatus is called on srvCfg directly, so a configuration must already be
     * open.
     */
    public void newServer(String name) {
        if (name.equals("")) curr = null;
        debug("newServer: Server " +name+" selected");
        // Cleared so a later assignServer adds the new entry without removing any stored one.
        renamedFrom = null;
        // create a new default ANserverObj
        curr = new ANserverObj(name);
        // check some defaults
        if (curr.getURL() != null) {
            if (curr.getURL().equals(""))
                curr.setURL(urlToStr());
        }
        debug("newServer: curr= "+curr);
        // check if the server status can be verified and verify it
        srvCfg.checkStatus(curr);
    }
        
    /**
     * The old name is removed before curr is added, so a renamed entry replaces its stored version
     * instead of sitting beside it. Example: A renamed to B gives remove("A") and then add of curr
     * named B. Without a rename, only the add runs.
     */
    public void assignServer() {
        // add the current server to the configuration, in place of its old name after a rename
        if (renamedFrom != null) srvCfg.remove(renamedFrom);
        renamedFrom = null;
        srvCfg.add(curr);
        // check some defaults
        if (curr.getURL() != null) {
            if (curr.getURL().equals(""))
                curr.setURL(urlToStr());
        }
        debug("assignServer: curr= "+curr);
        // check if the server status can be verified and verify it
        srvCfg.checkStatus(curr);
    }

    /**
     * The port becomes ANdefaultPort, which the table and getHtml_port both show as the default
     * label. The status is then checked again.
     */
    public void portDefault() {
        // set port to default
        curr.setPort(ANserverObj.ANdefaultPort);
        debug("portDefault: DefautPort set");
        // verify the server
        srvCfg.checkStatus(curr);
    }

    /**
     * Only curr changes here; the stored entry keeps its old name until assignServer uses
     * renamedFrom to remove it.
     */
    public void renameServer(String newname) {
        // rename the server
        String oldname = curr.getServerName();
        if (renamedFrom == null) renamedFrom = oldname;
        curr.setServerName(newname);
        debug("renameServer: Servername "+oldname+" set to "+newname);
        // verify the server
        srvCfg.checkStatus(curr);
    }

    /**
     * Hands the name to the configuration and then checks the SMTP connection again.
     */
    public void assignSMTP(String name) {
        // add the current SMTP-Server to the configuration
        srvCfg.addSMTP(name);
        debug("assignSMTP: name= "+name);
        // check the SMTP conn
        srvCfg.checkSMTP();
    }

    /**
     * Returns the configuration's remove result unchanged; curr and deletename are left alone.
     */
    public boolean deleteServer(String delname) {
        boolean ok = srvCfg.remove(delname);
        if (ok) {
            debug("deleteServer: name= "+delname);
        } else {
            debug("deleteServer: name= "+delname+" failed!");
        }
        return ok;
    }
    
    /**
     * Returns the configuration's own result of saving.
     */
    public boolean saveServerConf() {
        return srvCfg.saveServerConf();
    }
    
    /**
     * These setters change only the working copy curr, and they do nothing when curr is null.
     */
    public void setServer(String server) {
        if (curr == null) return;
        this.curr.setServerName(server);
    }
    
    public void setStatus(int status) {
        if (curr == null) return;
        this.curr.setStatus(status);
    }
    
    public void setURL(String url) {
        if (curr == null) return;
        this.curr.setURL(url);
    }

    public void setProxy(String proxy) {
        this.curr.setProxyURL(proxy);
    }

    public void setDesc(String desc) {
        if (curr==null) return;
        this.curr.setServerDesc(desc);
    }
    
    public void setEMail(String eMail) {
        if (curr==null) return;
        this.curr.setEMail(eMail);
    }

    public void setPort(int port) {
        if (curr==null) return;
        this.curr.setPort(port);
    }

    public void setActive(boolean active) {
        if (curr==null) return;
        this.curr.setActive(active);
    }

    public void setJspName(String name) {
        jspName = name;
    }

    public void setDeletename(String name) {
        deletename = name;
    }

    public String getDeletename() {
        return deletename;
    }
    
    /**
     * Gives an empty string when no configuration is loaded, and getHtml_smtp shows the same.
     */
    public String getSMTP() {
        if (srvCfg == null) return "";
        return this.srvCfg.getSMTPServer().getServerName();
    }
    
    /**
     * Two columns with widths in a 1:4 ratio, with localized attribute and value headings.
     */
    private String emitServletTableHead() {
        String s  = "";
        s = s +  "<COL width=\"1*\" align=\"right\">\n";
        s = s +  "<COL width=\"4*\" align=\"left\">\n";
        s = s +  "<THEAD>\n";
        s = s +  "<TR style=\"background-color: rgb(170, 170, 170)\">\n";
        s = s +  "<TD>";
        s = s + getMsg("table.attribute");
        s = s +  "</TD>";
        s = s +  "<TD>";
        s = s + getMsg("table.value");
        s = s +  "</TD>";
        s = s +  "</TR>\n";
        s = s +  "</THEAD>\n";
        return s;
    }
    
    private String emitServletTableFoot() {
        String s  = "";
        return s;
    }

    /**
     * Only the value is escaped, because attribute labels come from the language bundle while
     * values come from the request or URL. markLine switches the row to a red tint, and the host
     * row uses it.
     */
    private String emitServletLine(String attribute, String value, boolean markLine) {
        String s  = "";
        String color = "rgb(215, 215, 215)";
        if (markLine) color = "rgb(215, 125, 125)";
        s = s +  "<TR style=\"background-color: "+color+"\">\n";
        s = s +  "    <TD>"+attribute+"</TD>\n";
        s = s +  "    <TD>"+escapeHtml(value)+"</TD>\n";
        s = s +  "</TR>\n";
        return s;
    }
    
    /**
     * Rows appear only for the parts present: URL rows need url, client rows need request, and the
     * virtual root row always appears. If an exception is thrown, its message is written into the
     * table body, and the finally block still closes tbody and table so the page markup stays
     * balanced.
     */
    public String getHtml_servletinfos() {
        StringBuffer buf = new StringBuffer();
        buf.append("<h1>");
        buf.append(getMsg("sInfo")+":");
        buf.append("</h1>");
        buf.append("<table ");
        buf.append("style=\"text-align: left; ");
        buf.append("margin-left: auto; margin-right: auto; ");
        buf.append("font-family:sans-serif;\"");
        buf.append("border = \"0\">\n");
        buf.append(emitServletTableHead());
        buf.append(emitServletTableFoot());
        buf.append("<tbody>\n");
        
        try {
            // getSession() creates a session when none exists yet; its return value is not used.
            if (request != null) request.getSession();
            
            if (url != null) {
                buf.append(emitServletLine(getMsg("sUrl"), url.getHost(), true));
                // URL.getPort() returns -1 when the page URL names no explicit port, so -1 can
                // show here.
                buf.append(emitServletLine(getMsg("sPort"), url.getPort()+"", false));
                buf.append(emitServletLine(getMsg("sProtocol"), url.getProtocol(), false));
            }
            if (request != null) {
                buf.append(emitServletLine(getMsg("sHost"), request.getRemoteHost(), false));
                buf.append(emitServletLine(getMsg("sAdr"), request.getRemoteAddr(), false));
                buf.append(emitServletLine(getMsg("sUser"), request.getRemoteUser(), false));
                buf.append(emitServletLine(getMsg("sContextPath"), request.getContextPath(), false));
            }
            
            buf.append(emitServletLine(getMsg("sVirtualRoot"), virtualRoot, false));
            
            if (request != null) {
                buf.append(emitServletLine(getMsg("sRequestUri"), request.getRequestURI(), false));
                // A failure here drops only the request-URL row; the rows already added are kept.
                try {
                    if (request.getRequestURL() != null) {
                        buf.append(emitServletLine(getMsg("sRequestUrl"), request.getRequestURL().toString(), false));
                    }
                } catch (Exception e) {
                }
            }
            
        } catch (Exception e) {
            buf.append(e.getMessage());
        }  finally {
            buf.append("</tbody>\n");
            buf.append("</table>\n");
        }
        
        return buf.toString();
    }

    /**
     * Seven columns in the same order as emitServerTableLine and emitSMTPTableLine: status icon,
     * name, active, URL, proxy, port and delete.
     */
    private String emitServerTableHead() {
        String s  = "";
        s = s +  "<COL width=\"1\" align=\"center\">\n";
        s = s +  "<COL width=\"1\" align=\"left\">\n";
        s = s +  "<COL width=\"1\" align=\"center\">\n";
        s = s +  "<COL width=\"1*\" align=\"left\">\n";
        s = s +  "<COL width=\"0*\" align=\"left\">\n";
        s = s +  "<COL width=\"0*\" align=\"left\">\n";
        s = s +  "<COL width=\"1\" align=\"center\">\n";
        s = s +  "<THEAD>\n";
        s = s +  "<TR style=\"background-color: rgb(170, 170, 170)\">\n";
        s = s +  "<TD align=\"center\">";
        s = s + " ";
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.server");
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.activ");
        s = s +  "</TD>";
        s = s +  "<TD>";
        s = s + getMsg(sectionN, "table.url");
        s = s +  "</TD>";
        s = s +  "<TD>";
        s = s + getMsg(sectionN, "table.proxy");
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.port");
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.delete");
        s = s +  "</TD>";
        s = s +  "</TR>\n";
        s = s +  "</THEAD>\n";
        return s;
    }
    
    private String emitServerTableFoot() {
        String s  = "";
        return s;
    }
    
    /**
     * A borderless submit button named editserver whose value is the server name, so the form
     * reports which row was clicked. The name is escaped to keep quotes inside the attribute.
     */
    private String emitClickableServerName(ANserverObj obj, String backColor) {
        return     "<input style=\"border-width: 0px; " +
        "background-color: "+backColor+"\"; " +
        "type=\"submit\" " +
        "name=\"editserver\" " +
        "value=\""+escapeHtml(obj.getServerName())+"\" />";
    }
    
    /**
     * Same as the name button, but the submit is named deleteserver and a delete icon sits before
     * it.
     */
    private String emitClickableDelete(ANserverObj obj, String backColor) {
        return  "<img src=\"delete.png\">" +
        "<input style=\"border-width: 0px; " +
        "background-color: "+backColor+"\"; " +
        "type=\"submit\" " +
        "name=\"deleteserver\" " +
        "value=\""+escapeHtml(obj.getServerName())+"\" />";
    }
    
    /**
     * markLine switches the row from gray to a red tint. The yes and no labels come from the main
     * section, not from sectionN.
     */
    private String emitServerTableLine(ANserverObj obj, boolean markLine) {
        String s  = "";
        String color = "rgb(215, 215, 215)";
        if (markLine) color = "rgb(215, 125, 125)";
        String yes = LanguageBundle.getMsg("main", "yesLabel");
        String no = LanguageBundle.getMsg("main", "noLabel");
        
        s = s +  "<TR style=\"background-color: "+color+"\">\n";
        s = s +  "    <TD>"+obj.getHtmlStatusIcon(false)+"</TD>\n";
        
        s = s +  "    <TD>"+emitClickableServerName(obj, color)+"</TD>\n";
        if (obj.getActive()) {
            s = s +  "    <TD align=\"center\">"+yes+"</TD>\n";
        } else {
            s = s +  "    <TD align=\"center\"; color=\"red\";>"+no+"</TD>\n";
        }
        s = s +  "    <TD>"+escapeHtml(obj.getURL())+"</TD>\n";
        s = s +  "    <TD>"+escapeHtml(obj.getProxyURL())+"</TD>\n";
        // Example: with port -1 or ANdefaultPort the cell shows the localized default label, and
        // any other value shows the number itself. getHtml_port uses a different test and also
        // maps 0 to default.
        if ((obj.getPort()==ANserverObj.ANdefaultPort) || (obj.getPort()<=-1)){
            s = s +  "    <TD align=\"center\">"+getMsg(sectionN, "table.default")+"</TD>\n";
        } else {
            s = s +  "    <TD align=\"center\">"+obj.getPort()+"</TD>\n";
        }
        s = s +  "    <TD align=\"left\" nowrap>"+emitClickableDelete(obj, color)+"</TD>\n";
        s = s +  "</TR>\n";
        return s;
    }

    /**
     * Like the server name button, but named editsmtp so the form can tell an SMTP click from a
     * server click.
     */
    private String emitClickableSMTPName(ANserverObj obj, String backColor) {
        return     "<input style=\"border-width: 0px; " +
        "background-color: "+backColor+"\"; " +
        "type=\"submit\" " +
        "name=\"editsmtp\" " +
        "value=\""+escapeHtml(obj.getServerName())+"\" />";
    }
    
    /**
     * Fills the same seven columns as a server row, with blanks and an [SMTP-Server] marker in the
     * URL column. Its default color is the darker header gray, so it stands out from the server
     * rows.
     */
    private String emitSMTPTableLine(ANserverObj obj, boolean markLine) {
        String s  = "";
        String color = "rgb(170, 170, 170)";
        if (markLine) color = "rgb(215, 125, 125)";
        s = s +  "<TR style=\"background-color: "+color+"\">\n";
        s = s +  "    <TD>"+obj.getHtmlStatusIcon(true)+"</TD>\n";

        s = s +  "    <TD>"+emitClickableSMTPName(obj, color)+"</TD>\n";
        s = s +  "    <TD> </TD>\n";
        s = s +  "    <TD>[SMTP-Server]</TD>\n";
        s = s +  "    <TD> </TD>\n";
        s = s +  "    <TD> </TD>\n";
        s = s +  "    <TD> </TD>\n";
        s = s +  "</TR>\n";
        return s;
    }

    
    /*
     * V-SPACER
     */
    private String emitVspacer(int colspan) {
        String s  = "";
        String cs = "";
        if (colspan > 0) {
            cs = "colspan=\"" + colspan + "\"";
        }
        s = s +  "<tr><td class=\"spacer-v\" "+cs+" ></td></tr>";
        return s;
    }
    
    /**
     * name serves as both the submit name and the suffix of the list item id. For example,
     * addserver gives id artnetbutt-addserver and submit name addserver. A colspan of 0 leaves out
     * the attribute.
     */
    private String emitButtonLine(String classid, String name, String value, int colspan) {
        String s  = "";
        String cs = "";
        if (colspan > 0) {
            cs = "colspan=\"" + colspan + "\"";
        }
        s = s +  "<tr><td style=\"text-align: center; align: center; vertical-align: middle;\"" +cs+ ">";
        s = s +  "  <ul id=\"dradanix-button\">";
        s = s +  "    <li id=\"artnetbutt-"+name+"\" class=\"plain\">";
        s = s +  "       <INPUT class=\"" + classid + "\" " +
                "type=\"submit\" " +
                "name=\""+name+"\" " +
                "value=\""+value+"\"/>\n";
        s = s +  "    </li>";
        s = s +  "   </ul>";
        s = s +  "</td></tr>";
        return s;
    }

    /**
     * With no configuration, this shows a notice and a startconf button. Otherwise it shows a
     * table with one row per server, then the SMTP row, then an addserver button spanning 4
     * columns.
     */
    public String getHtml_serverlist() {
        StringBuffer buf = new StringBuffer();
        if (srvCfg == null) {
            // show text that no servers exist
            buf.append("<TABLE ");
            buf.append("style=\"text-align: left; ");
            buf.append("margin-left: auto; margin-right: auto;\"");
            buf.append("border = \"0\">\n");
            buf.append("<TBODY>\n");
            buf.append("<tr><td align=\"center\">");
            buf.append("<h2 style=\"background-color:rgb(215, 125, 125)\">"
                    + getMsg(sectionN, "noServerConf")
                    + "</h2>");
            buf.append("</td></tr>");
            buf.append(emitButtonLine("button-gray", "startconf", getMsg("startConf"), 0));
            
            buf.append("</TBODY>\n");
            buf.append("</TABLE>\n");
        } else {
            // table head
            buf.append("<h1>");
            buf.append(getMsg("table.confTitle")+":");
            buf.append("</h1>");
            buf.append("<TABLE ");
            buf.append("style=\"text-align: left; ");
            buf.append("margin-left: auto; margin-right: auto;\"");
            buf.append("border = \"0\">\n");
            buf.append(emitServerTableHead());
            buf.append(emitServerTableFoot());
            buf.append("<TBODY>\n");
            
            // all servers
            ANserverObj obj = srvCfg.firstServer();
            while (obj != null) {
                // creating a table line
                buf.append(emitServerTableLine(obj, false));
                // next
                obj = srvCfg.nextServer();
            }
            //
            // SMTP Server
            //
            buf.append(emitSMTPTableLine(srvCfg.getSMTPServer(), false));

            // the button to add another new Server
            buf.append(emitButtonLine("button-gray", "addserver", getMsg("add"), 4));
            
            // table foot
            buf.append("</TBODY>\n");
            buf.append("</TABLE>\n");
        }
        
        return buf.toString();
    }
    
    
    /*
     * LOGIN INFO
     */
    private String emitUserTableHead() {
        String s  = "";
        s = s +  "<THEAD>\n";
        s = s +  "<TR style=\"background-color: rgb(170, 170, 170)\">\n";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.userid");
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.loginstatus");
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.sessionid");
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.time");
        s = s +  "</TD>";
        s = s +  "<TD align=\"center\">";
        s = s + getMsg(sectionN, "table.attempts");
        s = s +  "</TD>";
        s = s +  "</TR>\n";
        s = s +  "</THEAD>\n";
        return s;
    }
    
    private String emitUserTableFoot() {
        String s  = "";
        return s;
    }
    
    /**
     * Denied wins over logged in when picking the color: red, then green, then gray. The attempt
     * count is shown only for denied users; other rows show --.
     */
    private String emitUserTableLine(LoginUserObject obj) {
        String s  = "";
        String color = "rgb(215, 215, 215)";
        if (obj.isLoginDenied()) {
            color = "rgb(215, 150, 150)";
        } else if (obj.isLoggedIn()){
            color = "rgb(150, 215, 150)";
        }
        String yes = LanguageBundle.getMsg("main", "yesLabel");
        String no = LanguageBundle.getMsg("main", "noLabel");
        
        s = s +  "<TR style=\"background-color: "+color+"\">\n";
        s = s +  "    <TD>"+escapeHtml(obj.getUserID())+"</TD>\n";
        s = s +  "    <TD align=\"center\">"+obj.getStatus()+"</TD>\n";
        s = s +  "    <TD>"+escapeHtml(obj.getSessionID())+"</TD>\n";
        s = s +  "    <TD align=\"center\">"+obj.getTime()+"</TD>\n";
        if (obj.isLoginDenied()) {
            s = s +  "    <TD align=\"center\">"+obj.getAttempts()+"</TD>\n";
        } else {
            s = s +  "    <TD align=\"center\">--</TD>\n";
        }
        s = s +  "</TR>\n";
        return s;
    }
    
    /**
     * Walks LoginUserList's own first/next sequence and does not use srvCfg, so this page renders
     * with no configuration loaded.
     */
    public String getHtml_userlist() {
        StringBuffer buf = new StringBuffer();
        buf.append("<h1>");
        buf.append(getMsg("table.userTitle")+":");
        buf.append("</h1>");
        buf.append("<TABLE ");
        buf.append("style=\"text-align: left; ");
        buf.append("margin-left: auto; margin-right: auto;\"");
        buf.append("border = \"0\">\n");
        buf.append(emitUserTableHead());
        buf.append(emitUserTableFoot());
        buf.append("<TBODY>\n");

        LoginUserObject obj = LoginUserList.first();
        while (obj != null) {
            // write a table line for this user
            buf.append(emitUserTableLine(obj));
            obj = LoginUserList.next();
        }
        
        buf.append("</TBODY>\n");
        buf.append("</TABLE>\n");
        
        return buf.toString();
    }

    /**
     * These form getters escape text from curr for use inside HTML attributes; logo, content
     * types, debug mode and upload size are returned without escaping.
     */
    public String getHtml_server() {
        return escapeHtml(this.curr.getServerName());
    }

    public String getHtml_url() {
        return escapeHtml(this.curr.getURL());
    }

    public String getHtml_proxy() {
        return escapeHtml(this.curr.getProxyURL());
    }

    public String getHtml_desc() {
        return escapeHtml(this.curr.getServerDesc());
    }

    public String getHtml_email() {
        return escapeHtml(this.curr.getEMail());
    }

    /**
     * Example: 8080 gives "8080", while 0, negative numbers or ANdefaultPort give the literal
     * "default".
     */
    public String getHtml_port() {
        if ((curr.getPort()>0) && (curr.getPort() != ANserverObj.ANdefaultPort)) {
            return curr.getPort()+"";
        }
        return "default";
    }

    public String getHtml_debug() {
        return this.curr.getDebugmode()+"";
    }

    public String getHtml_logo() {
        return this.curr.getCustomerLogo();
    }

    public String getHtml_maxupload() {
        return this.curr.getMaxUploadSize()+"";
    }

    public String getHtml_contenttypes() {
        return this.curr.getUploadContentTypes();
    }

    /**
     * Works with getHtml_active_no_checked so exactly one radio button is checked. Inactive checks
     * "no"; active, or a null curr, checks "yes".
     */
    public String getHtml_active_yes_checked() {
        if ((curr != null) && (!curr.getActive())) return "";
        return "checked=\"checked\"";
    }

    public String getHtml_active_no_checked() {
        if ((curr != null) && (!curr.getActive())) return "checked=\"checked\"";
        return "";
    }

    public String getHtml_smtp() {
        return this.getSMTP();
    }

    /*
     * Highlighting the active menu entry
     */
    
    public String getHtml_home_selected() {
        // Returns the CSS class for the menu entry: nav-selected for the current page and plain
        // otherwise.
        if (jspName.equalsIgnoreCase("admin.jsp")) return "nav-selected";
        return "plain";
    }

    public String getHtml_info_selected() {
        if (jspName.equalsIgnoreCase("admin_servletinfos.jsp")) return "nav-selected";
        return "plain";
    }

    public String getHtml_userlist_selected() {
        if (jspName.equalsIgnoreCase("admin_userlist.jsp")) return "nav-selected";
        return "plain";
    }
    
}
