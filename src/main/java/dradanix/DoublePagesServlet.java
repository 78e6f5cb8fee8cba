/*
 * Handles form posts from the double-page view. It looks up the session's Userdata and
 * Doublepagedata, maps the request to an action through the ANactions registry filled in the
 * constructor, and ends almost every path with a redirect. The back action and the four scroll
 * actions first copy the posted status into the current page pair. If a change is pending and the
 * user lacks edit permission, they redirect to the no-permission page; otherwise they send the
 * status. After that, the scroll actions move the pair and redisplay the current JSP, while back
 * returns to the page stored as the backward JSP name.
 */
package dradanix;

import base.ANlogger;
import base.HtmlErrMsg;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//###############################################################################
//#
//#			main servlet
//#
//#			  PAGE 2
//#
//#		(performs FORM fields retrieval)
//#
//###############################################################################

public class DoublePagesServlet extends HttpServlet {
    /**
     * Prefix for debug lines and the section key for message lookups in the language bundle.
     */
    private static final String sectionN = "DoublePagesServlet";

    /**
     * Action ids compared in doPost's switch; each registered name must map to a distinct id for
     * the cases to stay apart.
     */
    private static final int ACTION_NO_ACTION = 0;
    private static final int ACTION_BACK = 2;
    private static final int ACTION_LANG= 3;
    private static final int ACTION_LOGOUT= 4;
    private static final int ACTION_HOME= 7;
    private static final int ACTION_GO_TO_START= 10; 
    private static final int ACTION_GO_TO_END= 11;
    private static final int ACTION_GO_FORWARD= 12;
    private static final int ACTION_GO_BACKWARD= 13;
    
    /**
     * Written only in the constructor; doPost reads it on every request.
     */
    private ANactions  actions;

    public DoublePagesServlet () {
      actions = new ANactions();
      
      registerActions();
    }

    private void debug(String msg) {
      ANlogger.debug(sectionN+": " +msg);
    }

    private String getMsg(String msgID) {
        return LanguageBundle.getMsg(sectionN, msgID);
    }

    private void registerActions() {
      actions.register("menu-selected-logout" , ACTION_LOGOUT);
      actions.register("menu-selected-home"   , ACTION_HOME);

      // Both names map to the language action, whose value is passed to activateLanguage as the
      // language to switch to.
      actions.register("lang*", ACTION_LANG);
      actions.register("lang", ACTION_LANG);
 
      actions.register("back", ACTION_BACK);
      
      actions.register("scroll-start", ACTION_GO_TO_START);
      actions.register("scroll-end", ACTION_GO_TO_END);

      actions.register("scroll-forward", ACTION_GO_FORWARD);
      actions.register("scroll-backward", ACTION_GO_BACKWARD);
    }
    
    /**
     * With an empty base URL the destination is used as given; base "app" and destination
     * "page.jsp" give "app/page.jsp". encodeRedirectURL can add the session ID when cookies are
     * not in use.
     */
    private void redirect(String baseURL, String dest, HttpServletResponse response) 
                throws IOException {
      String url = "";
      if (baseURL.equals("")) {
        url = dest;
      } else {
        url = baseURL + "/" + dest;
      }

      response.sendRedirect(response.encodeRedirectURL(url));            
    }

