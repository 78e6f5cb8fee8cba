/*
 * Keeps the session user's list and display preferences in memory and on disk. registerUser must
 * be called first: it fills in defaults, overlays the user's stored file if there is one, then
 * sets the permission. Every public setter changes the in-memory User and then rewrites the whole
 * file through save. read and save use the same key names, and the file path depends on both the
 * server and the user name.
 */
package login;

import base.ANlogger;
import base.Attribute;
import base.DataIO;
import base.DirAcces;

import java.io.IOException;
import java.io.Serializable;

/**
 * The preferences of the session's user: a login.User that is loaded by registerUser and saved by
 * every setter, one DataIO file per user and server, /customer/users/&lt;server&gt;/&lt;user&gt;.cfg:
 * <pre>
 * USER = {
 *    LANGUAGE = "English";
 *    PAGELISTLINES = 8;
 *    ...
 * }
 * </pre>
 */
public class UserDatabase implements Serializable
{
	private static final String sectionN = "UserDatabase";

	private static final String BASE_PATH = "/customer/users";

	private static final String SECTION_USER = "USER";

	// line and column counts used where the User has none yet
	private static final int DEFAULT_LINES = 4;
	private static final int DEFAULT_TEXT_COLUMNS = 1;
	private static final int DEFAULT_ICON_COLUMNS = User.ICON_MAX_NUM_OF_COLUMNS;

	/**
	 * Stays null until registerUser runs, so calling any setter earlier throws a
	 * NullPointerException.
	 */
	private User user = null;
	/**
	 * The middle part of the file path, so one user name keeps separate preferences on each
	 * server.
	 */
	private String server = "";

	private static void debug(String msg) {
		ANlogger.debug(sectionN + ": " + msg);
	}

	public User getUser()
	{
		return user;
	}

	/** Loads the stored preferences of username on server (or the defaults) as the current user. */
	public void registerUser(String server, String username, int permission)
	{
		// The server must be assigned before filename() is called below, because it forms part of
		// the path.
		this.server = server;
		user = new User(username);
		// The defaults are set before read(), so values from the file override them, and any key
		// missing from the file keeps its default.
		user.setPageListNrOfLines(DEFAULT_LINES);
		user.setPageListNrOfColumns(DEFAULT_TEXT_COLUMNS);
		user.setIconPageListNrOfLines(DEFAULT_LINES);
		user.setIconPageListNrOfColumns(DEFAULT_ICON_COLUMNS);
		if (DirAcces.fileExists(filename())) {
			read();
		}
		// The permission is applied after read() and always comes from the caller, never from the
		// stored file.
		user.setPermissions(permission);
		debug("registerUser: " + user);
	}

	private String filename()
	{
		// For server "srv1" and user "anna" this gives /customer/users/srv1/anna.cfg.
		return DirAcces.includePath(DirAcces.includePath(BASE_PATH, server), user.getName() + ".cfg");
	}

	private void read()
	{
		try {
			DataIO fd = new DataIO(filename(), true);
			Attribute section = fd.readSection();
			// The section name is matched without regard to case. A file whose first section is
			// something else leaves every default in place.
			if (section != null && section.value().equalsIgnoreCase(SECTION_USER)) {
				Attribute attr = fd.readAttribute();
				// Reading stops at the closing "}" or at the end of input. Keys that are not
				// recognised are skipped.
				while (attr != null && !attr.is("}")) {
					if (attr.is("LANGUAGE")) user.setLanguage(attr.getValueAsStr());
					else if (attr.is("PAGELISTLINES")) user.setPageListNrOfLines(attr.getValueAsInt());
					else if (attr.is("PAGELISTCOLUMNS")) user.setPageListNrOfColumns(attr.getValueAsInt());
					else if (attr.is("ICONPAGELISTLINES")) user.setIconPageListNrOfLines(attr.getValueAsInt());
					else if (attr.is("ICONPAGELISTCOLUMNS")) user.setIconPageListNrOfColumns(attr.getValueAsInt());
					else if (attr.is("PAGELISTSORTING")) user.setPageListSorting(attr.getValueAsInt());
					else if (attr.is("FILELISTSORTING")) user.setFileListSorting(attr.getValueAsInt());
					else if (attr.is("PAGELISTTYPE")) user.setPageListType(attr.getValueAsInt());
					else if (attr.is("PDFINNEWWINDOW")) user.setPDFinNewWindow(attr.getValueAsBool());
					else if (attr.is("FORMSSEPARATED")) user.setFormsSeparated(attr.getValueAsBool());
					else if (attr.is("COMMONPROCESSING")) user.setCommonProcessing(attr.getValueAsBool());
					else if (attr.is("TEXTLISTWITHOVW")) user.setTextListWithOvw(attr.getValueAsBool());
					else if (attr.is("ICONPAGESASDOUBLE")) user.setIconPagesAsDouble(attr.getValueAsBool());
					else if (attr.is("TOPICSORTING")) user.setTopicSorting(attr.getValueAsInt());
					else if (attr.is("TOPICDISPNAMEMODE")) user.setTopicDispNameMode(attr.getValueAsStr());
					attr = fd.readAttribute();
				}
			}
			fd.close();
		} catch (IOException | NumberFormatException e) {
			ANlogger.error(sectionN + ": cannot read " + filename() + ": " + e);
		}
	}

