/*
 * Holds topic objects in an ArrayList, keeps them ordered by one of seven comparators chosen by
 * the sort field, and renders them as an HTML table. The bulk Vector load, the sort-key setter and
 * the display-name-mode setter each re-sort the list at once. The name comparators read
 * dispnamemode through getSortName at compare time, so one mode drives both the order and the text
 * in the name column. toHtml first scans the whole list to decide which optional columns to show,
 * then writes a header and one row per object, with cells in matching order.
 */
package lists;

import dradanix.ANglobalEnv;

import base.ANlogger;
import base.LanguageBundle;

import client_server.ANprotocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import login.User;

import objects.ANtopicObject;

/**
 * Elements are stored raw and cast to ANtopicObject by every comparator, scan and renderer below,
 * so any other element type throws ClassCastException there.
 */
public class ANtopicList extends ArrayList {
   private final static String sectionN="ANtopicList";
   /**
    * Values of the sort field; sort() maps each one to a comparator, and any other value leaves
    * the order untouched.
    */
   public final static int SORTBYNAME_A_Z=0;
   public final static int SORTBYNAME_Z_A=1;
   public final static int SORTBYCOMPANY_A_Z=2;
   public final static int SORTBYCOMPANY_Z_A=3;
   public final static int SORTBYSERVER_A_Z=4;
   public final static int SORTBYSERVER_Z_A=5;
   public final static int SORTBYMASTER=6;

   /**
    * Defaults to name A–Z; the Vector constructor keeps this default when it is passed a negative
    * sort.
    */
   private int sort=SORTBYNAME_A_Z;
   /**
    * Empty or null means plain names are used for sorting and display; otherwise the string is
    * decoded through User's three display-name mode getters.
    */
   private String dispnamemode="";
   private int listtype=-1;
   /**
    * When null, toHtml uses a localized heading chosen by listtype instead.
    */
   private String listname=null;

   //---------------
   public ANtopicList(int type,String listname) {
     listtype=type;
     this.listname=listname;
   }

   public ANtopicList(int type,Vector v,int sort) {
     listtype=type;
     this.listname=null; 
     if (sort >=0)
       this.sort=sort;
     // The comparator fields are instance initializers that run before this constructor body, so
     // the sort inside setVector already has them.
     setVector(v);
   }
   
   //---------------
   private static void debug(String msg) {
      ANlogger.debug("ANtopicList: "+msg);
   }
   //---------------
   private String getMsg(String msgID) {
        return LanguageBundle.getMsg(sectionN,msgID);
   }

   protected String getMsg(String mysection,String msgID) {
        return LanguageBundle.getMsg(mysection,msgID);
   }

   //------
   final Comparator cmpByNameAZ = new Comparator() {
       public int compare(Object o1, Object o2)
       {
         int len1,len2,res=0;
	 String n1, n2;
         ANtopicObject po1 = (ANtopicObject)o1;
         ANtopicObject po2 = (ANtopicObject)o2;

         // Keys come from getSortName and are lowercased, so the order ignores case and follows
         // the current display-name mode.
         n1 = getSortName(dispnamemode, po1).toLowerCase();
         n2 = getSortName(dispnamemode, po2).toLowerCase();
         if (n1.equals(n2)) res=0;
         else
         {
           len1=n1.length();len2=n2.length();
           int n=Math.min(len1,len2);
           char c1 = 0,c2 = 0;
           int i = 0;
           // Compares char codes up to the shorter length, and the first mismatch decides: "ab" vs
           // "ac" returns 'b'-'c' = -1.
           while (i < n) {
               c1 = n1.charAt(i);
               c2 = n2.charAt(i);
               if (c1 != c2) return c1 - c2;
               i++;
           }
           // With a common prefix the shorter key sorts first: "ab" vs "abc" gives 2-3 = -1.
           res = len1 - len2;
         }
         return res;
       }
    };

   
    //---------------
    final Comparator cmpByNameZA = new Comparator() {
       public int compare(Object o1, Object o2)
       {
         int len1,len2,res=0;
	 String n1, n2;
         ANtopicObject po1 = (ANtopicObject)o1;
         ANtopicObject po2 = (ANtopicObject)o2;

         n1 = getSortName(dispnamemode, po1).toLowerCase();
         n2 = getSortName(dispnamemode, po2).toLowerCase();
         if (n1.equals(n2)) res=0;
         else
         {
           len1=n1.length();len2=n2.length();
           int n=Math.min(len1,len2);
           char c1 = 0,c2 = 0;
           int i = 0;
           while (i < n) {
               c1 = n1.charAt(i);
               c2 = n2.charAt(i);
               // Signs are swapped relative to cmpByNameAZ, giving descending order; here "abc"
               // comes before "ab".
               if (c1 != c2) return c2 - c1;
               i++;
           }
           res = len2 - len1;
         }
         return res;         
       }
    };
    