    /**
     * Stores the source page so that returnFromMsg can later send the user back to it.
     */
    private void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response)
                      throws ServletException, IOException {
      ud.setBackwardJspName(srcJspName);
      redirect(ud.getBaseURL(), destJspName, response);
    }

    private void returnFromMsg(HttpServletResponse response, Userdata ud) 
                throws ServletException, IOException {
      debug("returnFromMsg, getBackwardJspName="+ud.getBackwardJspName());
      // Without a stored page nothing is redirected and the response is left empty.
      if (ud.getBackwardJspName().equals("")) return;
      
      ud.setJspName(ud.getBackwardJspName());

      redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
      // Cleared only after redirecting, because the redirect still reads the stored name; clearing
      // it makes a second return do nothing.
      ud.setBackwardJspName("");
    }

    private void assignNewStatus(Doublepagedata dpd, HttpServletRequest request) {
      if (dpd == null) return;

      String item="";
      // Get the status change
      item = request.getParameter("item0");
      // A missing or empty item0 leaves the status as it was; a non-numeric value makes parseInt
      // throw NumberFormatException.
      if ((item != null) && !(item.equals(""))) {
        int status=Integer.parseInt(item);

        // Only a real change marks the pair for commit, so posting the same value again sends
        // nothing.
        if (status != dpd.getStatusValue()) {
          dpd.setStatusValue(status);
          dpd.setCommitNeeded(true);
        }
      }
    }
    
    private void sendStatus(Userdata ud, Doublepagedata dpd, HttpServletRequest request) {
      // Nothing is sent without a pending change or without a selected topic.
      if ((dpd.getCommitNeeded()) && (ud.getTopic() != null))
          ud.getTopic().sendStatus();
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
		  throws ServletException, IOException {
      String msg = "";

      // Each missing session object ends in the invalidSession error page; the last two link back
      // to index.jsp.
      HttpSession httpSession = request.getSession();
      if (httpSession == null) {
          msg = getMsg("invalidSession");
          new HtmlErrMsg(request, msg, "", response);
          return;
      }
      
      Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
      if (ud == null) {
          msg = getMsg("invalidSession");
          new HtmlErrMsg(request, msg, "index.jsp", response);
          return;
      }

      Doublepagedata dpd = (Doublepagedata) httpSession.getAttribute("Doublepagedata");
      if (dpd == null) {
          msg = getMsg("invalidSession");
          new HtmlErrMsg(request, msg, "index.jsp", response);
          return;
      }

      String jspName = ud.getJspName();
      debug("doPost, jspName="+jspName);

      ANaction action = actions.getAction(request);
      // An unrecognised request gets no redirect and no page.
      if (action == null) return;
      
      switch (action.id()) {
        
        case ACTION_BACK:
          debug("doPost, ACTION_BACK");

          Userdata.clearErrorMsg();   // no error checking here
          
          debug("doPost, Status-Assign...");
          // Must run before the permission test, which reads the commit flag this call sets.
          assignNewStatus(dpd, request);
          // A user without edit permission gets the no-permission page, as with send, and nothing
          // is committed; its back button leads to the page the double pages were opened from.
          if (dpd.getCommitNeeded() && !ud.hasEditPermission()) {
            redirect(ud.getBaseURL(), "dradanix_noperm.jsp", response);
            return;
          }
          
          debug("doPost, Status-Send...");
          sendStatus(ud, dpd, request);

          // If no backward page is stored, back produces no response.
          returnFromMsg(response, ud);
          break;
          
        case ACTION_HOME:
          redirect(ud.getBaseURL(), jspName, response);
          break;

        case ACTION_GO_TO_START:
        case ACTION_GO_TO_END:
        case ACTION_GO_FORWARD:
        case ACTION_GO_BACKWARD:
          debug("doPost, ACTION_GO_???");

          debug("doPost, Status-Assign...");
          assignNewStatus(dpd, request);
          // As in ACTION_BACK, nothing is committed without edit permission.
          if (dpd.getCommitNeeded() && !ud.hasEditPermission()) {
            redirect(ud.getBaseURL(), "dradanix_noperm.jsp", response);
            return;
          }
          
          debug("doPost, Status-Send...");
          sendStatus(ud, dpd, request);
          
          // Movement happens after the status was sent, so the posted status belongs to the pair
          // shown before the move.
          switch (action.id()) {
            case ACTION_GO_TO_START: dpd.firstPage(); break;
            case ACTION_GO_TO_END: dpd.lastPage(); break;
            case ACTION_GO_FORWARD: dpd.forward(); break;
            case ACTION_GO_BACKWARD: dpd.backward(); break;
          }                                                                         

          // Redisplays the same JSP, which renders the new page pair.
          redirect(ud.getBaseURL(), jspName, response);
          break;

        case ACTION_LANG:
          LanguageBundle.activateLanguage(action.value(), httpSession);
          redirect(ud.getBaseURL(), jspName, response);
          break;

        case ACTION_LOGOUT:
          ud.deactivateSelectedTopic();
          Userdata.clearErrorMsg();
          // The redirect to the base URL is set before logout, which receives only the request.
          redirect(ud.getBaseURL(), "", response);
          DradanixServlet.logout(request);
          break;
      }
    }
}
