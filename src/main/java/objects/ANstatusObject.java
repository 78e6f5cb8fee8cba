/*
 * Holds one order status: a numeric id, a display colour, a message key, whether it may be
 * selected, and a count. The display name starts empty and is filled in later through setDispName.
 */
package objects;

/**
 * Auftragsstatus
 **/
public class ANstatusObject
{
    private int id = -1;
    private int count = -1;
    private String color = null;
    private String msgID = null;
    private String dispName = null;
    private boolean selectable = false;

    /**
     * Every value except the display name is fixed here; the display name stays empty until a
     * caller resolves the message key and sets it.
     */
    public ANstatusObject(int id,
                          String color,
                          String msgID,
                          boolean selectable,
                          int count)
    {
       this.id = id;
       this.count = count;
       this.color = color;
       this.msgID = msgID;
       this.dispName = "";
       this.selectable = selectable;
    }

    public int getId()
    {
        return id;
    }

    public String getColor()
    {
        return color;
    }

    public String getMsgID()
    {
        return msgID;
    }

    public boolean getSelectable()
    {
        return selectable;
    }

    public int getCount()
    {
        return count;
    }

    public void setDispName(String dispName)
    {
        this.dispName = dispName;
    }

    public String getDispName()
    {
        return dispName;
    }
}
