/*
 * Describes one uploaded file: its browser file name, web path, topic, upload time, size and
 * selection state. The display name is built once in the constructor from the values current at
 * that moment. toHtml and toString build their labels again from the current topic and date. The
 * file renders as a submit button whose attribute values are escaped.
 */
package objects;

import base.LanguageBundle;

import java.io.Serializable;
import java.util.Date;

/**
 * Daten der hochgeladenen Datei.
 **/
public class ANuploadedFileObject implements Serializable
{
    private String name = null;
    private String browsername = null;
    private String fullwebname = null;
    private String topic = null;
    private Date date = null;
    private long filesize = -1;
    private String encoding = null;
    private String contentType = null;
    private int status = -1;
    private boolean selected = false;

    public ANuploadedFileObject(String browsername,
                                String fullwebname)
    {
        this.selected       = false;
        this.browsername    = browsername;
        this.fullwebname    = fullwebname;
        this.topic          = null;
        this.date           = new Date();
        this.filesize       = -1;
        this.encoding       = null;
        this.contentType    = null;
        this.status         = -1;
        // Built from the state at construction, when the topic is still null and the date is the
        // current time. Later calls to setTopic or setDateTime do not change what getName returns.
        this.name           = displayname();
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

    public void setDateTime(Date date)
    {
        this.date = date;
    }

    public void setFilesize(long filesize)
    {
        this.filesize = filesize;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }
    public String getName()
    {
        return name;
    }
    public String getFullwebname()
    {
        return fullwebname;
    }
    public String getBrowsername()
    {
        return browsername;
    }
    public long getFileSize()
    {
        return filesize;
    }
    public int getStatus()
    {
        return status;
    }

    /**
     * Always returns an empty string, so toHtml never adds a background style.
     */
    public String statusColor()
    {
        String color = "rgb(255, 255, 255)";  // white

        return "";
    }

    private String displayname()
    {
        return browsername+"  ["+topic+", "+LanguageBundle.getDateTime(date)+"]";
    }

    private String balloonHelp()
    {
        return LanguageBundle.getDateTime(date)+": "+getBrowsername()+"  -->  "+topic;
    }

    /**
     * Escapes the five HTML-special characters for use inside a double-quoted attribute: a"b<c
     * becomes a&quot;b&lt;c. A null input gives an empty string. Each ampersand is replaced
     * individually, so text that already contains entities is escaped again.
     */
    private static String htmlAttr(String s)
    {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    /* Return html-code for displaying the row implicitly defined by this object */
    public String toHtml()
    {
        String style = "";
        String onMouseEvent = "";
        String retHtml = "";

        // Unlike getName, the label and the title tooltip here are rebuilt on each call, so they
        // show the current topic and date.
        String statusColor = statusColor();

        if (!statusColor.equals(""))
            style = "style=\"background-color:" + statusColor + ";\" ";

        /* Upload file submit button */
        retHtml = "  <INPUT class=\"folder-item\" "+style+onMouseEvent+"\n"+
                  "         name=\"selectUploadFile\"\n"+
                  "         value=\""+htmlAttr(displayname())+"\"\n"+
                  "         title=\""+htmlAttr(balloonHelp())+"\"\n"+
                  "         type=\"submit\">\n"+
                  "  </INPUT>\n";
        return retHtml;
    }

    public String toString()
    {
        return (getBrowsername()+": "+getFullwebname()+"\n  ["+
                topic+", "+LanguageBundle.getDateTime(date)+"]");
    }
}
