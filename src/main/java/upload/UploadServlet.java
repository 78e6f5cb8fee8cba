/*
 * Receives multipart/form-data POST requests, works out which registered button the request names,
 * and for an upload keeps each sent file in the temp directory under its sent base name and
 * reports it to the current topic on the server. doPost first needs the Uploaddata and Userdata
 * session attributes and a connected ANclients under "myConnection"; if one is missing it shows an
 * error page or redirects, and the body is never parsed. The parser is built once per request by
 * activateParser and then shared by getAction and uploadFiles. Navigation actions only redirect
 * and update the JSP names kept in Userdata, while upload errors are joined into one string and
 * shown through HtmlStrMsg.
 */
package upload;

import dradanix.ANaction;
import dradanix.ANactions;
import dradanix.ANclients;
import dradanix.Userdata;

import base.ANbase;
import base.ANlogger;
import base.DirAcces;
import base.HtmlErrMsg;
import base.HtmlStrMsg;
import base.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANuploadedFileList;

import objects.ANuploadedFileObject;

import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

/**
 * UploadServlet
 * nimmt per multipart/form-data gesendete Files entgegen und meldet sie dem AN-Server.
 */
public class UploadServlet extends HttpServlet
{

	private static final String sectionN = "UploadServlet";
	/**
	 * 2^20 bytes; doPost multiplies the user's megabyte limit by this, so a limit of 20 gives 20 *
	 * 1048576 = 20971520 bytes.
	 */
	private static final int ONE_MB        = 1048576;
	private static final int ONE_GB        = 1073741824; // 1048576*1024;
	/**
	 * 1024 MB = 1073741824 bytes, which still fits in an int; this is the fallback limit when
	 * Userdata has no positive upload size.
	 */
	private static final int MAX_READ_BYTES= 1024 * ONE_MB;
	
	/**
	 * Action ids that registerActions binds to request parameter names; the switch in doPost
	 * dispatches on them.
	 */
	private static final int ACTION_NO_ACTION = 0;
	private static final int ACTION_UPLOAD    = 1;
	private static final int ACTION_BACK      = 2;
	private static final int ACTION_LANG      = 3;
	private static final int ACTION_LOGOUT    = 4;
	private static final int ACTION_HELP      = 5;
	private static final int ACTION_CANCEL    = 6;
	private static final int ACTION_HOME      = 7;

	/**
	 * Built once per servlet instance in the constructor and shared by all requests; getAction
	 * stores the found parameter value on the matching entry.
	 */
	private ANactions actions = null;

	public UploadServlet()
	{
		super();
		debug("UploadServlet");
		actions = new ANactions();
		debug("UploadServlet, registerActions");
		actions = registerActions();
		debug("UploadServlet, done!");
	}

	private static void debug(String msg) {
		ANlogger.debug("UploadServlet: " + msg);
	}

	private void info(String msg) {
		ANlogger.info("UploadServlet: " + msg);
	}

	private void error(String msg) {
		ANlogger.error("UploadServlet: " + msg);
	}

	private String getMsg(String msgID) {
		return LanguageBundle.getMsg(sectionN, msgID);
	}

	private String getMsg(String msgID, Object[] objects) {
		return LanguageBundle.getMsg(sectionN, msgID, objects);
	}

	// ////////////////////////////////////
	// ACTIONS
	// ////////////////////////////////////

	private ANactions registerActions() {
		// getAction returns the first registered name present in the request, in the registry's
		// iteration order, so that order decides which action wins when a request carries several
		// of these parameters.
		ANactions actions = new ANactions();

		// Both "menu-selected-cancel" and "cancel" map to ACTION_CANCEL, so either parameter leads
		// to the same branch.
		actions.register("menu-selected-home",   ACTION_HOME);
		actions.register("menu-selected-logout", ACTION_LOGOUT);
		actions.register("menu-selected-help",   ACTION_HELP);
		actions.register("menu-selected-cancel", ACTION_CANCEL);
		actions.register("send",                 ACTION_UPLOAD);
		actions.register("cancel",               ACTION_CANCEL);
		actions.register("lang",                 ACTION_LANG);

		return actions;
	}

	// ////////////////////////////////////
	// REDIRECTS
	// ////////////////////////////////////

