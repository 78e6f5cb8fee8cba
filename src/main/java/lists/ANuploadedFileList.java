package lists;

import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import objects.ANuploadedFileObject;

//------------------------------------------------------------------------------------------------
/**
	ANuploadedFileList is a list of former uploaded ANuploadedFile objects.
*/
//------------------------------------------------------------------------------------------------
public class ANuploadedFileList extends ArrayList 
{
	//------------------------------------------------------------------------------------------------
	private static final String sectionN = "ANuploadedFileList";

	//------------------------------------------------------------------------------------------------
	public static final int SORTBYNAME_A_Z = 0, SORTBYNAME_Z_A = 1;
	//------------------------------------------------------------------------------------------------
	private int sort = SORTBYNAME_A_Z;

	//------------------------------------------------------------------------------------------------
	/** Creates an empty list. **/
	//------------------------------------------------------------------------------------------------
	public ANuploadedFileList()
	{
	}
	//------------------------------------------------------------------------------------------------
	public ANuploadedFileList(Vector v, int sort)
	{
		// A negative sort value keeps the default A-Z order. Any other value is stored as given,
		// and sort() leaves the order alone unless the value is one of the two constants.
		if(sort >= 0)
		{
			this.sort = sort;
		}
		// setVector appends to the current contents and then sorts them. Here the list is still
		// empty, so it ends up holding the items of v in sorted order. v must not be null.
		setVector(v);
	}
	//------------------------------------------------------------------------------------------------
	/** gets a text-string from the language bundle */
	//------------------------------------------------------------------------------------------------
	private String getMsg(String msgID)
	{
		return LanguageBundle.getMsg(sectionN, msgID);
	}
	/**
	 * Lets subclasses read texts from their own language-bundle section instead of sectionN.
	 */
	protected String getMsg(String mysection, String msgID)
	{
		return LanguageBundle.getMsg(mysection, msgID);
	}

	//------------------------------------------------------------------------------------------------
	// comparators for sorting this list:
	// (names with lower case letters are bigger than upper case letters)
	//------------------------------------------------------------------------------------------------
	static final Comparator cmpByNameAZ = new Comparator()
	{
		// Compares names character by character using their UTF-16 values, so upper case sorts
		// before lower case ("Zeta" comes before "alpha"). Example: "abc" against "abd" gives 'c'
		// - 'd' = -1. "ab" against "abc" shares the prefix and gives 2 - 3 = -1, so the shorter
		// name comes first. Neither name may be null.
		public int	compare(Object o1, Object o2)
		{
			ANuploadedFileObject po1 = (ANuploadedFileObject) o1;
			ANuploadedFileObject po2 = (ANuploadedFileObject) o2;
			String n1 = po1.getName(); 
			String n2 = po2.getName(); 
			// This is only an early exit: equal names would also reach len1 - len2 = 0 below.
			if(n1.equals(n2))
			{
				return 0;
			}
			int len1 = n1.length();
			int len2 = n2.length();
			int n = Math.min(len1, len2);
			for(int i = 0; i < n; i++)
			{
				char c1 = n1.charAt(i);
				char c2 = n2.charAt(i);
				if(c1 != c2)
				{
					return c1 - c2;
				}
			}
			// beide Strings haben bis n alle Zeichen gleich, d.h. langer String ist "bigger"
			return len1 - len2; 
		}
	};
	/**
	 * Mirrors cmpByNameAZ with every operand swapped, so each result has the opposite sign. "ab"
	 * against "abc" gives 3 - 2 = 1, so the longer name comes first.
	 */
	static final Comparator cmpByNameZA = new Comparator()
	{
		public int	compare(Object o1, Object o2)
		{
			ANuploadedFileObject po1 = (ANuploadedFileObject) o1;
			ANuploadedFileObject po2 = (ANuploadedFileObject) o2;
			String n1 = po1.getName(); 
			String n2 = po2.getName(); 
			if(n1.equals(n2))
			{
				return 0;
			}
			int len1 = n1.length();
			int len2 = n2.length();
			int n = Math.min(len1, len2);
			for(int i = 0; i < n; i++)
			{
				char c1 = n1.charAt(i);
				char c2 = n2.charAt(i);
				if(c1 != c2)
				{
					return c2 - c1;
				}
			}
			// beide Strings haben bis n alle Zeichen gleich, d.h. kürzerer String ist "bigger"
			return len2 - len1; 
		}
	};

	//------------------------------------------------------------------------------------------------
	/** Sorts this list by the actual sort parameter. */
	//------------------------------------------------------------------------------------------------
	public void sort()
	{
		// cmp stays null for any sort value other than the two constants, and the list keeps its
		// current order.
		Comparator cmp = null;
		switch(sort)
		{
			case SORTBYNAME_A_Z:
				cmp = cmpByNameAZ;
				break;
			case SORTBYNAME_Z_A:
				cmp = cmpByNameZA;
				break;
		}
		if(cmp != null)
		{
			// Collections.sort is stable, so items with equal names keep their relative order.
			Collections.sort(this, cmp);
		}
	}

	//------------------------------------------------------------------------------------------------
	/** After setting the list is sorted. **/
	//------------------------------------------------------------------------------------------------
	public void setVector(Vector v)
	{
		// Existing items are not removed, so calling this on a filled list adds to it. The whole
		// list is then re-sorted.
		for(int i = 0; i < v.size(); i++)
		{
			add(v.elementAt(i));
		}
		sort();
	}
	
