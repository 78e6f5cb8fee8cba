/*
 * Holds the base data of a topic shown in a list: server, name, description, property, copy
 * addresses, multiuser mail address, booklet flag, display mode and company. The unique id is
 * computed once in the constructor from the name and the server, and static helpers split such an
 * id back into its parts. The type, number, bubble help and HTML rendering return neutral values
 * or plain text here, and subclasses override them. Localised texts are looked up under the
 * section named by sectionN.
 */
package objects;

import base.LanguageBundle;

import java.io.Serializable;

/**
 * Generelle Oberklasse fuer die verschiedenen Topics: ANorderObject, ANtreeFolderObject, ...
 *
 * Notiert werden hier u.a.
 *   - die CC-Adresse
 *   - die BCC-Adresse
 *   - bei Multiuser-Auftraegen die Mail-Adresse des Users
 *   - ob Booklets auswaehlbar sein sollen
 **/
public class ANtopicObject implements Serializable
{
    public static final String sectionN = "ANtopicObject";

    /**
     * Property values are compared for equality in hasProperty, not tested as bits.
     */
    public static final int NO_PROPERTY = 0   ; /* default */
    public static final int UPLOADABLE = 1    ; /* Upload moeglich */

    /**
     * The display mode chooses the bubble help text of the SOLBEVIO column; SP_UNDEFINED gives
     * none.
     */
    public static final int SP_UNDEFINED        = -1;
    public static final int SP_PDFVIEWER        = 0;
    public static final int SP_SOLBEVIO        = 1;
    public static final int SP_WEBCHECKVIEWER   = 2;

    /**
     * Column numbers passed to getBubbleHelp by callers.
     */
    public static final int VARIANTTYPE_COLUMN = 1;
    public static final int NAME_COLUMN = 2;
    public static final int SERVERNAME_COLUMN = 3;
    public static final int BOOKLET_COLUMN = 4;
    public static final int MASTERNAME_COLUMN = 5;
    public static final int SOLBEVIO_COLUMN = 6;
    public static final int TREE_NODETYPE_COLUMN = 7;
    public static final int UPLOAD_COLUMN = 8;

    private String serverName = null; /* Name des zugehoerigen Servers */
    private String topicname = null;
    private String id = null;         /* [Auftragsname]:[Server-Name], bei leerem Server-Namen nur [Auftragsname] */
    private String topicdesc = null;
    private int   property = NO_PROPERTY;

    private String cc = null;
    private String bcc = null;
    private String multiuser = null;     /* Mail-Adresse des Users bei Multiuser-Auftraegen */
    private boolean booklets = false;
    private boolean selected = false;
    private int displayMode = SP_UNDEFINED;
    private String companyName = null;

    public ANtopicObject(String serverName,
                         String topicname,
                         String topicdesc,
                         int property,
                         String cc,
                         String bcc,
                         boolean booklets,
                         String companyName)
    {
        this.selected    = false;
        this.serverName  = serverName;
        this.topicname   = topicname;
        this.topicdesc   = topicdesc;
        this.property    = property;
        this.cc          = cc;
        this.bcc         = bcc;
        this.booklets    = booklets;
        this.id          = constructUniqueID(); /* ID mit globalem Unterscheidungsmerkmal [Auftragsname]:[Server-name] */
        this.companyName = companyName;
    }

    protected String getMsg(String msgID)
    {
        return LanguageBundle.getMsg(sectionN, msgID);
    }
    protected String getMsg(String msgID, Object[] args)
    {
        return LanguageBundle.getMsg(sectionN, msgID, args);
    }
    protected String getMsg(String section, String msgID)
    {
        return LanguageBundle.getMsg(section, msgID);
    }

    /**
     * Name "A1" with server "srv" gives "A1:srv", and an empty server name gives just "A1".
     * serverName must not be null, because equals is called on it.
     */
    private String constructUniqueID()
    {
        String id = topicname;
        if (!serverName.equals(""))
          id += ":" + serverName;
        return id;
    }

    public void setSelected()
    {
        selected = true;
    }
    public void setUnselected()
    {
        selected = false;
    }
    public boolean getSelected()
    {
        return selected;
    }

