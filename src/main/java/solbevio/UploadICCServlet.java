/*
 * Handles a multipart form upload of ICC profile files for a logged-in user. `doPost` checks the
 * session and `"Userdata"` and picks a size limit, either the user's limit in megabytes or 1 GB.
 * It then requires a connected server client from the user's topic. `activateParser` writes the
 * uploaded parts into the temporary directory; it returns null after it has already shown an error
 * page. `uploadFile` then renames each stored file after the browser's file name, hands it to
 * `distributeProfileToConnectedServer` and records the profile name. Collected per-file error
 * texts are shown on `solbevio.jsp`, while a disconnected server ends the login and redirects
 * away.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.Userdata;

import base.ANbase;
import base.HtmlErrMsg;
import base.HtmlStrMsg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

public class UploadICCServlet	extends SolbevioUploadServlet {

    /**
     * <B><CODE>Constructor UploadICCServlet</CODE></B>
     *
     */
    public UploadICCServlet () {
		// The section name selects this servlet's LanguageBundle messages and prefixes its log
		// lines.
		super("UploadICCServlet");
        debug("UploadICCServlet, registerActions");
        debug("UploadICCServlet, done!");
    }


	/*********************************************************************
	 * handles the uploaded ICC profile files
	 *********************************************************************/
	private String uploadFile (Userdata ud, ANclient srvConn, MultipartRequest parser) {
		// The names are reset on every loop pass, so values from one field never carry over to the
		// next.
		String strname="", tmpfilename="", rawfilename="";
        String msg = "", errorStr="";

		// get an enumeration of all the filenames:
		Enumeration files = parser.getFileParameterNames();
		// iterate over the files:
		while (files.hasMoreElements()) {
	        // Each file input field of the form is handled on its own, so one failing field does
	        // not stop the others.
	        strname   = (String) files.nextElement();
	        debug("uploadFiles, INPUT type=file name=" + strname);
	        //--------------------------------------
	        // get the original filename:
	        rawfilename = parser.getRawFilename (strname);
	        debug("uploadFiles, rawfilename=" + rawfilename);
	        //--------------------------------------
        	if (rawfilename == null) {
				// A field with no file name adds a message but no file processing.
				msg = getMsg ("noFilenameSelected");
				debug("uploadFiles, " + msg);
				// Messages are joined with newlines without a leading one; two failures give
				// `"msgA\nname: msgB"`.
				if (!errorStr.equals(""))
					errorStr += "\n";
				errorStr += msg;
				tmpfilename = "";
			}
			else {
				debug("uploadFiles, fd erzeugen");
		        // A null file is reported as an unsupported file size, prefixed with the client's
		        // file name.
		        File fd = (File) parser.getFileParameter (strname, 4);
	            if(fd == null) {
	                msg = getMsg("unsupportedFilesize");
	                debug("uploadFiles, " + msg);
					if (!errorStr.equals(""))
						errorStr += "\n";
				    errorStr += rawfilename + ": " + msg;
	            	tmpfilename = "";
	            }
	            else {
		        	// The parser has already written the file into the temporary directory; this
		        	// is its full path there.
		        	tmpfilename = fd.getAbsolutePath();

		        	// The base file name, not the raw one, is used both for renaming and as the
		        	// stored profile name.
		        	String basefilename = parser.getBaseFilename (strname);
					debug("    baseFilename= " + basefilename);
					debug("    rawFilename = " + rawfilename);
					debug("    tmpFilename = " + tmpfilename);
					debug("    fileSize    = " + parser.getFileSize (strname));
					debug("    encoding    = " + parser.getEncoding());
					debug("    contentType = " + parser.getContentType (strname));
					// die temporaere Datei entsprechend dem, im Web-Browser
					// angewaehlten Filenamen umbenennen
		        	String realname = renameFile (tmpfilename, basefilename);

		        	// The profile is distributed first; only then is its name recorded in the
		        	// user's Solbevio data.
		        	ud.getSolbevio().distributeProfileToConnectedServer(""/* artist */, realname);
		        	ud.getSolbevio().setIccProfileName(basefilename);
	        	}
	        }
		}
		// An empty string means every field was processed without a message.
		return errorStr;
	}


	/*********************************************************************
	 * activateParser()
	 *********************************************************************/
    private MultipartRequest activateParser (HttpServletRequest request,
	                                         HttpServletResponse response,
	                                         String destDir,
	                                         int maxUploadSize) {
        // `ok` records whether construction succeeded; `msg` holds the text for the error page.
        MultipartRequest parser = null;
    	String msg = "";
    	boolean ok = true;
    	try {
            debug("   destDir= "+destDir);
    	    debug("   maxUploadSize= "+maxUploadSize);
    	    debug("   IGNORE_FILES_IF_MAX_BYES_EXCEEDED");
    	   	// The parser reads the whole request body in its constructor and stores the files in
    	   	// `destDir`; larger uploads are governed by the ignore-files flag.
    	   	parser =
    		        new ServletMultipartRequest (request, destDir, maxUploadSize, MultipartRequest.IGNORE_FILES_IF_MAX_BYES_EXCEEDED, null);
           }
           catch(IllegalArgumentException e) {
           	// The first three handlers use fixed English texts; only the general case below looks
           	// up a localized message.
           	msg = "ServletMultipartRequest IllegalArgumentException";
           	error("..." + msg);
           	e.printStackTrace();
           	ok = false;
           }
           catch(UnsupportedEncodingException e) {
           	msg = "ServletMultipartRequest UnsupportedEncodingException";
           	error("..." + msg);
           	e.printStackTrace();
           	ok = false;
           }
           catch(IOException e) {
           	msg = "ServletMultipartRequest IOException: Directory is invalid or cannot be written to";
           	error("..." + msg);
           	e.printStackTrace();
           	ok = false;
           }
           catch(Exception e) {
           	error("...uploading of files (by calling the MultipartRequest-Parser) failed!");
            msg = getMsg ("uploadingFilesFailed");
            e.printStackTrace();
            ok = false;
        }
        //----------------------------------------------------------
        // Display error message if an error occured.
        //----------------------------------------------------------
        if (!ok) {
        	//------------------------------------------------------------------------
        	// in case of an IllegalArgumentException the MultipartParser hasn't
        	// read the data sent by the HTML-form of the JSP site.
        	// thus these data laying within the stream has to be skipped manually!
            try {
				// The remaining body is read to its end and discarded; a failure while doing so is
				// only printed.
				InputStream in = request.getInputStream();
				while (in.read () != -1)
					;
			}
            catch (Exception e2) {
                e2.printStackTrace();
            }
        	// The error page is produced here, so callers must write nothing more when they get
        	// null.
        	new HtmlErrMsg(	request,
						  msg, "upload.jsp", response);
		        return null;
		}
		return parser;
    } // activateParser


	/*********************************************************************
	 * doPost
	 *********************************************************************/
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    	                  throws ServletException, IOException {
		MultipartRequest 	parser 		= null;
    	String msg = "";
        debug("UploadICCServlet::doPost()");

    	//----------------------------------------------------------
        // Ueberpruefen, ob Http-Session noch gueltig:
        debug("checking Http-Session...");
        // The following checks each send their own page and return early, so at most one response
        // is produced.
        HttpSession httpSession = request.getSession();
        if (httpSession == null) {
        	msg = getMsg ("invalidSession");
			new HtmlErrMsg (request, msg, "", response);
        	return;
    	}
        debug("...done [Http-Session].");

    	//----------------------------------------------------------
        // User-Daten holen
        debug("Userdata aus Session "+httpSession.getId()+" holen...");
        Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
        if (ud == null) {
        	msg = getMsg ("invalidSession");
			new HtmlErrMsg (request, msg, "index.jsp", response);
        	return;
        }
        debug("...done [Userdata]");

        //----------------------------------------------------------
        // determine the maximum upload size:
        int maxUploadSize;
        // A positive user limit is given in megabytes, e.g. 5 gives 5*1048576 = 5242880 bytes;
        // zero or less falls back to 1073741824.
        if (ud.getMaxUploadSize() > 0) {
        	debug("ud.getMaxUploadSize="+ud.getMaxUploadSize());
        	// The local variable shadows the inherited `maxUploadSize` field, which stays
        	// unchanged.
        	maxUploadSize = ud.getMaxUploadSize()*ONE_MB;
		}
		else {
        	debug("MAX_READ_BYTES="+MAX_READ_BYTES);
        	maxUploadSize = MAX_READ_BYTES;
		}
        //----------------------------------------------------------
    	// Connection to the server holen:
        debug("Connection to ANserver holen...");
		ANclient srvConn = getServerConnection(ud);
		// The connection has to exist and be connected before any request body is parsed.
		if (srvConn != null && srvConn.isConnected()) {
	        debug("...done [Connection to ANserver]");

	    	//----------------------------------------------------------
        	// Files empfangen und verarbeiten:
			//---------------------------------
	        String rootPath = httpSession.getServletContext().getRealPath ("");
		    Locale locale   = (Locale)httpSession.getAttribute("myLocale");

			// All parts are stored in the shared temporary directory, which is the base directory
			// `renameFile` later renames within.
			String destDir  = ANbase.getTempDir();

	        //------------------------------------------------
			// MultipartRequest-Parser aktivieren:
	        //------------------------------------------------
	    	debug("doPost, activating MultipartRequest-Parser...");
    	    parser = activateParser (request, response, destDir, maxUploadSize);
            // A null parser means the error page has already been sent, so this method only stops.
            if (parser == null) /* health-status ok? */
            	return;
    	    debug("doPost, MultipartRequest-Parser activated!");

			//----------------------------------------------------------
        	// ICC-Profil hochladen:
		debug("Uploading ICC profile...");
	    String errorStr = uploadFile (ud, srvConn, parser);
	    // If no message was collected, this method writes no output.
	    if (!errorStr.equals(""))
	    	new HtmlStrMsg(request, errorStr, "solbevio.jsp", response);
        } else {	// isConnected=FALSE
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
        	msg = getMsg ("invalidSession");
			debug("...isConnected=FALSE " + msg);
			// With an empty base URL, the relative path `"../dradanix"` is used as is, after
			// encoding.
			redirect("", "../dradanix", response);
		}
    } // doPost

} // class UploadICCServlet