    //---------------
    final Comparator cmpByCompanyAZ = new Comparator() {
       public int compare(Object o1, Object o2)
       {
         int len1,len2,res=0;
	 String n1, n2;
         ANtopicObject po1 = (ANtopicObject)o1;
         ANtopicObject po2 = (ANtopicObject)o2;

         // Company names are lowercased with no null check, so every element needs a non-null
         // company name when this comparator is used.
         n1 = po1.getCompanyName().toLowerCase();
         n2 = po2.getCompanyName().toLowerCase();
         // Equal companies fall back to name A–Z, so rows within one company are ascending by
         // name.
         if (n1.equals(n2)) {
            return cmpByNameAZ.compare(o1,o2);
         }
         len1=n1.length();len2=n2.length();
         int n=Math.min(len1,len2);
         char c1 = 0,c2 = 0;
         int i = 0;
         while (i < n) {
            c1 = n1.charAt(i);
            c2 = n2.charAt(i);
            if (c1 != c2) return c1 - c2;
            i++;
         }
         res = len1 - len2;
         return res;         
       }
    };
    
    //---------------
    final Comparator cmpByCompanyZA = new Comparator() {
       public int compare(Object o1, Object o2)
       {
         int len1,len2,res=0;
	 String n1, n2;
         ANtopicObject po1 = (ANtopicObject)o1;
         ANtopicObject po2 = (ANtopicObject)o2;

         n1 = po1.getCompanyName().toLowerCase();
         n2 = po2.getCompanyName().toLowerCase();
         // Ties still use name A–Z, not Z–A, so only the company groups are reversed.
         if (n1.equals(n2)) {
            return cmpByNameAZ.compare(o1,o2);
         }
         len1=n1.length();len2=n2.length();
         int n=Math.min(len1,len2);
         char c1 = 0,c2 = 0;
         int i = 0;
         while (i < n) {
            c1 = n1.charAt(i);
            c2 = n2.charAt(i);
            if (c1 != c2) return c2 - c1;
            i++;
          }
          res = len2 - len1;
          return res;         
       }
    };
    
    //---------------
    final Comparator cmpByServerAZ = new Comparator() {
       public int compare(Object o1, Object o2)
       {
         int len1,len2,res=0;
	 String n1, n2;
         ANtopicObject po1 = (ANtopicObject)o1;
         ANtopicObject po2 = (ANtopicObject)o2;

         // Server names are lowercased with no null check, so every element needs a non-null
         // server name; equal servers fall back to name A–Z.
         n1 = po1.getServerName().toLowerCase();
         n2 = po2.getServerName().toLowerCase();
         if (n1.equals(n2)) {
            return cmpByNameAZ.compare(o1,o2);
         }
         len1=n1.length();len2=n2.length();
         int n=Math.min(len1,len2);
         char c1 = 0,c2 = 0;
         int i = 0;
         while (i < n) {
            c1 = n1.charAt(i);
            c2 = n2.charAt(i);
            if (c1 != c2) return c1 - c2;
            i++;
         }
         res = len1 - len2;
         return res;         
       }
    };
    
