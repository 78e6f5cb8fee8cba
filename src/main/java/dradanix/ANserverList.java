/*
 * Holds the configured ANserverObj entries plus an optional master server. Most property getters
 * prefer the master's value, then the first active server that has one, then an empty default (""
 * or -1). Setters write only to master(), which falls back to the first server when no master is
 * set. Walking the list uses first() and next(), and next() finds the current entry again with
 * lastIndexOf on each step.
 */
package dradanix;

import java.util.ArrayList;

public class ANserverList extends ArrayList {
  
  
  /**
   * Null means no explicit master; master() then answers with the first entry.
   */
  private ANserverObj master = null;
  
  /**
   * Liste der Server-Objekte
   */
  public ANserverList() {
    master = null;
  }
  
  private void clearMaster() {
    ANserverObj s = first();
    while (s != null) {
      s.setMaster(false);
      s = next(s);
    }
  }
  
  public void setMaster(ANserverObj master) {
    this.master = master;
    // Clearing comes before marking, so the new master, if it is in the list, ends up as the only
    // flagged entry.
    clearMaster();
    this.master.setMaster();
  }
  
  /**
   * Master-Server, oder der erste Server, falls kein Master gesetzt ist
   */
  public ANserverObj master() {
    // The result is null only when no master is set and the list is empty.
    if (master == null) {
      return first();
    } else {
      return master;
    }
  }
  
  public boolean hasDefinedMaster() {
    return master != null;
  }
  
  // Server specific properties
  
  public String getLanguage() {
    
    // Example: with an empty master language, an inactive first server set to "de" and an active
    // second server set to "en", the result is "en".
    if (!master().getLanguage().equals("")) {
      return master().getLanguage();
    }
    
    ANserverObj s = first();
    
    while (s != null) {
      if (s.getActive() && !s.getLanguage().equals("")) {
        return s.getLanguage();
      }
      s = next(s);
    }
    
    return "";
    
  }
  
  public void setLanguage(String language) {
    
    master().setLanguage(language);
    
  }
  
  public String getEMail() {
    
    return master().getEMail();
    
  }
  
  /**
   * E-Mail des Servers forHost, oder "" falls nicht gefunden
   * 
   * @param forHost
   * @return
   */
  public String getEMail(String forHost) {
    
    // The host name comparison here is case-sensitive, unlike search(). The result is "" when no
    // server matches.
    for (ANserverObj obj = first(); obj != null; obj = next(obj)) {
      if (obj.getServerName().equals(forHost)) {
        return obj.getEMail();
      }
    }
    
    return "";
    
  }
  
  public void setEMail(String email) {
    
    master().setEMail(email);
    
  }
  
  public String getReplacementFrom() {
    
    if (!master().getReplacementFrom().equals("")) {
      return master().getReplacementFrom();
    }
    
    ANserverObj s = first();
    
    while (s != null) {
      if (s.getActive() && !s.getReplacementFrom().equals("")) {
        return s.getReplacementFrom();
      }
      s = next(s);
    }
    
    return "";
    
  }
  
  public void setReplacementFrom(String replacementfrom) {
    
    master().setReplacementFrom(replacementfrom);
    
  }
  
  public String getLoginLogo() {
    
    if (!master().getLoginLogo().equals("")) {
      return master().getLoginLogo();
    }
    
    ANserverObj s = first();
    
    while (s != null) {
      if (s.getActive() && !s.getLoginLogo().equals("")) {
        return s.getLoginLogo();
      }
      s = next(s);
    }
    
    return "";
    
  }
  
  public void setLoginLogo(String loginLogo) {
    
    master().setLoginLogo(loginLogo);
    
  }

  public String getCustomerLogo() {
    
    if (!master().getCustomerLogo().equals("")) {
      return master().getCustomerLogo();
    }
    
    ANserverObj s = first();
    
    while (s != null) {
      if (s.getActive() && !s.getCustomerLogo().equals("")) {
        return s.getCustomerLogo();
      }
      s = next(s);
    }
    
    return "";
    
  }
  
  public void setCustomerLogo(String customerLogo) {
    
    master().setCustomerLogo(customerLogo);
    
  }

  public boolean getScaleLogo() {
    
    // master() is null only for an empty list with no master set, and then the result is false.
    // Otherwise the master's flag is returned without falling back to other servers.
    if (master() != null) {
      return master().getScaleLogo();
    }
    
    for (ANserverObj obj = first(); obj != null; obj = next(obj)) {
      if (obj.getActive() && obj.getScaleLogo() == true) {
        return true;
      }
    }
    
    return false;
  }

    
  public int getMaxUploadSize() {
    
    // -1 means unset; any value from 0 up, including 0, counts as set.
    if (master().getMaxUploadSize() > -1) {
      return master().getMaxUploadSize();
    }
    
    ANserverObj s = first();

    while (s != null) {
      if (s.getActive() && s.getMaxUploadSize() > -1) {
        return s.getMaxUploadSize();
      }
      s = next(s);
    }
    
    return -1;
    
  }
  
  public void setMaxUploadSize(int maxUploadSize) {
    
      master().setMaxUploadSize(maxUploadSize);
      
  }
  
  
  public String getUploadContentTypes() {
    
    if (!master().getUploadContentTypes().equals("")) {
      return master().getUploadContentTypes();
    }
    
    ANserverObj s = first();
    
    while (s != null) {
      if (s.getActive() && !s.getUploadContentTypes().equals("")) {
        return s.getUploadContentTypes();
      }
      s = next(s);
    }
    
    return "";
    
  }
  
  /**
   * @param server page server
   */
  public String getUploadContentTypes(String server) {
    
    if (server != null && !server.equals("")) {
      // A server found by name gives its own value even when that value is "". An unknown or empty
      // name uses the master and active-server fallback.
      ANserverObj obj = search(server);
      if (obj != null) {
        return obj.getUploadContentTypes();
      } else {
        return getUploadContentTypes();
      }
    } else {
      return getUploadContentTypes();
    }
    
  }
  
  public void setUploadContentTypes(String uploadContentTypes) {
    
      master().setUploadContentTypes(uploadContentTypes);
      
  }
  
  public int getDebugmode() {
    
    // returne -1 (kein Modus) bei keinem Server definiert
    if (master() == null) {
      return -1;
    } else {
      return master().getDebugmode();
    }
    
  }
  
  /**
   * Erster Server der Liste, oder null
   * 
   * @return
   */
  public ANserverObj first() {
    if (size() <= 0) {
      return null;
    } else {
      return (ANserverObj) get(0);
    }
  }
  
  /**
   * Server nach curr, oder null
   * 
   * @param curr
   * @return
   */
  public ANserverObj next(ANserverObj curr) {
    
    if (size() <= 0 || curr == null) {
      return null;
    }
    
    // lastIndexOf compares with equals. A curr not in the list gives -1, so the first entry is
    // returned. When equal entries occur twice, the walk continues after the last one.
    int inx = lastIndexOf(curr);
    
    if (inx + 1 >= size()) {
      return null;
    } else {
      return (ANserverObj) get(inx + 1);
    }
    
  }
  
  public ANserverObj search(String server) {
    
    ANserverObj curr = first();
    while (curr != null) {
      // Matches ignoring case; curr ends as null when no server has that name.
      if (curr.getServerName().equalsIgnoreCase(server)) {
        break;
      }
      curr = next(curr);
    }
    return curr;
  }
  
}
