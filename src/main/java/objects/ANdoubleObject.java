/*
 * Combines up to two page items, left and right, into one row so that single pages and double
 * pages can be handled alike when a topic's page list is built. The constructor and setPages store
 * the two items and rebuild a combined status and annotation status from them. getStatus reads
 * that stored result, while most other getters ask the items directly each time. Commit, mailing,
 * selection and status-value setters are passed on to whichever items are present. The boolean
 * getters combine the two sides with "or" (commit, selection, negative status, cache file) or with
 * "and" (editable, released).
 */
package objects;

import dradanix.ANannoStatus;
import dradanix.ANpagePool;
import dradanix.ANpageStatus;
import dradanix.ANstatus;
import dradanix.ANstatusType;

import base.ANbase;
import base.ANlogger;
import base.DirAcces;

import java.io.Serializable;

/**
 * Diese Klasse dient zur gemeinsamen Verarbeitung von Einzelseiten und Doppelseiten bei der Listenbildung im Topic.  Es dient zum zeilenweisen
 * Verwalten der zur Topicstruktur gehörigen Daten zu den Seiten im Page-Modus
 */ 
public class ANdoubleObject implements Serializable {
  private static final String sectionN = "ANdoubleObject";

  /**
   * Either side may be null. When both are null the joins return early, so status and annostatus
   * keep whatever value they had before.
   */
  private ANitemObject left  = null;
  private ANitemObject right = null;
  //Attribute
  private boolean singlePage=false;
  /**
   * Only stored and returned here; no logic in this class depends on it.
   */
  private boolean firstOrLastHalf = false;
  /**
   * The combined status of the two items, rebuilt only by joinStatus. getStatus returns it without
   * asking the items again, so it only follows item changes made through setStatusValue or
   * setPages.
   */
  private ANstatus status=null;
  private ANstatus annostatus=null;
  private String pdfname=null;
  private int count=0;

  public ANdoubleObject(ANitemObject left,ANitemObject right)
  {
    this.left=left; // darf null sein
    this.right=right; // darf null sein
    this.singlePage=false;
    this.firstOrLastHalf=false;
    // The joins must run after both fields are assigned, because they read left and right.
    this.joinStatus();
    this.joinAnnoStatus();
  }
  
  // Hilfsroutinen
  private void debug(String msg)
  { ANlogger.debug("ANdoubleObject: "+msg);
  }
  
  /**
   * Starts from a copy() of the left status, or of the right one if left is null, so the item's
   * own status object is not written to. It then merges the other side's value with
   * ANpageStatus.join.
   */
  private void joinStatus()
  { if ((this.left==null)&&(this.right==null)) return;

    if (this.left!=null)
    { this.status=this.left.getStatus().copy();
      if (this.right!=null)
      { this.status.setValue(ANpageStatus.join(this.status,this.right.getStatus())); // join ueberlegen
      }
    }
    else
    { this.status=this.right.getStatus().copy();
      if (this.left!=null)
      { this.status.setValue(ANpageStatus.join(this.status,this.left.getStatus())); // join ueberlegen
      }
      
    }
  }

  /**
   * Prefers the left annotation status. If the left item is missing or has no annotation status,
   * the right one is used instead. If neither has one, the field keeps its previous value.
   */
  private void joinAnnoStatus()
  { if ((this.left==null)&&(this.right==null)) return;

    if ((this.left!=null)&&(this.left.getAnnoStatus()!=null))
    { this.annostatus=this.left.getAnnoStatus().copy();
      if ((this.annostatus!=null)&&(this.right!=null))
      { this.annostatus.setValue(ANannoStatus.join(this.annostatus,this.right.getAnnoStatus())); // join ueberlegen
      }
    }
    else if ((this.right!=null)&&(this.right.getAnnoStatus()!=null))
    { this.annostatus=this.right.getAnnoStatus().copy();
      if ((this.annostatus!=null)&&(this.left!=null))
      { this.annostatus.setValue(ANannoStatus.join(this.annostatus,this.left.getAnnoStatus())); // join ueberlegen
      }
      
    }
  }

