/*
 * Holds the page list and the current pair of facing pages for the double-page view, keeps the
 * pair's status, and renders it as HTML. setPage turns any page number into a pair: an even number
 * is the left page with the next number on the right, while an odd number is the right page after
 * its predecessor. firstPage, lastPage, gotoPage, forward and backward all pass a number through
 * setPage, and the status accessors and HTML getters read the pair it stores. setItemlist must be
 * called before navigation, since setPage does nothing while the list is null.
 */
package dradanix;

import base.ANbase;

import java.io.Serializable;

import lists.ANitemList;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
* Class Doublepagedata.
* Container Class to store data for double pages view
*
*/
public class Doublepagedata implements Serializable {
    private static final String sectionN = "Doublepagedata";
    
    /**
     * Widths in pixels of a single page image, chosen by imgSizeIndex 0 to 3; any other index
     * falls back to the L width.
     */
    private static final int SINGLEPAGE_IMG_WIDTH_S = 150;
    private static final int SINGLEPAGE_IMG_WIDTH_M = 250;
    private static final int SINGLEPAGE_IMG_WIDTH_L = 300;
    private static final int SINGLEPAGE_IMG_WIDTH_XL = 400;

    private ANitemList itemlist;
    /**
     * -1 until the first navigation; afterwards the number last stored by setPage, after any
     * first-page substitution.
     */
    private int        pgNum;
    /**
     * Created empty here so the status accessors work before any page is chosen; setPage refills
     * it in place.
     */
    private ANdoubleObject pg;

    private int    imgSizeIndex;

    /**
    * Class constructor. 
    * Sets the item list to null and creates an empty double page.
    */
    public Doublepagedata() {
        itemlist        = null;
        pgNum           = -1;
        pg              = new ANdoubleObject(null, null);
        
        // Index 1 selects the M width, 250 pixels.
        imgSizeIndex    = 1;
    }

    public void setItemlist (ANitemList list) {
        itemlist = list;
    }
    
    public void setImgSize(int i) {
        imgSizeIndex = i;
    }
    
    private int firstPageNum() {
        // 99999 means "none found": an empty list gives -1, and so would a list whose numbers are
        // all 99999 or more.
        int num=99999;
    
        for (int i=0; i<itemlist.size(); i++) {
            ANitemObject obj= (ANitemObject) itemlist.get(i);
            if (obj.getNumber() < num)
                num=obj.getNumber();
        }

        if (num < 99999)
            return num;

        return -1;
    }

    private int lastPageNum() {
        // Starting at -1, an empty list gives -1 and negative page numbers never become the
        // result.
        int num=-1;
        
        for (int i=0; i<itemlist.size(); i++) {
            ANitemObject obj= (ANitemObject) itemlist.get(i);
            if (obj.getNumber() > num)
                num=obj.getNumber();
        }

        return num;
    }

    private ANitemObject searchPgNum (int num) {
        for (int i=0; i<itemlist.size(); i++) {
            ANitemObject obj= (ANitemObject) itemlist.get(i);
        
            // Returns the first item with that number; null entries are skipped, and a null result
            // means the page is not in the list.
            if ((obj != null) 
                && (obj.getNumber() == num)) {
                return obj;
            }
        }        

        return null;
    }

    private String pageOvwName (ANitemObject obj) {
      // An empty name signals that no overview image exists for the item.
      if (ANdoubleObject.pageDefined(obj))
          return obj.uniqueOvwName();
          
      return "";
    }

    private void setPage(int pgNum) {
        if (itemlist == null) return;

        // left page num
        int left=0;
        // right page num
        int right=0;
           
        // search page numbers
        if (pgNum <= 0) {
          // Zero or negative numbers, as passed by firstPage or by backward from the first pair,
          // jump to the lowest page number.
          this.pgNum= firstPageNum();
        } else
          this.pgNum= pgNum;
        
        // Odd 5 gives left 4 and right 5; even 6 gives left 6 and right 7; a number absent from
        // the list leaves that side null.
        if (ANbase.odd(this.pgNum)) {
          left=this.pgNum-1;
          right=this.pgNum;
        } else {
          left=this.pgNum;
          right=this.pgNum+1;
        }

        if (pg == null) {
            pg= new ANdoubleObject(searchPgNum(left), searchPgNum(right));
            
        } else {
            pg.setPages(searchPgNum (left), searchPgNum (right));
        }
    }
    
    /**
     * Status and commit flag belong to the pair, not to either page item alone.
     */
    public void setStatusValue(int status) {
      pg.setStatusValue(status);
    }

    public int getStatusValue() {
      return pg.getStatusValue();
    }

    public void setCommitNeeded (boolean b) {
      pg.setCommitNeeded(b);
    }

    public boolean getCommitNeeded () {
      return pg.getCommitNeeded();
    }
    

    // jump to first page
    public void firstPage() {
      setPage(-1);
    }
    
    // jump to last page
    public void lastPage() {
      setPage(lastPageNum());
    }
    
    // goto page with given page number
    public void gotoPage(int pg) {
      setPage(pg);
    }
    
