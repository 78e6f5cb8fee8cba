/*
 * Renders an ANitemList as HTML, either as a paged text table or as a grid of preview-image tiles,
 * and can group items into two-page spreads held in an ANdoubleList. Callers set the display flags
 * through the setters, then call getHtml or getHtmlForm. Those store the pager, swap in the list
 * (rebuilding the double list when a different list object arrives) and dispatch to
 * getHtml_page_table_icon or getHtml_page_table_text. The pager is shared state: its first index,
 * line count and column count decide which items are emitted and which navigation buttons appear.
 * Form controls named after each item's count (sel_item, copypage, icon_copypage,
 * startdoublepages) carry the user's choices back in the posted form.
 */
package viewer;

import dradanix.ANstatus;
import dradanix.Userdata;

import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;

import lists.ANdoubleList;
import lists.ANitemList;

import login.User;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANtopicObject;

/**
 * 
 * Objektorientiertes View gegen das anzuzeigende Objekt (ANItemList),
 * das gleichzeitig das Datenmodell für den Vorgang darstellt.
 * 
 */
					  
public class ANitemListView {
	/**
	 * Serves both as the log prefix in debug and as the section key for LanguageBundle lookups in
	 * getMsg(String).
	 */
	private static final String sectionN= "ANitemListView";

	public static final int LIST_AS_TEXT=0;
	public static final int LIST_AS_ICON=1;

	/**
	 * Chooses the renderer in getHtml: true gives the icon grid, false the text table; it also
	 * disables form-wise filtering in getFormsSeparated.
	 */
	public boolean    asIcon= false;
	/**
	 * When true, text rows and the text header get an extra column holding a small preview image.
	 */
	public boolean	  textListWithOvw  	= false;
	/**
	 * Decides whether pages open through the new-window builders (anchor or window.open) or
	 * through submit controls that post back to the same page; it also sets the window.open target
	 * to _blank or _self.
	 */
	public boolean    openPDFinNewWindow = true;
	public boolean    formsSeparated     = false;
	/**
	 * Can be overwritten by setSpecDispMode, which forces it to true in the special modes and
	 * otherwise restores savedUseJavaScript, so a direct write lasts only until that setter runs
	 * again.
	 */
	public boolean    useJavaScript  	 = false;
	public boolean    specDispMode		 = false; // Eigene anstelle von automatischer Anzeigeform
	/**
	 * A value of -1 means no topic type has been set; emitIconElement_2 offers a selection
	 * checkbox only when it is above -1 and not the order topic.
	 */
	private int       topictype 		 = -1;
   
	public ANitemList itemlist	 		 = null;  	
	public ANlistPager pager 			 = null;  	
	private Userdata ud 				 = null;
	/**
	 * Only setDispAsDoublePages sets this to true, and only when a doublelist exists. listSize and
	 * the row loops then index the doublelist instead of the itemlist.
	 */
	private boolean dispAsDoublePages	 = false; 	// Anzeige als Bücher-Doppelseiten
	private ANdoubleList doublelist		 = null;
	/**
	 * A value of -1 shows all forms. getHtml resets it to -1 on every call, and getHtmlForm sets
	 * it; it takes effect only when it is above 0 and getFormsSeparated is true.
	 */
	private int formNum                  = -1;      // Nur diese bestimmte Formnr anzeigen
	/**
	 * Holds the JavaScript flag given to the constructor, so setSpecDispMode can return to it
	 * after leaving a special mode.
	 */
	private boolean savedUseJavaScript = false;
	
    /**
     * Both display modes start off, and the doublelist is built only when the list is present and
     * orderMode reports true. Because getMode returns -1 here, the spread list is created in the
     * constructor only when a subclass overrides getMode to return 0.
     */
    public ANitemListView(ANitemList itemlist,
    					  ANlistPager pager,
    		              boolean useJavaScript) {
        asIcon				 =false;
        this.itemlist        =itemlist;
        this.pager			 =pager;
        this.useJavaScript    =useJavaScript;
        // The snapshot must be taken after useJavaScript is assigned, because setSpecDispMode
        // later restores from it.
        savedUseJavaScript =this.useJavaScript;
        specDispMode		 =false;
        dispAsDoublePages	 =false;
        
        if (this.itemlist != null
        		&& orderMode() ) {
        	debug("init: generating ANdoubleList...");
			// Liste der doppelten Seiten in einem ANdoubleList-Block
			doublelist= new ANdoubleList(this.itemlist);
		} else
			doublelist= null;
    }

	/**
	 * Debugmessage ausgeben
	 * @param msg
	 */
	public void debug(String msg) {
		ANlogger.debug(sectionN+": "+msg);
	}

	
	/**
	 * Message für Button o.ä. in der Sprache des Benutzers holen
	 * @param msgID   Der Bezeichner für den Text in der Sprachdatei
	 * @return der angezeigte Text für diesen Bezeichner in der eingestellten Sprache
	 */
	public String getMsg(String msgID) {
        // Looks the text up in this class's own section, e.g. getMsg("html.page") reads the
        // "html.page" key from section "ANitemListView".
        return LanguageBundle.getMsg(sectionN,msgID);
	}
	public String getMsg(String section,String msgID) {
        return LanguageBundle.getMsg("",msgID);
	}

	/**
	 * Wenn im aktuellen Modus Statuswechsel nicht vorgesehen sind, wird ohne Editiermenue dargestellt. 
	 * @return true, wenn Seiten nicht geändert werden können.
	 */
	public boolean displayOnly() {
		// A view without a list counts as editable, so every menu decision falls through to the
		// per-item checks.
		if (itemlist==null) {
			return false;
		}
		return itemlist.getDisplayOnly();
	}

	public ANdoubleList getDoublelist() {
		return doublelist;
	}

	/**
	 * Suche nach der übergebenen Einsortierungsnummer
	 * @param count Nr des ANitemElements
	 * @return Das Doppelseiten-Objekt, das zu dieser Nummer gehoert
	 */
	public ANdoubleObject findDoubleItem(int count) {
		// Delegates directly to the doublelist, so it expects double-page support to have been set
		// up through the constructor or newItemlist.
		return doublelist.findItem(count); 
	}

	/**
	 * Suche innerhalb der doublelist nach der Position
	 * @param count
	 * @return Index der doublelist
	 */
	protected int findIndexOfItem(int count) {
		// This is a linear scan by each spread's count, not by position. The first match wins and
		// -1 means not found; e.g. counts [2,4,6] searched for 4 give position 1.
		for (int pos=0;pos<doublelist.size();pos++) {
			ANdoubleObject dbl=(ANdoubleObject)doublelist.get(pos);
			if (dbl.getCount()==count)
				 return pos;
		}
		return -1;
	}

	public ANdoubleObject findPreviousDoubleItem(int count) {
		// An index of -1 (not found) and an index of 0 (first spread) both fall under index<1 and
		// yield null. With counts [2,4,6], findPreviousDoubleItem(4) returns the spread with count
		// 2.
		int index= findIndexOfItem(count);
		if (index<1)
			return null;
		else
			return (ANdoubleObject)doublelist.get(index-1);
	}

	public ANdoubleObject findNextDoubleItem(int count) {
		// Returns null both for an unknown count and for the last spread; with counts [2,4,6],
		// findNextDoubleItem(6) finds index 2, and 3 is not below the size of 3, so the result is
		// null.
		int index= findIndexOfItem(count);
		if (index>=0
				&& (index+1)<doublelist.size())
			return (ANdoubleObject)doublelist.get(index+1);
		else
			return null;
	}
	
	/**
	 * Anzeige als Liste von Namen
	 * Zeilenanzahl wird parameterisiert,Spaltenanzahl ist 1
	 * @param dispLines Min Anzahl anzuzeigender Zeilen
	 */	
	public void setAsText(int dispLines) {
		// Text mode always uses one column, so the pager's line count alone sets how many rows one
		// screen shows.
		asIcon=false;
		if (pager!=null) {
			pager.setDispCols(1);
			pager.setDispLen(dispLines);
		}
	}

	
	/**
	 * Anzeige als Icons
	 * Größe wird parameteristiert
	 * @param dispLines Min Anzahl anzuzeigender Zeilen
	 * @param dispCols  Anzahl anzuzeigender Spalten
	 */	
	public void setAsIcon(int dispLines,int dispCols) {
		// In icon mode one screen holds dispLines times dispCols tiles; e.g. 3 lines by 4 columns
		// show 12 items per screen.
		asIcon= true;
		if (pager!=null)
		{	pager.setDispCols(dispCols);
			pager.setDispLen(dispLines);
		}
	}
	
	
	/**
	 * Anzeige als Bücherseiten
	 */	
	public void setDispAsDoublePages() {
		debug("setDispAsDoublePages");
		// Without a doublelist the call does nothing: the mode stays single-page and the pager
		// keeps its element count.
		if (doublelist!=null) {
			dispAsDoublePages=true;
			// The pager must count spreads rather than pages, or paging would run past the end of
			// the doublelist.
			if (pager!=null)
				pager.setNumbersOfElements(doublelist.size());
		}
	}

	/**
	 * Keine Anzeige als Bücherseiten, sondern normale Einzelseiten
	 */	
	public void setDispAsSinglePages() {
		debug("setDispAsSinglePages");
		dispAsDoublePages=false;
		// This dereferences itemlist whenever a pager is set, so a list must be present before
		// switching back.
		if (pager!=null)
			pager.setNumbersOfElements(itemlist.size());
	}

	
	private boolean getDispAsDoublePages() {
		return dispAsDoublePages;
	}
	/**
	 * In eigener Seite anzeigen ?
	 */	
	public void setPDFinNewWindow(boolean switchOn) {
		openPDFinNewWindow=switchOn;
	}
	public boolean getPDFinNewWindow() {
		return openPDFinNewWindow;
	}

	/**
	 * Normaler Modus oder ongenutzte Formulare zeigen ?
	 */	
	public void setFormsSeparated(boolean switchOn) {
		formsSeparated=switchOn;
	}
	public boolean getFormsSeparated() {
		// Formnr nur verwenden, wenn nicht als Icon angezeigt wird
		return (! asIcon && formsSeparated);
	}
	
	public void setTextListWithOvw(boolean switchOn) {
		textListWithOvw=switchOn;
	}

	public boolean getTextListWithOvw() { 
		return textListWithOvw;
	}
	
	public void setSpecDispMode(int displayMode) {
		// Only the two special topic display modes count as special; any other value turns special
		// mode off.
		specDispMode=    displayMode==ANtopicObject.SP_SOLBEVIO
					  || displayMode==ANtopicObject.SP_WEBCHECKVIEWER; 
		// In den Sondermodi immer mit JavaScript arbeiten
		if (specDispMode) {
			useJavaScript		=true;
		} else
			useJavaScript		=savedUseJavaScript;
	}
	
	public boolean getSpecDispMode() {
		return specDispMode; 
	}
	
	public void setTopicType(int topictype) {
		this.topictype=topictype;
	}
	
	public int getTopicType() { 
		return topictype;
	}
		
	/**
	 *  Anzahl der anzuzeigenden Einträge
	 *  (bei Doppelseitenanzeige die der doublelist)
	 * @return Anzahl der Einträge
	 */
	protected int listSize() {
		// With no list the size is 0, which makes both table builders emit the empty-list message.
		// The doublelist size is used only when the double flag is set and the list actually
		// exists.
		if (itemlist== null) {
			return 0;
		} else if (getDispAsDoublePages() && doublelist!=null) {
			return doublelist.size();
		} else {
			return itemlist.size();
		}
	}
	