  /**
   * A page counts as defined only when the item exists, has a cache file and has a non-empty
   * overview name. getStatuscolor uses this to grey out empty cells.
   */
  public static boolean pageDefined(ANitemObject obj)
  { if ((obj==null)||(obj.hasCacheFile()==false)||(obj.getOvwName().equals("")==true))
    { return false;
    }
    return true;
  }
  
  // setter / getter
  public void setCount(int count)
  { this.count=count;
  }

  public int getCount()
  { return this.count;
  }
  
  /**
   * Only sets the flag. The right item stays stored and still takes part in the status joins and
   * in the combined getters.
   */
  public void setUseAsSinglePage()
  { this.singlePage=true;
    // rechte Seite wird nicht mehr verwendet
  }
  
  public boolean isSinglePage()
  { return this.singlePage;
  }
  
  public void setFirstOrLastHalf(boolean yes)
  { firstOrLastHalf=yes;
  }
  
  public boolean isFirstOrLastHalf()
  { return firstOrLastHalf;
  }

  public ANitemObject leftItem()
  { return this.left;
  }

  public ANitemObject rightItem()
  { return this.right;
  }

  /**
   * Replaces both sides and rebuilds the stored statuses. Use this rather than assigning items
   * elsewhere, or getStatus goes stale.
   */
  public void setPages(ANitemObject left,ANitemObject right)
  { this.left=left;
    this.right=right;
    this.joinStatus();
    this.joinAnnoStatus();
  }

  public void setPdfName(String pdfname)
  { this.pdfname=pdfname;
  }
  
  public String getPdfName()
  { return this.pdfname;
  }
  
  /**
   * Takes the directory from the left item, falls back to the right one, and gives "" if neither
   * exists.
   */
  private String topicdir()
  { if (this.left!=null)
    { return this.left.getTopicDir();
    }
    if (this.right!=null)
    { return this.right.getTopicDir();
    }
    return "";
  }
  
  /**
   * Builds poolDir / topic directory / pdfname. The name is HTML-encoded first and then has its
   * leading slash removed. Gives "" when no PDF name is set.
   */
  public String getDisplayJSPName()
  { if ((this.pdfname!=null)&&(this.pdfname.equals("")==false))
    { return DirAcces.includePath(DirAcces.includePath(ANpagePool.poolDir, this.topicdir()), DirAcces.stripLeadingSlash(ANbase.encodeSpecCharsForHTML(this.pdfname)));
    }
    return "";
  }

  /**
   * With both items present, both must be editable. With only one present, that one decides.
   */
  public boolean getStateEditable()
  { if ((this.left!=null)&&(this.right!=null))
    { return this.left.getStateEditable()&&this.right.getStateEditable();
    }
    else if (this.left!=null)
    { return this.left.getStateEditable()&&(this.right==null);
    }
    return (this.left==null)&&this.right.getStateEditable();
  }
  

  
  /**
   * Example: "a.pdf" and "b.pdf" give "a.pdf+b.pdf". The plus is added only when the left part
   * produced a non-empty name, so an empty left name gives just "b.pdf".
   */
  public String getFilename()
  { String filenames="";
    if (this.left!=null)
    { filenames=filenames+this.left.getFilename();
    }
    if ((filenames.equals("")==false)&&(this.right!=null))
    { filenames=filenames+"+";
    }
    if (this.right!=null)
    { filenames=filenames+this.right.getFilename();
    }
    return filenames;
  }
  

  
  /**
   * Same combination rule as getStateEditable: released only if each present item is released.
   */
  public boolean istFreigegeben()
  { if ((this.left!=null)&&(this.right!=null))
    { return this.left.istFreigegeben()&&this.right.istFreigegeben();
    }
    else if (this.left!=null)
    { return this.left.istFreigegeben()&&(this.right==null);
    }
    return (this.left==null)&&this.right.istFreigegeben();
  }

