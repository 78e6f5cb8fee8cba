/*
 * Holds the display and bookkeeping state of one item of a topic: id and file name, review and
 * annotation status, cache-file state, overview image and PDF references, and selection and mark
 * flags. Callers build an item from its topic directory and cache state, fill in the rest through
 * setters, and then read labels and URLs. Those URLs are built from the page pool directory, the
 * topic directory and the stored names. copy() rebuilds an item field by field. The number, format
 * and status queries return neutral defaults here, and subclasses such as ANpageObject override
 * them.
 */
package objects;

import dradanix.ANannoStatus;
import dradanix.ANpagePool;
import dradanix.ANstatus;
import dradanix.ANstatusType;

import base.ANbase;
import base.DirAcces;

import java.io.File;
import java.io.Serializable;

/**
 * Generelle Oberklasse fuer die auf einem topic abzufragenden items
 **/
public class ANitemObject implements Serializable
{
    // Status der Cache-Datei (cachestatus)
    public static final int PAGE_NOT_EXIST = 0;
    /**
     * hasCacheFile and hasCacheFileError compare cachestatus against PAGE_EXIST and PAGE_ERROR;
     * any other non-negative value reads as missing.
     */
    public static final int PAGE_EXIST = 1;
    public static final int PAGE_ERROR = 2;

    // Icon-Name, zu displayen bei nicht vorhandener Ovw-Datei
    public static final String ICON_ATTENTION = "icon_achtung.png";

    /**
     * Column number for which ANpageObject.getBubbleHelp returns the file name.
     */
    public static final int FILENAME   = 1;

    private String id = null;
    private String filename = null;
    private int pdfindex = -1;          /* Index in PDF-Datei (oder -1, wenn keine) */

    /* Markiert besagtes Item */
    private boolean selected = false;

    /* Default = true; bei false wird der Status grau angezeigt */
    private boolean stateEditable = true;

    /**
     * Copies made by copy() hold the same status object, so changing its value through
     * setStatusValue affects every copy that holds it.
     */
    private ANstatus status = null;
    private boolean commitNeeded = false;
    private boolean mailingNeeded = false;
    /**
     * -1 means not yet set, and cacheStatusName reports it as "<not init>".
     */
    private int cachestatus = -1;

    private int count = -1;

    private String comment = "";

    private String pdfname = null;      /* (relativer) Name der PDF-Datei */

    private String fullovwname = null;   /* voller Pfad der Ovw-Datei */
    private String ovwname = null;       /* Name der Ovw-Datei, falls leer: Warn-Icon */
    private String topicdir = null;

    private String topicname = null;

    private ANannoStatus annostatus = null;  /* Annotationsstatus */

    private boolean marked = false;

    /**
     * The constructor takes only identity and cache state. Status, PDF, overview and annotation
     * data stay unset until their setters run.
     */
    public ANitemObject(String topicdir,
                        String topicname,
                        String id,
                        String filename,
                        int cachestatus,
                        int count)
    {
        this.selected      = false;
        this.id            = id;
        this.filename      = filename;
        this.stateEditable = true;
        this.status        = null;
        this.commitNeeded  = false;
        this.mailingNeeded = false;
        this.cachestatus   = cachestatus;
        this.count         = count;

        this.topicdir      = topicdir;
        this.topicname     = topicname;

        this.pdfname       = null;
        this.annostatus    = null;
        this.marked        = false;
    }

