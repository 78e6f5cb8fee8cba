/*
 * Keeps an ordered list of item objects together with a sort mode, and reorders it on demand with
 * one of several static comparators chosen by that mode. The list is filled by setVector(), which
 * appends and then sorts. setSort() only records a new mode, so resort() must follow before the
 * order changes. Lookups scan linearly and return the first match or null, while the clear and
 * unmark helpers walk every item. The form, page-number and order-mode methods return fixed values
 * here and are overridden by ANpageList.
 */
package lists;

import dradanix.ANannoStatusType;

import base.ANlogger;
import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import objects.ANitemObject;

/**
 * This class is the base class for list representations.
 */
public class ANitemList extends ArrayList 
{
	// logging
	private static final String sectionN="ANitemList";

	// global statics
	public static final int DEFAULT_SORT=0;
	/**
	 * Leaves the current order untouched. The constructors accept it, and any value below it ends
	 * up as DEFAULT_SORT.
	 */
	public static final int NOSORT=-1;
	
	// constants
	public static final int SORTBYSTATUS=0;
	/**
	 * These mode numbers share one numbering with ANpageList's modes 1, 2, 7, 9 and 12, so no
	 * value means two different orders.
	 */
	public static final int SORTBYDATE_YOUNGESTFIRST = 3;
	public static final int SORTBYDATE_OLDESTFIRST = 4;
	public static final int SORTBYNAME_A_Z = 5;
	public static final int SORTBYNAME_Z_A = 6;
	public static final int SORTBYSTATUS_INV = 8;
	public static final int SORTBYANNOSTATUS = 10;
	public static final int SORTBYANNOSTATUS_INV = 11;
	


	// local data
	private int sort=DEFAULT_SORT;
	/**
	 * Only stored and returned; no method of this class reads it.
	 */
	private boolean displayOnly=false;
	/**
	 * Public as well as behind its accessors, so it can change without going through
	 * setCommonProcessing().
	 */
	public boolean commonProcessing=true;
	/**
	 * Filled once from the localized bundle at construction and handed out unchanged.
	 */
	private String imageNotFoundMsg="";

	// logging hooks
	private static void debug(String msg) { ANlogger.debug("ANitemList: "+msg); }
	// localized strings
	private static String getMsg(String msgID) 
        { return LanguageBundle.getMsg(sectionN, msgID); }
	

	/**
	 * constructor
	 * @param sort		initial sort sequence
	 */
	public ANitemList(int sort)
	{
		// Any mode from NOSORT upward is kept as given, even an unknown one, which then simply
		// sorts nothing.
		if(sort>=NOSORT)
			this.sort=sort;
		else
			this.sort=DEFAULT_SORT;
		imageNotFoundMsg=getMsg("ovwnotfound");
	}

	/**
	 * A mode below NOSORT leaves the field at its initial DEFAULT_SORT. setVector() sorts through
	 * this class's private switch, so a subclass's page-only modes are not applied here.
	 */
	public ANitemList(Vector v, int sort)
	{
		if(sort>=NOSORT)
			this.sort=sort;
		imageNotFoundMsg=getMsg("ovwnotfound");
		setVector(v);
	}