    //---------------
    final Comparator cmpByServerZA = new Comparator() {
       public int compare(Object o1, Object o2)
       {
         int len1,len2,res=0;
	 String n1, n2;
         ANtopicObject po1 = (ANtopicObject)o1;
         ANtopicObject po2 = (ANtopicObject)o2;

         n1 = po1.getServerName().toLowerCase();
         n2 = po2.getServerName().toLowerCase();
         // As in cmpByCompanyZA, only the server groups are reversed; names inside a group stay
         // ascending.
         if (n1.equals(n2)) {
            return cmpByNameAZ.compare(o1,o2);
         }
         len1=n1.length();len2=n2.length();
         int n=Math.min(len1,len2);
         char c1 = 0,c2 = 0;
         int i = 0;
         while (i < n) {
            c1 = n1.charAt(i);
            c2 = n2.charAt(i);
            if (c1 != c2) return c2 - c1;
            i++;
                }
                res = len2 - len1;
                return res;         
       }
    };
    
    //---------------
    static final Comparator cmpByMaster = new Comparator() {
       public int compare(Object o1, Object o2)
       {
         int len1,len2,res=0;
	 String n1, n2;
         ANtopicObject po1 = (ANtopicObject)o1;
         ANtopicObject po2 = (ANtopicObject)o2;
         
         n1 = po1.getName();
         n2 = po2.getName();
         // documents with a variant type are sorted under their master's name
         if (po1.getTopicType() == ANprotocol.I2K_ORDER_TOPIC) {
           String m1 = po1.getMasterName();
           // Only variants, with a type above 0 and a non-empty master, get the prefix: master
           // "Base" with name "V1" sorts as "Base V1", right after an entry named "Base", because
           // the shorter common prefix comes first.
           if (po1.getType() > 0 && m1 != null && !m1.equals(""))
             n1 = m1 + " " + n1;
         }
         if (po2.getTopicType() == ANprotocol.I2K_ORDER_TOPIC) {
           String m2 = po2.getMasterName();
           if (po2.getType() > 0 && m2 != null && !m2.equals(""))
             n2 = m2 + " " + n2;
         }
         if (n1.equals(n2)) res=0;
         else
         {
           len1=n1.length();len2=n2.length();
           int n=Math.min(len1,len2);
           char c1 = 0,c2 = 0;
           int i = 0;
           while (i < n) {
               c1 = n1.charAt(i);
               c2 = n2.charAt(i);
               if (c1 != c2) return c1 - c2;
               i++;
           }
           res = len1 - len2;
         }
         return res;         
       }
    };

    //---------------
    public void sort() {
       Comparator cmp = null;

       // An unknown value matches no case, so cmp stays null and the list keeps its current order.
       switch (sort) {
          case SORTBYNAME_A_Z:   cmp = cmpByNameAZ;    break;
          case SORTBYNAME_Z_A:   cmp = cmpByNameZA;    break;
          case SORTBYCOMPANY_A_Z:cmp = cmpByCompanyAZ; break;
          case SORTBYCOMPANY_Z_A:cmp = cmpByCompanyZA; break;
          case SORTBYSERVER_A_Z: cmp = cmpByServerAZ;  break;
          case SORTBYSERVER_Z_A: cmp = cmpByServerZA;  break;
          case SORTBYMASTER:     cmp = cmpByMaster;  break;
       }
       if (cmp != null) {  
          // Collections.sort is stable, so elements that compare equal keep their previous
          // relative order.
          Collections.sort(this, cmp);
       }
    }
    
