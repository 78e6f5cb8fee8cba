/*
 * Represents one page of a topic. It adds the overall page number, the form number and the 1-up
 * number within the form to the item data. The page's review status is passed in at construction
 * and drives the status checks and the negative-status flag. The page, form and 1-up numbers also
 * form the page's unique name.
 */
package objects;

import dradanix.ANpageStatusType;
import dradanix.ANstatus;

import base.LanguageBundle;

import java.io.Serializable;

/**
 * Daten einer Seite in einem Topic
 **/
public class ANpageObject extends ANitemObject implements Serializable
{
    private static final String sectionN = "ANpageObject";

    private int pagenum   = -1;  /* Gesamtseitennummer */
    private int oneupnum  = -1;  /* 1-up-Nummer innerhalb der Form */
    private int formnum   = -1;  /* Formnummer */

    /**
     * The status is set straight after the superclass constructor, which leaves it null.
     */
    public ANpageObject(String topicdir,
                        String topicname,
                        String id,
                        String filename,
                        ANstatus status,
                        int cachestatus,
                        int count)
    {
        super(topicdir, topicname, id, filename, cachestatus, count);
        super.setStatus(status);
    }

    private String getMsg(String msgID)
    {
      return LanguageBundle.getMsg(sectionN, msgID);
    }

    /**
     * Passes the same status object to the new page's constructor. It then copies the flags,
     * count, comment, PDF reference, selection and the three numbers.
     */
    public ANitemObject copy()
    {
        ANpageObject pgObj = new ANpageObject(this.getTopicDir(),
                                              this.getTopicname(),
                                              this.getId(),
                                              this.getFilename(),
                                              this.getStatus(),
                                              this.getCachestatus(),
                                              this.getCount());
        pgObj.setCommitNeeded(this.getCommitNeeded());
        pgObj.setMailingNeeded(this.getMailingNeeded());
        pgObj.setCount(this.getCount());
        pgObj.setComment(this.getComment());
        pgObj.setPdfIndex(this.getPdfIndex());
        pgObj.setPdfName(this.getPdfName());

        if (this.getSelected())
            pgObj.setSelected();
        else
            pgObj.setUnselected();

        pgObj.setFormNum(this.formnum);
        pgObj.setPageNum(this.pagenum);
        pgObj.setOneupNum(this.oneupnum);

        return pgObj;
    }

    public String getName()
    {
        return getFilename();
    }

    public void setFormNum(int formnum)
    {
        this.formnum = formnum;
    }
    public int getFormNum()
    {
        return formnum;
    }
    public void setPageNum(int pagenum)
    {
        this.pagenum = pagenum;
    }
    public int getPageNum()
    {
        return pagenum;
    }
    public void setOneupNum(int oneupnum)
    {
        this.oneupnum = oneupnum;
    }
    public int getOneupNum()
    {
        return oneupnum;
    }

    /**
     * Only the FILENAME column has help text, namely the file name itself; every other column
     * gives an empty string.
     */
    public String getBubbleHelp(int column)
    {
        if (column == FILENAME)
            return getFilename();
        return "";
    }

    /**
     * These checks compare the status value with the page status constants, so a status must be
     * set.
     */
    public boolean istUngeprueft()
    {
        return (getStatus().getValue() == ANpageStatusType.UNGEPRUEFT);
    }
    public boolean fuerKorrektur()
    {
        return (getStatus().getValue() == ANpageStatusType.KORREKTUR);
    }
    public boolean istFreigegeben()
    {
        return (getStatus().getValue() == ANpageStatusType.FREIGEGEBEN);
    }
    public boolean istKorrigiert()
    {
        return (getStatus().getValue() == ANpageStatusType.KORRIGIERT);
    }

    /**
     * A file "p.pdf" with page 3 and 1-up 1 gives "p.pdf_3-1"; unset numbers appear as -1.
     */
    public String getUniqName()
    {
        return (getFilename()+"_"+pagenum+"-"+oneupnum);
    }

    public int getNumber() // Gesamtseitennummer
    {
        return getPageNum();
    }

    /**
     * Only a page marked for correction counts as negative.
     */
    public boolean hasNegativeStatus()
    {
        return fuerKorrektur();
    }

    public String toString()
    {
        return (super.toString() + " [pagenum=" + pagenum +
                ", formnum=" + formnum +
                " oneupnum=" + oneupnum + "]");
    }
 }
