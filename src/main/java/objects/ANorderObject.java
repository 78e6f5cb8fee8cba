/*
 * Describes an order topic with an order number: a standard order, or a language or imprinting
 * variant of a named master order. It adds a type and a master name to the topic data and uses
 * them for the type letter and the bubble help texts. The order and booklet selection buttons are
 * rendered as HTML submit inputs whose names carry the topic's unique id.
 */
package objects;

import client_server.ANprotocol;

import java.io.Serializable;

import tree.ANtree;

/**
 * Daten des subtopics
 **/
public class ANorderObject extends ANtopicObject implements Serializable
{
    /** Typ: 0 = Standard-Auftrag, 1 = Sprachvariante, 2 = Impressionsvariante
     *  eines Master-Auftrages [MasterName]
     */
    private int  type   = -1;
    /**
     * masterName and number start empty. The constructor sets type to 0, the standard order.
     */
    private String masterName = null;
    private String number = "";

    public ANorderObject(String serverName,
                         String name,
                         String desc,
                         int property,
                         String cc,
                         String bcc,
                         boolean booklets,
                         String companyName)
    {
        super(serverName, name, desc, property, cc, bcc, booklets, companyName);
        type       = 0;
        masterName = "";
        number     = "";
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
       return type;
    }

    /**
     * For the master-name column, only variants (type 1 or 2) get help text. For the name, server
     * and booklet columns, a type of 0 or below reads as standard, and types 1 and 2 mention the
     * master name. Any other type, and any display mode not matched, falls through to the
     * superclass.
     */
    public String getBubbleHelp(int column)
    {
        if (column == MASTERNAME_COLUMN)
        {
            if (type <= 0)
                return "";
            return getMsg("master");
        }
        else if (column == SOLBEVIO_COLUMN)
        {
            if (getDisplayMode() == SP_SOLBEVIO)
                return getMsg("solbevio");
            else if (getDisplayMode() == SP_WEBCHECKVIEWER)
                return getMsg("webcheckviewer");
            else if (getDisplayMode() == SP_PDFVIEWER)
                return getMsg("pdfviewer");
        }
        else if (column == NAME_COLUMN || column == SERVERNAME_COLUMN || column == BOOKLET_COLUMN)
        {
            if (type <= 0)
                return getMsg("standard");
            Object[] obj = { getMasterName() };
            if (type == 1)
                return getMsg("languageVari", obj);
            else if (type == 2)
                return getMsg("imprintingVari", obj);
        }
        return super.getBubbleHelp(column);
    }

    /**
     * Single-letter marker for the type column: 1 gives "L", 2 gives "I", and anything else gives
     * an empty string.
     */
    public String getTypeName()
    {
       if (type <= 0)
           return "";
       else if (type == 1)
           return "L";
       else if (type == 2)
           return "I";
       return "";
    }

    public void setMasterName(String masterName)
    {
       this.masterName = masterName;
    }

    public String getMasterName()
    {
       return masterName;
    }

    public void setNumber(String number)
    {
       this.number = number;
    }

    // Return order-number
    public String getNumber()
    {
       return number;
    }

    public int getTopicType()
    {
       return ANprotocol.I2K_ORDER_TOPIC; // standard order
    }

    /**
     * The button label is the given value if it is non-empty, else the display id. The name
     * "selectorder:<unique id>" lets the form handler recover the topic, and both parts are
     * HTML-escaped.
     */
    public String toHtml(String value)
    {
        String style = "";
        String onMouseEvent = "";
        String statusColor = statusColor();
        String value_for_INPUT = getDisplayID();

        if (value != null && !value.equals(""))
            value_for_INPUT = value;

        // The inherited statusColor returns an empty string, so no style attribute is added unless
        // a subclass supplies a colour.
        if (!statusColor.equals(""))
            style = "style=\"background-color:" + statusColor + ";\" ";

        /* Order submit buttons */
        String retHtml = "  <INPUT class=\"order-item\" "+style+onMouseEvent+"\n"+
                         "         name=\"selectorder"+":"+
                         ANtree.escapeHtml(getUniqueID())+"\"\n"+
                         "         value=\""+ANtree.escapeHtml(value_for_INPUT)+"\"\n"+
                         "         type=\"submit\">\n"+
                         "  </INPUT>\n";
        return retHtml;
    }

    /* Return html-code for displaying the row implicitly defined by this object */
    public String toHtml()
    {
        return toHtml("");
    }

    /**
     * Returns nothing when booklets are disabled for this topic; otherwise it returns a fixed
     * "Booklets" button named "selectbooklet:<unique id>".
     */
    public String toHtml_booklet()
    {
        if (!getBooklets())
            return "";

        String style = "";
        String onMouseEvent = "";
        String statusColor = statusColor();

        if (!statusColor.equals(""))
            style = "style=\"background-color:" + statusColor + ";\" ";

        /* Order submit buttons */
        String retHtml = "  <INPUT class=\"order-item-booklet-button\" "+style+onMouseEvent+"\n"+
                         "         name=\"selectbooklet:"+
                         ANtree.escapeHtml(getUniqueID())+"\"\n"+
                         "         value=\""+"Booklets"+"\"\n"+
                         "         type=\"submit\">\n"+
                         "  </INPUT>\n";
        return retHtml;
    }
}
