package solbevio;

import dradanix.ANclients;
import dradanix.Userdata;

import base.HtmlErrMsg;
import base.HtmlStrMsg;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Long-poll endpoint: holds the request until the ICC timestamp held by Solbevio differs from the
 * one the client sends, then reports the new profile state.
 */
public class PollServlet extends SolbevioUploadServlet {
	private static final String sectionN = "PollServlet";
	public PollServlet()
	{
		super(sectionN);
		debug("PollServlet, done!");
	}

	// Warten auf Mitteilung von der Connection
	private String sendPoll(Userdata ud, HttpServletRequest request)
	{
		// gucken, ob sich der icctimestamp geändert hat
		String clientIccTimestamp = request.getParameter("icctimestamp");
		if (clientIccTimestamp == null)
		{
			debug( "sendPoll(), Request incomplete, parameter missing" );
			// Null means the parameter is missing; doGet turns it into an error page, unlike the
			// empty timeout answer.
			return null;
		}

		// warten, bis sich was ändert:
		// hoechstens 8 mal je 700[ms]
		Solbevio solbevio = ud.getSolbevio();
		boolean timeout = true;
		// At most 8 checks with 700 ms sleeps, so about 5.6 s before giving up. An interrupt only
		// cuts one sleep short.
		for (int loop=0; loop<8; loop++)
		{
			// gucken, ob sich der Timestamp geändert hat
			String serverIccTimestamp = solbevio.getIccTimestamp();
			if ( ! clientIccTimestamp.equals(serverIccTimestamp) )
			{
				timeout = false;
				break;
			}

			// sich ein wenig schlafen legen...
			try { Thread.sleep(700); } catch (InterruptedException ie) {}
		}

		if (timeout)
		{
			debug( "sendPoll(): old timestamp: '"+clientIccTimestamp+"', timeout" );
			// Empty answer on timeout tells the client nothing changed.
			return "";
		}

		// Three single-quoted values in order: current timestamp, profile name, error message.
		String answer = "['"+solbevio.getIccTimestamp()+"','"+solbevio.getIccProfileName()+"','"+solbevio.getIccErrorMsg()+"']";
		debug( "sendPoll(): old timestamp: '"+clientIccTimestamp+"', result: "+answer );
		return answer;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
				throws ServletException, IOException
	{
		String msg = "";
		debug("PollServlet::doGet()");

		HttpSession httpSession = request.getSession();
		if (httpSession == null)
		{
			msg = getMsg("invalidSession");
			new HtmlErrMsg(request, msg, "", response);
			return;
		}

		Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
		if (ud == null)
		{
			msg = getMsg("invalidSession");
			new HtmlErrMsg(request, msg, "index.jsp", response);
			return;
		}
		
		ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
		// Without a connected server link the user is marked logged out and sent to the login
		// page.
		if (srvConns != null  &&  srvConns.isConnected())
		{
			// polling auf der aktuellen Connection durchf?hren
			String result = sendPoll(ud, request);
			if(result == null) {
				new HtmlStrMsg(request,"Error in sendPoll().","solbevio.jsp", response);
				return;
			}
			// Response schicken.
			super.sendResult(response, result);
		}
		else
		{
			// Connection ist nicht verfuegbar.
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
			// Login-Seite anzeigen
			msg = getMsg("invalidSession");
			debug("...isConnected=FALSE "+msg);
			redirect("","../dradanix",response);
		}
	}
}
