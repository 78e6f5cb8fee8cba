/*
 * Registry of ANstatusObject entries, kept as an ArrayList in registration order and searched by
 * id. It supplies display names, colors and HTML select menus for ANstatus values.
 */
package dradanix;

import base.LanguageBundle;

import java.io.Serializable;
import java.util.ArrayList;

import objects.ANstatusObject;

public class ANstatusType extends ArrayList implements Serializable {

  public static final String DEFAULT_COLOR = "rgb(255, 255, 255)";
  public static final String DISABLED_COLOR = "rgb(196, 196, 196)";

  public final static String GREEN = "rgb(175, 215, 175)";
  public final static String RED = "rgb(215, 175, 175)";
  public final static String BLUE = "rgb(175, 175, 215)";
  public final static String YELLOW = "rgb(215, 215, 155)";
  public final static String WHITE = "rgb(255, 255, 155)";

  public final static int ALL = -1;
  public final static boolean SELECTABLE = true;
  public final static boolean NOT_SELECTABLE = false;

  /**
   * Number of entries registered so far; passed to each new ANstatusObject.
   */
  private int counter = -1; 

  public ANstatusType() {
    super();
    counter = 0;
  }

  private String getMsg(String msgID) {
    return LanguageBundle.getMsg("", msgID); }

  /**
   * Linear scan by id; returns null when no entry has this id.
   */
  public ANstatusObject lookup(int value) {
     for (int i=0; i<size(); i++) {
      ANstatusObject sObj = (ANstatusObject)get(i);
      if (sObj.getId()==value) return (sObj);
     }
     return (null);
  }

 /**
  * A second registration with an existing id is ignored and does not advance counter.
  */
 public void register(int id, String color, String msgID, boolean selectable) {
     if (lookup(id)==null) {
       add(new ANstatusObject(id, color, msgID, selectable, counter));  
       counter++; 
     }
  }


  public void setDescription(int value, String description) {
     if (lookup(value)!=null) {
        lookup(value).setDispName(description);
     }
  }

  public int getCount(int value)  {
    // There is no null check here, so an unregistered value throws a NullPointerException.
    return (lookup(value).getCount());
  }

  public String getDispColor(int value) {
    ANstatusObject so = lookup(value);
    if (so == null) return (DEFAULT_COLOR);
    else return (so.getColor());
  }

  public String getMsgID(int value) {
    if (lookup(value)==null) return ("???");
    else return (lookup(value).getMsgID());
  }

  /**
   * Unknown values show as "???"; otherwise a name set through setDescription() wins over the
   * localized text of the message ID.
   */
  public String getDispName(int value) {
    ANstatusObject obj = lookup(value);
    if (obj==null) return ("???");
    else {
       if ((obj.getDispName() != null) && (!obj.getDispName().equals(""))) {
           return (obj.getDispName());
       }
       else return (getMsg(obj.getMsgID()));
    }
  }


  // status change menu //

  private String emitStatusChangeMenuOption(ANstatusObject sObj, int selvalue, boolean colored) {
    if (sObj == null) return ("");
    String s = "";
    int forStatus = sObj.getId();
    String sel = ""; String color = ""; String style=""; String classid="";
    if (selvalue == forStatus) sel = "selected ";
    else sel = "";
    color = getDispColor(forStatus);
    if (colored) style = "style=\"background-color: "+color+"; border-width: 0;\" ";
    else style = "style=\"border-width: 0;\" ";

    // A non-selectable option is shown greyed out with an empty value, unless it is the current
    // value, so the current status always stays selectable.
    if (!sObj.getSelectable() && (selvalue != forStatus)) {
        classid = "class=\"option-disabled\"";
        s += "<OPTION disabled "+classid+style+sel+" value=\"\">"+getDispName(forStatus)+"</OPTION>\n";
    }
    else {
        s = "<OPTION "+classid+style+sel+" value=\""+forStatus+"\">"+getDispName(forStatus)+"</OPTION>\n";
    }
    return(s);
  }


  /**
   * Builds a select named "item" plus count, for example "item7" for count 7, colored with the
   * current value's color, and skips options whose id is marked in disabled.
   */
  public String getHtmlMenuSegment(int count, int value, boolean colored, boolean[] disabled) {
    String s = "";
    String style="";

    if (colored) style = "style=\"background-color: "+getDispColor(value)+"; \"";
    else style = "";

    s = "<SELECT class=\"status-menu\" "+style+" name=\"item"+count+"\">\n";

    for (int i=0; i<size(); i++) {
      ANstatusObject sObj = (ANstatusObject)super.get(i);

     // disabled is indexed by status id, so an id at or beyond its length throws
     // ArrayIndexOutOfBoundsException.
     if (!disabled[sObj.getId()]) {
	s += emitStatusChangeMenuOption(sObj, value, colored);
     }
    }
    s += "</SELECT>\n";
    return (s);
  }

  public String toString() {
      String s = "[";
      for (int i=0; i<size(); i++) {
        ANstatusObject sObj = (ANstatusObject)get(i);
        // Display names are joined with no separator, and entries without a custom name appear as
        // null.
        s += sObj.getDispName();
      }
      s+="]";
      return (s);
  }

}