	//------------------------------------------------------------------------------------------------
	/** Returns the list items as vector. 
	@return Vector of the list */
	//------------------------------------------------------------------------------------------------
	public Vector getVector()
	{
		// Builds a new Vector holding the same element references in the current order. Adding to
		// or removing from it does not change this list.
		Vector v = new Vector(this.size());
		Iterator it = this.iterator();
		while(it.hasNext())
		{
			v.add(it.next());
		}
		return v;
	}

	//------------------------------------------------------------------------------------------------
	/** Selects the desired sort-mode. 
		@param sort : SORTBYNAME_A_Z|SORTBYNAME_Z_A 
	*/
	//------------------------------------------------------------------------------------------------
	public void setSortBy(int sort)
	{
		// Unlike the constructor, this has no range check. An unknown value is kept, getSortBy()
		// returns it, and the order stays as it is.
		this.sort = sort;
		sort();
	}

	//------------------------------------------------------------------------------------------------
	/** Returns the actual sort-mode. 
		The value corresponds to the constants SORTBYNAME_A_Z|SORTBYNAME_Z_A 
		@return The actual sort mode of this list.
	*/
	//------------------------------------------------------------------------------------------------
	public int getSortBy()
	{
		return sort;
	}
	
	//------------------------------------------------------------------------------------------------
	/** Select the ANuploadedFileObject with desired uploadedfilename. 
	@param uploadedfilename Name of the desired ANuploadedFileObject in this list.
	*/
	//------------------------------------------------------------------------------------------------
	public void select(String uploadedfilename)
	{
		// Marks only the first item with a matching name. Other items keep their selected state;
		// deselectAll() clears them. A null name matches nothing.
		for(int i = 0; i < size(); i++)
		{
			ANuploadedFileObject obj = (ANuploadedFileObject) get(i);
			if(obj.getName().equals(uploadedfilename))
			{
				obj.setSelected();
				return;
			}
		}
	}
	//------------------------------------------------------------------------------------------------
	/** Returns the actual selected object in this list. 
	@return Selected ANuploadedFileObject from this list.
	*/
	//------------------------------------------------------------------------------------------------
	public ANuploadedFileObject selected()
	{
		// Returns the first selected item in list order, or null if none is selected or the list
		// is empty.
		for(int i = 0; i < size(); i++)
		{
			ANuploadedFileObject obj = (ANuploadedFileObject) get(i);
			if(obj.getSelected()) return obj;
		}
		return null;
	}
	//------------------------------------------------------------------------------------------------
	/** Clears the selection of all items in this list. */ 
	//------------------------------------------------------------------------------------------------
	public void deselectAll()
	{
		for(int i = 0; i < this.size(); i++)
		{
			ANuploadedFileObject obj = (ANuploadedFileObject) this.get(i);
			if(obj != null) obj.setUnselected();
		}
	}

	//------------------------------------------------------------------------------------------------
	/** Textual output for an empty list.
	@return HTML-string.
	*/
	//------------------------------------------------------------------------------------------------
	private String emitEmptyList()
	{
		return "<h3 color=\"#FF0000\">"+getMsg("listEmpty")+"</h3>";
	}
	//------------------------------------------------------------------------------------------------
	/** 
	@return HTML-string for this summarizing header.
	*/
	//------------------------------------------------------------------------------------------------
	protected String getHeaderString()
	{
		return getMsg("uploadedfiles");
	}
	//------------------------------------------------------------------------------------------------
	/** Produces an object line for text output in html-dl-table for those elements of the ANuploadedFileList. 
		Called by toHtml() in this class.
	*/
	//------------------------------------------------------------------------------------------------
	private String getListItem(ANuploadedFileObject obj)
	{
		// Each item gets its own table row with one centred cell. The HTML of the item is inserted
		// as is.
		String s = "";
		// Reihe für einen Eintrag:
		s += "<TR class=\"topic-line\">\n";
		s += "  <TD align=\"center\">\n";
		s += obj.toHtml();
		s += "  </TD>\n";
		// Ende der Reihe für diesen Eintrag:
		s += "</TR>\n";
		return s;
	}	
	//------------------------------------------------------------------------------------------------
	/** Start of html-sequence for diplaying this ANuploadedFileList via HTML.
	@return HTML-string for this summarizing header.
	*/
	//------------------------------------------------------------------------------------------------
	public String toHtml()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("<h1>"+getHeaderString()+":</h1>\n");	
		buf.append("<dl>\n");
		
		if(this != null)
		{
			buf.append("<TABLE class=\"topic-table\""); 
			buf.append("      border=\"1\">\n");
			buf.append("<TBODY>\n");
			// An empty list still produces the header and a table with an empty body.
			for(int i = 0; i < size(); i++)
			{
				ANuploadedFileObject obj = (ANuploadedFileObject) this.get(i);
				buf.append(getListItem(obj));
			}
			buf.append("</TBODY>\n");
			buf.append("</TABLE>\n" );
		}
		buf.append("</dl>\n");
		return buf.toString();
	}
	
	//--------------------------------------------------------------------------------------------
}
