/*
 * Shared base for the upload servlets: it tags log lines and message lookups with the section name
 * given by the subclass, builds redirects from a base URL, and sends plain-text replies.
 * `displayMsg` and `returnFromMsg` are used as a pair through the user's backward JSP name: the
 * first stores it and the second redirects back to it and clears it. `renameFile` turns an
 * uploaded temporary file into a file named after the client's file name.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.Userdata;

import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

abstract class SolbevioUploadServlet extends HttpServlet {

	/**
	 * Set once by the constructor; it prefixes every log line and selects the LanguageBundle
	 * section for `getMsg`.
	 */
	protected String    sectionN            = null;

	protected static final  int ONE_MB 					= 1024*1024;
	/**
	 * 1024*1048576 = 1073741824, which still fits in an int.
	 */
	protected static final  int ONE_GB 					= 1024*ONE_MB;
	protected static final 	int MAX_READ_BYTES 			= ONE_GB;
	/**
	 * Default per-instance limit; `UploadAnServlet` checks request bodies against it.
	 */
	protected int maxUploadSize = MAX_READ_BYTES;

	public SolbevioUploadServlet(String sectionN) {
		this.sectionN = sectionN;
		debug(sectionN);
	}

	protected void debug(String msg) {
		ANlogger.debug(sectionN + ": " + msg);
	}

	protected void info(String msg) {
		ANlogger.info(sectionN + ": " + msg);
	}

	protected void error(String msg) {
		ANlogger.error(sectionN + ": " + msg);
	}

	protected String getMsg(String msgID) {
		return LanguageBundle.getMsg (sectionN, msgID);
	}

	protected String getMsg(String msgID, Object[] objects) {
		return LanguageBundle.getMsg (sectionN, msgID, objects);
	}

	protected void redirect(String baseURL, String dest, HttpServletResponse response) throws IOException {
		String url = "";
		// An empty base URL leaves `dest` as is, e.g. `"../dradanix"`; otherwise `"app"` and
		// `"x.jsp"` give `"app/x.jsp"`.
		if (baseURL.equals(""))
			url = dest;
		else
			url = baseURL	+ '/' + dest ;
		// The encoded URL is the one sent to the client.
		url = response.encodeRedirectURL(url);
		response.sendRedirect(url);
	}

	protected void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response) throws ServletException, IOException {
		ud.setBackwardJspName(srcJspName);
		redirect(ud.getBaseURL(), destJspName, response);
	}

	protected void returnFromMsg(HttpServletResponse response, Userdata ud) throws ServletException, IOException {
		// If no backward name is stored, nothing is written to the response.
		if (ud.getBackwardJspName().equals(""))
			return;
		else {
			// The backward name is read for the redirect before it is cleared, so the clear has to
			// come last.
			ud.setJspName(ud.getBackwardJspName());
			redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
			ud.setBackwardJspName("");
		}
	}

	/** renames the uploaded temporary file to the given file name (spaces become '_')
	 *  and returns the new path, or the temporary path if renaming failed
	 */
	protected String renameFile(String tmpfilename, String rawfilename) {
		String newname = tmpfilename;
		String basedir = DirAcces.excludeName(newname);

		// For example, `"my profile.icc"` becomes `"my_profile.icc"`; a name without spaces is
		// used unchanged.
		if (rawfilename.contains(" ")) {
			rawfilename = rawfilename.replaceAll(" ","_");
			info("...converting <spaces> in rawFilename -> " + rawfilename);
		}
		// The new path joins `basedir`, taken from the temporary path, with the converted name.
		newname = DirAcces.includePath(basedir, rawfilename);

		debug("   renaming " + tmpfilename + " to "+newname);
		if (!DirAcces.rename(tmpfilename, newname)) {
			error("   ...renaming failed! leaving: " + tmpfilename);
			return tmpfilename;
		}
		debug("   chMod 666 on " + newname);
		// `DirAcces.done` is read right after the call to see whether chMod worked; a failure is
		// only logged, and the renamed path is still returned.
		DirAcces.chMod(newname, DirAcces.FILE_ALL);
		if (!DirAcces.done)
			error("   ...chMod failed!");
		return newname;
	}

	protected ANclient getServerConnection(Userdata ud) {
		return ud.getTopic().getServerConnection();
	}

	/** sends result to client website
	 *
	 */
	protected void sendResult (HttpServletResponse response, String result) throws IOException {
		// The output stream is closed after writing, so a caller cannot add more to this response.
		response.setContentType("text/plain;charset=UTF-8");
		ServletOutputStream os = response.getOutputStream();
		
	    os.print(result);
		os.close();
	}


}