  // getStatus muss mit freigegeben synchronisiert sein!
  public ANstatus getStatus()
  { return this.status;
  }
  
  /**
   * Writes the value to each present item and then to the stored status. This last step needs a
   * status built by an earlier join, so at least one item must have been present.
   */
  public void setStatusValue(int status)
  { if (this.left!=null)
    { this.left.setStatusValue(status);
    }
    if (right!=null)
    { this.right.setStatusValue(status);
    }
    this.status.setValue(status);
  }

  /**
   * Gives -1 while no status has been joined, for example for a pair created with two null items.
   */
  public int getStatusValue()
  { if (this.status==null)
    { return -1;
    }
    return this.status.getValue();
  }

  public ANstatus getAnnoStatus()
  { return this.annostatus;
  }
  
  /**
   * getCommitNeeded then reports true as soon as either item carries the flag.
   */
  public void setCommitNeeded(boolean b)
  { // Der Wert geht an beide Seiten
    if (this.left!=null)
    { this.left.setCommitNeeded(b);
    }
    if (this.right!=null)
    { this.right.setCommitNeeded(b);
    }
    
  }  

  public boolean getCommitNeeded()
  { if (  (((this.left!=null)&&(this.left.getCommitNeeded()==true)))
         ||(((this.right!=null)&&(this.right.getCommitNeeded()==true)))
      )
    { return true;
    }
    return false;     
  }  

  public void setMailingNeeded(boolean b)
  { if (this.left!=null)
    { this.left.setMailingNeeded(b);
    }
    if (this.right!=null)
    { this.right.setMailingNeeded(b);
    }
  }  

  /**
   * True if either present item reports a negative status.
   */
  public boolean hasNegativeStatus()
  { if (  (((this.left!=null) &&(this.left.hasNegativeStatus()==true)))
         ||(((this.right!=null)&&(this.right.hasNegativeStatus()==true)))
      )
    { return true;
    }
    return false;     
  }  

  /**
   * Passes the stored annotation status to ANannoStatus; that status may be null when neither item
   * had one.
   */
  public String getAnnoStatusIconname()
  { return ANannoStatus.getIconname(this.annostatus);
  }
  
  public String getAnnoStatusIconBubbleHelp()
  { return ANannoStatus.getIconBubbleHelp(this.annostatus);
  }
  
  
  public void setSelected()
  { if (this.left!=null)
    { this.left.setSelected();
    }
    if (this.right!=null)
    { this.right.setSelected();
    }
  }  

  public void setUnselected()
  { if (this.left!=null)
    { this.left.setUnselected();
    }
    if (this.right!=null)
    { this.right.setUnselected();
    }
  }  

  /**
   * A pair counts as selected even if only one of its items was selected directly.
   */
  public boolean getSelected()
  { if (  (((this.left!=null)&&(this.left.getSelected()==true)))
         ||(((this.right!=null)&&(this.right.getSelected()==true)))
      )
    { return true;
    }
    return false;     
  }  


  /**
   * Only the FILENAME column gives text, in the form "left [n] + right [m]". Any other column
   * gives "".
   */
  public String getBubbleHelp(int column)
  { String s="";
    if (column==ANitemObject.FILENAME)
    { if (this.left!=null)
      { s=s+this.left.getFilename()+" ["+this.left.getNumber()+"]";
      }
      if (this.right!=null)
      { if (s.equals("")==false)
        { s=s+" + ";
        }
        s=s+this.right.getFilename()+" ["+this.right.getNumber()+"]";
      }
    }
    return s;
  }
  
  public boolean hasCacheFile()
  { return ((this.left!=null)&&(this.left.hasCacheFile()==true))
              ||((this.right!=null)&&(this.right.hasCacheFile()==true));
  }
  