	private void redirect(String baseURL, String dest,
	                      HttpServletResponse response)
	throws IOException {
		String url = "";
		// An empty base URL keeps dest as given, e.g. "../dradanix"; otherwise the two are joined
		// with "/", so "/app" and "upload.jsp" give "/app/upload.jsp".
		if (baseURL.equals(""))
			url = dest;
		else
			url = baseURL + "/" + dest;
		// The servlet API may add the session id to the URL here when the client does not use
		// cookies.
		url = response.encodeRedirectURL(url);
		response.sendRedirect(url);
	}

	/**
	 * Stores the source page as the backward target so that returnFromMsg can later lead back to
	 * it.
	 */
	private void displayMsg(String srcJspName, String destJspName,
	                        Userdata ud, HttpServletResponse response)
	throws ServletException, IOException {
		// save current JSP into internal AN-Session
		ud.setBackwardJspName(srcJspName);
		redirect(ud.getBaseURL(), destJspName, response);
	}

	/**
	 * Does nothing when no backward page is saved; otherwise it makes that page current, redirects
	 * there and clears it, so a second back request leaves the response untouched.
	 */
	private void returnFromMsg(HttpServletResponse response, Userdata ud)
	throws ServletException, IOException {
		// saved jsp available?
		if (ud.getBackwardJspName().equals(""))
			return;
		// prapare next jsp
		ud.setJspName(ud.getBackwardJspName());
		redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
		// reset
		ud.setBackwardJspName("");

		return;
	}

	/**
	 * Looks up each registered name as a URL parameter; the first non-null value, even an empty
	 * one, marks the action as pressed, and null means no registered parameter was sent.
	 */
	private ANaction getAction(ANactions actions, MultipartRequest parser) {
		ANaction action = null;
		String value = null;

		// check the existence of each action
		for (Iterator it = actions.iterator(); it.hasNext(); ) {
			action = (ANaction) it.next();
			value = parser.getURLParameter(action.name());
			if (value != null) {
				action.setValue(value);// set the value from URL to the found object
				return action; // YES - this action is found in the current HMLT-page!
			}
		}

		return null;
	}

	private boolean contentTypeAllowed(Userdata ud, 
			                           String myContentType) {
		// Checks with a substring test against the comma-separated list, so "image/jpeg" passes
		// with the defaults, and so does any part of a listed type, such as "image/tif".
		String contentType = Uploaddata.getSpecifiedFormats(ud);
		debug("contentTypeAllowed, allowed=" + contentType + " , actual=" + myContentType);
		return (contentType.indexOf(myContentType) > -1); 
	}
	
