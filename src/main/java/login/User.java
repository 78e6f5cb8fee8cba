/*
 * Holds one user's settings: permission level, language, row and column counts for the text and
 * icon page lists, sort modes, display switches and a topic display-name mode string. Almost every
 * member is a plain getter or setter; only the icon column count is capped, at
 * ICON_MAX_NUM_OF_COLUMNS. The display-name mode is kept as three mode names joined by '-', read
 * back with getTopicDispNameMode1 to 3 through nameToMode, and rebuilt by the three-int
 * setTopicDispNameMode through modeToName. toString packs the main settings into one
 * space-separated line.
 */
package login;

import base.LanguageBundle;

import java.io.Serializable;

//-------------------------------------------------------------------------------------------------------------------------------
/**
* This class saves all user-specific data and methods.
*
* - permissions: VIEW_PERMISSION or EDIT_PERMISSION.
* - processing mode: COMMON or SEPARAT.
**/
//-------------------------------------------------------------------------------------------------------------------------------
public class User implements Serializable
{
	//-------------------------------------------------------------------------------------------------------------------------------
	public static final int VIEW_PERMISSION = 0;
	/**
	 * toString prints EDIT for any permission value other than VIEW_PERMISSION, so this is not the
	 * only value that reads as edit.
	 */
	public static final int EDIT_PERMISSION = 1;

	//-------------------------------------------------------------------------------------------------------------------------------
	public static final int LIST_AS_TEXT = 0;
	public static final int LIST_AS_ICON = 1;

	/**
	 * setIconPageListNrOfColumns caps larger values to this; it sets no lower limit.
	 */
	public static final int ICON_MAX_NUM_OF_COLUMNS = 5;

	//-------------------------------------------------------------------------------------------------------------------------------
	public static final int SORTBYSTATUS = 0; 
	public static final int SORTBYPGNUM_UP = 1;
	public static final int SORTBYPGNUM_DOWN = 2;
	public static final int SORTBYDATE_YOUNGESTFIRST = 3;
	public static final int SORTBYDATE_OLDESTFIRST = 4;
	public static final int SORTBYNAME_A_Z = 5;
	public static final int SORTBYNAME_Z_A = 6;
	public static final int SORTBYFORM_UP = 7;
	/**
	 * The sort codes are distinct ints but are not declared in numeric order, so compare them by
	 * name rather than by range.
	 */
	public static final int SORTBYFORM_DOWN = 12;
	public static final int SORTBYSTATUS_INV = 8;
	public static final int SORTBYANNOSTATUS = 10;
	public static final int SORTBYANNOSTATUS_INV = 11;
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public static final int DISPMODE_EMPTY = 0;
	public static final int DISPMODE_SHORTNAME = 1;
	public static final int DISPMODE_DESCRIPTION = 2;
	public static final int DISPMODE_NUMBER = 3;
	/**
	 * These are the tokens stored in dispnamemode; none contains '-', which the split in
	 * getTopicDispNameMode1 to 3 relies on.
	 */
	public static final String DISPMODESTR_EMPTY = "<EMPTY>";
	public static final String DISPMODESTR_SHORTNAME = "SHORTNAME";
	public static final String DISPMODESTR_DESCRIPTION = "DESCRIPTION";
	public static final String DISPMODESTR_NUMBER = "NUMBER";
	