    public String getServerName()
    {
        return serverName;
    }
    public void setDisplayMode(int displayMode)
    {
        this.displayMode = displayMode;
    }
    public int getDisplayMode()
    {
        return displayMode;
    }
    public String getName()
    {
        return topicname;
    }
    public String getDesc()
    {
        return topicdesc;
    }
    /**
     * Topics without an order number ignore the value and report an empty string; ANorderObject
     * overrides both methods.
     */
    public void setNumber(String number)
    {
        // ignore
    }
    public String getNumber()
    {
        return "";
    }
    public String getCC()
    {
        return cc;
    }
    public String getBCC()
    {
        return bcc;
    }
    public void setMultiuserMailAdr(String multiuser)
    {
       this.multiuser = multiuser;
    }
    public String getMultiuserMailAdr()
    {
       return multiuser;
    }
    public boolean getBooklets()
    {
    	return booklets;
    }
    public int getType()
    {
       return -1;
    }

    /**
     * Display modes other than the three known ones give an empty string. The upload help appears
     * only when the property equals UPLOADABLE exactly.
     */
    public String getBubbleHelp(int column)
    {
        if (column == SOLBEVIO_COLUMN)
        {
            if (getDisplayMode() == SP_SOLBEVIO)
                return getMsg("solbevio");
            else if (getDisplayMode() == SP_WEBCHECKVIEWER)
                return getMsg("webcheckviewer");
            else if (getDisplayMode() == SP_PDFVIEWER)
                return getMsg("pdfviewer");
        }
        else if (column == UPLOAD_COLUMN && hasProperty(UPLOADABLE))
        {
            return getMsg("upload");
        }
        return "";
    }
    public String getTypeName()
    {
        return "";
    }
    public String getMasterName()
    {
       return "";
    }
    public boolean hasProperty(int prop)
    {
        return (property == prop);
    }
    /**
     * Any property value other than the two known ones gives "unknown value".
     */
    public String getPropertyString()
    {
        if (hasProperty(NO_PROPERTY))
            return "NO_PROPERTY";
        else if (hasProperty(UPLOADABLE))
            return "UPLOADABLE";
        return "unknown value";
    }
    public String getUploadName()
    {
        if (hasProperty(UPLOADABLE))
            return "U";
        return "";
    }

    /**
     * An empty name gives only the description: name "" and description "Test" give "Test".
     * getName must not return null.
     */
    public String getNameDesc()
    {
        if (!getName().equals(""))
            return (getName() + ": " + getDesc());
        return getDesc();
    }
    /* merely recovers nameDesc() */
    public String getDisplayID()
    {
       return getNameDesc();
    }
    /* returned uID is constructed as "[#Auftragsname]:[#Server-name]" */
    public String getUniqueID()
    {
        return id;
    }
    /**
     * Takes everything after the last colon, so "A:B:srv" gives "srv". Without a colon,
     * lastIndexOf is -1 and the whole string comes back. Null gives null.
     */
    public static String getServerNameFromUniqueID(String uniqueId)
    {
        if (uniqueId == null)
            return null;
        return uniqueId.substring(uniqueId.lastIndexOf(":") + 1);
    }
    /**
     * Keeps everything before the last colon, so a topic name that contains colons survives:
     * "A:B:srv" gives "A:B".
     */
    public static String getIdFromUniqueID(String uniqueId)
    {
        if (uniqueId == null)
            return null;
        if (uniqueId.lastIndexOf(":") < 0)   /* leerer Server-Name: ID ist nur [Auftragsname] */
            return uniqueId;
        return uniqueId.substring(0, uniqueId.lastIndexOf(":"));
    }
    public String getCompanyName()
    {
        return companyName;
    }
    public int getTopicType()
    {
       return -1; // undefined
    }
    /**
     * The empty default means the subclass toHtml methods emit no background style.
     */
    public String statusColor()
    {
        return "";
    }
    public String getPoolID()
    {
       return null;
    }
    /* Return html-code for displaying the row implicitly defined by this object */
    public String toHtml()
    {
        return getDisplayID();
    }
    /* Return value, if not null or emptyString,
       else as string concatenation of a ANtopic's name and description */
    public String toHtml(String value)
    {
        // Falls back to the name-and-description text when the value is null or empty.
        if (value != null && !value.equals(""))
          return value;
        return getDisplayID();
    }
    public String toHtml_booklet()
    {
        return "";
    }
    public String toString()
    {
       return getNameDesc();
    }
}