	/**
	 * Nummer des übergebenen Objekts holen.
	 * @param obj
	 * @return Nach dem Entwurfsmuster des Subtyps
	 */
    protected  int getNumber(ANitemObject obj) {
        // A null object maps to -1, which the callers treat as "no page number", the same as a
        // negative number.
        if(obj== null)
        	return -1;
        return obj.getNumber();
    } // getNumber

    /**
     * Anzeigemodus in der Liste erfragen
     * @return Ordnungsmodus=0, sonst negativ
     */
	protected int getMode() {
		// Returns -1 here, so orderMode is false and every order-mode column, filter and button
		// stays hidden unless a subclass returns 0.
		return -1;
	}
	
	/**
	 * Ordnungsmodus erfragen
	 * @return
	 */
    private boolean orderMode() {
    	return (getMode()==0);
    }
    
    protected String emitEmptyList() {
   		// Returns a red heading with the localized empty-list text in place of the whole table.
   		return "<h3 color=\"#FF0000\">" + getMsg("html.listEmpty") + "</h3>";    	
    }
    
    private String emitStatusChangeMenu(ANitemObject obj,boolean colored){
    	// The status object builds the change menu itself, and the item count identifies which
    	// item the chosen status belongs to.
    	return obj.getStatus().getHtmlMenuSegment(obj.getCount(),colored);
    	
    }
    
    /**
     * Statusanzeige
     */
    private String emitStatus(ANitemObject obj) {
     	String s="";
		// Shows the status name as read-only text, used where the status may be seen but not
		// changed.
		s+="<DIV class=\"status-menu\">"+obj.statusName()+"</DIV>";
		return s;
    }
    
    private String emitName(String name) {
    	String s="";
		// A null or empty name shows the localized unknown text instead. The result always ends in
		// a newline so it can be dropped straight into cell markup.
		if (name!=null
    		    && name.length()>0)
    		  s+=escapeHtml(name);
		else
   	   	   	  s+=getMsg("html.unknown");
        s+="\n";
        return s;
    }

