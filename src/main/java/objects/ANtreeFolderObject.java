/*
 * Represents a user tree-folder topic that carries a pool id and the multiuser mail address. It
 * renders as a submit button named after the topic's unique id and labelled with its description.
 * It also supplies its own bubble help for the node-type column.
 */
package objects;

import client_server.ANprotocol;

import java.io.Serializable;

import tree.ANtree;

/**
 * Daten des Userfolder
 **/
public class ANtreeFolderObject extends ANtopicObject implements Serializable
{
    private String poolID = null; /* Pool-ID */

    public ANtreeFolderObject(String serverName,
                              String name,
                              String desc,
                              int property,
                              String cc,
                              String bcc,
                              String multiuser,
                              boolean booklets,
                              String companyName)
    {
        // The superclass always receives false for booklets, whatever is passed here, so
        // getBooklets is false for folders. The multiuser address is stored afterwards through the
        // setter.
        super(serverName, name, desc, property, cc, bcc, false, companyName);
        super.setMultiuserMailAdr(multiuser);
    }

    public void setPoolID(String poolID)
    {
        this.poolID = poolID;
    }

    public int getTopicType()
    {
       return ANprotocol.TREEFOLDER_TOPIC; // tree folder
    }

    public String getPoolID()
    {
        return poolID;
    }

    public String getBubbleHelp(int column)
    {
        if (column == TREE_NODETYPE_COLUMN)
            return getMsg("treefolder");
        // Every column other than the node type uses the topic rules for the SOLBEVIO and upload
        // columns.
        return super.getBubbleHelp(column);
    }

    /* Return html-code for displaying the row implicitly defined by this object */
    public String toHtml(String value)
    {
        // The button label is always the description, whatever value is passed. The name
        // "selecttreenode:<unique id>" is escaped as a whole, and the row ends with a line break.
        String style = "";
        String onMouseEvent = "";
        String retHtml = "";
        String name_for_INPUT = "";
        String value_for_INPUT = "";

        String statusColor = statusColor();

        if (!statusColor.equals(""))
            style = "style=\"background-color:" + statusColor + ";\" ";

        name_for_INPUT  = "selecttreenode:"+getUniqueID();
        value_for_INPUT = getDesc();

        /* Treefolders selection name */
        retHtml = "  <INPUT class=\"folder-item\" "+style+onMouseEvent+"\n"+
                  "         name=\""+ANtree.escapeHtml(name_for_INPUT)+"\"\n"+
                  "         value=\""+ANtree.escapeHtml(value_for_INPUT)+"\"\n"+
                  "         type=\"submit\">\n"+
                  "  </INPUT>"+
                  "<br>\n";
        return retHtml;
    }

    /* Return html-code for displaying the row implicitly defined by this object */
    public String toHtml()
    {
        return toHtml("");
    }
}