	//-------------------------------------------------------------------------------------------------------------------------------
	private String name = "";
	private int permissions = VIEW_PERMISSION;
	/**
	 * setLanguage later stores any string, including null, without a check.
	 */
	private String language = LanguageBundle.DEFAULT_VALUE;
	/**
	 * The setters store any int, so a caller still sees -1 until a value is set explicitly.
	 */
	private int pageListNrOfLines = -1; // invalid value means not yet initialized
	private int pageListNrOfColumns = -1; // invalid value means not yet initialized
	private int iconPageListNrOfLines = -1; // invalid value means not yet initialized
	private int iconPageListNrOfColumns = -1; // invalid value means not yet initialized
	private int pageListSorting = SORTBYSTATUS;
	private int fileListSorting = SORTBYSTATUS;
	private int pageListType = LIST_AS_TEXT;
	private boolean openPDFinNewWindow = false;
	private boolean formsSeparated = false;
	private boolean commonProcessing = true;
	private boolean textListWithOvw = false;
	private boolean iconPagesAsDouble = false;
	private int topicSorting = SORTBYSTATUS;
	// mode string used for topic display:
	private String dispnamemode = DISPMODESTR_SHORTNAME + "-" + DISPMODESTR_DESCRIPTION + "-" + DISPMODESTR_EMPTY;
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public User(String name)
	{
		this.name = name;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/* @return the user name of this User. */
	public String getName()
	{
		return name;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setPermissions(int permissions)
	{
		this.permissions = permissions;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/* @return the permissions of this User. */
	public int getPermissions()
	{
		return permissions;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setLanguage(String lang)
	{
		language = lang;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/* @return the language of this User. */
	public String getLanguage()
	{
		return language;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setPageListNrOfLines(int nr)
	{
		pageListNrOfLines = nr;
	}
	public int getPageListNrOfLines()
	{
		return pageListNrOfLines;
	}
	public void setIconPageListNrOfLines(int nr)
	{
		iconPageListNrOfLines = nr;
	}
	public int getIconPageListNrOfLines()
	{
		return iconPageListNrOfLines;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setPageListNrOfColumns(int nr)
	{
		pageListNrOfColumns = nr;
	}
	public int getPageListNrOfColumns()
	{
		return pageListNrOfColumns;
	}
	public void setIconPageListNrOfColumns(int nr)
	{
		// Only the upper bound is enforced: setting 8 stores 5, while 3, 0 or -2 are stored
		// unchanged.
		if(nr > ICON_MAX_NUM_OF_COLUMNS)
		{
			iconPageListNrOfColumns = ICON_MAX_NUM_OF_COLUMNS;
		}
		else
		{
			iconPageListNrOfColumns = nr;
		}
	}
	public int getIconPageListNrOfColumns()
	{
		return iconPageListNrOfColumns;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setPageListSorting(int sorting)
	{
		pageListSorting = sorting;
	}
	public int getPageListSorting()
	{
		return pageListSorting;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setFileListSorting(int sorting)
	{
		fileListSorting = sorting;
	}
	public int getFileListSorting()
	{
		return fileListSorting;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setPageListType(int typ)
	{
		pageListType = typ;
	}
	public int getPageListType()
	{
		return pageListType;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setPDFinNewWindow(boolean switchOn)
	{
		openPDFinNewWindow = switchOn;
	}
	/* @return if the PDF is to be opened in a new window. */
	public boolean getPDFinNewWindow()
	{
		return openPDFinNewWindow;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setCommonProcessing(boolean switchOn)
	{
		commonProcessing = switchOn;
	}
	public boolean getCommonProcessing()
	{
		return commonProcessing;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setTextListWithOvw(boolean switchOn)
	{
		textListWithOvw = switchOn;
	}
	public boolean getTextListWithOvw()
	{
		return textListWithOvw;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	public void setIconPagesAsDouble(boolean switchOn)
	{
		iconPagesAsDouble = switchOn;
	}
	public boolean getIconPagesAsDouble()
	{
		return iconPagesAsDouble;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setFormsSeparated(boolean switchOn)
	{
		formsSeparated = switchOn;
	}
	public boolean getFormsSeparated()
	{
		return formsSeparated;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void setTopicSorting(int sort)
	{
		topicSorting = sort;
	}
	public int getTopicSorting()
	{
		return topicSorting;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	/* gets one of the name-modes. 
	@param dispnamemode Name string of name-modes separated with '-'.
	@return first name-mode, split from the given string.
	*/
	public static int getTopicDispNameMode1(String dispnamemode)
	{
		// Split on '-': "NUMBER-SHORTNAME" gives ["NUMBER", "SHORTNAME"], so this returns
		// DISPMODE_NUMBER. An empty string yields one empty token, which nameToMode maps to
		// SHORTNAME; a null argument throws when split is called.
		String[] s = dispnamemode.split("-");
		if(s != null && s.length > 0 && s[0] != null)
		{
			return nameToMode(s[0]);
		}
		return DISPMODE_SHORTNAME;
	}
	public static int getTopicDispNameMode2(String dispnamemode)
	{
		String[] s = dispnamemode.split("-");
		// For "NUMBER-SHORTNAME" this returns DISPMODE_SHORTNAME; a string with one token falls
		// back to DISPMODE_DESCRIPTION.
		if(s != null && s.length > 1 && s[1] != null)
		{
			return nameToMode(s[1]);
		}
		return DISPMODE_DESCRIPTION;
	}
	public static int getTopicDispNameMode3(String dispnamemode)
	{
		String[] s = dispnamemode.split("-");
		// String.split drops trailing empty tokens, so "NUMBER-SHORTNAME-" has only two tokens and
		// this returns DISPMODE_EMPTY.
		if(s != null && s.length > 2 && s[2] != null)
		{
			return nameToMode(s[2]);
		}
		return DISPMODE_EMPTY;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public static int nameToMode(String name)
	{
		// The match is exact and case-sensitive; any token that is not recognized, such as
		// "number", maps to DISPMODE_SHORTNAME, and a null name throws.
		if(name.equals(DISPMODESTR_EMPTY))
		{
			return DISPMODE_EMPTY;
		}
		if(name.equals(DISPMODESTR_SHORTNAME))
		{
			return DISPMODE_SHORTNAME;
		}
		if(name.equals(DISPMODESTR_DESCRIPTION))
		{
			return DISPMODE_DESCRIPTION;
		}
		if(name.equals(DISPMODESTR_NUMBER))
		{
			return DISPMODE_NUMBER;
		}
		return DISPMODE_SHORTNAME; // default
	}
	/* @param mode Name-mode to be transformed into a constant string.
	@return Name of the given name-mode. */
	public static String modeToName(int mode)
	{
		// Ints outside 0 to 3 fall through to default and keep SHORTNAME, so modeToName(7) returns
		// "SHORTNAME"; this mirrors the default in nameToMode.
		String s = DISPMODESTR_SHORTNAME;
		switch(mode)
		{
			case DISPMODE_EMPTY:
				s = DISPMODESTR_EMPTY;
				break;
			case DISPMODE_SHORTNAME:
				s = DISPMODESTR_SHORTNAME;
				break;
			case DISPMODE_DESCRIPTION:
				s = DISPMODESTR_DESCRIPTION;
				break;
			case DISPMODE_NUMBER:
				s = DISPMODESTR_NUMBER;
				break;
			default:
				// should never be happen
		}
		return s;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/** Sets the name-mode state, which is already internally transformed into a string.
	@param modeStr The string containing actual defined name-modes for topics.
	*/
	public void setTopicDispNameMode(String modeStr)
	{
		// The string is stored without validation; a malformed value is only corrected when read,
		// through the defaults of the three getters.
		dispnamemode = modeStr;
	}
	/** Sets the name-modes; invalid values keep the current mode. */
	public void setTopicDispNameMode(int mode1, int mode2, int mode3)
	{
		// The first slot uses <= DISPMODE_EMPTY, so 0 (EMPTY) counts as "keep current" here, while
		// mode2 and mode3 accept 0. Example with the default string: (0, 3, -1) keeps SHORTNAME,
		// sets NUMBER and keeps EMPTY, giving "SHORTNAME-NUMBER-<EMPTY>".
		if(mode1 <= DISPMODE_EMPTY)
		{
			mode1 = getTopicDispNameMode1(dispnamemode);
		}
		if(mode2 < 0)
		{
			mode2 = getTopicDispNameMode2(dispnamemode);
		}
		if(mode3 < 0)
		{
			mode3 = getTopicDispNameMode3(dispnamemode);
		}
		// Each int passes through modeToName, so a value of 4 or more is saved as SHORTNAME.
		dispnamemode = modeToName(mode1)+"-"+modeToName(mode2)+"-"+modeToName(mode3);
	}
	public String getTopicDispNameMode()
	{
		return dispnamemode;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	/** @return The current attributes of this User as a string, separated by spaces. */
	@Override
	public String toString()
	{
		String s = "";
		s += name;
		// Only VIEW_PERMISSION prints VIEW-only; every other value prints EDIT.
		if(permissions == VIEW_PERMISSION)
		{
			s += " VIEW-only"; 
		}
		else // EDIT perm
		{
			s += " EDIT"; 
		}
		s += " lang="+language;

		// Only the counts for the active list type are shown, and any type other than LIST_AS_TEXT
		// is printed as ICON with the icon counts.
		if(pageListType == LIST_AS_TEXT)
		{
			s += " listTyp=TEXT";
			s += " [y="+pageListNrOfLines+", x="+pageListNrOfColumns+"]";
		}
		else
		{
			s += " listTyp=ICON";
			s += " [y="+iconPageListNrOfLines+", x="+iconPageListNrOfColumns+"]";
		}
		
		// commonProcessing true is shown as COMMON and false as SEPARAT, the two processing modes
		// named in the class comment.
		if(commonProcessing)
		{
			s += " processing=COMMON";
		}
		else
		{
			s += " processing=SEPARAT";
		}
		if(textListWithOvw)
		{
			s += " textListWithOvw=ja";
		}
		else
		{
			s += " textListWithOvw=nein";
		}

		return s;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
}
