package objects;

import dradanix.ANbookletStatusType;
import dradanix.ANstatus;

import base.ANlogger;
import base.ANnumList;
import base.DirAcces;
import base.LanguageBundle;

import java.io.File;
import java.io.Serializable;

// Objekt zu den für ein Heft notwendigen Dateinamen in den Logs eines Topics
public class ANbookletObject extends ANitemObject implements Serializable
{
  private static final String sectionN="ANbookletObject";

  
  // Meta Daten wie Heftnr, betreffende Seiten, Fehlerseiten, Datum aktuell + download,
  // Topdf flags: noch nicht geladen, geladen, neue version,
  private int formnum=-1;
  /**
   * Upload states: 0 no file, 1 current file, 2 outdated file, 3 upload running.
   */
  private int uploadstatus=0;
  private ANnumList allpages=null;
  private ANnumList errorpages=null;
  private long actualdate=-1;
  private long lastdownloaddate=-1;
  private String fullPDFname=null;
  
  
  /**
   * The page list is parsed from pagenums. Error pages always start empty.
   */
  public ANbookletObject(String topicdir, String topicname, String id, String filename, int formnum,
                         String pagenums, long actualdate, long lastdownloaddate, ANstatus status, int count)
  {
    super(topicdir,topicname,id,filename,-1,count); // Cachestatus ist unbekannt
    this.setStatus(status);
    this.formnum=formnum;
    this.allpages=new ANnumList(pagenums);
    this.errorpages=new ANnumList();
    this.actualdate=actualdate;
    this.lastdownloaddate=lastdownloaddate;
  }
  
  // Hilfsmethoden
  public String getMsg(String msgID)
  { return LanguageBundle.getMsg(ANbookletObject.sectionN,msgID);
  }
  
  private void debug(String msg)
  { ANlogger.debug("ANbookletObject: "+msg);
  }
  
  /**
   * The copy rebuilds the page list from its string form. The upload status, error pages and full
   * PDF path are not carried over, and the short-name setter used below leaves fullPDFname null
   * until setPdfName(destdir,name) is called on the copy.
   */
  public ANitemObject copy()
  { // erzeugen einer Variable mit denselben Werten
    ANbookletObject obj=new ANbookletObject(this.getTopicDir(),this.getTopicname(), this.getId(),this.getFilename(), this.formnum, this.allpages.toString(),
                                            this.actualdate,this.lastdownloaddate, this.getStatus(), this.getCount());
    obj.setStatus(this.getStatus());
    obj.setCommitNeeded(this.getCommitNeeded());
    obj.setMailingNeeded(this.getMailingNeeded());
    obj.setCount(this.getCount());
    obj.setComment(this.getComment());
    obj.setOvwName(this.getTopicDir(), this.getFullOvwName(), this.getOvwName()); 
    obj.setPdfName(this.getPdfName()); 
    if (this.getSelected())
    { obj.setSelected();
    }
    else
    { obj.setUnselected();
    }
    return obj;
  }
  
  // Methoden, die direkt Attribute setzen oder liefern
  public void setPdfName(String destdir,String name)
  { // Setzt den PDF-Namen und den vollen Pfad der Datei im gegebenen Verzeichnis
    super.setPdfName(name);
    this.fullPDFname=destdir+File.separator+this.getTopicname()+File.separator+name;
  }
  
  /**
   * Both dates are equal afterwards, so newerVersionExist() returns false.
   */
  public void setDownloaded()
  { // Bezeichnet aktuellste Version als geladen
    this.lastdownloaddate=this.actualdate; // Downloaddatum nach Actualdate
    this.uploadstatus=1; // Datei hochgeladen
  }
  
  public void setStartLoading()
  { // Bezeichnet den Upload als in Gange
    uploadstatus=3;
  }
  