	/** Writes the current user's preferences; the admin (no user name) has none to keep. */
	private void save()
	{
		// An empty user name means the admin, whose preferences are never written.
		if (user == null || user.getName().equals("")) return;
		// The per-server directory is created before the file is opened for writing, because it
		// may not exist yet.
		DirAcces.mkDir(DirAcces.includePath(BASE_PATH, server));
		try {
			DataIO fd = new DataIO(filename(), false);
			// The key names written here are the ones read() recognises, so every saved value is
			// restored on the next registerUser.
			fd.writeSectionBegin(SECTION_USER + " = {");
			fd.writeAttribute(new Attribute("LANGUAGE", user.getLanguage()));
			fd.writeAttribute(new Attribute("PAGELISTLINES", user.getPageListNrOfLines()));
			fd.writeAttribute(new Attribute("PAGELISTCOLUMNS", user.getPageListNrOfColumns()));
			fd.writeAttribute(new Attribute("ICONPAGELISTLINES", user.getIconPageListNrOfLines()));
			fd.writeAttribute(new Attribute("ICONPAGELISTCOLUMNS", user.getIconPageListNrOfColumns()));
			fd.writeAttribute(new Attribute("PAGELISTSORTING", user.getPageListSorting()));
			fd.writeAttribute(new Attribute("FILELISTSORTING", user.getFileListSorting()));
			fd.writeAttribute(new Attribute("PAGELISTTYPE", user.getPageListType()));
			fd.writeAttribute(new Attribute("PDFINNEWWINDOW", user.getPDFinNewWindow()));
			fd.writeAttribute(new Attribute("FORMSSEPARATED", user.getFormsSeparated()));
			fd.writeAttribute(new Attribute("COMMONPROCESSING", user.getCommonProcessing()));
			fd.writeAttribute(new Attribute("TEXTLISTWITHOVW", user.getTextListWithOvw()));
			fd.writeAttribute(new Attribute("ICONPAGESASDOUBLE", user.getIconPagesAsDouble()));
			fd.writeAttribute(new Attribute("TOPICSORTING", user.getTopicSorting()));
			fd.writeAttribute(new Attribute("TOPICDISPNAMEMODE", user.getTopicDispNameMode()));
			fd.writeSectionEnd();
			fd.close();
			// The file mode is widened after writing, with DirAcces.FILE_ALL.
			DirAcces.chMod(filename(), DirAcces.FILE_ALL);
		} catch (IOException e) {
			ANlogger.error(sectionN + ": cannot write " + filename() + ": " + e);
		}
	}

	/**
	 * Each setter rewrites the complete file, not only the changed key.
	 */
	public void setPDFinNewWindow(boolean switchOn) { user.setPDFinNewWindow(switchOn); save(); }

	public void setCommonProcessing(boolean switchOn) { user.setCommonProcessing(switchOn); save(); }

	public void setFormsSeparated(boolean switchOn) { user.setFormsSeparated(switchOn); save(); }

	public void setIconPagesAsDouble(boolean switchOn) { user.setIconPagesAsDouble(switchOn); save(); }

	public void setTextListWithOvw(boolean switchOn) { user.setTextListWithOvw(switchOn); save(); }

	/**
	 * "DispLen" maps to the page list's line count, and DispCols (below) maps to its column count.
	 */
	public void setPageListDispLen(int len) { user.setPageListNrOfLines(len); save(); }

	public void setIconPageListDispLen(int len) { user.setIconPageListNrOfLines(len); save(); }

	public void setPageListDispCols(int cols) { user.setPageListNrOfColumns(cols); save(); }

	public void setIconPageListDispCols(int cols) { user.setIconPageListNrOfColumns(cols); save(); }

	public void setTopicSorting(int sort) { user.setTopicSorting(sort); save(); }

	public void setTopicDispNameMode(String modeStr) { user.setTopicDispNameMode(modeStr); save(); }

	public void setTopicDispNameMode(int mode1, int mode2, int mode3) { user.setTopicDispNameMode(mode1, mode2, mode3); save(); }

	public void setListType(int type) { user.setPageListType(type); save(); }

	public void setLanguage(String lang) { user.setLanguage(lang); save(); }

	public void setPageSort(int sort) { user.setPageListSorting(sort); save(); }

	public void setFileSort(int sort) { user.setFileListSorting(sort); save(); }
}