    // goto next page
    public void forward() {
        // Moves to the left page of the next pair: 5 (pair 4-5) becomes 6, and 6 (pair 6-7)
        // becomes 8; setPage then rebuilds the pair.
        if (ANbase.odd(pgNum))
            pgNum++;
        else
            pgNum=pgNum+2;
    
        setPage(pgNum);
    }

    // goto previous page
    public void backward() {
        // Moves to the right page of the previous pair: 5 becomes 3 (pair 2-3), 6 becomes 5 (pair
        // 4-5); from 1 the result -1 makes setPage go to the first page.
        if (ANbase.odd(pgNum))
            pgNum=pgNum-2;
        else
            pgNum--;
         
        setPage(pgNum);
    }
    
    private int width() {
        int w=SINGLEPAGE_IMG_WIDTH_L;
    
        switch (imgSizeIndex) {
            case 0: w=SINGLEPAGE_IMG_WIDTH_S; break;
            case 1: w=SINGLEPAGE_IMG_WIDTH_M; break;
            case 2: w=SINGLEPAGE_IMG_WIDTH_L; break;
            case 3: w=SINGLEPAGE_IMG_WIDTH_XL; break;
        }
    
        return w;
    }
    
    private String imgWidth() {
        return ""+width()+"px";
    }

    private String imgWidth2() {
        // Width of the outer table holding both pages side by side, for example 500px at the
        // default 250.
        return ""+(2*width())+"px";
    }

    private String emitIconStatusChangeMenu(ANstatus stat, boolean colored) {
        return stat.getHtmlMenuSegment(0, colored);
    }

    private String emitStatus(ANitemObject obj) {
        String s = "";
        
        // status
        s+="<DIV class=\"status-menu\">"+obj.statusName()+"</DIV>";
        
        return s;
    }

    /*********************************************************************
    *
    *   public methods here
    *
    *********************************************************************/
    
    public String getHtml_fromto() {

      // A range is shown only strictly between the first and last page numbers; with pages 1 to
      // 10, pgNum 5 gives "4 - 5", 6 gives "6 - 7", and 1 or 10 show just that number.
      if ((pgNum > firstPageNum()) && (pgNum < lastPageNum())) {
        if (ANbase.odd(pgNum))
          return ""+(pgNum-1)+" - "+pgNum;
        else
          return ""+pgNum+" - "+(pgNum+1);
      }
      
      return ""+pgNum;
    }
    
    public String getHtml_doublepages () {
        if (pg == null)
            // display nothing
            return "??";
        
        StringBuffer buf = new StringBuffer();
        // boolean left/right defined?
        boolean leftdef = (pg.leftItem()!=null) && (!(pageOvwName(pg.leftItem()).equals("")));
        boolean rightdef = (pg.rightItem()!=null) && (!(pageOvwName(pg.rightItem()).equals("")));

        // boxgrid + outer table
        buf.append("<table class=\"boxgrid\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\""
                    + imgWidth2()+"\">\n");

        buf.append("<tbody>\n");
        
        // first lines
        buf.append("  <tr>\n");

        buf.append("    <td align=\"right\">\n");
        if (leftdef) {
          buf.append("        <img src=\""+pageOvwName(pg.leftItem())+"\" "
                      +"border=\"0\" width=\"" + imgWidth() + "\" alt=\"left page\"/>\n");
        } else {
          // empty page if not defined
          buf.append("        <img src=\"transparent-1x1.png\" border=\"0\" width=\""
                      + imgWidth() + "\" alt=\"left page\"/>\n");
        }
        buf.append("    </td>\n");
      
        buf.append("    <td align=\"left\">\n");
        if (rightdef) {
          buf.append("        <img src=\""+pageOvwName(pg.rightItem())+"\" "
                      +"border=\"0\" width=\"" + imgWidth() + "\" alt=\"right page\"/>\n");
        } else {
          // empty page if not defined
          buf.append("        <img src=\"transparent-1x1.png\" border=\"0\" width=\""
                      + imgWidth() + "\" alt=\"right page\"/>\n");
        }
        buf.append("    </td>\n");
        buf.append("  </tr>\n");

        // adopt the status menu
        if (leftdef || rightdef) {
            buf.append("  <tr>\n");
            buf.append("    <td align=\"middle\" colspan=\"2\">\n");
      
            buf.append("     <DIV class=\"optionbox\">\n");
            buf.append("      <center>\n");
            buf.append(emitIconStatusChangeMenu(pg.getStatus(), false));
            buf.append("      </center>\n");
            buf.append("\n     </DIV>\n");
            buf.append("    </td>\n");
            buf.append("  </tr>\n");
        }
      
        buf.append("</tbody>\n");
        buf.append("</table>\n");
            
        return buf.toString();
    }

    public String getHtml_pagenames () {
        if (pg == null) return "";
    
        return pg.getPagenames();
    }

    public String getHtml_statuscolor () {
        // Without a pair the disabled color is used.
        if (pg == null) return ANstatusType.DISABLED_COLOR;
    
        return pg.getStatuscolor();
    }
}
