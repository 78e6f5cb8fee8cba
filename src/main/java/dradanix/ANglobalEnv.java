/*
 * Keeps two global settings, a language and a show-server-name flag, in static fields backed by a
 * sectioned config file under /customer. Every public accessor first runs init once, which creates
 * the directory, resets the fields and reads the file. It then calls actualize, which re-reads the
 * file when its timestamp is newer than the last read or write. Setters rewrite the file only when
 * the value changes. I/O failures are logged and kept in error rather than thrown. The instance
 * holds no state of its own.
 */
package dradanix;

import base.ANlogger;
import base.Attribute;
import base.DataIO;
import base.DirAcces;
import base.LanguageBundle;

import java.io.IOException;
import java.io.Serializable;

public class ANglobalEnv implements Serializable {
  
  private static final String sectionN = "ANglobalEnv";
  
  private static final String BASE_PATH = "/customer";


  private static final String BASE_NAME = "dradanix-env.cfg";

  /**
   * init creates BASE_PATH before the file is read or written there.
   */
  public static final String filename = BASE_PATH+"/"+BASE_NAME;

  private static final String SECTION_NAME_GLOBAL_ENV = "GLOBAL_ENV";

  /**
   * Written as the section header, giving the line "GLOBAL_ENV = {".
   */
  private static final String SECTION_BEGIN_GLOBAL_ENV = SECTION_NAME_GLOBAL_ENV+" = {";

  private static final String GLOBAL_DISPLAY_SERVERNAME      = "DISPLAY_SERVERNAME";

  private static final String GLOBAL_LANGUAGE                = "LANGUAGE";


  private static final String SECTION_END = "}";
  
  private static final String COMMENT = "#";
  
  private static boolean displayServername = false;
  
  private static String  language = "";

  private static String error = "";

  private static ANglobalEnv instance = new ANglobalEnv();
  private static boolean _init = false;
  
  /**
   * Time of the last read or write, compared with the file's timestamp in actualize. It stays -1
   * when reading throws, so the next access tries again.
   */
  private static long readStamp = -1;
    
  private ANglobalEnv() {
  }
  
  /**
   * Fields are reset before reading, so a missing or unreadable file leaves the defaults "" and
   * false.
   */
  private static void init() {
    DirAcces.mkDir(BASE_PATH);
    error = "";
    language = "";
    displayServername = false;
    read();
    _init = true;
  } 

  private static void debug(String msg) {
    ANlogger.debug(sectionN+": "+msg);
  }

  private static void error(String msg) {
    error = msg;
    ANlogger.error(sectionN+": "+msg);
  }

  protected static void clearError() {
    error = "";
  }

  public static ANglobalEnv getInstance() {
    if (instance == null) {
      instance = new ANglobalEnv();
    }
    if (!_init) init();
    return instance;
  }
  
  /**
   * Sektion GLOBAL_ENV wird gelesen
   * 
   * @param fd
   * @return true iff sectionN gelesen wurde
   * @throws IOException
   */
  private static boolean readGlobalEnv(DataIO fd) throws IOException {

    boolean done = false;
    Attribute attr = null;
    String lang  = "";
    boolean dispSrvname     = false;
        
    attr = fd.readAttribute();
    // Reads attributes until the closing "}"; unknown attributes are skipped.
    while (attr != null && !attr.is(SECTION_END)) {

      if (attr.is(GLOBAL_LANGUAGE)) {
        lang = attr.getValueAsStr();
      } else if (attr.is(GLOBAL_DISPLAY_SERVERNAME)) {
        dispSrvname = attr.getValueAsBool();
      }
      
      attr = fd.readAttribute();

    }

    // attr is null when the input ended before "}"; the fields then keep their previous values and
    // false is returned. When the section closes properly, attributes that are absent reset to ""
    // and false. This matches writeGlobalEnv, which omits DISPLAY_SERVERNAME when it is false.
    if (attr != null) {
      language     = lang;
      displayServername = dispSrvname;
      debug("readGlobalEnv: "+GLOBAL_LANGUAGE+"="+lang+" "+
                              "DISP_SERVERNAME="+dispSrvname);
      done = true;
    }

    return done;
  }
  
