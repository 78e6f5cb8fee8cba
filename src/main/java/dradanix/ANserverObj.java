/*
 * Holds one server's configuration and check result: address, proxy address, name, port, mail
 * address, logos, upload limits, mode, language and a status code, plus SMTP credentials. The
 * constructors fill every field either with defaults or with the given values, and the accessors
 * read and change one field at a time. copy() builds a fresh object through the name-only
 * constructor and then lets assign() overwrite its fields. match() decides whether a requested URL
 * belongs to this server. The status code drives getStatusDescription(), which getHtmlStatusIcon()
 * uses to build a localized HTML icon with a tooltip.
 */
package dradanix;

import base.ANlogger;
import base.LanguageBundle;

import java.io.Serializable;

public class ANserverObj extends ANserverConfObj implements Serializable{

  /**
   * Section key under which every message of this class is looked up in the LanguageBundle.
   */
  public final static String sectionN = "ANserverObj";

  /**
   * Port that setPort() stores in place of any negative value.
   */
  public final static int ANdefaultPort = 5620;
  /**
   * A server whose URL equals this text, ignoring case, is reported as the default server by
   * isDefaultServer().
   */
  public final static String DEFAULT_PATTERN = "default";

  private String url=""; // server's URL
  private String proxyurl=""; // server's proxy URL
  private String name=""; // server's name
  private String desc=""; // server's description
  private boolean active=false; // active Server
  private String email = "";
  /**
   * -1 means unset; only setPort() replaces negative values, while the constructors store whatever
   * they are given.
   */
  private int port=-1;
  private String loginLogo = "";
  private String customerLogo = "";
  private boolean scaleLogo = false;
  /**
   * -1 means no limit is set; toString() reports the size only when it is above 0.
   */
  private int maxUploadSize = -1;
  private String uploadContentTypes = "";

  private String language = "";
  private int status = STATUS_OK;
  /**
   * 1 is the default mode; toString() lists the mode only when it differs from 1.
   */
  private int mode = 1;
  private boolean master = false;
  private String replacementfrom = "";

  private int debugmode = -1;

  private boolean userHasAccess = false;

  /**
   * 0 means success, and every value above 0 is treated as a problem by getHtmlStatusColor().
   */
  public final static int STATUS_OK = 0; // okay
  public final static int STATUS_UNSPECIFIC_ERROR = 1; // unspecific error
  public final static int STATUS_HOST_UNKNOWN = 2; // host unknown
  public final static int STATUS_HOST_UNREACHABLE = 3; // host unreachable
  public final static int STATUS_SERVICE_NOT_AVAILABLE = 4; // service not available at port
  public final static int STATUS_EMAIL_FORMAT_ILLEGAL = 5; // mail address format illegal
  public final static int STATUS_URL_ILLEGAL = 6; // url format illegal

  /**
   * Stay null until set; assign() does not transfer them, so an object made by copy() has both
   * null.
   */
  private String smtpUser = null;
  private String smtpPwd = null;


  /**
   * Apart from mode and the active flag, every field keeps its initializer value.
   */
  public ANserverObj(int mode) {
    super(KIND_SERVER);
    active = true;
    this.mode = mode;
  }


  /**
   * A null content-type list is stored as an empty string so toString() can call equals on it;
   * logos, language, status, master and access flags get fixed defaults instead of parameters.
   */
  public ANserverObj(String url, String proxyurl, String server, String desc, boolean active, 
   String email, int port, String customerlogo, int maxUploadSize, String uploadContentType,
   int mode, String replacementfrom) {

    super(KIND_SERVER);
    this.url = url;
    this.proxyurl = proxyurl;
    this.name = server;
    this.desc = desc;
    this.active = active;
    this.email = email;
    this.port = port;
    this.debugmode = -1;
    this.customerLogo = customerlogo;
    this.loginLogo = "";
    this.scaleLogo = false;
    this.maxUploadSize = maxUploadSize;
    if (uploadContentType==null) uploadContentTypes = "";
    else uploadContentTypes = uploadContentType;
    this.mode = mode;
    this.language = "";
    this.status = STATUS_OK;
    this.master = false;
    this.replacementfrom = replacementfrom;
    this.userHasAccess = false;
  }

  public ANserverObj(String server) {
    super(KIND_SERVER);
    this.url = "";
    this.proxyurl = "";
    this.name = server;
    this.desc = "";
    this.active = true;
    this.email = "";
    this.port = -1;
    this.debugmode = -1;
    this.loginLogo = "";
    this.customerLogo = "";
    this.scaleLogo = false;
    this.maxUploadSize = -1;
    this.uploadContentTypes = "";
    this.language = "";
    this.status = STATUS_OK;
    this.master = false;
    this.replacementfrom = "";
    this.userHasAccess = false;
    this.smtpUser = null;
    this.smtpPwd = null;
  }

