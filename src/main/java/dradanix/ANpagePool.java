/*
 * Names and manages a page-pool directory below a base path, one per session, user, server and
 * topic. The directory name is the pool ID. assertExistence creates the directory on demand, and
 * rm deletes the tree under its first path segment.
 */
package dradanix;

import base.ANlogger;
import base.DirAcces;
import base.Directory;

import java.io.File;

public class ANpagePool extends Directory {

  private static final String sectionN = "ANpagePool";
  
  public static final String poolDir = "pools";
  
  private String basePath = null;
  
  private static void debug(String line) {
    ANlogger.debug(sectionN+": "+line);
  }

  public ANpagePool(Userdata ud, String sessionID, String serverID, String topicName, 
                    int workstepID, String poolBasePath) {
    super(poolBasePath, getPagePoolID(sessionID, ud.getUsername(), serverID, topicName, workstepID));
    basePath = poolBasePath;
    debug("Constructor, poolBasePath="+basePath);
    debug("           + subdirname="+getDirname());
    debug("           =>fullpath="+getFullname());
  }
  
  public ANpagePool(String pagePoolID, String poolBasePath) {
    super(poolBasePath, pagePoolID);
    basePath = poolBasePath;
    debug("Constructor, poolBasePath="+basePath);
    debug("           + subdirname="+getDirname());
    debug("           =>fullpath="+getFullname());
  }
  
  
  public static String getPagePoolID(String session, String userID,
      String serverID, String topicName, int workstepID){
    
    debug("makeName: sessionID="+session+
          ", userID="+userID+
          ", topicserver="+serverID+
          ", topicname="+topicName);
  
    // Example: session "s1", user "u1", server "srv" and topic "doc" give "s1-u1-srv_doc".
    return session + "-" + userID + "-" + serverID + "_" + topicName;
    
  }
  
  public boolean assertExistence() {
    boolean ok = true;
    
    if (!DirAcces.dirExists(getFullname())) {
      // Creates the directory only when it is absent. Returns true if it already existed or was
      // created.
      ok = mkDir(getBasedirname(), getDirname());
    }
    return ok;
  }
  
  public String getRelativePath() {
    
    return getDirname();
  
  }

  public String getPagePoolID() {
    return getRelativePath();
  }

  public String getRelativePathWithPools() {

    // Places the pool ID below poolDir ("pools").
    return DirAcces.includePath(poolDir, getRelativePath());

  }

  /**
   * Lösche ein Unterverzeichnis bis zum ersten slash (kompletter
   * Verzeichnisbaum)
   * 
   * @return
   */
  public boolean rm() {

    debug("rm: Dirname  ="+getDirname());
    
    String toDel = getDirname();
    // Cuts the dirname at its first File.separator, so "a/b/c" removes basePath/a and everything
    // below it. A dirname without a separator is removed as it is.
    int inx = toDel.indexOf(File.separator);
    
    if (inx > -1) {
      toDel = toDel.substring(0, inx);
    } 

    debug("rm: toDel    ="+toDel);
    debug("rm: abs toDel="+DirAcces.includePath(basePath, toDel));

    return DirAcces.rmDir(DirAcces.includePath(basePath, toDel));
    
  }

}
