package upload;

import dradanix.Userdata;

import base.ANlogger;
import base.LanguageBundle;

import java.io.Serializable;

import lists.ANuploadedFileList;

/**
 * Kept in the HTTP session under "Uploaddata"; UploadServlet treats its absence as an invalid
 * session.
 */
public class Uploaddata implements Serializable
{
	private static final String sectionN = "Uploaddata";

	// the default values of the string for specifying the types of formats to be uploaded (see getSpecifiedFormats)
	public static final String CONTENT_TYPE_PDF    = "application/pdf,image/jpeg,image/tiff";
	public static final String CONTENT_TYPE_ARCHIV = "application/tar,application/x-tar,application/zip";
	
	/**
	 * Holds only uploads whose notification to the server succeeded.
	 */
	private ANuploadedFileList uploadlist = new ANuploadedFileList();
	
	private static void debug(String msg) {
		ANlogger.debug("Uploaddata: " + msg);
	}

	private static void warn(String msg) {
		ANlogger.warn("Uploaddata: " + msg);
	}

	private String getMsg(String msgID) {
		return LanguageBundle.getMsg(sectionN, msgID);
	}
	
	/**
	 * appends every format of toBeIncluded (separated by ",") that is not yet
	 * contained in base.
	 * @return base extended by the missing formats, or toBeIncluded if base is empty
	 */
	public static String includeFormat(String base, String toBeIncluded) {
		// Duplicates are found by substring, so an entry already contained in a longer one is
		// skipped. Example: base "a/b,c/d" with "c/d,e/f" gives "a/b,c/d,e/f". A null or empty
		// base returns toBeIncluded unchanged.
		if (base == null || base.equals("")) return toBeIncluded;
		String res = base;
		String[] splitted = toBeIncluded.split(",");
		for (int i=0; i<splitted.length;i++)
			if (res.indexOf(splitted[i]) < 0) res = res + "," + splitted[i];
		return res;
	}	
	
	/**
	 * get the formats of files to be uploaded.
	 * A part of them has defined by the server and user instance
	 * @param ud
	 * @return All formats which are defined (separated by ",")
	 */
	public static String getSpecifiedFormats(Userdata ud) {
		String contentType        = "";
		String defaultContentType = CONTENT_TYPE_PDF + "," +
		                            CONTENT_TYPE_ARCHIV;
		String serverCfgContentType = null;
		
		// Server configuration can only add to the defaults, never remove them. When ud.sd() is
		// null or its content type is empty, the defaults alone apply.
		if (ud.sd() != null) 
			serverCfgContentType = ud.sd().getContentType();
		if (serverCfgContentType != null && !serverCfgContentType.equals("")) 
			contentType = Uploaddata.includeFormat(defaultContentType,serverCfgContentType);
		else contentType = defaultContentType;
		debug("getSpecifiedFormats, returned contenttype=" + contentType);
		return contentType;
	}
	
	/**
	 * contructor
	 */
	public Uploaddata() 
	{
		super();
	}

	public ANuploadedFileList getUploadList() {
		return uploadlist;
	}

	private String emitNoUploadList() {
		return "<h3 color=\"#FF0000\">" +
			getMsg("listEmpty") +
			"</h3>";
	}

	// =================================================================================
	// ==================================== Reading methods =======================================
	// =================================================================================

	public String getHtml_lastname() {
		return "*.pdf";
	}

	public String getHtml_uploadlist() {
		// An empty list gives an empty string, not a message.
		if (uploadlist == null || uploadlist.isEmpty()) {
			return "";
		} else {
			return uploadlist.toHtml();
		}
	}

 }