  public void setUploadStatus()
  { // Stellt den Uploadstatus anhand der vorhandenen Datei fest
    if (this.fullPDFname==null)
    { uploadstatus=0;
    }
    boolean exist=DirAcces.fileExists(this.fullPDFname);
    this.debug("Existenz of "+this.fullPDFname+" ="+exist);
    if (exist==true)
    { // pruefen , ob neue Version vorhanden
      if (this.newerVersionExist()==true)
      { uploadstatus=2; // Veralteter Upl
      }
      else
      { uploadstatus=1; // Aktueller Upl
      }
    }
    else
    { uploadstatus=0;    
    }
  }
  
  public int getFormNum()
  { return formnum;
  }
  
  public String getPagenums()
  { return allpages.toString();
  }
  
  /**
   * A missing or empty error list yields an empty string rather than the list's own text.
   */
  public String getErrorPagenums()
  { String s="";
    if ((errorpages!=null)&&(errorpages.isEmpty()==false))
    { s=errorpages.toString();
    }
    return s;
  }
  
  /**
   * An outdated download is reported as 2 even when the stored state is 1 or 3.
   */
  public int getUploadStatus()
  { if (this.newerVersionExist()==true)
    { return 2;
    }
    return uploadstatus;
  }
  
  
  public String getDisplayName()
  { return this.getFilename();
  }
  
  public  String getActualDate()
  { if (this.actualdate>-1)
    { return LanguageBundle.getDateTime(this.actualdate);
    }
    return "???";
  }
  
  public long getActualDateInMillis()
  { return this.actualdate;
  }
  
  /**
   * The placeholders differ: "???" means an unknown actual date, "---" means never downloaded.
   */
  public String getLastDownloadDate()
  { if (lastdownloaddate>-1)
    { return LanguageBundle.getDateTime(this.lastdownloaddate);
    }
    return "---";
  }
  
  /**
   * A version only counts as newer after a download (date above -1), and any difference counts.
   * Actual 2000 against downloaded 1000 gives true; a never downloaded booklet (-1) gives false.
   */
  public boolean newerVersionExist()
  { if ((lastdownloaddate>-1)&&(this.actualdate!=this.lastdownloaddate))
    { return true;
    }
    return false;
  }
  
  private String getStatusDescription()
  { // Liefert die Beschreibung zum aktuellen Status 
    String d="";
    // A newer version outranks the status value. Values other than 0, 1 and 2 give an empty text.
    if (this.newerVersionExist()==true)
    { return this.getMsg("newer");
    }
    else
    { switch(this.getStatus().getValue())
      { case ANbookletStatusType.UNGEPRUEFT : d=this.getMsg("new");break;
        case ANbookletStatusType.FEHLER : d=this.getMsg("error");break;
        case ANbookletStatusType.OKAY : d=this.getMsg("okay");break;
      }
    }
    return d;
  }
  
  public String getHtmlStatusIcon()
  { // Berechnet die Bezeichnung des zum stat gehörigen Icons
    String s="";
    String icon="";
    
    if (this.newerVersionExist()==true)
    { icon="warntiny.png"; // neuer file gefunden
    }
    else
    { switch(this.getStatus().getValue())
      { case ANbookletStatusType.UNGEPRUEFT : icon="gotiny.png";break;
        case ANbookletStatusType.FEHLER : icon="stoptiny.png";break;
        case ANbookletStatusType.OKAY : icon="okaytiny.png";break;
      }
    }
    
    // With no matching icon, for example a status outside 0 to 2, no img tag is written at all.
    if (icon.equals("")) return "";
    
    s=s+"<img src=\"";
    s=s+icon;
    s=s+"\" ";
    s=s+"title=\""+ getStatusDescription()+"\" ";
    s=s+"/>";
    return s;
  }
  
  // Überladene Methoden
  public String toHtml()
  { String s ="";
    s=s+this.getFilename()+":"+this.getPagenums(); // ohne die Logdaten, um nur Datei und Seiten anzuzeigen
    return s;
  }
  
  public String toString()
  { String s ="";
    s=s+this.getFilename()+":"+this.getPagenums()+" "+getStatusDescription();
    return s;
  }
}