    //---------------
    public void setVector(Vector v) {
            // Appends after any existing entries without clearing them, then re-sorts the whole
            // list.
            for (int i=0;i<v.size();i++) add(v.elementAt(i));
            sort();
    }
    //---------------
    public Vector getVector() {
       // Returns a new Vector in the current sorted order; adding to it or removing from it does
       // not change this list's membership.
       Vector v = new Vector(size());
       Iterator it = iterator();
       while (it.hasNext()) {
          v.add(it.next());
       }
       return v;
    }
    //---------------
    public void setSortBy(int sort) {
            // Re-sorts immediately; a value outside the constants is stored but leaves the order
            // unchanged.
            this.sort=sort;
            sort();
    }
    //---------------
    public int getSortBy() {
            return this.sort;
    }
    //---------------
    public void setDispNameMode(String modestr) {
            // The re-sort is needed because the name comparators read this field on every
            // comparison.
            dispnamemode = modestr;
            sort();
    }
    //---------------
    public String getDispNameMode() {
       return dispnamemode;
    }
    //---------------
    private static String getNameFromMode(ANtopicObject obj,int mode) {
            // Each mode constant maps to one field; an unknown mode gives an empty string, which
            // callers treat as a part to skip.
            if (mode==User.DISPMODE_EMPTY) return "";
            if (mode==User.DISPMODE_SHORTNAME) return obj.getName();
            if (mode==User.DISPMODE_DESCRIPTION) return obj.getDesc();
            if (mode==User.DISPMODE_NUMBER) return obj.getNumber();
            return "";
    }
    //---------------
    private String getDispName(ANtopicObject obj) {
            String dname,s;

            s="";
            // Tree-folder lists and an empty mode use the object's own default rendering.
            if ((listtype==ANprotocol.TREEFOLDER_TOPIC) || (dispnamemode==null) || (dispnamemode.equals("")))
               return obj.toHtml();
            // Builds up to three parts joined by ':', skipping an empty second or third part: name
            // "A1" plus description "Pump" gives "A1:Pump".
            dname=getNameFromMode(obj,User.getTopicDispNameMode1(dispnamemode));
            s=getNameFromMode(obj,User.getTopicDispNameMode2(dispnamemode));
            if ((s != null) && (!s.equals(""))) dname += ":"+s;
            s=getNameFromMode(obj,User.getTopicDispNameMode3(dispnamemode));
            if ((s != null) && (!s.equals(""))) dname += ":"+s;
            // If every part is empty, it falls back to the default rendering.
            if ((dname != null) && (!dname.equals("")))
                    return obj.toHtml(dname);
            else
                    return obj.toHtml();
    }
    //---------------
    private static String getSortName(String modestr,ANtopicObject obj) {
            String dname,s;

            // Unlike getDispName, the tree-folder test here checks the object's own topic type,
            // not the list type, which lets the comparators call this method.
            if ((obj.getTopicType() == ANprotocol.TREEFOLDER_TOPIC) || 
                (modestr==null) || 
                (modestr.equals("")))
               return obj.getName();
            // Same composition as getDispName but returns plain text; if the first part is empty
            // and the second is "X", the key is ":X".
            dname=getNameFromMode(obj,User.getTopicDispNameMode1(modestr));
            s=getNameFromMode(obj,User.getTopicDispNameMode2(modestr));
            if ((s != null) && (!s.equals(""))) dname += ":"+s;
            s=getNameFromMode(obj,User.getTopicDispNameMode3(modestr));
            if ((s != null) && (!s.equals(""))) dname += ":"+s;
            if ((dname != null) && (!dname.equals("")))
                return dname;
            else
                return obj.getName();
    }
    