    /**
     * Text für die Ausgabe in HTML-Inhalt und -Attributen maskieren
     * @param text
     * @return
     */
    private static String escapeHtml(String text) {
    	// A null input stays null. Otherwise the five HTML-special characters are replaced so the
    	// text is safe in element content and in quoted attributes, e.g. a<b"c becomes
    	// a&lt;b&quot;c.
    	if (text==null)
    		return null;
    	StringBuilder sb= new StringBuilder(text.length());
    	for (int i=0;i<text.length();i++) {
    		char c=text.charAt(i);
    		switch (c) {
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
    
    /**
     * Dateinamen anzeigen
     * @param obj
     * @return
     */
    public String emitPageTableNameString(ANitemObject obj) {
    	// The file name is escaped through emitName, and an empty name becomes the unknown text.
    	return emitName(obj.getFilename());
    }

    /**
     * URL der Display-JSP für eine Seite bzw. ein Booklet
     * @return
     */
	public String  emitDisplayJSPwithPageRef(ANitemObject obj,boolean booklet) {
		String s="";
		// A booklet refers to the whole form by count, while a plain reference points to the
		// single page; both use the item's count as the key.
		if (booklet) 
			s+="displaybookletPDF.jsp?formcount=";
		else
			s+="displayPDF.jsp?pgcount=";
        s+=obj.getCount();
        // For example, count 7 yields displayPDF.jsp?pgcount=7&x= followed by a random double, so
        // every render produces a different URL.
        s+="&x="+Math.random();  // Zusätzlicher Parameter, damit Browser-Cach ignoriert wird
        return s;
	}    

    /**
	 * URL der Display-JSP für eine Doppelseite
	 * @param dbl
	 * @return
	 */
    public String  emitDisplayJSPwithPageRef_Double(ANdoubleObject dbl) {
	  	String s="";
		// The spread's count is sent as pgcount to the double-page JSP.
		s+="displaydoublePDF.jsp?pgcount=";
		s+=dbl.getCount();
	    s+="&x="+Math.random();  // Zusätzlicher Parameter, damit Browser-Cach ignoriert wird
	    return s;
    }


    
	/**
	 * IconName ohne HTML-Rahmen
	 * Wird verwendet bei Textlisten
	 * @return
	 */
	private String emitIcon_text(ANitemObject obj) {
		String s="";
    	// An empty or null overview name falls back to the warning icon, and the alt and title
    	// texts then switch to the list's image-not-found message.
    	String ovwname=obj.uniqueOvwName();
	  	String imagename=ovwname;
    	if (ovwname==null
    			|| ovwname.equals("")) {
    		imagename=ANitemObject.getWarnIcon();
    	}
    	
    	s+="<img class=\"ovw-image-small\"";
    	s+=  " src=\""+escapeHtml(imagename)+"\"";
    	if (ovwname==null
    			|| ovwname.equals("")) {
       		s+=" alt=\""+itemlist.getImageNotFoundMsg()+"\"";
       		s+=" title=\""+itemlist.getImageNotFoundMsg()+"\"";
    	} else {
    		// The alt text is opened here and closed by one of the two branches below; e.g. file
    		// a.pdf with number 3 yields alt="a.pdf[3]".
    		s+=" alt=\""+escapeHtml(obj.getFilename());
           	if (getNumber(obj)>=0)
			    s+="["+getNumber(obj)+"]"+"\"";
        	else
      		  s+="\"";
		    s+=" title=\""+escapeHtml(obj.getFilename())+"\"";
		}
		s+="/>\n"; 
		return s;
	}
    

	
    
    /**
     * Seitennummer, wenn keine Datei dahinter liegt
     * @return
     */
	private String emitPageTableNumString(ANitemObject obj) {
		String  s="";
        // Used when no cached file exists, so the row can only show the page number, e.g.
        // [Page=12] with the localized label.
        s+="[" + getMsg("html.page") + "=" + obj.getNumber() + "]\n";
    	return s;
	}
	  
	
	 /**
     * Name und Icon gekoppelt in einem Button beschreiben
     * @return
     */
    private String emitPageTableNameButtonNewWindow_text(ANitemObject obj) {
    	String s="";
        String name=obj.getFilename();

        // A null or empty file name yields the unknown text and no clickable element at all.
        if (name!=null
	    		&& name.length()>0) {
        	
        	// Special display mode forces the JavaScript variant even if useJavaScript is false.
        	if (useJavaScript 
        		|| getSpecDispMode() ) {
        		// Öffnen per JavaScript-Popup via onMouseUp

		        String target= null;
		        // emitPageTableLine_text calls this builder only when openPDFinNewWindow is true,
		        // so in that path the target is always _blank.
		        if (openPDFinNewWindow)
		          target="_blank";
		        else
		          target="_self"; 	 
		        // The whole div is the click target; the URL, target and window features are built
		        // into the onmouseup attribute inside single quotes, so none of them may contain a
		        // single quote.
		        s+="     <div onmouseup='"
		        		+ "window.open"
		        		+ "(\""+emitDisplayJSPwithPageRef(obj,false)+"\","
		        		+     "\""+target+"\","
		        		+     "\""+"location=no"
		        		+     ",menubar=no"
		        		+     ",personalbar=no"
		        		+     ",status=yes"
		        		+     ",toolbar=no"
  		        		+     ",scrollbars=yes"
		                + 	  ",resizable=yes"
		                + 	  ",alwaysRaised=yes"
		                + 	  "\""
		        		+ ")"
		        		+ "'"
		        		+ "style='cursor:pointer;'"
		        		+ ">\n";
		        s+="     " + "<noscript>"+ getMsg("html.noscript") + "</noscript>\n";     			
		        s+="     " + emitPageTableNameString(obj)+"\n";		        		
		        s+="     " + "</div>\n";
        	}
        	else // Direktes Öffnen im neuen Fenster
        	{
    			// Without JavaScript a plain link always opens a new browser window, whatever the
    			// target flag says.
    			s+= "<a style=\"border-width: 0\" target=\"_blank\" "
    				+           "href=\"" + emitDisplayJSPwithPageRef(obj,false) + "\""
    				+ ">";
    			s+= emitPageTableNameString(obj);
    			s+= "</a>\n";
        	}
	    }
        else
           	s+= getMsg("html.unknown");
        return s;
    }
    
    
    
    /**
     * Name und Icon gekoppelt in einem Button beschreiben
     * @return
     */
    private String emitPageTableNameButtonSameWindow_text(ANitemObject obj,int i) {
    	String s="";
        int count=obj.getCount();
        
      	// Submitting this button posts copypage followed by the count, e.g. copypage7, which is
      	// how the server learns which page was clicked. The button's background takes the item's
      	// status color.
      	s+="<input style=\"border-width:0px; background-color: "+obj.statusColor()+"\";\n";
        s+="type=\"submit\" ";
        s+="name=\"copypage"+count+"\" ";
        s+="value=\"";
            
        String name=obj.getFilename();
        
        // The button label is the escaped file name, or the unknown text when the name is empty.
        if (name!=null
	    		&& name.length()>0) {
		 	s+=escapeHtml(name);
      	}
	    else
	   	   	s+=getMsg("html.unknown");
        s+="\"/>\n";
        return s;
    }

    
    /**
     * Spaltenkopf
     * @return
     */
    private String emitPageTableHead() {
    	String s="";
        s+="<THEAD>\n";
        s+="<TR>\n";
        // The header cells must line up with the row cells: checkbox, optional preview, optional
        // special-mode column, file, then the order-mode columns page, nutzen and form number,
        // then current and new status. emitPageTableLine_text and emitPageTableLine_text_double
        // use the same conditions.
        s+="<TD>";
        s+=" ";
        s+="</TD>";
        
        if (getTextListWithOvw()) {
        	s+="<TD>";
        	s+=" ";
            s+="</TD>";
        }
        
        if (getSpecDispMode()) {
        	s+="<TD>";
            s+="</TD>";
        }
        
	    s+="<TD>";
	    s+=getMsg("html.file");
 	    s+="</TD>";

        if (orderMode() ) {
	        s+="<TD>";
	        s+=getMsg("html.page");
	 	    s+="</TD>";
	    }
 	    // The nutzen column exists only in order mode when the list does not use common
 	    // processing, matching the getOneupNum cell in the rows.
 	    if (orderMode()
 	    		&& !itemlist.getCommonProcessing()
 	    		) {
	        s+="<TD>";
	        s+=getMsg("html.nutzen");
	 	    s+="</TD>";
	    }

 	    if (orderMode() ) {
	        s+="<TD>";
	        s+=getMsg("html.formnum");
	 	    s+="</TD>";
	    }
 	    
        s+="<TD>";
        s+=getMsg("html.actstatus");
        s+="</TD>";
        
        s+="<TD>";
        s+=getMsg("html.newstatus");
        s+="</TD>\n";
        
        s+="</TR>\n";
        s+="</THEAD>\n";

        return s;
    }
    
  
    /**
     * Einen Eintrag des itemlist in Form einer Zeile für eine Tabelle formatieren
     * @param num 			Position (Position in der itemlist)
     */
    private String emitPageTableLine_text(ANitemObject obj,int num) {
        String name="";
    	String status=getMsg("unchecked");

    	status=obj.statusName();

      	String s="";

    	// The checkbox is named sel_item plus the count and also carries the count as its value,
    	// so a posted form lists the selected items by count.
    	s+="<TD width=\"30\"><CENTER>\n";
    	
        String selected= "";
    	if (obj.getSelected())
    		selected="checked=\"checked\"";
    	s+="    <input " + selected + " type=\"checkbox\" "
    			+ " name=\"sel_item"+obj.getCount()+"\""
                + " value=\""+obj.getCount()+"\">\n";
    	
    	s+="</CENTER></TD>\n";


        // Must mirror the preview column condition in emitPageTableHead; otherwise every later
        // cell shifts one column.
        if (textListWithOvw) {
            s+="<TD width=\"30\"><CENTER>\n"
            		+ emitIcon_text(obj)
            		+ "</CENTER></TD>\n";        	
        }
        
        // In special mode this column shows the annotation status icon, or stays empty while
        // keeping the column count right.
        if (getSpecDispMode()) {
        	// Anzeige der QS-Infos
            s+="<TD><CENTER>\n";
            String ansIcon=obj.getAnnoStatusIconname();
            if (ansIcon!=null
            		&& !ansIcon.equals("")) {
            	s+="      <img src=\""+ansIcon+"\" "
                		+ "title=\""+obj.getAnnoStatusIconBubbleHelp()+"\" "
                		+ "border=\"0\" "
            			+ "width=\"16px\" "
            			+ "height=\"16px\">\n";                	            		
            }
            s+="</CENTER></TD>\n";
        }
        
        
        // Only items with a cached file get a clickable name. The openPDFinNewWindow flag chooses
        // between the link builder and the post-back submit button.
        if (obj.hasCacheFile()) {
        	if (openPDFinNewWindow) {
	        	 s+="<TD>\n";
	        	 s+= emitPageTableNameButtonNewWindow_text(obj);
	
		         s+="</TD>\n";
        	} else {
        		s+="<TD>\n";
       	 	    s+=emitPageTableNameButtonSameWindow_text(obj,obj.getCount());
        	    s+="</TD>\n";
       	 	
        	}
       	 	
        } else {
	         s+="<TD>\n";
	         s+=emitPageTableNumString(obj);
	         s+="</TD>\n";
        }

        if (orderMode() ) {
	         s+="<TD>\n";
	         s+=obj.getNumber();
	         s+="</TD>\n";
		}
        
	 	if (orderMode()
	 	    		&& !itemlist.commonProcessing ) {
		         s+="<TD>\n";
		         s+=obj.getOneupNum();
		         s+="</TD>\n";
		}
 	    if (orderMode() ) {
	         s+="<TD>\n";
	         s+=obj.getFormNum();
	         s+="</TD>\n";
	    }
 
        // The current status is shown only for items whose state may be edited; otherwise the cell
        // stays empty so the columns stay aligned.
        if (!obj.getStateEditable()) {
            s+="<TD></TD>\n"; 
        } else {
       	    s+="<TD>"+status +"</TD>\n"; 
        }

	 	// The new-status cell stays empty for non-editable items, for items without a cached file
	 	// and for items already released. displayOnly shows the plain status; otherwise the change
	 	// menu appears, and "???" only when the file name is empty.
	 	if (!obj.getStateEditable()) {
            s+="<TD></TD>\n"; 
        } else if (!obj.hasCacheFile()) {
            s+="<TD></TD>\n"; 
       } else if (obj.istFreigegeben() ) {
            s+="<TD></TD>\n"; 
       } else {
            name=obj.getFilename();
        
		     if (displayOnly()) {
		        s+="<TD>"+emitStatus(obj)+"</TD>\n";
		    }
			else if (name!=null
	        		&& name.length()>0) {
	          s+="<TD>"+ emitStatusChangeMenu(obj,true) +"</TD>\n";
			} else
            	s+="<TD>"+ "???" +"</TD>\n";
       } 
       return s;
    }
    
    /**
     *  Doppelseiten anzeigen
     * @param num
     * @return
     */
    private String emitPageTableLine_text_double(ANdoubleObject dbl,int num) {
    	String name="";
    	String status=getMsg("unchecked");

    	// A missing spread status keeps the localized unchecked text.
    	if (dbl.getStatus()!=null)
    		status=dbl.getStatus().getDispName();

      	String s="";

      	// The pair is opened as one PDF or in the double-page view; its status is changed there.
      	s+="<TD width=\"30\"><CENTER>\n"+emitGoDoubleIcon(dbl)+"</CENTER></TD>\n";
      	// The empty cells keep the spread row aligned with the header's optional preview and
      	// special-mode columns.
      	if (textListWithOvw)
      		s+="<TD></TD>\n";
      	if (getSpecDispMode())
      		s+="<TD></TD>\n";
      	s+="<TD>\n"+emitDisplayJSPwithPagesRefs_ForDoublePDF(dbl)+"</TD>\n";
      	if (orderMode() )
      		s+="<TD>"+dbl.getNumber()+"</TD>\n";
      	// The spread has no nutzen value, so an empty cell stands in where single rows show
      	// getOneupNum.
      	if (orderMode()
      			&& !itemlist.commonProcessing )
      		s+="<TD></TD>\n";
      	if (orderMode() )
      		s+="<TD>"+dbl.getFormNum()+"</TD>\n";
      	s+="<TD>"+status+"</TD>\n";
      	// The new-status cell is always empty for spreads in the text table.
      	s+="<TD></TD>\n";
    	return s;
    }
    
    /**
     * Spaltendefinitionen
     * @return
     */
    private String emitPageTableColumnsSpec_text() {
    	String s="";
		// Column definitions follow the same conditions as the header and row cells. Relative
		// widths give the file column three parts and each status column one part.
		if (textListWithOvw) {
    		s+="<COL "
    			+ "width=\"30\" "
    			+ "align=\"center\">\n";
    	}

		if (getSpecDispMode()) {
    		s+="<COL "
    			+ "width=\"0*\" "
    			+ "align=\"center\">\n";
    	}

        s+="<COL width=\"3*\" align=\"left\">\n";
        if (orderMode() ) {
        	s+="<COL width=\"0*\" align=\"center\">\n";
        }
        if (orderMode()
          		&& !itemlist.commonProcessing ) {
           	s+="<COL width=\"0*\" align=\"center\">\n";
        }
        if (orderMode() ) {
        	s+="<COL width=\"0*\" align=\"center\">\n";
        }
        s+="<COL width=\"1*\" align=\"center\">\n";
        s+="<COL width=\"1*\" align=\"center\">\n";
        return s;
    }
    
    private String emitPageTableFoot_text() {
    	String s="";
    	
        s+="<TFOOT>";
        s+="<TR class=\"txt-small\">\n";
        
        if (textListWithOvw) {
        	s+="<TD colspan=\"1\" align=\"left\" nowrap> </TD>";
        }
        
        s+="<TD colspan=\"1\" align=\"left\" nowrap>";
        // This footer counts in lines rather than items. The start and line-back buttons appear
        // only when the list is longer than one screen and the window is not at the top.
        if (pager.dispLines()< pager.linesInList()
        		&& pager.first()>0)
        	s+="<input class=\"pager-txt\" "
        	 	  + "type=\"image\" "                 // Navigationsicon
        		  + " title=\"" +  getMsg("balloon.tostart") + "\" "
        		  + " name=\"scrolllist-start\" "
        		  + " value=\"scrolllist-start\" "
        		  + " src=\"nav_z1.jpg\" "
        		  + " alt=\"|<\" "
        		  + " align=\"left\""
        		  + "/>\n";       
     	if (pager.linesInList()>0 
     			&& pager.first()>0)
         	s+="<input class=\"pager-txt\" "
           	  + "type=\"image\" "      // Navigationsicon
        	  + " title=\"" +  getMsg("balloon.pgback") + "\" "
        	  + " name=\"scrolllist-backward\" "
        	  + " value=\"scrolllist-backward\" "
        	  + " src=\"nav_z2.jpg\" "
        	  + " alt=\"<<\" "
        	  + " align=\"left\""
        	  + "/>\n";
     	if (pager.first()>0 
    			&& pager.dispLines()< pager.linesInList())
                s+="<input class=\"pager-txt\" "
            	  + "type=\"image\" "               // Navigationsicon
           	      + " title=\"" +  getMsg("balloon.lineback") + "\" "
           	      + " name=\"scrolllist-one-backward\" "
           	      + " value=\"scrolllist-one-backward\" "
           	      + " src=\"nav_z3.jpg\" "
           	      + " alt=\"<\" "
           	      + " align=\"left\""
           	      + "/>\n";
        s+="</TD>\n";
        
        // The middle cell spans the file column plus the order-mode columns: file, page, nutzen
        // and form number give 4, dropping nutzen gives 3, and outside order mode only the file
        // column remains.
        if (orderMode() ) {
        	if (! itemlist.commonProcessing) { 
        		s+="<TD colspan=\"4\" align=\"center\" nowrap>";
        	} else {
        		s+="<TD colspan=\"3\" align=\"center\" nowrap>";	
        	}
        } else
	        s+="<TD colspan=\"1\" align=\"center\" nowrap>";

        // For example, first 20, 10 lines and 25 entries show "21-25" with the localized "from"
        // text and 25.
        if ( pager.linesInList()> pager.dispLines()) {
    	 		s+=(pager.first()+1) + "-" 
    	 			+ Math.min((pager.first()+pager.dispLines()),
    	 					 listSize()) + " " 
    	 			+ getMsg("html.from") + " " + listSize() + "\n";  
          }
        s+="</TD>\n";
        // Erstes Tabellenelement rechtsbuendig
        s+="<TD style=\"width: 100px;\" "
        		+ "align=\"right\" "
        		+ "nowrap>";

     	// Forward buttons appear while first is below linesInList minus dispLines; e.g. 25 lines
     	// with 10 shown allow moving forward while first is below 15.
     	if (pager.first()<(pager.linesInList()-pager.dispLines())
        		&& pager.dispLines()< pager.linesInList())
        	s+="<input class=\"pager-txt\" "
                  + "type=\"image\" "                // Navigationsicon
        		  + " title=\"" +  getMsg("balloon.toend") + "\" "
        		  + " name=\"scrolllist-end\" "
        		  + " value=\"scrolllist-end\" "
        		  + " src=\"nav_v3.jpg\" "
        		  + " alt=\">|\" "
        		  + " align=\"right\""
        		  + "/>\n";                        
    	if (pager.linesInList()>0 
    			&& pager.first()<
    			   (pager.linesInList()-pager.dispLines()))
           	s+="<input class=\"pager-txt\" "
             	  + "type=\"image\" "                // Navigationsicon
        		  + " title=\"" +  getMsg("balloon.pgforward") + "\" "
        		  + " name=\"scrolllist-forward\" "
        		  + " value=\"scrolllist-forward\" "
        		  + " src=\"nav_v2.jpg\" "
        		  + " alt=\">>\" "
        		  + " align=\"right\""
        		  + "/>\n";          			
     	if (pager.first()<(pager.linesInList()-pager.dispLines())
        		&& pager.dispLines()< pager.linesInList())
            s+="<input class=\"pager-txt\" "
                  + "type=\"image\" "               // Navigationsicon
        		  + " title=\"" +  getMsg("balloon.lineforward") +"\" "
           	      + " name=\"scrolllist-one-forward\" "
           	      + " value=\"scrolllist-one-forward\" "
		          + " src=\"nav_v1.jpg\" "
		          + " alt=\">\" "
		          + " align=\"right\""
		          + "/>\n"; 
        s+="</TD>\n";
	
	    s+="</TR>";
	    s+="</TFOOT>";
		return s;
	
    }

    /**
     *  HTML-Tabelle erzeugen - normale oder Dateivorschaulisten
     *
     * @return der HTML-Code der Tabelle
     */
    protected String getHtml_page_table_text() {
      StringBuffer buf= new StringBuffer();
  
      if (itemlist==null
      		|| listSize() <= 0) {
    	  buf.append(emitEmptyList());
    	  return buf.toString();    	  
      }
      
      // Form-wise filtering needs text mode with formsSeparated and a form number above 0, which
      // only getHtmlForm supplies.
      boolean formwiseMode= getFormsSeparated()
      				        && formNum>0;
      
      int numItems =itemlist.getNumOfFormItems(formNum);
      
      debug("getHtml_page_table_text, formwiseMode="+formwiseMode
    		  +", formNum="+formNum 
    		  +", numItems="+numItems);
      
      // In form-wise mode the pager is sized to the number of items of that form. Otherwise it
      // goes back to its normal size.
      if (formwiseMode) {
    	  pager.newSize(0
    			  ,numItems
    			  ,-1
    			  ,numItems);
      } else
    	  pager.resetSize();
      
      
       		         
      // Computed after the pager resize so that the lower pager bar reflects the size actually
      // used for this render.
      boolean pagingNeeded=    pager!=null									
             		       && pager.linesInList()> pager.dispLines(); 
    
      // The top pager bar is always emitted with paging enabled, so its buttons depend only on the
      // pager position.
      buf.append(emitPageTablePager_icon(true,
    		       						 true));

      buf.append("\n<TABLE class=\"page-table-text\" border = \"0\" cellspacing=\"1\" cellpadding=\"1\">\n");
    	
      buf.append(emitPageTableHead());

       buf.append("<TBODY>\n");
	
      	if (itemlist!=null
      			&& listSize() > 0) {
			// The window ends at first plus lines times columns, clipped to the list; e.g. first
			// 20, 10 lines, 1 column and 25 entries give indices 20 to 24.
			int lastIndex= Math.min(pager.first()+pager.dispLines()*pager.dispColumns()
					                   ,listSize())-1;
			// Formularweise alle Einträge der Formularnummer anzeigen 
			if (formwiseMode)
				lastIndex= listSize()-1;
			
			for (int i=pager.first();
	 	         i<=lastIndex; i++) {
	 			ANitemObject obj=null;
	 			ANdoubleObject dbl=null;
			
				if (! getDispAsDoublePages() ) {
					obj=(ANitemObject)itemlist.get(i);
					// Null entries are skipped, as are entries of other forms in form-wise mode;
					// each row's background uses the item's status color.
					if (obj!=null
							&& (!formwiseMode
							    ||formwiseMode
							      && obj.getFormNum()==formNum)) {
					   	buf.append("<TR style=\"background-color: "+obj.statusColor()+"\">\n");
						buf.append(emitPageTableLine_text(obj,i));
						buf.append("</TR>\n");
					}
				} else {
					// In double-page mode the same index range addresses the doublelist, which
					// listSize also measured.
					dbl=(ANdoubleObject)doublelist.get(i);
				    if (dbl!=null) {
					   	buf.append("<TR style=\"background-color: "+dbl.statusColor()+"\">\n");
				        buf.append(emitPageTableLine_text_double(dbl,i));
					    buf.append("</TR>\n");
	
				    }
				}
	 	  }
      	 }
      buf.append("</TBODY>\n");
      
      buf.append("</TABLE>\n");
      		
      buf.append(emitPageTablePager_icon(false,
              pagingNeeded));

	
      return buf.toString();

    }

	
	/**
     *  Namensprüfung, derzeit wird jeder Name akzeptiert
     * @param fullname
     * @return true
     */
    private boolean isValidName(String fullname) {
    	// Always returns true, so emitIconElement never reaches its unknown-name branch.
    	return true;
    }
  
    private String getClassStr(ANitemObject obj) {
    	// Double-page mode overrides the format-based class; otherwise portrait, then landscape,
    	// then the plain class is chosen.
    	if (getDispAsDoublePages())
    		 return "ovw-image-doublepage";
     	else if ( obj.hasPortraitFormat() )
    		 return    "ovw-image-portrait";
     	else if ( obj.hasLandscapeFormat() )
   			 return    "ovw-image-landscape";
    	else
		 return "ovw-image"; 
    }
    
    /**
     * Statuswechsel-Menu bereitstellen
     * @return
     */
    private String emitIconStatusChangeMenu(ANitemObject obj, boolean colored) {
    	return obj.getStatus().getHtmlMenuSegment(obj.getCount(),colored);
    }
    
    
    private String emitIconSameWindow(ANitemObject obj) {
    	String s="";
    	String ovwname=obj.uniqueOvwName();
	  	String imagename=ovwname;
	  	int count =obj.getCount();
	  	
		debug("emitIconSameWindow");

	  	// This image input submits the form with icon_copypage plus the count, so clicking the
	  	// preview posts back to the same page instead of opening a window.
	  	s+="<input class=\""+getClassStr(obj)+"\" "
	  		     + "type=\"image\" "
	             + "name=\"icon_copypage"+count+"\" "
	             + "value=\""+count+"\"";	  		
        
        if (ovwname!=null
        		&& !ovwname.equals("") ){
         	s+=" alt=\""+escapeHtml(obj.getFilename());
           	// The alt text opens before the number check and is closed in both branches, e.g.
           	// alt="a.pdf[3]" or alt="a.pdf".
           	if (obj.getNumber()>=0)
    			s+="["+obj.getNumber()+"]"+"\"";
           	else
           		s+="\"";
			s+=" title=\""+escapeHtml(obj.getFilename())+"\"";
       	} else {
       		imagename=ANitemObject.getWarnIcon();
    		s+=" alt=\""+itemlist.getImageNotFoundMsg()+"\"";
	  		s+=" title=\""+itemlist.getImageNotFoundMsg()+"\"";
       	}
        s+=" src=\""+escapeHtml(imagename)+"\"";
        s+= "/>";
   		return s;
    }
    
	/**
     * Der Icon-Button beschreibt die Seite
     * @return
     */
    private String emitIconNewWindow(ANitemObject obj,
    								 ANdoubleObject dbl,
    								 boolean forDouble) {
    	String s="";
    	String ovwname=obj.uniqueOvwName();
	  	String imagename=ovwname;

		debug("emitIconNewWindow, useJavaScript="+useJavaScript);
    	
	    // Without JavaScript the image is wrapped in an anchor with target _blank. With JavaScript
	    // a div opens the window on mouse-up using the _blank or _self target.
	    if (!useJavaScript) {
  	 		 s+= "<a style=\"border-width: 0\" target=\"_blank\"  ";
  	    	 s+= " href=\"";
			 // A spread links to the double-page JSP by the spread's count only when forDouble is
			 // set and a spread is given; otherwise the single page's own URL is used.
			 if (forDouble && dbl!=null) {
					s+= "displaydoublePDF.jsp?pgcount=";
					s+= dbl.getCount();
				    s+= "&x="+Math.random();  // Zusätzlicher Parameter, damit Browser-Cach ignoriert wird
			 } else			 
		  		s+=emitDisplayJSPwithPageRef(obj,false); 

		      s+= "\"";
		 	  s+= ">";
	        } else {
		        s+= "     <div onmouseup='window.open(\"";
	        	if (forDouble && dbl!=null) {
					s+= emitDisplayJSPwithPageRef_Double(dbl);
			    } else			 
			  		s+=emitDisplayJSPwithPageRef(obj,false); 


		        String target= null;
		        if (openPDFinNewWindow)
		          target="_blank";
		        else
		          target="_self"; 	        
		          
		        s+=   "\",\""+target+"\","
		        		+ "\""+"location=no"
		        		+ ",menubar=no"
		        		+ ",personalbar=no"
		        		+ ",status=yes"
		        		+ ",toolbar=no"
		        		+ ",scrollbars=yes"
		                + ",resizable=yes"
		                + ",alwaysRaised=yes"
		                + "\""
		        		+ ")"
		        		+ "'"
		        		+ "style='cursor:pointer;'"
		        		+ ">\n";
		        }
	    if (useJavaScript)
	        s+= "     <noscript>" + getMsg("html.noscript") + "</noscript>\n";     			
       	String classStr=	"class=\"" 
        		  +getClassStr(obj)
        		  + "\"";
    	classStr="";
       	// The warning icon replaces a missing overview image, but the alt and title logic below
       	// still follow the item's own data.
       	if (ovwname==null
       			|| ovwname.equals("")){
       		imagename=ANitemObject.getWarnIcon();
       	}

    	s+="<img "+classStr;
    	s+=  " src=\""+escapeHtml(imagename)+"\"";
    	if (ovwname!=null 
    			&& !ovwname.equals("")) {
        	s+=" alt=\""+escapeHtml(obj.getFilename());
       	} else
    		s+=" alt=\""+itemlist.getImageNotFoundMsg();
    	
    	// Appends the page number inside the alt text before closing the quote, e.g.
    	// alt="a.pdf[5]".
    	if (obj.getNumber()>=0)
			  s+="["+obj.getNumber()+"]";
	  		s+="\"";
	  	// An empty file name takes the image-not-found message as title; otherwise the escaped
	  	// file name is used.
	  	if (obj.getFilename().equals(""))
	  		s+=" title=\""+itemlist.getImageNotFoundMsg()+"\"";
	  	else
	  		s+=" title=\""+escapeHtml(obj.getFilename())+"\"";
 		s+="/>\n"; 
        
	    // The closing tag must match the opener chosen at the top, an anchor without JavaScript
	    // and a div with it.
	    if (!useJavaScript)
      	  s+= "</a>\n";
	    else
      	  s+= "     </div>\n";		       
	    return s;
    }
    
    private String emitEmptyImage() {
	   	String classStr=	"class=\"ovw-image-doublepage\"";
	   	classStr="";
	   	// A transparent one-pixel image fills the slot of a page that intentionally has no
	   	// content, such as an empty half of a spread.
	   	return "<img "+classStr+" src=\"transparent-1x1.png"
	   		  +"\" border=\"0\" "
	   		  +"alt=\"blank page\""
	   		  +"/>";
    }
    
    private String emitNotThereImage() {
	   	String classStr=	"class=\"ovw-image-doublepage\"";
	   	classStr="";
	   	// The warning icon marks a slot where a page is expected but missing, and the list's
	   	// not-found message serves as its title.
	   	return "<img "+classStr+" src=\""+ANitemObject.getWarnIcon()
		   		  +"\" border=\"0\" "
		   		  +"alt=\"blank page\""
		   		  + "title=\""+itemlist.getImageNotFoundMsg()+"\""
		   		  +"/>";
    }
    
    /**
     * Icon angeben ohne Auswahl oder Statusmenu
     * @return
     */
	private String emitIconViewOnly(ANitemObject obj)
	{
		String s="";
		
	    String ovwname=obj.uniqueOvwName();
	  	String imagename=ovwname;
	  
	    // Used for items without a cached file: the image has no link or submit control, and only
	    // its alt and title describe the page.
	    if (ovwname==null
	    		||   ovwname.equals(""))
	    	imagename = ANitemObject.getWarnIcon(); 
	    	
		s+=  "<img class=\""+getClassStr(obj)+"\"";
    	
    	s+=  " src=\""+escapeHtml(imagename)+"\"";
        if (ovwname==null
    			|| ovwname.equals("") ) {
       		s+=" alt=\""+itemlist.getImageNotFoundMsg()+"\"";
	  		s+=" title=\""+itemlist.getImageNotFoundMsg()+"\"";
        } else {
        	s+=" alt=\""+escapeHtml(obj.getFilename());
           	if (obj.getNumber()>=0)
    			  s+="["+obj.getNumber()+"]"+"\"";
    		else
    		  s+="\"";
  			s+=" title=\""+escapeHtml(obj.getFilename())+"\"";
        }
	    s+="/>\n"; 
        return s;
	}

	/**
	 * Icon mit festem Namen
	 * @param icon
	 * @param title
	 * @return
	 */
	private String emitIcon(String icon,
						    String  title) {
		// Each icon becomes one table cell of its own.
		return "<td>"
			+ " <img src=\""+icon+"\" "
			+ "border=0 "
			+ "title=\""+title+"\"/>"
			+ "</td>";
	}
	
	/** 
	 * Icons für den Startbutton-Bereich (nicht für Liste) mit Beschreibung links
	 * Wird nicht verwendet
	 * @param obj
	 * @param color
	 */
	private String emitStatusButtons(ANitemObject obj,String color) {
		String s="";
		s+="<div id=\"lang\">";
        s+="<TABLE style=\"margin: 0; padding: 0;\""
        		+ " border=\"1\""
        		+ " frame=\"box\""
        		+ " rules=\"all\""
         		  +">";
        s+="<TBODY>\n";
        s+="  <TR>";
        s+="    " + emitIcon("warntiny.png",
        		"zur Korrektur 2");
        s+="  </TR>";

        s+="  <TR>";
        s+="    " + emitIcon("gotiny.png",
        		"fertig zum Druck");
        s+="  </TR>";

        s+="  <TR>";
        s+="    " + emitIcon("okaytiny.png",
        		"Okay");
        s+="  </TR>";

        s+="  <TR>";
        s+="    " + emitIcon("stoptiny.png",
        		"zur Korrektur");
        s+="  </TR>";

        s+="  <TR>";
        s+="    " + emitIcon("eyetiny.png",
        		"ungepr\u00c3\u00bcft");
        s+="  </TR>";

        s+="  <TR>";
        s+="    " + emitIcon("note.png",
        		"hat Annotation");
        s+="  </TR>";

        s+="  <TR>";
        s+="    " + emitIcon("atteyetiny.png",
        		"Wiedervorlage pr\u00c3\u00bcfen");
        s+="  </TR>";

        
		s+="</TBODY>";
        s+="</TABLE>\n";
		s+="</div>";
        return s;
	}
	
    /**
     * Bilddatei incl.OvwName auf dem Icon-Button angeben
     * @return
     */
    private String emitIconElement(ANitemObject obj,String color,boolean moreThanOneFormnum) {
    	String s="";
      	
    	s+= "<TABLE class=\"icon-table\" "
    			+ " style=\" background-color: "+color+"\""
			    + "border = \"0\">\n";
	    s+=  "<TBODY background-color: "+color+">\n";		    	
		s+=  "<TR>\n";
		s+=  "<TD class=\"txt-small\" "
				+ "align=\"center\" "
				+ "valign=\"middle\" "
				+ "width=\"140px\" "
				+ "height=\"165px\">\n";

        debug("ovwName="+obj.getOvwName());

        // The name check passes every name, so the branches below always run. Items without a
        // cache file get a plain image, special mode posts back to the same page, and otherwise
        // the new-window flag decides.
        if ( isValidName(obj.getFullOvwName()) ) {
		   
 		   	  if ( ! obj.hasCacheFile())
 		   		 s+=emitIconViewOnly(obj);
		      else if (getSpecDispMode()) {
		         s+=emitIconSameWindow(obj);
		      } else if (openPDFinNewWindow) {
   		     	 s+=emitIconNewWindow(obj,null,false);
              } else {
   		     	 s+=emitIconSameWindow(obj);
              }		     		
        }
		else
   	   	 	 s+=getMsg("html.unknown");
	    
		s+=  "</TD>\n";
		s+=  "</TR>\n";

        // The page-number row appears only when the item has a number and a cached file; without a
        // cache file the number is shown in the file-name block below.
        if (getNumber(obj)>=0
        		&& obj.hasCacheFile()) {
			s+=  "<TR>\n";
			s+=  "  <TD class=\"txt-small\" "
					+ "align=\"center\" "
					+ "valign=\"middle\">\n";
			s+=  "    [ " 
					+ getMsg("html.page") + " " 
					+ getNumber(obj)+" ]\n";
			s+=  "  </TD>\n";
			s+=  "</TR>\n";
        }
	    
		
		s+=  "<TR>\n";
		s+=  "  <TD class=\"txt-small\" "
				+ "align=\"center\" "
				+ "valign=\"bottom\">\n";
		s+=  "    <DIV class=\"icon-filename\">";
        
	    // Names are padded or cut to 30 characters by DirAcces.alignString so tiles keep a steady
	    // width.
	    if (obj.hasCacheFile()) {
	    	String name=
	    			DirAcces.alignString(
	    					emitPageTableNameString(obj),
	    					30);
		    s+=  "    "+name;
        } else { 
		    if (obj.getFilename()!=null
		    		&& obj.getFilename().length()>0) {
		    	String name=
		    			DirAcces.alignString(
		    					emitPageTableNameString(obj),
		    					30);
		        s+=  "    "+name+"<br>";
		    }
			
			String formnumstr="";
 	        // The form number is added to the page label only when the list holds more than one
 	        // form, e.g. "[Page=4, Form 2]" with the localized texts.
 	        if (moreThanOneFormnum)
				formnumstr=", " 
						+getMsg("html.formnum")+" "
						+obj.getFormNum(); 			
            if (getNumber(obj)>=0)
        	    s+=  "    ["+getMsg("html.page")+"="
            		+getNumber(obj)
            		+formnumstr
            		+"]\n";
            else
        	    s+=  "[" + getMsg("html.page") + "]\n";
        }
	    
        s+= "    </DIV>";
		s+= "  </TD>\n";
        s+= "</TR>\n";
		s+= "<TR>\n";
		s+= "  <TD class=\"txt-small\" "
			+ "align=\"center\" "
			+ "valign=\"bottom\">\n";
	    String name=obj.getFilename();
        // The status area stays empty for non-editable items and for items without a cache file.
        // Released items and displayOnly views show the status name, other named items get the
        // colored change menu.
        if (! obj.getStateEditable() ) {
            s+=""; 	        	
        } else if ( ! obj.hasCacheFile())
            s+=""; 	        	
          else {
	        if (obj.istFreigegeben()) {
		         s+= emitStatus(obj);
	        } else
	        if (displayOnly()) {
	    	     s+= emitStatus(obj);
	        }
		    else if (name!=null && name.length()>0) {
		           s+= emitIconStatusChangeMenu(obj,true);
		    } else
               s+= "???";
        }

        s+=   "\n  </TD>\n";
        s+= "</TR>\n";
        s+= "</TBODY>\n";
        s+= "</TABLE>\n";
		return s;
	}
	
   
    /**
     * Icon-Element einer Seite mit Kopfzeile, Vorschaubild, Auswahl und Statusmenü
     * @return
     */
    private String emitIconElement_2(ANitemObject obj,
    				                 String color,
    				                 boolean moreThanOneFormnum,
    				                 int maxCols,
    				                 int currCols) {
    	String s="";
    	int chars=30;
    	// The status icon is shown only in special mode when the item has an annotation status; it
    	// takes space from the name, so the width drops from 30 to 22 characters.
    	boolean withStatusIcon= getSpecDispMode()
    			                && obj.getAnnoStatus()!=null;
    	
    	if (withStatusIcon)
	    	  chars=22; // Platz für das Status-Icon

       	// The name width grows as fewer columns are shown. Integer arithmetic applies, e.g. if
       	// maxCols were 5 and 3 columns are shown, 22 becomes 110/3 = 36.
       	chars=chars*maxCols/currCols;
    	 	
	    s+="<TABLE cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"module\">\n";
		s+="<TBODY>\n";
		s+="<TR style=\"\">\n";
		s+="  <TD class=\"topl_g\" nowrap>\n";

		s+="    <DIV class=\"txt-small\">";
		if (!withStatusIcon)
			s+="      <center>\n";

      	if (withStatusIcon) {
          String ansIcon=obj.getAnnoStatusIconname();
          String ansBubl=obj.getAnnoStatusIconBubbleHelp();
          debug("withStatusIcon, obj="+obj+", ansIcon=["+ansIcon+"]");
          
          if (ansIcon!=null
          		&& !ansIcon.equals("")) {
      		  s+="      <img src=\""+ansIcon+"\" "
      			  	+ "title=\""+ansBubl+"\" "
      				+ "border=\"0\" "
      				+ "width=\"16px\" "
      			    + "height=\"16px\">\n";     				
          }
        }

	    // Only items with a cache file show the aligned name alone. Others show the name if
	    // present and then a page label, or a bare page label when the number is negative.
	    if (obj.hasCacheFile()) {
	    	String name=
	    			DirAcces.alignString(
	    					emitPageTableNameString(obj),
	    					chars);
		    s+="    "+name;
        } else { 
		    if (obj.getFilename()!=null
		    		&& obj.getFilename().length()>0) {
		    	String name=
		    			DirAcces.alignString(
		    					emitPageTableNameString(obj),
		    					chars);
		        s+=  "    "+name+"<br>";
		    }
					
			String formnumstr="";
  	        if (moreThanOneFormnum)
				formnumstr=", " 
							+getMsg("html.formnum")+" "
							+obj.getFormNum(); 			
             if (getNumber(obj)>=0)
         	    s+=  "    [" 
         		    + getMsg("html.page") + "=" + getNumber(obj)
         		    + formnumstr
         	        + "]\n";
             else
         	    s+=  "[" + getMsg("html.page") + "]\n";
        }
	    
	    if (!withStatusIcon)
	        s+=  "      </center>\n";

	    s+="    </DIV>";
	    s+="  </TD>\n";

		s+="  <TD class=\"topr_g\">";
		s+="  </TD>\n";
		s+="</TR>\n";
		s+="<TR style=\"\">\n";
		s+="  <TD class=\"boxmid\">\n";
		s+="    <div class=\"boxgrid\">\n";
		s+="      <div class=\"thumbbox\" id=\"frame_1\" style=\"\">\n";
		s+="        <div class=\"thumb\">\n";
		s+="          <center>\n";

		debug("emitIconElement_2: openPDFinNewWindow="+openPDFinNewWindow);
		
		// Here only the new-window flag decides the click behavior, unlike emitIconElement, which
		// also routes special mode to the same-window control.
		if (openPDFinNewWindow) {
		     s+=emitIconNewWindow(obj,null,false);
        } else {
	 	     s+=emitIconSameWindow(obj);
        }

		s+="          </center>\n";
		s+="        </div>\n";
		
	     s+="     <TABLE align=\"left\" style=\"background-color: transparent;\" class=\"toggle_table\">\n";
	     s+="       <TBODY><TR><TD style=\"width:20%\">\n";
         
	     
	     // A numbered item with a cached file gets a checkbox that keeps its selected state, plus
	     // a link to its page. Otherwise a checkbox without state is offered only when a non-order
	     // topic type is set and a cached file exists.
	     if (getNumber(obj) >= 0
	     		&& obj.hasCacheFile()) {
	         String selected = "";
	         
		     if ( obj.getSelected() )
		    	 selected = "checked=\"checked\"";
	 	 	 s+="       <input " + selected + " type=\"checkbox\" "
							+ " name=\"sel_item"+obj.getCount()+"\""
							+ " value=\""+obj.getCount()+"\"/>\n";
		 	 s+="     </TD><TD style=\"width:80%\" nowrap>\n";
		     String formnumstr="";
			 if (moreThanOneFormnum)
				formnumstr=", " 
						+getMsg("html.formnum")+" " + obj.getFormNum(); 			

			 s+="       <DIV align=\"left\" class=\"txt-small\">\n";
			 s+="        <p>"; 
			 s+="<a target=\"_blank\" "
				       + "href=\" " 
				             + emitDisplayJSPwithPageRef(obj,false) + "\">";
			 
			 s+=" [" + getMsg("html.page") + " " 
			        + getNumber(obj)
					+ formnumstr+"] </a>";
			 s+="</p>\n";
			 s+="       </DIV>";
	     } else {
		   // Auswahl-Checkbox bei gewähltem Topic
		   if (topictype>-1
		   		&& topictype!=ANprotocol.I2K_ORDER_TOPIC
		   		&& obj.hasCacheFile()) {

	 	      	 s+="    <input type=\"checkbox\" "
						+ "name=\"sel_item"+obj.getCount()+"\""
						+ " value=\""+obj.getCount()+"\">\n";
			   	 s+="\n     </TD><TD style=\"width:80%\" nowrap>\n";
	     }
		 s+="    <DIV class=\"txt-small\">";
		 s+="        <p>";
	     s+="&nbsp;";
		 s+="        </p>\n";
		 s+="    </DIV>";
	     }
	     s+="\n     </TD></TR></TBODY>\n    </TABLE>\n";

		s+="      </DIV>\n";
	    
	    s+="     <DIV class=\"optionbox\">\n";
	    s+="      <center>\n";
	    
	    String name=obj.getFilename();
	    // The status area follows the same rules as in emitIconElement, except that the change
	    // menu is not colored here, since the tile already has the status color.
	    if (! obj.getStateEditable() ) {
	        s+=""; 	        	
	    } else if ( ! obj.hasCacheFile())
	        s+=""; 	        	
	    else {
	  	    if (obj.istFreigegeben()) {
		         s+= emitStatus(obj);
	        } else if (displayOnly()) {
	    	     s+= emitStatus(obj);
	        }
		    else if (name!=null
	        		 && name.length()>0) {
	           s+= emitIconStatusChangeMenu(obj,false);
		    } else
               s+= "???";
	    }
	    	
        s+="      </center>\n";
        s+="\n     </DIV>\n";
	    s+="    </DIV>\n";
		
        s+="  </TD>\n";
        s+="  <TD class=\"boxmidr\" >";
        s+="  </TD>";
        s+="</TR>\n";
		s+="<TR style=\"\">\n";
		s+="  <TD class=\"botl\">";
        s+="  </TD>\n";
		s+="  <TD class=\"botr\">";
        s+="  </TD>\n";
        s+="</TR>\n";
        s+= "</TBODY>";
	    s+= "</TABLE>\n";
	    
		return s;
	}
	
   	
    
    /**
     * Anzeige der Formular-Stati errechnen
     * @return
     */
    private String emitIconStatusChangeMenu(ANstatus stat,int count,boolean colored) {
    	// Unlike the item-based overload, this works from a status and a count, as needed for
    	// spreads, whose status lives on the ANdoubleObject.
    	return stat.getHtmlMenuSegment(count,colored);
    	
    }
    
    /**
     * Statusanzeige berechnen
     * @return
     */
    private String emitIconStatus(ANstatus stat) {
     	String s="";
		// Shows the status display name read-only, matching emitStatus in layout.
		s+="<DIV class=\"status-menu\">"+stat.getDispName()+"</DIV>";
		return s;
    }
    
    
    /**
     * Ovw_name anzeigen
     * @param obj
     * @return
     */
    private String pageOvwName(ANitemObject obj) {
        // Returns an empty string for a page that ANdoubleObject does not consider defined, so
        // callers can test definedness with equals("").
        if (ANdoubleObject.pageDefined(obj))
        	return obj.getOvwName();
   	    else
   	    	return "";
    }

    
 	/**
	 * Links auf die einzelnen Seiten einer Doppelseite
	 * @param dbl
	 * @param booklet
	 * @return
	 */
   public String emitDisplayJSPwithPagesRefs(ANdoubleObject dbl,boolean booklet) {
	   	String s="";
		String formnumstr="";
	   	
	   	// Each present side of the spread gets its own link to its single-page view; a missing
	   	// side adds nothing.
	   	if (dbl.leftItem()!=null) {
            s+="<a target=\"_blank\" "
		       	       + "href=\" " 
		       	       + emitDisplayJSPwithPageRef(dbl.leftItem(),booklet) + "\">";
         	s+="    [ " + getMsg("html.page") + " " 
         			 + dbl.leftItem().getNumber()+formnumstr+" ] </a>";
        }
        if (dbl.rightItem()!=null) {
           	s+="<a target=\"_blank\" "
    	       	       + "href=\" " 
    	       	       + emitDisplayJSPwithPageRef(dbl.rightItem(),booklet) + "\">";
           	s+="    [ " + getMsg("html.page") + " " 
        			 + dbl.rightItem().getNumber()+formnumstr+" ] </a>";
	    }
	    return s;
   }
   
   private String getPageNumString(ANdoubleObject dbl) {
	   	String pagenum="";
	   	// A null spread or one without pages yields an empty string. Otherwise e.g. left 4 and
	   	// right 5 give "[ Page 4+5 ]", and a lone right page 1 gives "[ Page 1 ]" with the
	   	// localized label.
	   	if (dbl==null 
	   			|| (dbl.leftItem()==null
	   				&& dbl.rightItem()==null))
	   	    return "";
	   	
      	pagenum+="[ " + getMsg("html.page") + " ";
      	if (dbl.leftItem()!=null)
	       	pagenum+= "" 
	       	      + dbl.leftItem().getNumber();
        if (dbl.rightItem()!=null) 
   	       	if (dbl.leftItem()!=null)
	        	pagenum+= "+" + dbl.rightItem().getNumber();
        	else
    	       	pagenum+= "" + dbl.rightItem().getNumber();
	    pagenum+=" ]";	   
	    return pagenum;
   }
   
   private String emitDisplayJSPwithPagesRefs_ForDoublePDF(ANdoubleObject dbl) {
	   	String s="";
	   	
        // One link opens both pages of the spread as a single document through the double-page
        // JSP, keyed by the spread's count.
        s+="<a target=\"_blank\" "
		       	       + "href=\"displaydoublePDF.jsp?pgcount=" + dbl.getCount() + "\">\n"
		       	       + getPageNumString(dbl) + "</a>\n";	   
		return s;
   }
   
   /**
    * Zum Anzeigen von Doppelseiten - für Buchseiten
    * @return
    */
   private String emitGoDoubleIcon(ANdoubleObject dbl) {
	   String s="";
	   String name="startdoublepages"; 
	   String value="-1";
	   
	   // The button value prefers the right page's number and falls back to the left; e.g. right
	   // page 5 gives name startdoublepages5 and value 5, and with no pages the value stays -1.
	   if (dbl.rightItem()!=null)
		   value= "" + dbl.rightItem().getNumber();
	   else
	       if (dbl.leftItem()!=null)
		      value= "" + dbl.leftItem().getNumber();
	   s+="<input type=\"image\" "
	      + "title=\"" + getMsg("html.dispDoublePage")+"\""
	      + " name=\"" + name+value+"\""
	      + " value=\"" + value+"\""
	      + " src=\"go_double_view.png\""
	      + " width=\"20\""
	      + " height=\"20\""
	      + " />";
	   
		return s;
   }
    

   
   /**
    * Beide Seiten einer Doppelseite nebeneinander
    * @return
    */
   private String emitTwoPages(ANdoubleObject dbl,boolean leftdef,boolean rightdef)
   {
      String s="";
      
	  s+="<table "
	  		+ "class=\"boxgrid\" "
	  		+ "cellpadding=\"0\" "
	  		+ "cellspacing=\"0\" "
	  		+ "border=\"0\">"
	  		+ "<tbody>\n";
      s+="  <tr>\n";
      
      // When neither side has a defined overview, a single warning image replaces the pair.
      if (!leftdef && !rightdef) { // Ersatz-Icon
  	     s+="    <td align=\"center\">\n";
    	 s+= emitNotThereImage();
    	 s+="    </td>\n";    	 
      } else {
    	 // The left page sits right-aligned and the right page left-aligned, so the two meet at
    	 // the middle like an open book.
    	 s+="    <td align=\"right\">\n";
         if ( dbl.leftItem()==null ) {
        	 // A missing side is shown blank when the spread is the first or last half of the
        	 // sequence, where one side is expected to be empty; elsewhere a missing side shows
        	 // the warning image.
        	 if (dbl.isFirstOrLastHalf())
        		 s+=emitEmptyImage();
        	 else // Ersatz-Icon
          	     s+=emitNotThereImage();
         } else {
       	    debug("left=["+dbl.leftItem().getFilename()+"]");

        	// A page that exists but has no file is shown as a blank page, not as a warning.
        	if ( dbl.leftItem().getFilename().equals("")) 
        		// Seite ohne Datei als Leerseite
        	    s+=emitEmptyImage();
        	else
                s+=emitIconNewWindow(dbl.leftItem(),dbl,true);
         }
         s+="    </td>\n";
        	
         s+="    <td align=\"left\">\n";
  	     if ( dbl.rightItem()==null) {
        	 if (dbl.isFirstOrLastHalf())
           		 s+=emitEmptyImage();
        	 else
          	     s+=emitNotThereImage();
         } else {
       	    debug("right=["+dbl.rightItem().getFilename()+"]");

        	if ( dbl.rightItem().getFilename().equals("")) 
        		// Seite ohne Datei als Leerseite
        		 s+=emitEmptyImage();
        	else
                 s+=emitIconNewWindow(dbl.rightItem(),dbl,true);
  	     }
  	     s+="    </td>\n";
      	
      }
      s+="  </tr>\n";
 
      s+="</tbody></table>\n";
      return s;
    }

    
	/**
     * Bilddatei für Großansicht  auf dem Icon-Button angeben
     * @return
     */
    private String emitIconElement_Double(ANdoubleObject dbl,
    						    	      String color,
    						    	      boolean moreThanOneFormnum,
    						    	      int maxCols,
    						    	      int currCols) {
 		String s = "";
        if (dbl==null)
        	return "";
            
        // A side counts as defined only when its item exists and pageOvwName returns a non-empty
        // overview name; these flags choose the image layout, the go-double button and the status
        // box.
        boolean leftdef   =    dbl.leftItem()!=null
                            && ! pageOvwName(dbl.leftItem()).equals("");
  	    boolean rightdef  =    dbl.rightItem()!=null
                            && ! pageOvwName(dbl.rightItem()).equals("");
        int chars=30;
     	boolean withStatusIcon=     
     	     		getSpecDispMode()
    			    && dbl.getAnnoStatus()!=null;

    	if (withStatusIcon)
    	  chars=22; // Platz für das Status-Icon
    	
       	// The name width is scaled the same way as in emitIconElement_2, e.g. 30 characters grow
       	// as the displayed column count falls below maxCols.
       	chars=chars*maxCols/currCols;
        
        s+="\n\n<TABLE cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"module\">\n";
		s+="<TBODY>\n";
		s+="<TR style=\"\">\n";
		s+="  <TD class=\"topl_g\" nowrap>\n";

		
        s+="    <DIV class=\"txt-small\">\n";
 		if (!withStatusIcon)
			s+="      <center>\n";
 		
      	if (withStatusIcon) {
          String ansIcon=dbl.getAnnoStatusIconname();
          String ansBubl=dbl.getAnnoStatusIconBubbleHelp();
 
          if (ansIcon!=null
          		&& !ansIcon.equals("")) {
      		  s+="      <img src=\""+ansIcon+"\" "
      			  	+ "title=\""+ansBubl+"\" "
      				+ "border=\"0\" "
       				+ "width=\"16px\" "
       			    + "height=\"16px\">\n";     				
          }
        }
        
	    // A spread with a cached file shows its escaped page names. Otherwise a page label with an
	    // optional form number appears, or the unknown text when the spread has no number.
	    if ( dbl.hasCacheFile() ) {
	    	String name=
	    			DirAcces.alignString(
	    					emitName(dbl.getPagenames()),
	    					chars);

		    s+="    "+name;
        } else { 
			
			String formnumstr="";
  	        if (moreThanOneFormnum)
				formnumstr=", " 
							+getMsg("html.formnum")+" "
							+dbl.getFormNum(); 			
             if (dbl.getNumber()!=null)
         	    s+="    [" 
         		    + getMsg("html.page") + "=" + dbl.getNumber()
         		    + formnumstr
         	        + "]\n";
             else
            	s+=getMsg("html.unknown");             
        }
        if (leftdef || rightdef) {
            s+="    "
    		+ emitGoDoubleIcon(dbl)
    		+ "\n";        	
        }

	    if (!withStatusIcon)
	        s+="      </center>\n";
	    
        s+="    </DIV>";
        s+="  </TD>\n";

        s+="  <TD class=\"topr_g\">";
		s+="  </TD>\n";
		s+="</TR>\n";

        s+="<TR style=\"\">\n";
        
        
        s+="  <TD class=\"boxmid\">\n";
		s+="    <div class=\"boxgrid\">\n";
		s+="      <div class=\"thumbbox\" id=\"frame_1\" style=\"\">\n";
		s+="        <div class=\"thumb_double\">\n";
		s+="           <center>\n";
        
		// A spread holding a single page links that left page through its own single-page URL; a
		// true pair goes through emitTwoPages.
		if (! dbl.isSinglePage() ) { 
   	      s+=emitTwoPages(dbl,leftdef,rightdef);
  	     } else { 
   		   if ( dbl.leftItem() != null )
   	          s+=emitIconNewWindow(dbl.leftItem(),dbl,false);
   	       else
          	  s+=emitNotThereImage();
   	     }

		s+="           </center>\n";
		s+="        </div>\n";		
	  	 s+="     <TABLE style=\"background-color: transparent;\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"toggle_table\"><TBODY><TR><TD style=\"width:20%\">\n";
   		  // The checkbox and links appear only when the spread has a number and a cached file.
   		  // Special mode links each page separately, otherwise one link opens both pages.
   		  if (dbl.getNumber()!=null
	         		&& dbl.hasCacheFile() ) {
   		     String selected = "";
     	   	 if ( dbl.getSelected() )
		    	 selected = "checked=\"checked\"";
		 	 s+="    <input type=\"checkbox\" "
		 			+ "name=\"sel_item"+dbl.getCount()+"\""
		 			+ " value=\""+dbl.getCount()+"\""
		 			+ " " + selected + ">\n";
	   	 

	 	 	 s+="\n     </TD><TD style=\"width:80%\" nowrap>\n";

		     String formnumstr="";
			 if (moreThanOneFormnum)
				formnumstr=", " 
						+getMsg("html.formnum")+" " + dbl.getFormNum(); 			

 			 s+="    <DIV class=\"txt-small\">";
 			 s+="      <center>\n";
  			 s+="        <p>";
  			if (getSpecDispMode()) { 
	        	// Seiten der Doppelseite werden einzeln verlinkt
 				 s+="          "
 					  +  emitDisplayJSPwithPagesRefs(dbl,false);		 
	         } else {		
	            // Ein Link für 2 Seiten
				 s+="          "
				 		+ emitDisplayJSPwithPagesRefs_ForDoublePDF(dbl);
	  		}	
	        s+="        </p>\n";
	        s+="      </center>\n";
	        s+="    </DIV>";
	     } else {
	 		 s+="    <DIV class=\"txt-small\">";
	 		 s+="      <center>\n";
	  		 s+="        <p>";
	     	 s+="&nbsp;";
			 s+="        </p>\n";
			 s+="      </center>\n";
			 s+="    </DIV>";
		 }
	     s+="\n     </TD></TR></TBODY></TABLE>\n";
	     
 		 s+="      </div>\n";

	    // An empty spread gets a blank option box. Otherwise non-editable and released spreads
	    // show their status, and the change menu appears only when the view is not displayOnly and
	    // a file name exists.
	    if (! leftdef && ! rightdef ) { 
		    s+="      <div class=\"optionbox\">\n";
		    s+="         <center>\n";
		    s+="&nbsp;";
	        s+="         </center>\n";
			s+="\n    </div>\n";
		}else
		{
		    s+="      <div class=\"optionbox\">\n";
		    s+="         <center>\n";
		    
		    String name=dbl.getFilename();
	        if (! dbl.getStateEditable() ) {
	        	s+= emitIconStatus(dbl.getStatus());
	        } else if ( ! dbl.hasCacheFile())
	           s+=""; 	        	
	        else {
		        if (dbl.istFreigegeben()) {
			         s+= emitIconStatus(dbl.getStatus());
		        } else if (name!=null
		        		&& name.length()>0) {
		    	  if (displayOnly()) 
		             s+="";
		    	  else
                     s+= emitIconStatusChangeMenu(dbl.getStatus(),dbl.getCount(),
		                                          false);
		        } else
		            s+= "???";
		    } 
	        s+="         </center>\n";
			s+="\n    </div>\n";
		}
        s+="    </div>\n";
	 	
        s+="  </TD>\n";
        s+="  <TD class=\"boxmidr\" >";
        s+="  </TD>";
        s+="</TR>\n";
		s+="<TR style=\"\">\n";
		s+="  <TD class=\"botl\">";
        s+="  </TD>\n";
		s+="  <TD class=\"botr\">";
        s+="  </TD>\n";
        s+="</TR>\n";
        s+= "</TBODY>";	
        s+= "</TABLE>\n\n";
		return s;
    }

    /**
     * Zeilenweise werden Icon-Elemente gebildet
	 * @param line 			Zeile der Icon-Tabelle
     * @param maxCols    max Anzahl an Spalten insgesamt
     * @param dispCols   Anzahl angezeigter Spalten
     * @param nums       Anzahl der Listeneinträge
     * @return
     */
    protected String emitIconPageTableLine(int line,
    									   int maxCols,
    									   int dispCols,
    									   int nums,
    									   boolean moreThanOneFormnum) {
 		String s = "";
 		String color="";
     	String title="";
 
		for (int col= 0; col < dispCols; col++)
		{
			int num= line * dispCols + col;
			
			if  ( num < nums) { 
	 			ANdoubleObject dbl=null;
				ANitemObject obj=null;
			
				if (! getDispAsDoublePages() ) {
					obj=(ANitemObject)itemlist.get(num);
					if (obj!=null) {
						// The bubble help becomes a title attribute on the cell only when it is
						// non-empty.
						title=obj.getBubbleHelp(ANitemObject.FILENAME);
						if (title!=null
								&& !title.equals(""))
		 			        title=" title=\""+title+"\"";
						else
							title="";
				        color=obj.statusColor();
		
						s+="<TD align=\"center\""
							+ " valign=\"top\""
							+ title
							+ " style=\"background-color: "+color+"\">\n";
				        s+=emitIconElement_2(obj,color,moreThanOneFormnum, maxCols,dispCols);
					    s+="</TD>\n";
					}
				} else {
					dbl=(ANdoubleObject)doublelist.get(num);
				    if (dbl!=null) {
						title=dbl.getBubbleHelp(ANitemObject.FILENAME);
						if (title!=null
								&& !title.equals(""))
		 			        title=" title=\""+title+"\"";
						else
							title="";
				        color=dbl.statusColor();
						s+="<TD align=\"center\""
							+ " valign=\"top\""
							+ title
							+ " style=\"background-color: "+color+"\">\n";
				         s+=emitIconElement_Double(dbl,color,moreThanOneFormnum,
				        		                  maxCols,dispCols);
					     s+="</TD>\n";
	
				    }
				}
			}
		}
		
		return s;
	}

	/**
     * Pager-Button darstellen
     * @return
     */
    public String emitPageTablePager_icon(boolean fadeIn,
    									  boolean pagingNeeded) {
    	String s="";
        if (fadeIn)
		    s+="<TABLE class=\"pager-table\" border = \"0\">\n";		    
        else
		    s+="<TABLE class=\"pager-table-inv\" border = \"0\">\n";		    
	    s+="<TBODY>\n";
		s+="<TR class=\"txt-small\">\n";
		
		// Spalte 1 : Rechsbuendig mit Umlade- und Umschalt-Button
		s+="<TD style=\"width: 100px;\" align=\"right\" nowrap>";
        // The reload and list-type buttons post their names (reread, listtypeicon, listtypetext)
        // so the server can switch the view. Their values come from the unnamed language section.
        s+="<input type=\"image\" "
        		+ "title=\"" + getMsg("balloon.reload") + "\""
        		+ " name=\"reread\""
          		+ " value=\"" + getMsg("","dradanix.rereadButton") + "\""
    			+ " src=\"reload.png\""   
    			+ " width=\"24\""
         		+ " height=\"24\""
         		+ " align=\"left\" "
        		+ "/>";

        s+="<input type=\"image\" "
        		+ "title=\"" + getMsg("balloon.listAsIcon") + "\""
        		+ " name=\"listtypeicon\""
        		+ " value=\""+getMsg("","dradanix.pref.listAsIcon")+"\""
    			+ " src=\"icon_view.png\""   
    			+ " width=\"24\""
    		    + " height=\"24\""
    			+ " align=\"left\" "
        		+ "/>";
        s+="<input type=\"image\" "
        		+ "title=\"" + getMsg("balloon.listAsText") + "\""
        		+ " name=\"listtypetext\""
        		+ " value=\""+getMsg("","dradanix.pref.listAsText")+"\""
    			+ " src=\"text_view.png\""   
    			+ " width=\"24\""
         		+ " height=\"24\""
         		+ " align=\"left\" "
        		+ "/>";
 		// The spread toggle appears only in order mode and shows the option for the mode not
 		// currently active.
 		if ( orderMode() ) {
	 		if (! getDispAsDoublePages() ) { 
           		s+="<input type=\"image\" "
	            		+ "title=\"" 
	            		+ getMsg("balloon.doublePages") 
	            		+ "\""
        	    		+ " name=\"listtypedoublepages\""
	            		+ " value=\""+getMsg("","dradanix.pref.doublePages")+"\""
	           			+ " src=\"doublepage_view.png\""   
	           			+ " width=\"24\""
	           			+ " height=\"24\""
	           			+ " align=\"left\" "
	            		+ "/>";
	      } else {
           		s+="<input type=\"image\" "
	            		+ "title=\"" + getMsg("balloon.singlePages")+ "\""
	            		+ " name=\"listtypesinglepages\""
	            		+ " value=\""+getMsg("","dradanix.pref.singlePages")+"\""
	           			+ " src=\"singlepage_view.png\""   
	           			+ " width=\"24\""
		           		+ " height=\"24\""
	    	       		+ " align=\"left\" "
       		    		+ "/>";
	      }
 		}
   	    s+="</TD>\n";
	    
		// Spalte 2 Blaettern kurz
 	    s+="<TD class=\"pager-txt\" "
 	    		+ "style=\"width: 100px;\" "
 	    		+ "align=\"left\" nowrap>";

 	    if (pagingNeeded
        		&& pager.first() >0)
        	s+="<input class=\"pager-txt\" "
                  + "type=\"image\" "                // Navigationsicon
        		  + " title=\"" +  getMsg("balloon.tostart") + "\" "
        		  + " name=\"scrolllist-start\" "
        		  + " value=\"scrolllist-start\" "
        		  + " src=\"nav_z1.jpg\" "
        		  + " alt=\"|<\" "
        		  + " align=\"left\""
        		  + "/>\n";                        
    	if (pagingNeeded
        		&& pager.first()>0) 
           	s+="<input class=\"pager-txt\" "
             	  + "type=\"image\" "                // Navigationsicon
        		  + " title=\"" +  getMsg("balloon.pgback") + "\" "
        		  + " name=\"scrolllist-backward\" "
        		  + " value=\"scrolllist-backward\" "
        		  + " src=\"nav_z2.jpg\" "
        		  + " alt=\"<<\" "
        		  + " align=\"left\""
        		  + "/>\n";          			
      	// Line-back needs at least one full line above the window, i.e. first must be at least the
      	// column count.
      	if (pagingNeeded
         	     && pager.first() >= pager.dispColumns())
            s+="<input class=\"pager-txt\" "
                  + "type=\"image\" "               // Navigationsicon
        		  + " title=\"" +  getMsg("balloon.lineback") + "\" "
           	      + " name=\"scrolllist-one-backward\" "
           	      + " value=\"scrolllist-one-backward\" "
           	      + " src=\"nav_z3.jpg\" "
           	      + " alt=\"<\" "
           	      + " align=\"left\""
           	      + "/>\n";
    	  s+="</TD>\n";

	    // Spalte 3  Blattanzeige zentriert
    	  s+="<TD align=\"center\" nowrap>";
	      if (pager!=null) {
	          // For example, first 0, 3 lines, 4 columns and 30 entries give "1-12" with the
	          // localized "from" text and 30; the end is clipped to listSize.
	          s+=(pager.first()+1) + "-" 
	          			+ Math.min(pager.first()
		                       + pager.dispLines() * pager.dispColumns(), 
		                       listSize()) 
		        + " "  + getMsg("html.from") + " " + listSize() + "\n";  
	      }
	      
	      s+="</TD>\n";
	    
	    // Spalte 4 Blaettern lang
		  s+="<TD style=\"width: 100px;\" align=\"right\" nowrap>";

 	      // The forward buttons share one threshold, the item index where the last full screen
 	      // starts: with 5 lines in the list, 4 columns and 3 shown lines it is 20-12 = 8, so they
 	      // appear while first is below 8.
 	      if (pagingNeeded
         	    && pager.first()<
         	        (pager.linesInList()*pager.dispColumns()-pager.dispColumns()*pager.dispLines())) 
  		       s+="<input class=\"pager-txt\" "
  		              + "type=\"image\" "      
  		 			  + " title=\"" +  getMsg("balloon.toend") + "\" "
	        		  + " name=\"scrolllist-end\" "
	        		  + " value=\"scrolllist-end\" "
	        		  + " src=\"nav_v3.jpg\" "
	        		  + " alt=\">|\" "
	        		  + " align=\"right\""
	        		  + "/>\n";                        
	     
	    	 if (pagingNeeded
	    			 && pager.first()<
		              (pager.linesInList()*pager.dispColumns()-pager.dispColumns()*pager.dispLines()))
	          	s+="<input class=\"pager-txt\" "
	                  + "type=\"image\" "                // Navigationsicon
	        		  + " title=\"" +  getMsg("balloon.pgforward") + "\" "
	        		  + " name=\"scrolllist-forward\" "
	        		  + " value=\"scrolllist-forward\" "
	        		  + " src=\"nav_v2.jpg\" "
	        		  + " alt=\">>\" "
	        		  + " align=\"right\""
	        		  + "/>\n";          			
	         if (pagingNeeded
	    		    && pager.first()<
	    		         (pager.linesInList()*pager.dispColumns()-pager.dispLines()*pager.dispColumns()))
	  	          s+="<input class=\"pager-txt\" "
	  		       	  + "type=\"image\" "               // Navigationsicon
	        		  + " title=\"" +  getMsg("balloon.lineforward")+ "\" "
	           	      + " name=\"scrolllist-one-forward\" "
	           	      + " value=\"scrolllist-one-forward\" "
			          + " src=\"nav_v1.jpg\" "
			          + " alt=\">\" "
			          + " align=\"right\""
			          + "/>\n"; 
	    	          s+="</TD>\n";

	    s+="</TR>\n";
	    s+="</TBODY>\n";    	  
	    s+="</TABLE>\n";
	    
		return s;
	
    }

  /**
   * Ermittelt, ob in der Liste mehr als eine Formularnummer vorkommt
   * @return
   */
   private boolean moreThanOneFormNum() {
   	   // This assumes form numbers above -1. The first non-null item fixes the reference number,
   	   // and any later difference returns true at once; e.g. form numbers 3, 3, 5 return true at
   	   // the third item.
   	   int formnum=-1;
   	   ANitemObject obj=null;
	   
	   // Outside order mode, or for an empty list, the answer is always false, so tiles never show
	   // a form number.
	   if (itemlist.size() > 0
	   		&& orderMode()) { 
	     for (int num= 0;
	           num < itemlist.size(); num++) {
	       obj=(ANitemObject)itemlist.get(num);
	       if (obj!=null) {
			 if (formnum<=-1)
	   	 	   formnum=obj.getFormNum();
			 else
			   if (obj.getFormNum()!=formnum)
				 return true;
	       }
	     }
	   }
	   return false;
   }
   
	/**
	 * HTML-Tabelle erzeugen - Icon-Liste
	 * @return der HTML-Code der Tabelle
	 */
    protected String getHtml_page_table_icon() {
        if ( itemlist==null || listSize()<=0 ) {
	      	debug("getHtml_page_table_icon, list empty");
	        return emitEmptyList();
        } else {
	       	  StringBuffer buf= new StringBuffer();

	       	  boolean moreThanOneFormnum=  moreThanOneFormNum();
	       	  int listsize= listSize();
        	  int firstLine=-1;
        	  int lastLine=-1;

        	  // The icon grid always uses the pager's normal size; form-wise sizing applies only
        	  // to the text table.
        	  pager.resetSize(); // Auf vorgehsehene Groesse holen
	              
	          boolean pagingNeeded=    pager!=null									
	                		       && pager.linesInList()> pager.dispLines(); 

        	  buf.append(emitPageTablePager_icon(true,
        			                             pagingNeeded)); 

	          buf.append("<TABLE class=\"page-table-icon\" "
	          		   + "border = \"0\">\n");
	          
	          buf.append("<TBODY>\n");
	          
	          if (listsize > 0 ) {
	        	firstLine=pager.first() /  pager.dispColumns();
	        	lastLine= Math.min(firstLine+ pager.dispLines(),
	        			           pager.linesInList())-1;

	        	 for (int line= firstLine;
	 	                   line <= lastLine; line++) {
		                buf.append("<TR>\n");
		                // The full column maximum and the shown column count are both passed so
		                // each tile can widen its name when fewer columns are shown.
		                buf.append(emitIconPageTableLine(line,
		              						    User.ICON_MAX_NUM_OF_COLUMNS,
		      						            pager.dispColumns(),
		                                        listsize,
		                                        moreThanOneFormnum));

		                buf.append("</TR>\n");
	 	          } // Icons einer Zeile
	          } else { // itemlist empty
	        	  debug("getHtml_page_table_icon: list empty");
	        	  buf.append(emitEmptyList());
	          }
	          buf.append("</TBODY>\n");
	          buf.append("</TABLE>\n");
	 	      // The lower pager bar is added only when the list has more lines than one screen
	 	      // shows.
	 	      if (listsize > 0 
	 	    		  && pager.dispLines() < pager.linesInList() )
	 	          buf.append(emitPageTablePager_icon(false,
	 	        		                             pagingNeeded));
	          return buf.toString();
        } // list not empty
     }
 

 	/**
 	 * Erzeugung der Doppelseitenliste, wenn eine andere Liste übergeben wird.
 	 * @param list
 	 */
 	private void newItemlist(ANitemList list) {
 		// Compares by reference, so passing the same list object again keeps the existing
 		// doublelist even if the list's contents changed.
 		if (itemlist!=list)
 			debug("newItemlist: list new");	    	 
		else
			debug("newItemlist: list equal");	
			
 		// Wenn die itemlist geändert wird, wird aktualisiert

 		if  (itemlist!=list) {
 			debug("newItemlist, generating doublelist...");
 			itemlist=list;

 			// Unlike the constructor, this builds the doublelist for any new list without checking
 			// orderMode, and then sizes the pager in spreads or pages to match the current mode.
 			doublelist= new ANdoubleList(itemlist);
			if (getDispAsDoublePages())
		    	pager.setNumbersOfElements(doublelist.size());
		    else
		        pager.setNumbersOfElements(listSize());

 		} 
 	}
 	
	/**
	 * Anzeige an sich 
	 * Liste oder Icons erzeugen
	 * @param list
	 * @return
	 */
    public String getHtml(Userdata ud,
    					  ANitemList list,
    					  ANlistPager pager) {
		// The pager is stored before newItemlist runs, because newItemlist resizes this pager when
		// the list changes.
		this.pager=pager;
		this.ud=ud;
	    // Clearing the form number turns form-wise filtering off for this general render.
	    formNum=-1;
	     
	    newItemlist(list);
 	 	   		 	   
        if (asIcon) {
           return  getHtml_page_table_icon();
        } else {
           return  getHtml_page_table_text();
        }
    }

    
	/**
	 * Anzeige an sich 
	 * Textliste erzeugen
	 * @param list
	 * @param pager
	 * @param formNr nur die Seiten dieser Formularnummer anzeigen
	 * @return
	 */
    public String getHtmlForm(Userdata ud,
    		                  ANitemList list,
    		                  ANlistPager pager,
    		                  int formNr) {
		this.pager=pager;
		this.ud=ud;
	    // Setting the form number enables form-wise filtering in getHtml_page_table_text, but only
	    // if getFormsSeparated is true and the number is above 0.
	    formNum=formNr;
	    
    	newItemlist(list);
    	        
        // Fuer Multiform textuelle Liste darstellen
        return getHtml_page_table_text();
   }

}
