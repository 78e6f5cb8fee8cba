/*
 * Returns all language-bundle messages of the section "RenleDor" to any session that holds
 * Userdata. No server connection is needed, and the reply does not depend on request parameters.
 */
package solbevio;

import dradanix.Userdata;

import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@SuppressWarnings("serial")
public class GetAppletMessagesServlet extends SolbevioUploadServlet {

    private static final String sectionN="GetAppletMessagesServlet";

    public GetAppletMessagesServlet() {
        super(sectionN);
        debug("GetAppletMessagesServlet, done!");
    }

    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException{
        String msg="";
        debug("GetAppletMessagesServlet::doGet()");
        debug("checking Http-Session...");
        HttpSession httpSession = request.getSession();
        if(httpSession==null) {
        	// Unlike the sibling servlets, a failed check returns without calling sendResult. The
        	// client then gets an empty response instead of an error text.
        	debug("  invalid session");
            return;
        }else
            debug("...done [Http-Session].");

        debug("Userdata aus Session holen...");
        Userdata ud=(Userdata)httpSession.getAttribute("Userdata");
        if(ud==null){
        	debug("  user data not found; invalid session?");
            return;
        }else
            debug("...done [Userdata]");

        // Alle Meldungen des Solbevio-Applets holen
        debug("Processing request...");
        // The section name is fixed, so every user receives the same message set for their
        // session.
        String result = LanguageBundle.getAllMessages("RenleDor");
        
        // Success
        sendResult(response, result);
    }
}