  private void debug(String msg) { ANlogger.debug("ANserverObj: "+msg); }
  private String getMsg(String msgID) {
    return LanguageBundle.getMsg(sectionN, msgID); }
  private String getMsg(String msgID, Object[] args) {
    return LanguageBundle.getMsg(sectionN, msgID, args); }

  /**
   * Overwrites every field of dst with this object's values, the name included, except the two
   * SMTP credentials, which dst keeps.
   */
  public void assign(ANserverObj dst) {
    if (dst==null) dst = copy();
    else {
      dst.url = this.url;
      dst.proxyurl = this.proxyurl;
      dst.name = this.name;
      dst.desc = this.desc;
      dst.active = this.active;
      dst.email = this.email;
      dst.port = this.port;
      dst.loginLogo = this.loginLogo;
      dst.customerLogo = this.customerLogo;
      dst.scaleLogo = this.scaleLogo;
      dst.maxUploadSize = this.maxUploadSize;
      dst.uploadContentTypes = this.uploadContentTypes;
      dst.debugmode = this.debugmode;
      dst.language = this.language;
      dst.status = this.status;
      dst.mode = this.mode;
      dst.master = this.master;
      dst.replacementfrom = this.replacementfrom;
      dst.userHasAccess = this.userHasAccess;
    }
  }

  public ANserverObj copy() {
    ANserverObj copy = new ANserverObj(name);
    assign(copy);
    return copy;
  }


  /**
   * With a non-empty proxy URL the request must equal it exactly, ignoring case; otherwise it only
   * has to occur somewhere inside the server URL.
   */
  public boolean match(String url) {
    if ((proxyurl!=null) && (!proxyurl.equals(""))) {
      // proxy case
      debug("PROXYURL matching param="+url+" -equals- proxyurl="+proxyurl);
      return (proxyurl.equalsIgnoreCase(url));
    }
    else {
      debug("URL matching param="+url+" -indexOf- url="+this.url);
      return (this.url.indexOf(url) >= 0);
    }
  }


  public boolean isDefaultServer()  {
    return (url.equalsIgnoreCase(DEFAULT_PATTERN));
  }


  public boolean isMaster() {
      return (this.master);
  }


  public void setURL(String url) { this.url = url; }
  public String getURL() { return (url); }
  public String getProxyURL() { return (proxyurl); }
  public void setProxyURL(String proxyurl) { this.proxyurl = proxyurl; }


  public String getServerName() { return (name); }
  public void setServerName(String name) { this.name = name; }
  public String getServerDesc() { return (desc); }
  public void setServerDesc(String desc) { this.desc = desc; }
  public boolean getActive() { return (active); }
  public void setActive(boolean active) { this.active = active; }
  public String getEMail() { return (email); }
  public void setEMail(String email) { this.email = email; }
  public int getPort() { return (port); }
  /**
   * setPort(-1) stores 5620, while setPort(8080) stores 8080 unchanged.
   */
  public void setPort(int port) {
    if (port < 0) this.port = ANdefaultPort;
    else this.port = port;
  }


  public String getLoginLogo() { return (loginLogo); }
  public void setLoginLogo(String loginLogo) { this.loginLogo = loginLogo; }
  public String getCustomerLogo() { return (customerLogo); }
  public void setCustomerLogo(String customerLogo) { this.customerLogo = customerLogo; }
  public boolean getScaleLogo() { return (scaleLogo); }
  public void setScaleLogo() { scaleLogo = true; }
  public int getMaxUploadSize() { return (maxUploadSize); }
  public void setMaxUploadSize(int maxUploadSize) { this.maxUploadSize = maxUploadSize; }
  public String getUploadContentTypes() { return (uploadContentTypes); }
  public void setUploadContentTypes(String uploadContentTypes) {
    this.uploadContentTypes = uploadContentTypes; }
  public void setMode(int mode) { this.mode = mode; }
  public int getMode() { return (mode); }
  public void setDebugmode(int mode) { debugmode = mode; }
  public int getDebugmode() { return (debugmode); }
  public void setLanguage(String language) { this.language = language; }
  /**
   * A language set to null is returned as an empty string, so callers always get a non-null value.
   */
  public String getLanguage() {
    if (language==null) return "";
    else return (language);
  }
  public void setStatus(int status) { this.status = status; }
  public int getStatus() { return (status); }
  public void setMaster()  {
      this.master = true;
  }
  public void setMaster(boolean master) { this.master = master; }

