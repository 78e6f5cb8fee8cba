/*
 * Holds one entry of a topic's history: date, user, affected name, action code and success, plus a
 * selection flag for table operations. getActionName maps ANprotocol action codes to localized
 * message ids. toHtml formats the entry for display and wraps failed actions in red. In order
 * mode, toHtml replaces page ids with the number and oneup number looked up in the topic.
 */
package objects;

import dradanix.ANtopic;

import base.LanguageBundle;

import client_server.ANprotocol;

import java.io.Serializable;
import java.util.Date;

// Objekt zu einem Eintrag in der Historie eines Topics
public class ANhistoryObject implements Serializable
{
  private static final String sectionN="ANhistoryObject";

  private Date date=null;
  private String username=null;
  private String name=null;
  private int action=-1;
  private boolean successful=false;
  private boolean selected=false; // Tabellenfeld wird fuer bestimmte Operationen verwendet
  
  public ANhistoryObject(Date date, String username, String name, int action, boolean successful)
  { this.date=date;
    this.username=username;
    this.name=name;
    this.action=action;
    this.successful=successful;
    
    this.selected=false;
  }
  
  // Hilfsroutinen
  private String getMsg(String msgID)
  { return LanguageBundle.getMsg(ANhistoryObject.sectionN,msgID);
  }
  
  private String getMsg(String section,String msgID)
  { return LanguageBundle.getMsg(section,msgID);
  }

  public void setSelected()
  { this.selected=true;
  }

  public void setUnselected()
  { this.selected=false;
  }
  
  public boolean getSelected()
  { return this.selected;
  }
  
  public String getName()
  { return this.name;
  }
  
  
  /**
   * A missing date on either side makes after() return true and before() return false. With a
   * missing date, a.after(b) and b.after(a) are therefore both true.
   */
  public boolean after(ANhistoryObject obj)
  { if ((this.date==null)||(obj.date==null))
    { return true;
    }
    return this.date.after(obj.date);
  }

  public boolean before(ANhistoryObject obj)
  { if ((this.date==null)||(obj.date==null))
    { return false;
    }
    return this.date.before(obj.date);
  }
  
  public String getDateTime()
  { return LanguageBundle.getDateTime(this.date);
  }
  
  public String getUsername()
  { return this.username;
  }
 
  public int getAction()
  { return this.action;
  }
  
  /**
   * Unlisted codes fall back to "unknownAct". The id is looked up in this class's own message
   * section.
   */
  public String getActionName(int act)
  { String msgId="unknownAct";
    switch(act)
    { case ANprotocol.UNKNOWN_ACT: msgId="unknownAct";break;
      case ANprotocol.PASSED_ACT: msgId="passedAct";break;
      case ANprotocol.REFUSED_ACT: msgId="refusedAct";break;
      case ANprotocol.UPLOAD_ACT: msgId="uploadAct";break;
      default: msgId="unknownAct";break;
    }
    return this.getMsg(msgId);
  }
  
  public String getActionName()
  { return getActionName(this.action);
  }
   
  /**
   * Gives "" for successful entries. Otherwise it gives the "msg.error" text from the section
   * named "" followed by ": ".
   */
  public String getErrorPrefix()
  { if (this.successful==true)
    { return "";
    }
    return this.getMsg("","msg.error")+": ";
  }
  
  public String statusColor()
  { String color="rgb(255, 255, 255)";
    // Always gives an empty string.
    return "";
  }
  
  private String displayname()
  { return this.name+"  ["+this.username+", "+this.getDateTime()+"]";
  }

  private String balloonHelp()
  { return this.displayname();
  }

  /**
   * The name is translated only in order mode, only for PASSED or REFUSED actions, and only when
   * the topic finds an item whose id equals the stored name. Otherwise the raw name is shown.
   * Example: number 7 with oneup number 2 gives "<page> 7, <nutzen> 2", and the second part
   * appears only when the oneup number is above 1.
   */
  public String toHtml(ANtopic to)
  { String dispname=this.name;
    if (to.isOrderMode()==true) // im OrderModus werden Seitennamen uebersetzt
    { if ((this.action==ANprotocol.PASSED_ACT)||(this.action==ANprotocol.REFUSED_ACT)) // im Bestellmodus nur bei einer Seitenaktion noetig
      { ANitemObject io=to.searchId(this.name);
        if (io!=null)
        { dispname=this.getMsg("ANitemListView","html.page")+" "+io.getNumber();
          if(io.getOneupNum()>1)
          { dispname+=", "+this.getMsg("ANitemListView","html.nutzen")+" "+io.getOneupNum();
          }
        }
      }
    }
    if (this.successful==true)
    { return this.getDateTime()+": ["+this.getActionName()+"] "+this.getMsg("actionBy")+" "+this.username+" <-- "+dispname;
    }
    return "<font color=\"red\">"+this.getErrorPrefix()+this.getDateTime()+": ["+this.getActionName()+"] "+this.getMsg("actionBy")+" "+this.username+" <-- "+dispname+"</font>";
  }
  
  /** Ueberschriebener String Operator
  */
  public String toString()
  { return this.displayname()+": "+this.getDateTime();
  }
  
}
