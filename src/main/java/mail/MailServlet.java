/*
 * Handles form posts from the mail page. Each request is mapped to a registered action, and the
 * session must hold Maildata and a logged-in Userdata. The action then sends a correction mail,
 * switches language, shows help, logs out or redirects. For sending, checkFormContent validates
 * the form and copies its fields into Maildata. sendMail then builds the body with MailBase and
 * delivers it through MailSender, with errors and success shown through HtmlErrMsg and HtmlNotify
 * pages.
 */
package mail;

import dradanix.ANaction;
import dradanix.ANformActions;
import dradanix.DradanixServlet;
import dradanix.Userdata;

import base.ANlogger;
import base.HtmlErrMsg;
import base.HtmlNotify;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANitemList;

import objects.ANtopicObject;

/**
 * This servlet-class handles the actions of the mail-page performed by the
 * user.<br>
 * <br>
 * 
 */
public class MailServlet extends HttpServlet {
    private static final String sectionN = "MailServlet";

    private static final int ACTION_NO_ACTION = 0;
    private static final int ACTION_SEND = 1;
    private static final int ACTION_BACK = 2;
    private static final int ACTION_LANG = 3;
    private static final int ACTION_LOGOUT = 4;
    private static final int ACTION_HELP = 5;
    private static final int ACTION_CANCEL = 6;
    private static final int ACTION_HOME = 7;

    /**
     * Built once in the constructor and shared by all requests handled by this servlet instance.
     */
    private ANformActions actions = null;
    private ANaction action = null;

    public MailServlet() {
        actions = registerActions();
    }

    private void debug(String msg) {
        ANlogger.debug("MailServlet: " + msg);
    }

    private void error(String msg) {
        ANlogger.error("MailServlet: " + msg);
    }

    private void info(String msg) {
        ANlogger.info("MailServlet: " + msg);
    }

    private String getMsg(String msgID) {
        return LanguageBundle.getMsg(sectionN, msgID);
    }

    private String getMsg(String section, String msgID) {
        return LanguageBundle.getMsg(section, msgID);
    }

    /**
     * <br>
     * These actions can be fired from the form
     * 
     * @return ANformActions
     */
    private ANformActions registerActions() {
        // Maps form parameter names to action ids. Both cancel names lead to the same action, and
        // both lang entries lead to the language switch, whose language doPost reads from the
        // action's value.
        ANformActions actions = new ANformActions();
        actions.register("menu-selected-logout", ACTION_LOGOUT);
        actions.register("menu-selected-help", ACTION_HELP);
        actions.register("menu-selected-cancel", ACTION_CANCEL);
        actions.register("menu-selected-home", ACTION_HOME);
        actions.register("sendmail", ACTION_SEND);
        actions.register("cancel", ACTION_CANCEL);
        actions.register("lang*", ACTION_LANG);
        actions.register("lang", ACTION_LANG);
        actions.register("back", ACTION_BACK);
        return actions;
    }

    private void redirect(String baseURL, String dest, HttpServletResponse response) throws IOException {
        // An empty base URL means dest is used unchanged; otherwise the two are joined with a
        // slash, e.g. app and page.jsp give app/page.jsp. encodeRedirectURL lets the session id
        // travel in the URL when cookies are off.
        String url = "";
        if (baseURL.equals("")) {
            url = dest;
        } else {
            url = baseURL + "/" + dest;
        }
        debug("redirection to " + dest + "...");

        url = response.encodeRedirectURL(url);

        response.sendRedirect(url);
    }