  /**
   * Form numbers of zero or below count as absent. Examples: left 3 and right 4 give "3,4"; both 3
   * give "3"; only right 5 gives "5"; neither gives "".
   */
  public String getFormNum()
  { String ln="";
    String rn="";
    
    if ((this.left!=null)&&(this.left.getFormNum()>0))
    { ln=""+this.left.getFormNum();
    }
    if ((this.right!=null)&&(this.right.getFormNum()>0))
    { rn=""+this.right.getFormNum();
    }
    if ((ln.equals("")==false)&&(rn.equals("")==false)&&(ln.equals(rn)==false)) // beide da und verschieden -->anzeigen
    { return ln+","+rn;
    }
    else if (ln.equals("")==false)
    { return ln;
    }
    return rn;
  }
  
  /**
   * Negative page numbers count as absent. Both absent gives null; 4 and 5 give "4+5"; 4 and 4
   * give "4"; a single number stands alone.
   */
  public String getNumber()
  { int ln=-1;
    int rn=-1;
    
    if (this.left!=null)
    { ln=this.left.getNumber();
    }
    if (this.right!=null)
    { rn=this.right.getNumber();
    }
    
      if ((ln<0)&&(rn<0))
      { return null;
      }
      else if ((ln>=0)&&(rn>=0)) // beide da
      { if (ln!=rn) // aber verschieden
        { return ln+"+"+rn;
        }
        return ""+ln;
      }
      else if (ln>=0) // nur eins
      { return ""+ln;
      }
      return ""+rn;
  }
  
  public String statusColor()
  { return this.getStatuscolor();
  }
  
  /**
   * With both items present: an empty right name shows the left name and number, and an empty left
   * name shows the right ones. The same file on both sides shows the name stripped of its suffix
   * by DirAcces.stripAnySuffix, followed by "[2 + 3]" for pages 2 and 3. Different files show "a +
   * b" without numbers.
   */
  public String getPagenames()
  { String s="";
    if ((this.leftItem()!=null)&&(this.rightItem()!=null)) // beide Seiten vorhanden -> Doppelseite
    {  
      if (this.rightItem().getFilename().equals("")==true) // rechts leer
      { s=s+this.leftItem().getFilename()+"["+this.leftItem().getNumber()+"]"; 
      }
      else if (this.leftItem().getFilename().equals("")==true) // links leer
      { s=s+this.rightItem().getFilename()+"["+this.rightItem().getNumber()+"]";
      }
      else if (this.leftItem().getFilename().equals(this.rightItem().getFilename())==true) // Einzelnvorkommen
      { s=s+DirAcces.stripAnySuffix(this.leftItem().getFilename())+"["+this.leftItem().getNumber()+" + "+this.rightItem().getNumber()+"]";
      }
      else
      { s=s+this.leftItem().getFilename()+" + "+this.rightItem().getFilename();
      }
    }
    else if (this.leftItem()!=null)
    { s=s+this.leftItem().getFilename()+"["+this.leftItem().getNumber()+"]"; 
    }
    else if (this.rightItem()!=null)
    { s=s+this.rightItem().getFilename()+"["+this.rightItem().getNumber()+"]"; 
    }
    return s;
  }

  /**
   * Grey DISABLED_COLOR is used only when neither side passes pageDefined; otherwise the colour
   * comes from the stored status's display colour.
   */
  public String getStatuscolor()
  { // Farberzeugung ( Definiere Farbenliste, Darstellung Farben )
    if ((!pageDefined(this.leftItem()))&&(!pageDefined(this.rightItem()))) // Zelle leer
    { return ANstatusType.DISABLED_COLOR; // Grau
    }
    return this.getStatus().getDispColor();
  }

  /** Ueberschriebener String Operator
  */
  public String toString()
  { String l="--";
    // Each side shows as number(form number), or "--" if missing. Example: "[left=4(2) +
    // right=--]".
    if (this.left!=null)
    { l=""+this.left.getNumber()+"("+this.left.getFormNum()+")";
    }
    String r="--";
    if (this.right!=null)
    { r=""+this.right.getNumber()+"("+this.right.getFormNum()+")";
    }
    return "[left="+l+" + right="+r+"]";
  }
}