	/**
	 * Matches by identity, not equals(), and flags only the first match. Other items keep their
	 * selection, so call deselectAll() first to get a single selection.
	 */
	public void select(ANitemObject sel) {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			if(obj == sel) {
				obj.setSelected();
				return;
			}
		}
	}

	/**
	 * Returns the first selected item in list order, or null when none is selected.
	 */
	public ANitemObject selected() {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			if(obj.getSelected()) {
				return(obj);
			}
		}
		return(null);
	}

	public void deselectAll() {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			// Null entries are skipped.
			if(obj != null) {
				obj.setUnselected();
			}
		}
	}


	/**
	 * Puts items that have a cache file before items without one. Two items in the same state
	 * compare equal, leaving the tie to the caller's next key.
	 */
	static final Comparator cmpByCacheStatus=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
		boolean hcf1=po1.hasCacheFile();
		boolean hcf2=po2.hasCacheFile();	
		if(hcf1==hcf2)
			return(0);
		else if(hcf1)
			return(-1);
		else
			return(1);
	    }
	};

	/**
	 * Orders by cache presence, then ascending getStatusSort(), then by name among cached items.
	 * Example: for two cached items with statuses 2 and 5, 2-5=-3, so the status-2 item comes
	 * first.
	 */
	static final Comparator cmpByStatus=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		// first sort cache status
		int cmp=cmpByCacheStatus.compare(o1, o2);
		if(cmp==0) {
			// second sort article status
			int s1=po1.getStatusSort();
			int s2=po2.getStatusSort();
			if(s1==s2) {
				return(cmpByNameAZ_EqualStatus.compare(o1, o2));
			}
			return(s1 - s2);
		}
		else
			return(cmp);
	    }
	};

	/**
	 * Compares status only, with no further tie-break. The name comparators use it for identical
	 * names, so their chain ends here instead of looping back through cmpByStatus and
	 * cmpByNameAZ_EqualStatus into the name comparison.
	 */
	static final Comparator cmpByStatusTerminal=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		// sort by article status only
		int s1=po1.getStatusSort();
		int s2=po2.getStatusSort();
		return(s1 - s2);
	    }
	};


	/**
	 * Same chain as cmpByStatus except that status descends (s2 - s1). Cache presence and the name
	 * tie-break keep their ascending direction.
	 */
	static final Comparator cmpByStatusInv=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		// first sort cache status
		int cmp=cmpByCacheStatus.compare(o1, o2);
		if(cmp==0) {
			// second sort article status
			int s1=po1.getStatusSort();
			int s2=po2.getStatusSort();
			if(s1==s2) {
				return(cmpByNameAZ_EqualStatus.compare(o1, o2));
			}
			return(s2 - s1);
		}
		else
			return(cmp);
	    }
	};

	/**
	 * Orders by cache presence, then ascending getAnnoStatusSort(). On a tie, only the first
	 * item's anno status decides which tie-break applies.
	 */
	static final Comparator cmpByAnnoStatus=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		// first sort cache status
		int cmp=cmpByCacheStatus.compare(o1, o2);
		if(cmp==0) {
			// second sort anno status
			int s1=po1.getAnnoStatusSort();
			int s2=po2.getAnnoStatusSort();
			if(s1==s2) {
				int res=-1;
				// anno status value 0 follows the article status order
				if(po1.getAnnoStatus().getValue() == ANannoStatusType.ANS_EMPTY)
					res=cmpByStatus.compare(o1, o2);
				// any other anno status sorts by name
				else
					res=cmpByNameAZ_EqualStatus.compare(o1, o2);
				return(res);
			}
			return(s1 - s2);
		}
		else
			return(cmp);
	    }
	};

	/**
	 * Mirror of cmpByAnnoStatus with the anno status descending. The tie handling is unchanged,
	 * including the ascending article-status order for an empty anno status.
	 */
	static final Comparator cmpByAnnoStatusInv=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		// first sort cache status
		int cmp=cmpByCacheStatus.compare(o1, o2);
		if(cmp==0) {
			// second sort anno status
			int s1=po1.getAnnoStatusSort();
			int s2=po2.getAnnoStatusSort();
			if(s1==s2) {
				int res=-1;
				// anno status value 0 follows the article status order
				if(po1.getAnnoStatus().getValue() == ANannoStatusType.ANS_EMPTY)
					res=cmpByStatus.compare(o1, o2);
				// any other anno status sorts by name
				else
					res=cmpByNameAZ_EqualStatus.compare(o1, o2);
				return(res);
			}
			return(s2 - s1);
		}
		else
			return(cmp);
	    }
	};

	/**
	 * Compares filenames by UTF-16 char values, which gives the same result as String.compareTo,
	 * so uppercase sorts before lowercase: "B" against "a" gives 66-97=-31. When one name is a
	 * prefix of the other, the shorter comes first, e.g. "a1" before "a10" (2-3=-1).
	 */
	static final Comparator cmpByNameAZ=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		String n1=po1.getFilename();
		String n2=po2.getFilename();
		if(n1.equals(n2)) {
			return(cmpByStatusTerminal.compare(o1, o2));
		}
		else {
			int len1=n1.length();
			int len2=n2.length();
			int n=Math.min(len1, len2);
			for (int i=0; i<n; i++) {
			    char c1=n1.charAt(i);
			    char c2=n2.charAt(i);
			    if (c1 != c2) {
				return(c1 - c2);
			    }
			}
			return(len1 - len2);
		}
	    }
	};

	static final Comparator cmpByNameAZ_EqualStatus=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		// cached content goes first
		boolean hcf1=po1.hasCacheFile();
		boolean hcf2=po2.hasCacheFile();
		// Names decide only when both items have a cache file; two without one are equal.
		if(!hcf1 && !hcf2) return(0);
		// Exactly one of the two is cached here, and the cached item sorts first.
		if(!hcf2) return(-1);
		if(!hcf1) return(1);

		return(cmpByNameAZ.compare(o1,o2));
	    }
	};



	/**
	 * Exact reverse of cmpByNameAZ for differing names, so "a10" precedes "a1". Identical names
	 * still fall back to ascending status.
	 */
	static final Comparator cmpByNameZA=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANitemObject po1=(ANitemObject)o1;
		ANitemObject po2=(ANitemObject)o2;
			
		String n1=po1.getFilename();
		String n2=po2.getFilename();
		if(n1.equals(n2)) {
			return(cmpByStatusTerminal.compare(o1, o2));
		}
		else {
			int len1=n1.length();
			int len2=n2.length();
			int n=Math.min(len1, len2);
			for (int i=0; i<n; i++) {
			    char c1=n1.charAt(i);
			    char c2=n2.charAt(i);
			    if (c1 != c2) {
				return(c2 - c1);
			    }
			}
			return(len2 - len1);
		}
	    }
	};



	/**
	 * Private, so the call from setVector() always uses this switch, even in subclasses.
	 * Collections.sort is stable, so items the comparator treats as equal keep their current
	 * relative order.
	 */
	private void sort() {
		debug("sort: "+sort);
		// (1) sort according to sort sequence
		Comparator cmp=null;
		switch(sort) {
			case NOSORT:
				return;
			case SORTBYSTATUS: cmp=cmpByStatus;
				break;
			case SORTBYDATE_YOUNGESTFIRST: cmp=cmpByStatus;
				break;
			case SORTBYDATE_OLDESTFIRST: cmp=cmpByStatus;
				break;
			case SORTBYNAME_A_Z: cmp=cmpByNameAZ;
				break;
			case SORTBYNAME_Z_A: cmp=cmpByNameZA;
				break;
			case SORTBYSTATUS_INV: cmp=cmpByStatusInv;
				break;
			case SORTBYANNOSTATUS: cmp=cmpByAnnoStatus;
				break;
			case SORTBYANNOSTATUS_INV: cmp=cmpByAnnoStatusInv;
				break;
			// Unknown modes, including those only a subclass knows, leave the order as it is.
			default: cmp=null;
				break;
		}
		if(cmp != null) {
			Collections.sort(this, cmp);
		}
	}


	/**
	 * Copies commit and mailing flags from the item with the same unique name in srclist; items
	 * without a counterpart keep their flags. Each lookup scans srclist, so the cost grows with
	 * the product of both sizes.
	 */
	public void syncInfos(ANpageList srclist) {
		if(srclist==null) return;
		Iterator it=iterator();
		while(it.hasNext()) {
			ANitemObject obj=(ANitemObject)it.next();
			ANitemObject obj2=srclist.findUniqName(obj.getUniqName());
			if(obj2 !=null) {
				obj.setCommitNeeded(obj2.getCommitNeeded());
				obj.setMailingNeeded(obj2.getMailingNeeded());
			}
		}
	}

	/**
	 * Returns the position of the first item whose getCount() equals count, or -1 if there is
	 * none.
	 */
	protected int findIndexOfItem(int count) {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			if(obj.getCount()==count) {
				return(i);
			}
		}
		return(-1);
	}
	

	public ANitemObject findItem(int count) {
		int index=findIndexOfItem(count);
		if(index<0) return(null);
		return((ANitemObject)get(index));
	}

	/**
	 * A missing item gives index -1 and -1-1 is negative, so both that case and the first item
	 * return null.
	 */
	public ANitemObject findPreviousItem(int count) {
		int index=findIndexOfItem(count);
		if((index - 1)<0) return(null);
		return((ANitemObject)get(index - 1));
	}

	public ANitemObject findNextItem(int count) {
		int index=findIndexOfItem(count);
		// Returns null when the item is missing or is the last one.
		if(index<0 || (index + 1)>=size()) return(null);
		return((ANitemObject)get(index + 1));
	}

	/**
	 * set item list as a Vector of objects
	 */
	public void setVector(Vector v)
	{
		// Appends to the current contents rather than replacing them, so a second call adds the
		// items again unless the list was cleared.
		for(int i=0;i<v.size();i++) {
			add(v.elementAt(i));
		} 
		sort();
	}

	/**
	 * get items as a Vector of objects
	 */
	public Vector getVector()
	{
		// Builds a new Vector in the current list order. It holds the same item objects, so
		// changes to an item show through both.
		Vector v=new Vector(size());
		Iterator it=iterator();
		while(it.hasNext()) v.add(it.next());
		return(v);
	}


	/**
	 * Records the mode without checking it or reordering; call resort() to apply it.
	 */
	public void setSort(int s) {
		sort=s;
	}

	public int getSort() {
		return(sort);
	}

	/**
	 * Public, overridable entry point for sorting. ANpageList overrides it to add its page modes.
	 */
	public void resort() {
		sort();
	}

	/**
	 * set display only mode
	 * @param val		display only
	 */
	public void setDisplayOnly(boolean val) {
		displayOnly=val;
	}

	/**
	 * get display only mode
	 */
	public boolean getDisplayOnly() {
		return(displayOnly);
	}

	public void setCommonProcessing(boolean switchOn) {
		commonProcessing=switchOn;
	}

	public boolean getCommonProcessing() {
		return(commonProcessing);
	}
	
	public void clearCommitStatus() {
		Iterator it=iterator();
		while(it.hasNext()) {
			ANitemObject obj=(ANitemObject)it.next();
			obj.setCommitNeeded(false);
		}
	}


	public void clearMailingStatus() {
		Iterator it=iterator();
		while(it.hasNext()) {
			ANitemObject obj=(ANitemObject)it.next();
			obj.setMailingNeeded(false);
		}
	}


	/**
	 *	find uniq name in the list
	 */
	public ANitemObject findUniqName(String uniqName) {
		// Returns the first item whose unique name equals uniqName by equals(), or null when none
		// matches or the list is empty.
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			if(obj.getUniqName().equals(uniqName)) 
			{ return(obj); }
		}
		return(null);
	}
	
	/**
	 * find item by id
	 */
	public ANitemObject searchId(String id)
	{
		for(int i=0;i<size();i++)
		{
			ANitemObject obj=(ANitemObject)get(i);
			if(obj.getId().equals(id))
			{
				return(obj);	
			}
		}
		return(null);	
	}
	
	
	public String getImageNotFoundMsg() {
		return(imageNotFoundMsg);
	}
	
	/**
	 * -1 is this list's answer when it has no forms; ANpageList counts real forms.
	 */
	public int getNumOfForms() {
		return(-1);
	}

	public int getNumOfFormItems(int formNum) {
		return(0);
	}

	/**
	 * get first valid page number
	 */
	public int getFirstNumber() {
		// Same value ANpageList returns for an empty list, since it seeds its minimum search with
		// it.
		return(999999);
	}

	/**
	 * get last valid page number
	 */
	public int getLastNumber() {
		// Same value ANpageList returns for an empty list, since it seeds its maximum search with
		// it.
		return(-1);
	}


	public boolean orderMode() {
		return(false);
	}


	public void unmark() {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			obj.unmark();
		}
	}

	/**
	 * Returns the first item, in list order, that is unmarked and has getNumber() equal to pgnum.
	 * Marked items are passed over even when their number matches.
	 */
	public  ANitemObject searchPageNumUnmarked(int pgnum) {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			if(!obj.getMarked() && obj.getNumber()==pgnum) { return(obj); }
		}
		return(null);
	}


	/**
	 * Returns null once every item is marked, or when the list is empty.
	 */
	public ANitemObject nextUnmarked() {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			if(!obj.getMarked()) { return(obj); }
		}
		return(null);
	}
	

	/**
	 * True only if every item has a non-null, non-empty overview name. An empty list returns true,
	 * because the loop finds nothing to reject.
	 */
	public boolean hasOvwImages() {
		for(int i=0; i<size(); i++) {
			ANitemObject obj=(ANitemObject)get(i);
			if(obj.getOvwName()==null || obj.getOvwName().equals("")) {
				return(false);
			}
		}
		return(true);
	}

}