	/**
	 * Both paths are made canonical, which resolves ".." and links, so "/tmp" with "/tmp/../etc/x"
	 * becomes "/etc/x" and fails; an IOException also counts as outside.
	 */
	private static boolean isInsideDir(String basedir, String name) {
		try {
			String base = new File(basedir).getCanonicalPath();
			String target = new File(name).getCanonicalPath();
			// The trailing separator stops a sibling such as "/tmp/up2" from passing as a child of
			// "/tmp/up"; the length check rejects the base directory itself.
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Moves the temp file into the same directory under the browser's base name and returns the
	 * path the caller records. The temp path comes back unchanged when the new path would leave
	 * the directory or the rename fails.
	 */
	private String renameFile(String tmpfilename ,String rawfilename) {
		String newname = tmpfilename;
		String basedir = DirAcces.excludeName(newname);
		if (rawfilename.contains(" ")) {
			// replaceAll takes a regex, but a single space matches only itself, so "my file.pdf"
			// becomes "my_file.pdf".
			rawfilename=rawfilename.replaceAll(" ","_");
			info("...converting <spaces> in rawFilename -> " + rawfilename);
		}
		newname = DirAcces.includePath(basedir,rawfilename);
		if (!isInsideDir(basedir, newname)) {
			error("   ...filename leaves upload directory! leaving: " + tmpfilename);
			return tmpfilename;
		}
		debug("   renaming " + tmpfilename + " to " + newname);
		if (!DirAcces.rename(tmpfilename,newname)) {
			error("   ...renaming failed! leaving: " + tmpfilename);
			return tmpfilename;
		}
		debug("   chMod 666 on " + newname);
		DirAcces.chMod(newname,DirAcces.FILE_ALL);
		// DirAcces.done reports the outcome of the chMod call just made; a failure is only logged,
		// and the renamed path is still returned.
		if (!DirAcces.done)
			error("   ...chMod failed!");
		return newname;
	}
	
	/**
	 * Fuehrt Files-Upload durch:
	 * liest gewaehltes File in die aktuelle Uploadliste lokal und 
	 * informiert gleichzeitig das AN-Server, dass ein File zu uebertragen ist.
	 *
	 * @return die gesammelten Fehlermeldungen, leer wenn alles geklappt hat
	 */
	private String uploadFiles(Userdata ud, MultipartRequest parser, Uploaddata uld) {
		// Checks every file field in turn: no filename, no file object, then a content type that
		// is not allowed. Each failure adds a message and moves on to the next field, so one bad
		// file never stops the others.
		String strname   = "";
		String tmpfilename = "";
		String rawfilename  = ""; // filename as sent by browser
		String msg       = "";
		String errorStr  = "";
		// This list grows across the loop, so each informFilesUploaded call passes every file
		// accepted so far in this request, not just the newest.
		ANuploadedFileList  list = new ANuploadedFileList();

		Enumeration files = parser.getFileParameterNames();

		while (files.hasMoreElements()) {
			strname = (String)files.nextElement();
			debug("uploadFiles, INPUT type=file name=" + strname);
			rawfilename = parser.getRawFilename(strname);
			debug("uploadFiles, rawfilename=" + rawfilename);
			if (rawfilename==null) {
				msg = getMsg("noFilenameSelected");
				debug("uploadFiles, " + msg);
				// Messages are joined by newlines, with no separator before the first one.
				if (!errorStr.equals("")) errorStr += "\n";
				errorStr += msg;
				tmpfilename="";
				continue;
			}
				
			debug("uploadFiles, fd erzeugen");
			File fd = (File)parser.getFileParameter(strname, 4);
			// A null file object is reported as an unsupported file size, prefixed with the
			// browser's filename.
			if (fd == null) {
				msg = getMsg("unsupportedFilesize");
				debug("uploadFiles, " + msg);
				if (!errorStr.equals("")) errorStr += "\n";
				errorStr += rawfilename + ": " + msg;
				tmpfilename="";
				continue;
			}
			tmpfilename = fd.getAbsolutePath();
			String basefilename = parser.getBaseFilename(strname);
			debug("    baseFilename= " + basefilename);
			debug("    rawFilename = " + rawfilename);
			debug("    tmpFilename = " + tmpfilename);
			debug("    fileSize    = " + parser.getFileSize(strname));
			debug("    encoding    = " + parser.getEncoding());
			debug("    contentType = " + parser.getContentType(strname));
			
			if (!contentTypeAllowed(ud,parser.getContentType(strname))) {
				String contType = Uploaddata.getSpecifiedFormats(ud);
				Object[] objects1 = { contType };
				// Fills a placeholder into the message when no formats are configured at all.
				if (contType == null || contType.equals(""))
					objects1[0] = "[nothing specified!!]";
				msg = getMsg("unsupportedFilefomat",objects1);
				debug("uploadFiles, " + msg);
				if (!errorStr.equals("")) errorStr += "\n";
				errorStr += rawfilename + ": " + msg;
				continue;
			}

			// temporaeres Upload-File auf den gesendeten Filenamen umbenennen
			String realname = renameFile(tmpfilename,basefilename);
			
			// Record edited uploadedFileObjekt in weitere Liste eintragen/aendern
			ANuploadedFileObject uObj = new ANuploadedFileObject(rawfilename,realname);
			// The record keeps both the browser's raw name and the path actually on disk, which is
			// the temp path when renaming failed.
			uObj.setDateTime(new Date());
			if (ud.getTopic() != null)
				uObj.setTopic(ud.getTopic().getTopicDesc());
			list.add(uObj);

			// Notify Server about the new file
			debug("uploadFiles, informFilesUploaded...");
			// Only an accepted server notification adds the file to the session's upload list.
			// Without a topic, or when the call fails, an error is added, but the file stays
			// renamed and remains in the list sent with later calls.
			if ((ud.getTopic() != null) &&
				ud.getTopic().informFilesUploaded(list)) {
				// Record regitered uploadedFileObjekt in lokaler Uploadliste registrieren
				if (uld != null)
					uld.getUploadList().add(uObj);
			} else {
				msg = getMsg("informANserverFailed");
				error("uploadFiles, " + msg);
				if (!errorStr.equals("")) errorStr += "\n";
				errorStr += rawfilename + ": " + msg;
			}
		}

		return errorStr;
	}

	/**
	 * Builds the parser, which writes uploaded files into destDir within the byte limit. On any
	 * exception it logs, drains the body, shows an error page leading back to upload.jsp and
	 * returns null. Only the generic branch uses a localized message; the others show fixed
	 * English text.
	 */
	private MultipartRequest activateParser(HttpServletRequest request,
		                                    HttpServletResponse response,
	                                        String destDir,
	                                        int maxUploadSize) {
		MultipartRequest parser = null;
		String msg = "";
		boolean ok = true;

		try {
			debug("   destDir= " + destDir); 
			debug("   maxUploadSize= " + maxUploadSize);
			debug("   IGNORE_FILES_IF_MAX_BYES_EXCEEDED");
			parser = new ServletMultipartRequest(request,
			                                     	 destDir,
			                                     	 maxUploadSize,
			                                     	 MultipartRequest.IGNORE_FILES_IF_MAX_BYES_EXCEEDED,
			                                     	 null);
		} catch(IllegalArgumentException e) {
			msg = "ServletMultipartRequest IllegalArgumentException";
			error("..." + msg);
			e.printStackTrace();
			ok = false;
		} catch(UnsupportedEncodingException e) {
			msg="ServletMultipartRequest UnsupportedEncodingException";
			error("..." + msg);
			e.printStackTrace();
			ok = false;
		} catch(IOException e) { // Directory is invalid or cannot be written to
			msg = "ServletMultipartRequest IOException: Directory is invalid or cannot be written to";
			error("..." + msg);
			e.printStackTrace();
			ok = false; 
		} catch(Exception e) {
			error("...uploading of files (by calling the MultipartRequest-Parser) failed!");
			msg = getMsg("uploadingFilesFailed");
			e.printStackTrace();
			ok = false;
		}
		
		if (ok) {
			return parser; // okay!
		} else { // activating MultipartRequest-Parser failed
			try {
				// restlichen Requestbody von der HTTP-Connection lesen
				InputStream in = request.getInputStream();
				// Reads the rest of the body byte by byte until end of stream, so the client
				// finishes sending before the error page is written.
				while (in.read() != -1) {
					
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			new HtmlErrMsg(request, msg, "upload.jsp", response);
			return null; // error
		}
    }


	/**
	 * The order of steps matters: session data and the server connection are checked before the
	 * body is read, and srcJspName is taken before dispatch so that each branch can return to the
	 * page that was shown.
	 */
	protected void doPost(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException 
	{
		String msg = ""; // String-Pointer zeigt auf String-Lit. ("")
		String srcJspName  = "";
		MultipartRequest parser = null;

		debug("doPost");
		
		// Holen der Session aus dem Request-Objekt
		debug("checking Http-Session...");
		HttpSession httpSession = request.getSession();
		if (httpSession == null) {
			msg = getMsg("invalidSession");
			new HtmlErrMsg(request, msg, "", response);
			return;
		}
		debug("...done [Http-Session].");
		
		// Uploaddata aus HTTP-Session holen
		debug("Uploaddata aus Session holen...");
		Uploaddata uld = 
			(Uploaddata)httpSession.getAttribute("Uploaddata");
		if (uld == null) {
			msg = getMsg("invalidSession");
			new HtmlErrMsg(request, msg, "index.jsp", response);
			return;
		}
		debug("...done [Uploaddata].");
		
		// Userdata aus HTTP-Session holen
		debug("Userdata aus Session holen...");
		Userdata ud = 
			(Userdata)httpSession.getAttribute("Userdata");
		if (ud == null) {
			msg = getMsg("invalidSession");
			new HtmlErrMsg(request, msg, "index.jsp", response);
			return;
		}
		debug("...done [Userdata]");
		
		int maxUploadSize;
		// A limit of zero or less in Userdata falls back to MAX_READ_BYTES.
		if (ud.getMaxUploadSize() > 0) {
			debug("ud.getMaxUploadSize=" + ud.getMaxUploadSize());
			maxUploadSize = ud.getMaxUploadSize() * ONE_MB;
		} else {
			debug("MAX_READ_BYTES=" + MAX_READ_BYTES);
			maxUploadSize = MAX_READ_BYTES;
		}
		
		// Connection to ANserver aus HTTP-Session holen
		debug("Connection to ANserver aus Session holen...");
		ANclients srvConns =
			(ANclients)httpSession.getAttribute("myConnection");
		// A missing or dropped connection logs the user out and stores a static error key; the
		// local message is only logged before the redirect to "../dradanix".
		if (srvConns == null ||
		    !srvConns.isConnected()) {
			ud.setLoggedIn(false);

			Userdata.setErrorMsg("_ALL.invalidSession");
			msg = getMsg("invalidSession");
			debug("...isConnected=FALSE " + msg);
			redirect("", "../dradanix", response);
			return;
		}
		debug("...done [Connection to ANserver]");
		
		Locale locale = (Locale)httpSession.getAttribute("myLocale");

		// The parser writes temp files here, and renameFile renames them inside this same
		// directory.
		String destDir = ANbase.getTempDir();
						
		/********************************************************
		  * Parsest der im Request enthaltenen Information
         ********************************************************/
     	debug("doPost, activating MultipartRequest-Parser...");
		parser = activateParser(request,response,destDir,maxUploadSize);
		if (parser == null) {
			return; // error, message displayed
		}
		debug("doPost, MultipartRequest-Parser activated!");
		
		srcJspName = ud.getJspName();

		/********************************************************
		  * wurde ein im Datenmodell bekannte(r) HTML-Button(s) 
		  * gedrueckt?
		  ********************************************************/
		ANaction action = null;
		debug("doPost, action=");
		if (parser != null)
			action = getAction(actions,parser);
		debug("..." + action);
		debug("ACTION=" + action);
		// A request that names no registered action returns to the current page, or to upload.jsp
		// if none is recorded.
		if (action == null) { // not in datamodel
			if (srcJspName != null && !srcJspName.equals("")) {
				debug("...unknown action!, redirecting to " + srcJspName + " ...");
				redirect(ud.getBaseURL(), srcJspName, response);
			} else {				
				redirect(ud.getBaseURL(),"upload.jsp",response);
			}
			return;
		}
		
		/********************************************************
		 * wurde ein HTML-Button gedrueckt?
		 ********************************************************/
		switch (action.id()) {
			case ACTION_HOME:
				// Display menu-page:
				redirect(ud.getBaseURL(),srcJspName,response);
				break;
			case ACTION_UPLOAD:
				debug("Uploading...");
				String errorStr = uploadFiles(ud,parser,uld);
				// Any collected error shows every message with upload.jsp as the next page; files
				// that did succeed in the same request stay stored and reported.
				if (!errorStr.equals("")) {
					new HtmlStrMsg(request, errorStr, "upload.jsp", response);
					return;
				}

				// Display next page
				if (srcJspName != null && !srcJspName.equals("")) {
					debug("...uploaded!. redirecting to " + srcJspName + " ...");
					redirect(ud.getBaseURL(),srcJspName,response);	
				} else {				
						redirect(ud.getBaseURL(),"upload.jsp",response);
				}
				break;
			case ACTION_CANCEL:
				// Cancel makes the pages list the current JSP before redirecting, so later
				// fallbacks to srcJspName lead there.
				ud.setJspName("dradanix_pages.jsp");
				redirect(ud.getBaseURL(), "dradanix_pages.jsp", response);
				break;
			case ACTION_HELP:
				// displayMsg also saves srcJspName as the backward page, so a later back action
				// can return to it.
				ud.setJspName("dradanix_help.jsp");
				displayMsg(srcJspName,"dradanix_help.jsp",ud,response);
				break;
			case ACTION_LANG: // Sprache
				// The value is the "lang" parameter that getAction copied onto the action.
				String lang = action.value();
				LanguageBundle.activateLanguage(lang,httpSession);
				redirect(ud.getBaseURL(), srcJspName, response);
				break;
			case ACTION_BACK:
				returnFromMsg(response,ud);
				break;
			default:
				break;
		}		
		
		return;		
	
	}
}