  /**
   * Lese globale Umgebung
   * @return
   */
  private static boolean read() {
    
    clearError();
    
    boolean done = false;
  
    DataIO fd = null;
    Attribute sectionID = null;
    String fname = filename;

    try {
      
      fd = new DataIO(fname, true);
  
      sectionID = fd.readSection();
  
      // Only a section opened with "{" whose name equals GLOBAL_ENV, ignoring case, is read.
      // Anything else leaves the fields unchanged, though the read time is still recorded.
      if (sectionID != null && !sectionID.isEmpty() && sectionID.is("{")) {
        if (sectionID.value().equalsIgnoreCase(SECTION_NAME_GLOBAL_ENV)) {
          done = readGlobalEnv(fd);
        }
      
      }
    
      readStamp = LanguageBundle.rightNow().getTime();

      fd.close();

      } catch (IOException e) {
        error("IOException while reading "+fname);
      } finally {
        if (fd != null) try { fd.close(); } catch (IOException e) { }
      }

    return done;
    
  } 

  private static void writeGlobalEnv(DataIO fd) throws IOException {
    
    fd.writeLn();
    fd.setIndent(0);

    fd.writeSectionBegin(SECTION_BEGIN_GLOBAL_ENV);
  
    fd.writeAttribute(new Attribute(GLOBAL_LANGUAGE, language));
    // The flag is written only when true; reading treats its absence as false.
    if(displayServername){
      fd.writeAttribute(new Attribute(GLOBAL_DISPLAY_SERVERNAME, displayServername));
    }

    fd.writeSectionEnd();
  
  }
  
  private static void write() {
    
    String fname = filename;
    DataIO fd = null;

    try {
      
      fd = new DataIO(fname, false);
  
      writeGlobalEnv(fd);
  
      fd.close();

      DirAcces.chMod(fname,DirAcces.FILE_ALL);

      // The stamp is taken after writing, so a later actualize does not re-read this same file
      // unless it is changed again.
      readStamp = LanguageBundle.rightNow().getTime();

    } catch (IOException e) {
      error("IOException while writing "+fname);
    } finally {
      if (fd != null) try { fd.close(); } catch (IOException e) { }
    }

  }
  
  private static void modify() {
    debug("modify: Environment actualized");
    write();
  }
  
  private static void actualize() {
   // Re-reads only when the file changed after the last read or write; otherwise the static fields
   // are used as they are.
   if (DirAcces.timeStamp(filename) > readStamp) {
      read();
    }
  }
  
  /**
   * Ist file existent
   * @return
   */
  public  static boolean exist() {
    return DirAcces.fileExists(filename);
  }
  
  public static String getGlobalLanguage() {
    if (instance == null) {
      instance = new ANglobalEnv();
    }
    if (!_init) init();
    actualize();
    return language;
  }
  
  public static void setGlobalLanguage(String lang) {
    if (instance == null) {
      instance = new ANglobalEnv();
    }
    if (!_init) init();
    // actualize runs before the comparison, so the check sees the file's current value. An equal
    // value causes no write.
    actualize();
    if (!language.equals(lang)) {
      language = lang;
      modify();
    }
  }
  
  public static boolean getDisplayServername(){
	  if (instance == null) {
		  instance = new ANglobalEnv();
	  }
	  if (!_init) init();
	  actualize();
	  return displayServername;
  }
  
  public static void setDisplayServername(boolean dispSrvname){
	  if (instance == null) {
		  instance = new ANglobalEnv();
	  }
	  if (!_init) init();
	  actualize();
	  if (displayServername != dispSrvname) {
		  displayServername = dispSrvname;
	      modify();
	  }
  }

  @Override
  public String toString() {
    
    return 
      language +
      ", dispServername=" + displayServername;
  
  }


}
