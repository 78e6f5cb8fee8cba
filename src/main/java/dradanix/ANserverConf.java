/*
 * Loads the server configuration file into memory once, in the constructor, and keeps it there: a
 * list of server entries, one SMTP entry and the SOLBEVIO switch. Callers query and edit this
 * in-memory copy (getServer, searchServer, add, remove, addSMTP) and check reachability with
 * checkStatus and checkSMTP. They must call saveServerConf to write changes back. The error field
 * records the result of the last load or save, and both reading and writing go through DataIO
 * section by section.
 */
package dradanix;

import base.ANlogger;
import base.Attribute;
import base.DataIO;
import base.DirAcces;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import mail.MailBase;

/**
 * The server configuration /customer/dradanix-server.cfg: the DradaNix servers (one SERVER
 * section each), the SMTP server (section SMTP) and the global switches (section GLOBAL), written
 * and read through DataIO:
 * <pre>
 * GLOBAL = {
 *    SOLBEVIO = false;
 * }
 * SERVER = {
 *    NAME = "localhost";
 *    URL = "http://localhost:8080/dradanix";
 *    ...
 * }
 * SMTP = {
 *    NAME = "localhost";
 *    USER = "";
 *    PASSWORD = "";
 * }
 * </pre>
 * NAME is the host of the DradaNix server, URL the address of this web application under which
 * the server's users log in (or "default").
 */
public class ANserverConf implements Serializable {

  private static final String sectionN = "ANserverConf";

  public static final String filename = "/customer/dradanix-server.cfg";

  private static final String SECTION_GLOBAL = "GLOBAL";
  private static final String SECTION_SERVER = "SERVER";
  private static final String SECTION_SMTP = "SMTP";
  private static final String SECTION_END = "}";

  private static final String SOLBEVIO = "SOLBEVIO";
  private static final String NAME = "NAME";
  private static final String URL_ = "URL";
  private static final String PROXYURL = "PROXYURL";
  private static final String DESC = "DESC";
  private static final String ACTIVE = "ACTIVE";
  private static final String MASTER = "MASTER";
  private static final String EMAIL = "EMAIL";
  private static final String PORT = "PORT";
  private static final String MODE = "MODE";
  private static final String DEBUGMODE = "DEBUGMODE";
  private static final String LANGUAGE = "LANGUAGE";
  private static final String LOGINLOGO = "LOGINLOGO";
  private static final String CUSTOMERLOGO = "CUSTOMERLOGO";
  private static final String SCALELOGO = "SCALELOGO";
  private static final String MAXUPLOADSIZE = "MAXUPLOADSIZE";
  private static final String UPLOADCONTENTTYPES = "UPLOADCONTENTTYPES";
  private static final String REPLACEMENTFROM = "REPLACEMENTFROM";
  private static final String USER = "USER";
  private static final String PASSWORD = "PASSWORD";

  /** Time-out of the reachability checks, in milliseconds. */
  private static final int CHECK_TIMEOUT = 1500;

  private static final int SMTP_DEFAULT_PORT = 25;

  public static final int ERR_NONE = 0;
  public static final int ERR_NOT_FOUND = 1;
  public static final int ERR_READ = 2;
  public static final int ERR_WRITE = 3;

  /**
   * Raw list of ANserverObj in file order. add and remove keep at most one entry per
   * case-insensitive name, but a file with duplicate names is loaded as it is.
   */
  private ArrayList servers = new ArrayList();
  /**
   * Starts as an entry with an empty name, so getSMTPServer never returns null, even when the file
   * has no SMTP section.
   */
  private ANserverObj smtp = new ANserverObj("");
  private boolean solbevio = false;
  /**
   * One of the ERR_ codes, set by the constructor, read and saveServerConf; a successful save
   * resets it to ERR_NONE.
   */
  private int error = ERR_NONE;
  /**
   * Position of the firstServer/nextServer walk; -1 until firstServer is called.
   */
  private int cursor = -1;

  /** Opens the existing configuration; a missing file is logged. */
  public ANserverConf() {
    this(false, false);
  }

  /** Opens the configuration; with create an empty one is written first if none exists. */
  public ANserverConf(boolean create) {
    this(create, false);
  }

