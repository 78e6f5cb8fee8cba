/*
 * Builds the display image for the topic, item and channel mask that the client sends. doGet first
 * needs a session holding Userdata and a connected ANclients under "myConnection", then hands the
 * request parameters to sendColorsRequest, which validates them and calls getDisplayImage on the
 * user's Solbevio. Success goes back as an empty body, and every failure goes back as a short
 * text, all through sendResult.
 */
package solbevio;

import dradanix.ANclients;
import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Asks Solbevio to build the display image for topic, item and channel mask. Every reply,
 * including errors, goes back as plain text through sendResult.
 */
public class RequestColorsServlet extends SolbevioUploadServlet {
	private static final String sectionN = "RequestColorsServlet";
	public RequestColorsServlet()
	{
		super(sectionN);
		debug("RequestColorsServlet, done!");
	}

	// Posten einer Image-Mask-Anfrage an die Connection
	private String sendColorsRequest(Userdata ud, HttpServletRequest request)
	{
		String topic = request.getParameter("topic");
		String item = request.getParameter("item");
		String maskString = request.getParameter("mask");

		// pr?fen, ob alle n?tigen Parameter da sind
		if (topic==null || item==null || maskString==null )
		{
			debug( "sendColorsRequest(), Request incomplete, parameter missing" );
			return null;
		}

		// A parse failure and a negative value both end up below zero, so "abc" and "-3" are
		// rejected the same way.
		int itemid;
		try { itemid=Integer.parseInt(item); }
		catch( NumberFormatException e) { itemid=-1; }
		if (itemid < 0)
		{
			debug( "sendColorsRequest(), parameter '"+item+"' is not a natural number" );
			return null;
		}

		// The mask is only checked here. The original string, such as "5", is what gets passed on,
		// and getDisplayImage parses it again as a channel bitmask.
		int mask;
		try { mask=Integer.parseInt(maskString); }
		catch( NumberFormatException e) { mask=-1; }
		if (mask < 0)
		{
			debug( "sendColorsRequest(), parameter '"+maskString+"' is not a natural number" );
			return null;
		}

		// Only null versus non-null matters here. The returned image name is dropped, so success
		// yields "".
		String result = ud.getSolbevio().getDisplayImage(topic,itemid,maskString);
		if (result == null)
		{
			debug( "sendColorsRequest(), Request fehlgeschlagen." );
			return null;
		}

		return "";
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
				throws ServletException, IOException
	{
		String msg = "";

		debug("RequestColorsServlet::doGet()");

		// Session checken.
		debug("checking Http-Session...");
		HttpSession httpSession = request.getSession();
		if (httpSession == null)
		{
			// Session-Objekt nicht vorhanden ?> Fehler
			msg = getMsg("invalidSession");
			super.sendResult(response, msg);
			return;
		}
		debug("...done [Http-Session].");
		
		debug("Userdata aus Session holen...");
		Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
		if (ud == null)
		{
			// Userdata-Objekt nicht vorhanden ?> Fehler
			msg = getMsg("invalidSession");
			super.sendResult(response, msg);
			return;
		}
		debug("...done [Userdata]");

		debug("Connection to ANserver aus Session holen...");
		ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
		if (srvConns != null  &&  srvConns.isConnected())
		{
			debug("...done [Connection to ANserver]");
			debug("Uploading color mask...");
			String result = sendColorsRequest(ud, request);
			// Missing or bad parameters and a failed image request all collapse into this one
			// fixed message.
			if(result == null) {
				super.sendResult(response, "Error in sendColorsRequest()." );
				return;
			}
			super.sendResult( response, result );
		}
		else
		{
			// Benutzer als abgemeldet markieren
			ud.setLoggedIn( false );
			Userdata.setErrorMsg( "_ALL.invalidSession" );
			// Fehlermeldung senden
			msg = getMsg("invalidSession");
			super.sendResult( response, msg );
		}
		return;
	}

}