    //---------------
    public void select(String ordername) {
       // Marks only the first exact, case-sensitive name match; selections on other objects are
       // not cleared here, which is what deselectAll does.
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if (obj.getName().equals(ordername)) {
             obj.setSelected();
             return;
          }
       }
    }
    //---------------
    public ANtopicObject selected() {
       // Returns the first selected object in list order, or null when none is selected.
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if (obj.getSelected()) return obj;
       }
       return null;
    }
    
    //---------------
    public void deselectAll() {
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if (obj != null) obj.setUnselected();
       }
    }

    public ANtopicObject searchTopic(String topicID) {
        ANtopicObject obj;
        String id=null;

        for (int i=0;i<size();i++) {
           obj=(ANtopicObject)get(i);
           id = obj.getUniqueID();
           debug("searchTopic, (actual obj).ID="+id+", searchForID="+topicID);
           // Case-insensitive match on the unique ID; topicID must be non-null, while an object
           // whose ID is null simply fails to match.
           if (topicID.equalsIgnoreCase(id))
             return obj;
        }
        return null;
    }
    
    /**
     * Escapes the five HTML-special characters; it is applied to company, server and master names
     * before they go into cells.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '&':  sb.append("&amp;");  break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    private String emitEmptyList() {
        return "<h3 color=\"#FF0000\">"+getMsg("listEmpty")+"</h3>";
    }

    protected String getHeaderString(){
      // ANtreeFolderList overrides this to return a localized header.
      return "Items:";
    }

    private boolean hasBooklets() {
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
	  // Only order topics count, so booklet flags on other topic types never add the booklet
	  // column.
	  if (obj.getTopicType() != ANprotocol.I2K_ORDER_TOPIC) continue;
          if (obj.getBooklets()) return true;
       }
       return false;
    }
    
    private boolean hasSpecDispMode() {
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if ((obj.getDisplayMode() == ANtopicObject.SP_SOLBEVIO) ||
	      (obj.getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER))
  	   return true;
       }
       return false;
    }
    
    /**
     * The first element whose mode is not SP_UNDEFINED becomes the reference, and any later
     * different mode, SP_UNDEFINED included, returns true: [UNDEFINED, A, A] gives false, [A,
     * UNDEFINED] gives true.
     */
    private boolean oneHasDifferentSpecDispMode() {
       int dispMode=ANtopicObject.SP_UNDEFINED;
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if (dispMode == ANtopicObject.SP_UNDEFINED) {
             dispMode = obj.getDisplayMode();
          }
          else {
             if (obj.getDisplayMode() != dispMode)
                return true;
          }
       }
       return false;
    }
    
    private boolean hasServerNames() {
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if ((obj.getServerName() != null) && (!obj.getServerName().equals(""))) {
             return true;
          }
       }
       return false;
    }
    
    private boolean oneHasDifferentServerName() {
       String servername=null;
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          // Null or empty names are skipped, so the result is true only when two non-empty names
          // differ: ["x","","y"] gives true, ["x","","x"] gives false.
          if ((obj.getServerName() != null) && (!obj.getServerName().equals(""))) {
             if (servername == null)
                servername=obj.getServerName();
             else if (!servername.equals(obj.getServerName()))
                return true;
          }
       }
       return false;
    }

    private boolean hasVariantTopic() {
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if ((obj.getTopicType() == ANprotocol.I2K_ORDER_TOPIC) && 
              (obj.getMasterName() != null) && 
              (!obj.getMasterName().equals(""))) 
             return true;
       }
       return false;
    }

    private boolean hasCompanyName() {
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          if ((obj.getCompanyName() != null) && 
              (!obj.getCompanyName().equals(""))) 
             return true;
       }
       return false;
    }
    private boolean oneHasDifferentCompanyName() {
       String companyname=null;
       for (int i=0;i<size();i++) {
          ANtopicObject obj=(ANtopicObject)get(i);
          // The else binds to the inner if, so this behaves like oneHasDifferentServerName,
          // applied to company names.
          if ((obj.getCompanyName() != null) && (!obj.getCompanyName().equals(""))) 
             if (companyname == null)
                companyname=obj.getCompanyName();
             else if (!companyname.equals(obj.getCompanyName()))
                return true;
       }
       return false;
    }

    //-------------------
    private String emitColumnSortSwitch(boolean sel,String name,String id) {
       // Each sortable header is a submit input whose name is sent with the form and identifies
       // the clicked key; the active key gets the selected class and an underline whatever its
       // direction.
       String classid,s;

       s="";
       classid = "topic-column";
       if (sel) classid="topic-column-selected";

       if (sel) s+="<u>";
       s+="<INPUT class=\""+classid+"\"\n";
       s+="       name=\""+id+"\"\n";
       s+="       value=\""+name+"\"\n";
       s+="       type=\"submit\">\n";
       s+="</INPUT>\n";
       if (sel) s+="</u>";
       return s;
    }

    //-------------------
    private String emitPageTableHead(boolean serverNameColumn,boolean bookletColumn,boolean variantColumn,boolean companyColumn,boolean solbevio,boolean uploadColumn){
      String s="";
      boolean sel=false;

      s+="<THEAD>\n";
      s+="<TR>\n";

      //---
      if (variantColumn) {
  	 s+="<TD class=\"topic-header\">";
	 s+=" ";
	 s+="</TD>\n";
      }
      
      //---
      if (solbevio) {
  	 s+="<TD class=\"topic-header\">";
         s+=" ";
         s+="</TD>\n";
      }
      
      //---
      sel =((getSortBy()==ANtopicList.SORTBYNAME_A_Z) || (getSortBy()==ANtopicList.SORTBYNAME_Z_A));
      s+="<TD class=\"topic-header\" align=\"center\">\n";
      s+=emitColumnSortSwitch(sel,getMsg("html.file"),"sortByName");
      s+="</TD>\n";
      
      //---
      if (companyColumn) {
  	      sel =((getSortBy()==ANtopicList.SORTBYCOMPANY_A_Z) || (getSortBy()==ANtopicList.SORTBYCOMPANY_Z_A));
  	      s+="<TD class=\"topic-header\" align=\"center\" nowrap>\n";
  	      s+=emitColumnSortSwitch(sel,getMsg("html.company"),"sortByCompany");
  	      s+="</TD>\n";
      }
      //---
      if (serverNameColumn) {
    	      sel =((getSortBy()==ANtopicList.SORTBYSERVER_A_Z) || (getSortBy()==ANtopicList.SORTBYSERVER_Z_A));
    	      s+="<TD class=\"topic-header\" align=\"center\" nowrap>\n";
    	      s+=emitColumnSortSwitch(sel,getMsg("html.server"),"sortByServer");
    	      s+="</TD>\n";
      }
      //---
      if (bookletColumn) {
   	      s+="<TD class=\"topic-header\" align=\"center\" nowrap>";
   	      s+=getMsg("html.booklet");
   	      s+="</TD>\n";
      }
      //---
      if (variantColumn) {
   	      sel =(getSortBy()==ANtopicList.SORTBYMASTER);
   	      s+="<TD class=\"topic-header\" nowrap>";
   	      s+=emitColumnSortSwitch(sel,getMsg("html.master"),"sortByMaster");
   	      s+="</TD>\n";
      }
      //---
      if (uploadColumn) {
  	 s+="<TD class=\"topic-header\">";
 	 s+="&nbsp;";
	 s+="</TD>\n";
      }

      s+="</TR>\n";
      s+="</THEAD>\n";

      return s;
    }

    //-------------------
    private String getListTopicColumns(ANtopicObject obj,boolean servernameColumn,boolean bookletColumn,boolean variantColumn,boolean companyColumn,boolean solbevio, boolean uploadColumn) {
      // Cells mirror emitPageTableHead's order and flags; changing one without the other misaligns
      // the columns.
      String s="";

      s+="<TR class=\"topic-line\">\n";
      
      //---variant
      if (variantColumn) {
         s+="  <TD align=\"center\" title=\""+obj.getBubbleHelp(ANtopicObject.VARIANTTYPE_COLUMN)+"\">\n";
         // The type name appears for any type from 0 upward, while the master cell further on
         // requires a type above 0.
         if (obj.getType()>-1)
            s+=obj.getTypeName();
         s+="  </TD>\n";
      }

      //---solbevio, voucher
      if (solbevio) {
         s+="  <TD align=\"center\" title=\""+obj.getBubbleHelp(ANtopicObject.SOLBEVIO_COLUMN)+"\">\n";
         // "S" marks SP_SOLBEVIO and "V" marks SP_WEBCHECKVIEWER; any other mode leaves the cell
         // empty.
         if (obj.getDisplayMode() == ANtopicObject.SP_SOLBEVIO) 
  	   s+="S";
         else if (obj.getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER) 
           s+="V";
         s+="  </TD>\n";
      }

      //---always
      s+="  <TD align=\"center\" title=\""+obj.getBubbleHelp(ANtopicObject.NAME_COLUMN)+"\" nowrap>\n";
      // The name cell text comes from getDispName, so it follows the same display-name mode that
      // the name sorts use.
      s+=getDispName(obj);

      s+="  </TD>\n";
      //---company
      if (companyColumn) {
         s+="  <TD align=\"center\" nowrap>\n";
         if ((obj.getCompanyName() != null) && (!obj.getCompanyName().equals(""))) 
	   s+=escapeHtml(obj.getCompanyName());
         s+="  </TD>\n";
      }
      //---servername (optional)
      if (servernameColumn) {
         s+="  <TD align=\"center\" nowrap>\n";
         if ((obj.getServerName() != null) && (!obj.getServerName().equals(""))) 
	   s+=escapeHtml(obj.getServerName());
         s+="  </TD>\n";
      }

      //---
      if (bookletColumn) {
         s+="  <TD align=\"center\">\n";
         if (obj.getBooklets())
            s+=obj.toHtml_booklet();
         s+="  </TD>\n";
      }
      
      //---variantMaster (optional)
      if (variantColumn) {
         s+="  <TD align=\"center\" title=\""+obj.getBubbleHelp(ANtopicObject.MASTERNAME_COLUMN)+"\" nowrap>\n";
         if ((obj.getType() > 0) && (obj.getMasterName() != null) && (!obj.getMasterName().equals(""))) s+=escapeHtml(obj.getMasterName());
         s+="  </TD>\n";
      }
      //---upload (optional)
      if (uploadColumn) {
         s+="  <TD align=\"center\" title=\""+obj.getBubbleHelp(ANtopicObject.UPLOAD_COLUMN)+"\">\n";
         s+=obj.getUploadName();
         s+="  </TD>\n";
      }
      s+="</TR>\n";
      return s;
    }


    
    //-------------------
    public String toHtml() 
    {
          StringBuffer buf = new StringBuffer();

          if (this != null) {
            // An empty list renders as an empty string, with no heading and no table.
            if (size()<=0) return "";
            // The server column appears if it is enabled globally or if two non-empty server names
            // differ; the company column appears only when two non-empty company names differ, so
            // one shared company is never shown.
            boolean serverNames = ANglobalEnv.getDisplayServername() || oneHasDifferentServerName(); 
	    boolean booklets = hasBooklets(); 
 	    boolean variants = hasVariantTopic(); 
	    boolean companies = oneHasDifferentCompanyName(); 
	    boolean solbevio = hasSpecDispMode(); 
	    // The upload column is always emitted.
	    boolean upload = true;
            String messid="";
            // The heading key depends on the list type; any other type gets "???" as its key.
            if (listtype == ANprotocol.I2K_ORDER_TOPIC)
               messid = "orderlist";
            else if (listtype == ANprotocol.WORKFLOW_TOPIC)
               messid = "workflowlist";
            else if (listtype == ANprotocol.TREEFOLDER_TOPIC)
               messid = "treefolderlist";
            else {
               messid = "???";
            }
            debug("toHtml, "+messid+": specDispMode="+solbevio);
	    // An explicit listname replaces the localized heading.
	    if (listname == null)
            buf.append("<h1>"+getMsg("dradanix",messid)+"</h1>");
            else
            buf.append("<h1>"+listname+"</h1>");
	    buf.append("<dl>");
	      buf.append("<TABLE class=\"topic-table\"");
	      buf.append("      border=\"1\" frame=\"box\" rules=\"all\">\n");
	      buf.append(emitPageTableHead(serverNames,booklets,variants,companies,solbevio,upload));
	      buf.append("<TBODY>\n");
	      // Rows follow the current list order, so the last sort decides the row order.
	      for (int i=0;i<size();i++) {
	         ANtopicObject obj = (ANtopicObject)get(i);
 	         buf.append(getListTopicColumns(obj,serverNames,booklets,variants,companies,solbevio,upload));
	      }
	      buf.append("</TBODY>\n");
	      buf.append("</TABLE>\n");
            buf.append("</dl>");
          }
          return buf.toString();
    }
    
}