    /**
     * Calls the constructor with the same arguments, then re-applies every setter-held field,
     * because the constructor resets them. The status and annotation status objects are shared,
     * not cloned.
     */
    public ANitemObject copy()
    {
        ANitemObject obj = new ANitemObject(this.topicdir,
                                            this.topicname,
                                            this.id,
                                            this.filename,
                                            this.cachestatus,
                                            this.count);
        obj.setStatus(this.getStatus());
        obj.setCommitNeeded(this.getCommitNeeded());
        obj.setMailingNeeded(this.getMailingNeeded());
        obj.setCount(this.getCount());
        obj.setComment(this.getComment());
        obj.setOvwName(this.getTopicDir(), this.getFullOvwName(), this.getOvwName());
        obj.setPdfName(this.getPdfName());
        obj.setPdfIndex(this.getPdfIndex());
        obj.setStateEditable(this.getStateEditable());
        obj.setAnnoStatus(this.getAnnoStatus());
        // Mark and selection have no boolean setter, so the flags are carried over through mark
        // and setSelected or setUnselected.
        if (this.marked)
            obj.mark();
        if (this.selected)
            obj.setSelected();
        else
            obj.setUnselected();
        return obj;
    }
    public String getId()
    {
        return id;
    }
    public String getTopicname()
    {
        return topicname;
    }
    public String getFilename()
    {
        return filename;
    }
    public int getCachestatus()
    {
        return cachestatus;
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

    public void mark()
    {
        marked = true;
    }
    public void unmark()
    {
        marked = false;
    }
    public boolean getMarked()
    {
        return marked;
    }

    public void setStateEditable(boolean stateEditable)
    {
        this.stateEditable = stateEditable;
    }
    public boolean getStateEditable()
    {
        return stateEditable;
    }

    public void setStatus(ANstatus status)
    {
        this.status = status;
    }
    public ANstatus getStatus()
    {
        return status;
    }
    public void setAnnoStatus(ANannoStatus annostatus)
    {
        this.annostatus = annostatus;
    }
    public ANannoStatus getAnnoStatus()
    {
        return annostatus;
    }
    /**
     * Does nothing while no status object is set; otherwise it changes the status object in place.
     */
    public void setStatusValue(int status)
    {
        if (this.status != null)
            this.status.setValue(status);
    }
    /**
     * Returns -1 when no status is set, so callers can tell an unset status from a real value.
     */
    public int getStatusValue()
    {
        if (status == null)
            return -1;
        return status.getValue();
    }
    /**
     * The sort key is the status's count. A status must be set, because it is dereferenced without
     * a check.
     */
    public int getStatusSort()
    {
        return status.getCount();
    }
    /**
     * Uses the annotation status's count when an annotation status is present, and otherwise falls
     * back to the review status's count.
     */
    public int getAnnoStatusSort()
    {
        if (annostatus != null)
            return annostatus.getCount();
        return getStatusSort();
    }

    /**
     * A null status gives "???" instead of a display name.
     */
    public String getStatusName(ANstatus status)
    {
        String statusStr = "???";
        if (status != null)
            statusStr = status.getDispName();
        return statusStr;
    }
    public String statusName()
    {
        return getStatusName(this.getStatus());
    }

    public void setCommitNeeded(boolean b)
    {
        commitNeeded = b;
    }
    public boolean getCommitNeeded()
    {
        return commitNeeded;
    }

    public void setMailingNeeded(boolean b)
    {
        mailingNeeded = b;
    }
    public boolean getMailingNeeded()
    {
        return mailingNeeded;
    }

    public void setCacheStatus(int cachestatus)
    {
        this.cachestatus = cachestatus;
    }
    private int getCacheStatus()
    {
        return cachestatus;
    }

    public boolean hasCacheFile()
    {
        return (getCachestatus() == PAGE_EXIST);
    }
    public boolean hasCacheFileError()
    {
        return (getCachestatus() == PAGE_ERROR);
    }

    /**
     * The negative case is tested first, so the initial -1 gives "<not init>". Values such as 0 or
     * 7 both end as "missing!".
     */
    public String cacheStatusName()
    {
        if (cachestatus < 0)
            return "<not init>";
        else if (hasCacheFile())
            return "exists";
        else if (hasCacheFileError())
            return "has error!";
        else
            return "missing!";
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }
    public String getComment()
    {
        return comment;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
    public int getCount()
    {
        return count;
    }

    public void setPdfName(String pdfname)
    {
        this.pdfname = pdfname;
    }
    public String getPdfName()
    {
        return pdfname;
    }

    public void setPdfIndex(int pdfindex)
    {
        this.pdfindex = pdfindex;
    }
    public int getPdfIndex()
    {
        return pdfindex;
    }

    /**
     * Also replaces the topic directory. A leading slash is removed from the relative overview
     * name so that it can later be joined to a directory.
     */
    public void setOvwName(String topicdir, String fullovwname, String ovwname)
    {
        this.topicdir     = topicdir;
        this.fullovwname  = fullovwname;
        this.ovwname      = DirAcces.stripLeadingSlash(ovwname);
    }

    public String getOvwName()
    {
        return ovwname;
    }

    /**
     * Returns the part after the last slash: "a/b/c.png" gives "c.png". With no slash, lastIndexOf
     * is -1 and the whole name is returned. A null or empty name yields the warning icon name.
     */
    public String getOvwBasename()
    {
        if (ovwname != null && !ovwname.equals(""))
            return ovwname.substring(ovwname.lastIndexOf("/")+1);
        return getWarnIcon();
    }
    public static String getWarnIcon()
    {
        return ICON_ATTENTION;
    }
    public String getFullOvwName()
    {
        return fullovwname;
    }

    public String getTopicDir()
    {
        return topicdir;
    }

    public String getDisplayName()
    {
        return getId()+": "+getFilename();
    }

    /**
     * Joins the page pool directory with this item's topic directory; the image and PDF URLs below
     * are built under it.
     */
    public String getPoolTopicDir()
    {
        return DirAcces.includePath(ANpagePool.poolDir, topicdir);
    }

    /**
     * Requires both an existing cache file and a non-empty overview name. The name is
     * HTML-encoded, any leading slash is dropped, and it is joined to the pool topic directory;
     * otherwise the result is an empty string.
     */
    public String getImgSrcName()
    {
        if (hasCacheFile() && ovwname != null && !ovwname.equals(""))
            return DirAcces.includePath(getPoolTopicDir(), DirAcces.stripLeadingSlash(ANbase.encodeSpecCharsForHTML(ovwname)));
        return "";
    }

    public String getPDFdisplayJSPName()
    {
        // Same construction as getImgSrcName, but for the PDF name, and without any cache-file
        // check.
        if (pdfname != null && !pdfname.equals(""))
            return DirAcces.includePath(getPoolTopicDir(), DirAcces.stripLeadingSlash(ANbase.encodeSpecCharsForHTML(pdfname)));
        return "";
    }

    /**
     * Appends the overview file's modification time as an mtime query parameter, so the URL
     * changes whenever the file does. File.lastModified returns 0 for a missing file. The result
     * is empty when getImgSrcName is empty.
     */
    public String uniqueOvwName()
    {
        String imgsrcname = getImgSrcName();
        if (imgsrcname != null && !imgsrcname.equals(""))
        {
           File  fd = new File(getFullOvwName());
           return (imgsrcname + "?mtime=" + fd.lastModified());
        }
        return "";
    }

    public String getUniqName()
    {
        return id;
    }

    /**
     * Together with hasLandscapeFormat, this treats every page of a plain item as landscape.
     */
    public boolean hasPortraitFormat()
    {
        return false; // in der obersten Item-Klasse gibt es zwischen Hoch- und Querformat-Seiten keine Differenzierung (entspricht "alle Seiten Querformat")
    }
    public boolean hasLandscapeFormat()
    {
        return true;
    }

    // liefert in der obersten Item-Klasse erstmal einen leeren String, dann zuweisen in Erben
    public String getBubbleHelp(int column)
    {
        return "";
    }

    /**
     * A non-editable item always gets the disabled colour without the status being touched;
     * otherwise a status must be set.
     */
    public String statusColor()
    {
        if (!stateEditable)
            return ANstatusType.DISABLED_COLOR;
        return status.getDispColor();
    }
    /**
     * Same rule as statusColor, but asks the status for the colour of the given status value.
     */
    public String statusColorNum(int forStatus)
    {
        if (!stateEditable)
            return ANstatusType.DISABLED_COLOR;
        return status.getDispColor(forStatus);
    }

    /**
     * Defaults for the release, numbering and negative-status queries; -1 stands for no number.
     */
    public boolean istFreigegeben()
    {
        return false;
    }
    public int getNumber()
    {
        return -1;
    }
    public int getOneupNum()
    {
        return -1;
    }
    public int getFormNum()
    {
        return -1;
    }
    public boolean hasNegativeStatus()
    {
        return false;
    }

    // Return Annotation-Status-Icon-Name
    public String getAnnoStatusIconname()
    {
        // Both the icon name and its bubble help are resolved statically from the annotation
        // status field, which is passed through even when it is null.
        return ANannoStatus.getIconname(annostatus);
    }
    public String getAnnoStatusIconBubbleHelp()
    {
        return ANannoStatus.getIconBubbleHelp(annostatus);
    }

    /* Return html-code for displaying the row implicitly defined by this object */
    public String toHtml()
    {
        return getDisplayName();
    }

    public String toString()
    {
        // Prints the readable cache state from cacheStatusName rather than the raw number.
        return ("(id: name)" + getDisplayName() +
                ", topicdir=" + topicdir + ", topicname=" + topicname +
                ", ovwname=" + ovwname +
                ", cachestatus=" + cacheStatusName() +
                ", status=" + status);
    }
}