  public void setReplacementFrom(String replacementfrom) { this.replacementfrom = replacementfrom; }
  public String getReplacementFrom() { return (replacementfrom); }

  public void setUserAccess(boolean access) { userHasAccess = access; }
  public boolean getUserAccess() { return (userHasAccess); }

  public void setSMTPUser(String user) { smtpUser = user; }
  public String getSMTPUser() { return (smtpUser); }

  public void setSMTPPwd(String pwd) { smtpPwd = pwd; }
  public String getSMTPPwd() { return (smtpPwd); }


  /**
   * Any error status gets a yellowish background and success gets grey, which makes rows with
   * problems stand out.
   */
  public String getHtmlStatusColor() {
      if (status > 0 ) return ("rgb(255, 255, 209)");
      else return ("rgb(215, 215, 215)");
  }


  /**
   * Picks the message ID for the current status; forSMTP switches to SMTP-specific texts for
   * success, unknown host and unreachable host, and the other statuses share one text. A status
   * outside the seven constants yields an empty string.
   */
  private String getStatusDescription(boolean forSMTP) {
    String d = "";
    Object obj1[], obj2[], obj3[];
    switch (status) {
      case STATUS_OK:
        if (forSMTP) d = getMsg("smtpOkay");
        else d = getMsg("okay");
        break;
      case STATUS_UNSPECIFIC_ERROR:
        d = getMsg("unspecificError");
        break;
      case STATUS_HOST_UNKNOWN:
        obj1= new Object[1];
        obj1[0] = name;
        if (forSMTP) d = getMsg("smtpUnknown", obj1);
        else d = getMsg("hostUnknown", obj1);
        break;
      case STATUS_HOST_UNREACHABLE:
        obj2= new Object[1];
        obj2[0] = name;
        if (forSMTP) d = getMsg("smtpUnreachable", obj2);
        else d = getMsg("hostUnreachable", obj2);
        break;
      case STATUS_SERVICE_NOT_AVAILABLE:
        obj3= new Object[2];
        obj3[0] = name;
        // The port is passed as text, so the message shows it without number formatting.
        obj3[1] = port+"";
        d = getMsg("serviceNotAvailable", obj3);
        break;
      case STATUS_EMAIL_FORMAT_ILLEGAL:
        d = getMsg("emailFormatIllegal");
        break;
      case STATUS_URL_ILLEGAL:
        d = getMsg("urlIllegal");
        break;
    }
    return (d);
  }


  /**
   * Builds an img tag whose icon depends on the severity: a stop icon for generic, mail-format and
   * URL errors, and a warning icon for host and service problems. For example, status 3 gives <img
   * src="warntiny.png" title="…unreachable text…" />.
   */
  public String getHtmlStatusIcon(boolean forSMTP) {
    String s = "";
    String icon = "";

    switch (status) {
      case STATUS_OK:
        icon = "";
        break;
      case STATUS_UNSPECIFIC_ERROR:
        icon = "stoptiny.png";
        break;
      case STATUS_HOST_UNKNOWN:
        icon = "warntiny.png";
        break;
      case STATUS_HOST_UNREACHABLE:
        icon = "warntiny.png";
        break;
      case STATUS_SERVICE_NOT_AVAILABLE:
        icon = "warntiny.png";
        break;
      case STATUS_EMAIL_FORMAT_ILLEGAL:
        icon = "stoptiny.png";
        break;
      case STATUS_URL_ILLEGAL:
        icon = "stoptiny.png";
        break;
    }

    // Success and unknown status codes produce no icon at all, so no tag is emitted.
    if (icon.equals("")) return ("");

    s += "<img src=\"";
    s += icon;
    s += "\" ";
    s += "title=\""+getStatusDescription(forSMTP)+"\" ";
    s += "/>";

    return (s);
  }


  /**
   * Upload size, content types, mode and replacement are added only when they differ from their
   * defaults, while scaleLogo is always listed.
   */
  public String toString() {
     String addinfo = "";

    if (maxUploadSize>0) addinfo += ", maxUploadSize="+maxUploadSize;
    if (!uploadContentTypes.equals("")) addinfo += ", uploadContentType="+uploadContentTypes;
    if (mode!=1) addinfo += ", mode="+mode;
    if (!replacementfrom.equals("")) addinfo += ", replacementfrom="+replacementfrom;
    if (scaleLogo) addinfo += ", scaleLogo=true";
      else addinfo += ", scaleLogo=false";
    return ("URL="+url+", PROXY= "+proxyurl+", name="+name+"["+port+"]"+", email="+email+addinfo);
  }

}