  public ANserverConf(boolean create, boolean silent) {
    if (create && !exist()) {
      // a new configuration names the mail server of this machine, JavaMail's default host
      smtp.setServerName("localhost");
      DirAcces.mkDir(DirAcces.excludeName(filename));
      // If the new file cannot be written, error is already ERR_WRITE and reading is skipped.
      if (!saveServerConf()) {
        return;
      }
    }
    // Also reached after a successful create, so a freshly written file is read back like any
    // other.
    if (!exist()) {
      error = ERR_NOT_FOUND;
      if (!silent) {
        ANlogger.error(sectionN + ": no server configuration " + filename);
      }
      return;
    }
    read();
  }

  private void debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
  }

  public int getError() {
    return error;
  }

  public boolean exist() {
    return DirAcces.fileExists(filename);
  }

  public boolean isSolbevio() {
    return solbevio;
  }

  private void read() {
    try {
      DataIO fd = new DataIO(filename, true);
      Attribute section = fd.readSection();
      while (section != null) {
        String name = section.value();
        // Section names are compared ignoring case. Every SERVER section adds an entry, while a
        // later SMTP section replaces an earlier one.
        if (name.equalsIgnoreCase(SECTION_SERVER)) {
          servers.add(readServer(fd));
        } else if (name.equalsIgnoreCase(SECTION_SMTP)) {
          smtp = readServer(fd);
        } else {
          // Any other section, GLOBAL or unknown, is scanned only for SOLBEVIO, and its other keys
          // are skipped.
          Attribute attr = fd.readAttribute();
          while (attr != null && !attr.is(SECTION_END)) {
            if (attr.is(SOLBEVIO)) solbevio = attr.getValueAsBool();
            attr = fd.readAttribute();
          }
        }
        section = fd.readSection();
      }
      fd.close();
      debug("read " + servers.size() + " server(s), SMTP=" + smtp.getServerName());
    } catch (IOException | NumberFormatException e) {
      error = ERR_READ;
      ANlogger.error(sectionN + ": cannot read " + filename + ": " + e);
    }
  }

  private ANserverObj readServer(DataIO fd) throws IOException {
    ANserverObj obj = new ANserverObj("");
    // -1 marks a server without a PORT key; checkStatus then uses ANserverObj.ANdefaultPort.
    obj.setPort(-1);
    Attribute attr = fd.readAttribute();
    while (attr != null && !attr.is(SECTION_END)) {
      // Unknown keys are skipped. SCALELOGO can only switch scaling on, since a false value calls
      // nothing.
      if (attr.is(NAME)) obj.setServerName(attr.getValueAsStr());
      else if (attr.is(URL_)) obj.setURL(attr.getValueAsStr());
      else if (attr.is(PROXYURL)) obj.setProxyURL(attr.getValueAsStr());
      else if (attr.is(DESC)) obj.setServerDesc(attr.getValueAsStr());
      else if (attr.is(ACTIVE)) obj.setActive(attr.getValueAsBool());
      else if (attr.is(MASTER)) obj.setMaster(attr.getValueAsBool());
      else if (attr.is(EMAIL)) obj.setEMail(attr.getValueAsStr());
      else if (attr.is(PORT)) obj.setPort(attr.getValueAsInt());
      else if (attr.is(MODE)) obj.setMode(attr.getValueAsInt());
      else if (attr.is(DEBUGMODE)) obj.setDebugmode(attr.getValueAsInt());
      else if (attr.is(LANGUAGE)) obj.setLanguage(attr.getValueAsStr());
      else if (attr.is(LOGINLOGO)) obj.setLoginLogo(attr.getValueAsStr());
      else if (attr.is(CUSTOMERLOGO)) obj.setCustomerLogo(attr.getValueAsStr());
      else if (attr.is(SCALELOGO) && attr.getValueAsBool()) obj.setScaleLogo();
      else if (attr.is(MAXUPLOADSIZE)) obj.setMaxUploadSize(attr.getValueAsInt());
      else if (attr.is(UPLOADCONTENTTYPES)) obj.setUploadContentTypes(attr.getValueAsStr());
      else if (attr.is(REPLACEMENTFROM)) obj.setReplacementFrom(attr.getValueAsStr());
      else if (attr.is(USER)) obj.setSMTPUser(attr.getValueAsStr());
      else if (attr.is(PASSWORD)) obj.setSMTPPwd(attr.getValueAsStr());
      attr = fd.readAttribute();
    }
    return obj;
  }

  /**
   * Turns null into "" so that every string attribute is written with a value.
   */
  private static String str(String s) {
    return (s == null) ? "" : s;
  }

  /** Writes the configuration with mode 666; false if it cannot be written. */
  public boolean saveServerConf() {
    try {
      DataIO fd = new DataIO(filename, false);
      fd.setIndent(0);
      // GLOBAL is written first, then every server, then SMTP. For SMTP only NAME, USER and
      // PASSWORD are saved, so its other fields do not survive a save and reload.
      fd.writeSectionBegin(SECTION_GLOBAL + " = {");
      fd.writeAttribute(new Attribute(SOLBEVIO, solbevio));
      fd.writeSectionEnd();
      for (int i = 0; i < servers.size(); i++) {
        ANserverObj obj = (ANserverObj) servers.get(i);
        fd.writeSectionBegin(SECTION_SERVER + " = {");
        fd.writeAttribute(new Attribute(NAME, str(obj.getServerName())));
        fd.writeAttribute(new Attribute(URL_, str(obj.getURL())));
        fd.writeAttribute(new Attribute(PROXYURL, str(obj.getProxyURL())));
        fd.writeAttribute(new Attribute(DESC, str(obj.getServerDesc())));
        fd.writeAttribute(new Attribute(ACTIVE, obj.getActive()));
        fd.writeAttribute(new Attribute(MASTER, obj.isMaster()));
        fd.writeAttribute(new Attribute(EMAIL, str(obj.getEMail())));
        fd.writeAttribute(new Attribute(PORT, obj.getPort()));
        fd.writeAttribute(new Attribute(MODE, obj.getMode()));
        fd.writeAttribute(new Attribute(DEBUGMODE, obj.getDebugmode()));
        fd.writeAttribute(new Attribute(LANGUAGE, obj.getLanguage()));
        fd.writeAttribute(new Attribute(LOGINLOGO, str(obj.getLoginLogo())));
        fd.writeAttribute(new Attribute(CUSTOMERLOGO, str(obj.getCustomerLogo())));
        fd.writeAttribute(new Attribute(SCALELOGO, obj.getScaleLogo()));
        fd.writeAttribute(new Attribute(MAXUPLOADSIZE, obj.getMaxUploadSize()));
        fd.writeAttribute(new Attribute(UPLOADCONTENTTYPES, str(obj.getUploadContentTypes())));
        fd.writeAttribute(new Attribute(REPLACEMENTFROM, str(obj.getReplacementFrom())));
        fd.writeSectionEnd();
      }
      fd.writeSectionBegin(SECTION_SMTP + " = {");
      fd.writeAttribute(new Attribute(NAME, str(smtp.getServerName())));
      fd.writeAttribute(new Attribute(USER, str(smtp.getSMTPUser())));
      fd.writeAttribute(new Attribute(PASSWORD, str(smtp.getSMTPPwd())));
      fd.writeSectionEnd();
      fd.close();
      DirAcces.chMod(filename, DirAcces.FILE_ALL);
      // A successful save clears an earlier ERR_READ or ERR_NOT_FOUND as well.
      error = ERR_NONE;
      return true;
    } catch (IOException e) {
      error = ERR_WRITE;
      ANlogger.error(sectionN + ": cannot write " + filename + ": " + e);
      return false;
    }
  }

  /**
   * The active servers whose URL (or proxy URL) matches host, as copies; the default servers when
   * none matches; null when there are none either. A server configured as master becomes the
   * list's master.
   */
  public ANserverList getServer(String host) {
    ANserverList list = new ANserverList();
    // The second pass, over default servers, runs only when the first found no server matching
    // host. For example, with no match for host but two active default servers, both are returned.
    for (int pass = 0; pass < 2 && list.isEmpty(); pass++) {
      for (int i = 0; i < servers.size(); i++) {
        ANserverObj obj = (ANserverObj) servers.get(i);
        boolean fits = (pass == 0) ? obj.match(host) : obj.isDefaultServer();
        if (obj.getActive() && fits) {
          ANserverObj copy = obj.copy();
          list.add(copy);
          if (obj.isMaster()) {
            // Only active entries count, and setMaster is called for every master among them, in
            // file order.
            list.setMaster(copy);
          }
        }
      }
    }
    debug("getServer(" + host + "): " + list.size() + " server(s)");
    // An empty result becomes null, so callers must check for null rather than for size 0.
    return list.isEmpty() ? null : list;
  }

  /** The SMTP server; an entry with an empty name when none is configured. */
  public ANserverObj getSMTPServer() {
    return smtp;
  }

  public ANserverObj firstServer() {
    // firstServer resets the walk to index 0 and each nextServer moves one step, so the pair
    // visits every entry once. Because the cursor starts at -1, a nextServer called before any
    // firstServer also starts at index 0.
    cursor = 0;
    return (servers.isEmpty()) ? null : (ANserverObj) servers.get(0);
  }

  public ANserverObj nextServer() {
    // Adding or removing servers during a walk shifts the indexes, so entries can be skipped or
    // seen twice.
    cursor++;
    return (cursor < 0 || cursor >= servers.size()) ? null : (ANserverObj) servers.get(cursor);
  }

  public ANserverObj searchServer(String name) {
    for (int i = 0; i < servers.size(); i++) {
      ANserverObj obj = (ANserverObj) servers.get(i);
      if (obj.getServerName().equalsIgnoreCase(name)) {
        return obj;
      }
    }
    return null;
  }

  /** Stores a copy of obj, replacing the server of the same name. */
  public void add(ANserverObj obj) {
    ANserverObj copy = obj.copy();
    ANserverObj old = searchServer(obj.getServerName());
    if (old != null) {
      // Replacing in place keeps the entry's position, so the file order survives an update.
      servers.set(servers.indexOf(old), copy);
    } else {
      servers.add(copy);
    }
  }

  public boolean remove(String name) {
    ANserverObj old = searchServer(name);
    // Removes the first entry of that name, compared ignoring case; false when none matches.
    return (old != null) && servers.remove(old);
  }

  public void addSMTP(String host) {
    // Surrounding spaces are removed, and null becomes an empty name.
    smtp.setServerName(str(host).trim());
  }

  /**
   * Sets obj's status (and that of the stored server of that name): its URL, e-mail address,
   * host and port are checked in this order.
   */
  public void checkStatus(ANserverObj obj) {
    int status = ANserverObj.STATUS_OK;
    String url = str(obj.getURL());
    // An empty URL is illegal even for a default server; a default server skips only the syntax
    // check that follows.
    if (url.equals("")) {
      status = ANserverObj.STATUS_URL_ILLEGAL;
    } else if (!obj.isDefaultServer()) {
      try {
        // Only the syntax is checked: the URL constructor opens no connection and throws
        // MalformedURLException, an IOException, on a bad URL.
        new URL(url);
      } catch (IOException e) {
        status = ANserverObj.STATUS_URL_ILLEGAL;
      }
    }
    // Each later check runs only if the earlier ones passed, so only the first failure in URL,
    // e-mail, host order is reported. An empty e-mail address passes.
    if (status == ANserverObj.STATUS_OK && !str(obj.getEMail()).equals("")
        && !MailBase.validateEMailAddress(obj.getEMail())) {
      status = ANserverObj.STATUS_EMAIL_FORMAT_ILLEGAL;
    }
    if (status == ANserverObj.STATUS_OK) {
      // A negative port, e.g. the -1 of a server read without PORT, is replaced by ANdefaultPort
      // for this check only.
      int port = (obj.getPort() < 0) ? ANserverObj.ANdefaultPort : obj.getPort();
      status = checkHost(obj.getServerName(), port);
    }
    obj.setStatus(status);
    // When obj is a copy, e.g. from getServer, the stored entry of the same name gets the same
    // status, so lookups in this configuration see it too.
    ANserverObj stored = searchServer(obj.getServerName());
    if (stored != null) {
      stored.setStatus(status);
    }
    debug("checkStatus: " + obj.getServerName() + " -> " + status);
  }

  /** Checks the SMTP server at the port that mail.smtp.port names, 25 by default. */
  public void checkSMTP() {
    // Integer.getInteger reads the system property mail.smtp.port and falls back to 25 when it is
    // unset or not a number.
    int port = Integer.getInteger("mail.smtp.port", SMTP_DEFAULT_PORT);
    smtp.setStatus(checkHost(smtp.getServerName(), port));
  }

  private static int checkHost(String host, int port) {
    try {
      InetAddress addr = InetAddress.getByName(host);
      try (Socket s = new Socket()) {
        // A TCP connect that waits at most CHECK_TIMEOUT ms. The socket is closed at once, since
        // only reachability matters.
        s.connect(new InetSocketAddress(addr, port), CHECK_TIMEOUT);
      }
      return ANserverObj.STATUS_OK;
    } catch (UnknownHostException e) {
      return ANserverObj.STATUS_HOST_UNKNOWN;
    } catch (ConnectException e) {
      // A refused connection means the host answered but nothing listens on the port.
      return ANserverObj.STATUS_SERVICE_NOT_AVAILABLE;
    } catch (IOException e) {
      // Everything else, including a timed-out connect (SocketTimeoutException), counts as
      // unreachable.
      return ANserverObj.STATUS_HOST_UNREACHABLE;
    }
  }
}
