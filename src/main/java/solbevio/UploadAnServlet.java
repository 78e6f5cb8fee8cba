/*
 * Receives annotation text posted by the client and stores it on the annotation server and in the
 * user's session data. `doPost` first requires a session holding a `"Userdata"` attribute and a
 * connected `"myConnection"` client set. It then lets `uploadAnnotations` read the `topic` and
 * `item` parameters and the raw request body. The body is forwarded through the topic's server
 * connection, as one item or as a double page depending on how the topic is displayed. Whatever
 * string comes back is sent to the client as plain text; an empty string means success.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import client_server.SReqObj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

public class UploadAnServlet extends SolbevioUploadServlet {

    /**
     * This static name is passed to the superclass constructor, so it becomes the section used for
     * logging and message lookup.
     */
    private static final String sectionN = "UploadAnServlet";

    
    /**
     * <B><CODE>Constructor UploadAnServlet</CODE></B>
     *
     */
    public UploadAnServlet() {
		super(sectionN);
        debug("UploadAnServlet, registerActions");
        debug("UploadAnServlet, done!");
    }

	/** receives annotation data stored by SolbeVio and stores them on the server and in the Userdata
	 *
	 */
	private String uploadAnnotations(Userdata ud, HttpServletRequest request) {
		String topicname	= request.getParameter("topic");
		String item			= request.getParameter("item");
		// Both parameters are required; a null return makes `doPost` reply with a generic error
		// text instead.
		if (topicname == null || item == null) {
			debug("uploadAnnotations(), Request incomplete, parameter missing");
			return null;
		}
		// A non-numeric item and a negative number both end up below zero and are rejected; `"0"`
		// is accepted.
		int itemId = -1;
		try {
			itemId = Integer.parseInt(item);
		}
		catch (NumberFormatException e) {
			itemId = -1;
		}
		if (itemId < 0) {
			debug("sendColorsRequest(), parameter '" + item + "' is not a natural number");
			return null;
		}

		/*-- receive the transmitted data: */
        int contentLength = request.getContentLength();
        // `getContentLength` gives -1 when the length is unknown, so bodies without a declared
        // length are refused, as are bodies above `maxUploadSize`.
        if (contentLength < 0 || contentLength > maxUploadSize) {
            debug("doPost, invalid content length: " + contentLength);
            return "The web server received annotations of an unsupported size.";
        }
        String annotations = null;
        try {
			InputStream is = request.getInputStream();
			// The initial capacity is at most 8192; a content length of 0 skips the loop and
			// yields an empty annotation string.
			ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(contentLength, 8192));
			byte[] buffer = new byte[8192];
			int n = 0;
			while (n < contentLength) {
			    // Each read asks for at most the bytes still missing, so nothing past the declared
			    // length is consumed. For example, 20000 bytes arrive as 8192, 8192 and 3616.
			    int count = is.read(buffer, 0, Math.min(buffer.length, contentLength - n));
			    // A stream that ends before the declared length is reached aborts the upload
			    // rather than storing partial data.
			    if (count <= 0) {
			        debug("doPost, unexpected end of input stream!");
			        return "The web server encountered an unexpected end of input stream while receiving annotations.";
			    }
			    data.write(buffer, 0, count);
			    n += count;
			}
			// The bytes are decoded as UTF-8 regardless of the request's declared content type.
			annotations = data.toString("UTF-8");
		}
        catch (UnsupportedEncodingException ex) {
	        debug("doPost, UnsupportedEncodingException while receiving annotations:" + ex);
	        return "The web server encountered an error while processing annotations.";
        }
        catch (IOException ex) {
	        debug("doPost, IOException while receiving annotations:" + ex);
	        return "The web server encountered an error while receiving annotations.";
        }
        debug("doPost()"
        		+		"\n  ContentType: "   + request.getContentType()
				+		"\n  ContentLength: " + contentLength
				+		"\n  Content: "       + annotations
				+		"\n");

		/*-- upload to server! */
        // die Server-Verbindung fuer diesen User holen:

        ANtopic topic = ud.getTopic();
        // The posted topic must match the topic currently held in `Userdata`; otherwise nothing is
        // sent or stored.
        if (!topicname.equals(topic.getTopicname())) {
        	// the client sent data, that doesn't belong to the current topic, ignore that:
            debug("uploadAnnotations: falsches Topic");
        	return "topic outdated";
        }
        int topictype = topic.getTopicType();
		// The connection comes from the user's topic, not from the `"myConnection"` attribute that
		// `doPost` checked.
		ANclient srvConn = getServerConnection(ud);
		if (srvConn == null)
			return "no accessable server found";
		SReqObj result = null;
		// Topics shown as double pages look the id up as a double item; all others look up a
		// single item.
		if (!topic.getDispAsDoublePages()) {
	        debug("uploadAnnotations: SINGLE page...");
	        ANitemObject obj = topic.findItem(itemId);
	        if (obj == null) {
	        	debug("uploadAnnotations: no object found! (itemId=" + itemId+")");
	        	return "uploadAnnotations: no object found! (itemId=" + itemId+")";
	        }
	        result = srvConn.requestSetItemAnnotations(topicname, topictype, obj, annotations);
		}
		else {
	        debug("uploadAnnotations: DOUBLE page...");
	        ANdoubleObject dbl = topic.findDoubleItem(itemId);
	        if (dbl == null) {
	        	debug("uploadAnnotations: no double object found! (itemId=" + itemId+")");
	        	return "uploadAnnotations: no double object found! (itemId=" + itemId+")";
	        }
	        debug("uploadAnnotations: found double object=[" + dbl + "] (itemId=" + itemId+")");
			ANitemObject leftobj  = dbl.leftItem();
			ANitemObject rightobj = dbl.rightItem();
			// A side whose page is not defined is passed to the server as null.
			if (!ANdoubleObject.pageDefined(leftobj))
				leftobj = null;
			if (!ANdoubleObject.pageDefined(rightobj))
				rightobj = null;
	        result = srvConn.requestSetDoubleItemAnnotations(topicname, topictype, leftobj, rightobj, annotations);
		}
		// A null server result means nothing is saved in `Userdata`, so the session copy only
		// changes after the server accepted the data.
		if (result == null) {
			debug("uploadAnnotations, Upload der Annotations ist fehlgeschlagen."); 
			return "transferring annotations to ANserver failed\n";
		}
		
		/* save annotations also in Userdata: */
		ud.getSolbevio().setAnnotations(topicname, itemId, annotations);
		
		return "";	// ok
	}


    /**
     * <B><CODE>doPost</CODE></B>
     * Receives annotations and sends the result text back to the client.
     * <p>
     * @param request the HTTP request.
     * @param response the HTTP response.
     *
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    	                  throws ServletException, IOException {
		// Every branch answers with a plain-text body through `sendResult`.
		String msg   		= "";

        debug("UploadANServlet::doPost()");

        //----------------------------------------------------------
        // Ueberpruefen, ob Http-Session noch gueltig:
        debug("checking Http-Session...");
        HttpSession httpSession = request.getSession();
        if (httpSession == null) {
        	msg = getMsg("invalidSession");
        	sendResult(response, msg);
        	return;
    	}
        debug("...done [Http-Session].");

    	//----------------------------------------------------------
        // User-Daten holen
        debug("Userdata aus Session holen...");
        Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
        if (ud == null) {
        	msg = getMsg("invalidSession");
        	sendResult(response, msg);
        	return;
        }
        debug("...done [Userdata]");

        //----------------------------------------------------------
    	// Connection to the server holen:
        debug("Connection to ANserver aus Session holen...");
		ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
		// A missing or disconnected client set ends the login and sets the global invalid-session
		// message before the reply.
		if (srvConns != null && srvConns.isConnected()) {
	        debug("...done [Connection to ANserver]");

	    	//----------------------------------------------------------
        	// Annotations empfangen und verarbeiten:
			//---------------------------------------
	        debug("Uploading Annotations...");
	        // A null result means bad or missing parameters and is turned into a fixed error text;
	        // any other string, including the empty success string, is sent as is.
	        String errorStr = uploadAnnotations(ud, request);
	        if (errorStr == null) {
	        	errorStr = "Error in uploadAnnotations().";
	        }
	        sendResult(response, errorStr);
        } else {	// isConnected=FALSE
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
        	msg = getMsg("invalidSession");
        	sendResult(response, msg);
        	return;
		}
    } // doPost
}