    private void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response)
            throws ServletException, IOException {

        // Remembers the page the user came from, so a later BACK action can return to it.
        ud.setBackwardJspName(srcJspName);

        redirect(ud.getBaseURL(), destJspName, response);
    }

    private void returnFromMsg(HttpServletResponse response, Userdata ud) throws ServletException, IOException {
        // Does nothing when no page was remembered. The name is cleared after redirecting, so a
        // second BACK does nothing.
        if (ud.getBackwardJspName().equals("")) {
            return;
        }
        ud.setJspName(ud.getBackwardJspName());
        redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
        ud.setBackwardJspName("");
    }

    private String checkFormContent(HttpServletRequest request, Userdata ud, Maildata md) {
        // Collects one line per problem, each prefixed with FROM: or TO:; an empty result means
        // the form may be sent. Other fields are stored in Maildata only when non-empty, so
        // earlier values survive a blank field.
        String s = "";

        String from = null;
        String subject = request.getParameter("subject");
        String user = request.getParameter("username");
        String company = request.getParameter("company");
        String fone = request.getParameter("fone");
        String message = request.getParameter("message");
        // A replacement sender from the server objects takes precedence; the Maildata default is
        // used only when none is set.
        if (ud != null && ud.sd() != null && ud.sd().srvObjs() != null) {
            from = ud.sd().srvObjs().getReplacementFrom();
        }
        if (from == null || from.equals("")) {
            from = md.getHtml_from();
        }

        String to = request.getParameter("to");
        String cc = request.getParameter("cc");

        if (subject != null && !subject.equals("")) {
            md.setSubject(subject);
        }
        if (user != null && !user.equals("")) {
            md.setUsername(user);
        }
        if (company != null && !company.equals("")) {
            md.setCompany(company);
        }
        if (fone != null && !fone.equals("")) {
            md.setFone(fone);
        }
        if (message != null && !message.equals("")) {
            md.setMessage(message);
        }

        if (from != null && !from.equals("")) {
            if (!MailBase.validateEMailAddress(from)) {
                String msg = getMsg("badEmailAddress");
                s += "FROM: " + msg + "\n";
            } else {
                md.setFrom(from);
            }
        } else {
            String msg = getMsg("emptyEmailAddress");
            s = "FROM: " + msg + "\n";
        }

        if (to != null && !to.equals("")) {
            if (!MailBase.validateEMailAddress(to)) {
                String msg = getMsg("badEmailAddress");
                s += "TO: " + msg + "\n";
            } else {
                md.setTo(to);
            }
        } else {
            String msg = getMsg("emptyEmailAddress");
            s += "TO: " + msg + "\n";
        }

        // Unlike FROM and TO, CC is stored without any address check.
        if (cc != null && !cc.equals("")) {
            md.setCC(cc);
        }

        return s;
    }

    private String sendMail(HttpServletRequest request, Userdata ud, Maildata md) {
        // If a replacement sender exists, it becomes From and the Maildata default becomes
        // Reply-To. Otherwise the default is From and no Reply-To is set. Returns the sender's
        // result, an empty string on success.
        String from = null, replyto = null;

        String subject = request.getParameter("subject");
        String user = request.getParameter("username");
        String company = request.getParameter("company");
        String fone = request.getParameter("fone");
        String message = request.getParameter("message");
        String myfrom = md.getHtml_from();
        if (ud != null && ud.sd() != null && ud.sd().srvObjs() != null) {
            from = ud.sd().srvObjs().getReplacementFrom();
        }
        if (from == null || from.equals("")) {
            from = myfrom;
            replyto = null;
        } else {
            replyto = myfrom;
        }

        if (from != null && !from.equals("")) {
            String to = null, to0 = request.getParameter("to"), cc0 = request.getParameter("cc");

            // An empty TO field falls back to the user's own address.
            if (to0 != null && !to0.equals("")) {
                to = to0;
            } else {
                to = ud.getEMail();
            }
            String smtpServer = ud.getSMTPServer();
            String smtpAuthUser = ud.getSMTPUser();
            String smtpAuthPwd = ud.getSMTPPwd();

            // The order text stays ??? when no topic is selected, and the description stays empty
            // when there is no topic.
            String order = "???";
            ANtopicObject tob = ud.getSelectedTopic();
            if (tob != null) {
                order = tob.getNameDesc();
            }
            String desc = "";
            if (ud.getTopic() != null) {
                desc = ud.getTopic().getTopicDesc();
            }

            String cc = null;
            if (cc0 != null && !cc0.equals("")) {
                cc = cc0;
            } else {
                cc = md.getHtml_cc();
            }
            String bcc = md.getHtml_bcc();
            String pages = md.getHtml_pages();

            String body = MailBase.generateMailbody(MailBase.USER_CORRECTION_MAIL, order, desc, user, company, fone, pages, message);

            debug("sendMail: to= " + to);
            debug("          cc=" + cc);
            debug("          bcc=" + bcc);
            debug("          from=" + from);
            debug("          replyto=" + replyto);
            debug("          subject=" + subject);
            debug("          company=" + company);

            MailSender mail = new MailSender(smtpServer);
            if ((smtpAuthUser != null) && !smtpAuthUser.equals("")) {
            	mail.setAuthenticatorData(smtpAuthUser, smtpAuthPwd);
            }
            mail.setRecipients(to);
            mail.setSubject(subject);
            mail.setText(body);
            mail.setFrom(from);
            mail.setReplyTo(replyto);
            mail.setCC(cc);
            mail.setBCC(bcc);

            return mail.send();

        }

        // Reached only when neither a replacement nor a default sender exists.
        return "FROM: " + getMsg("emptyEmailAddress");
    }

    private String getDisplayPagesJSP(Userdata ud) {
        // Page shown after sending or cancelling. It is home when there is no topic or nothing is
        // selected, and the tree-node page when the topic is in folder mode and the active node is
        // not a leaf. Otherwise it is the pages view.
        String destjsp = "dradanix_pages.jsp";

        if (ud.getTopic() == null || ud.nothingSelected()) {
            destjsp = "dradanix_home.jsp";
        } else if (ud.getTopic().isTreeFolderMode() && !ud.getTopic().getFolderTree().activeNodeIsLeaf()) {
            destjsp = "dradanix_treenode.jsp";
        }
        return destjsp;
    }

    /**
     * MAIN-Routine
     * 
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String msg = "";

        // Requests that match no registered action end without any redirect or page.
        ANaction action = actions.getAction(request);
        if (action == null)
            return;

        // Every action except BACK clears the pending error message here; BACK clears it in its
        // own case.
        if (action.id() != ACTION_BACK)
            Userdata.clearErrorMsg();
        debug("checking Http-Session...");
        HttpSession httpSession = request.getSession();
        if (httpSession == null) {
            Userdata.setErrorMsg("_ALL.invalidSession");
            if (action.id() != ACTION_LOGOUT) {
                Userdata.setErrorMsg("_ALL.invalidSession");
            } else {
                Userdata.clearErrorMsg();
            }
            msg = getMsg("invalidSession");
            error("httpSession is null: " + msg);
            redirect("", "../dradanix", response);
            return;
        }
        debug("...done [Http-Session].");

        httpSession.getId();

        debug("Maildata aus Session holen...");
        // Without Maildata no mail can be built, so the request ends with an error page and a
        // redirect to the start.
        Maildata md = (Maildata) httpSession.getAttribute("Maildata");
        if (md == null) {
            info("Maildata aus Session ist NULL => keine Mails moeglich!");
            msg = getMsg("invalidSession");
            new HtmlErrMsg(request, msg, "index.jsp", response);
            redirect("", "../dradanix", response);
            return;
        }
        debug("...done [Maildata]");

        debug("Userdata aus Session holen...");
        Userdata ud = (Userdata) httpSession.getAttribute("Userdata");

        // A missing or logged-out Userdata ends the request at the index page, and the stored
        // connection is removed from the session. A LOGOUT in this state sets no error message.
        if (ud == null || !ud.getLoggedIn()) {
            // Session not valid
            // return to start page
            if (action.id() != ACTION_LOGOUT) {
                Userdata.setErrorMsg("_ALL.invalidSession");
            } else {
                Userdata.clearErrorMsg();
            }
            msg = getMsg("invalidSession");
            error("...Userdata ist null: " + msg);
            redirect("", "index.jsp", response);
            httpSession.removeAttribute("myConnection");

            return;
        }
        debug("...done [Userdata]");

        String jspName = ud.getJspName();

        // Reset to true on every request; only CANCEL sets it to false.
        md.setMailReturnCode(true);

        // target page ("result-page") after ACTION_SEND and ACTION_CANCEL
        String destjsp = getDisplayPagesJSP(ud);

        debug("ACTION=" + action);
        if (action == null) {
            return;
        }

        switch (action.id()) {
        // Validation errors return to the current page. A sending error goes to the result page
        // with the sender's message appended. On success, the topic items' mailing status is
        // cleared and a notice leads to the result page.
        case ACTION_SEND:
            String contentMsg = checkFormContent(request, ud, md);

            if (!contentMsg.equals("")) {
                msg = contentMsg;
                new HtmlErrMsg(request, msg, jspName, response);
                return;
            }

            String errmes = sendMail(request, ud, md);
            if (!errmes.equals("")) {
                msg = getMsg("mailFailed");
                new HtmlErrMsg(request, msg + "\n" + errmes, destjsp, response);
                return;
            }

            md.setMailReturnCode(true);

            ANitemList list = (ud.getTopic() == null) ? null : ud.getTopic().getTopicItems();
            if (list != null)
                list.clearMailingStatus();

            msg = getMsg("mailSend");
            new HtmlNotify(request, msg, destjsp, response);
            return;

        case ACTION_BACK:
            Userdata.clearErrorMsg();
            returnFromMsg(response, ud);
            break;

        case ACTION_LANG:
            String lang = action.value();
            // The language is activated for the session and stored in Userdata, then the current
            // page is reloaded.
            LanguageBundle.activateLanguage(lang, httpSession);
            ud.setLanguage(lang);

            debug("ACTION_LANG, switching to pg " + jspName);

            redirect(ud.getBaseURL(), jspName, response);
            break;

        case ACTION_LOGOUT:
            // The selected topic is deactivated and the redirect is issued before the session is
            // logged out.
            ud.deactivateSelectedTopic();
            Userdata.clearErrorMsg();
            redirect(ud.getBaseURL(), "", response);
            DradanixServlet.logout(request);
            break;

        case ACTION_HELP:
            // Reset current item before showing the help page.
            ud.setSelectedItem(null);

            // The help page becomes current while the previous page is kept for BACK.
            ud.setJspName("dradanix_help.jsp");
            displayMsg(jspName, "dradanix_help.jsp", ud, response);
            break;

        case ACTION_CANCEL:
            md.setMailReturnCode(false);

            ud.setJspName(destjsp);
            redirect(ud.getBaseURL(), destjsp, response);
            break;

        case ACTION_HOME:
            // Redirects to the current page recorded in Userdata, not to a fixed home page.
            redirect(ud.getBaseURL(), jspName, response);
            break;
        }

    }
}
