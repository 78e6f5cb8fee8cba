/*
 * Collects the fields of a message page through its setters. display then stores the object as
 * request attribute HtmlMessages and forwards to a JSP, which reads it back through the getters.
 * result records whether that forward happened, so a caller can check getResult after display.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A message page: title, icon, text and return URL, shown by forwarding to a JSP that reads this
 * object from the request attribute "HtmlMessages".
 */
public class HtmlMessages {

    private String msgtitle = "";

    private String msgicon = "";

    private String msgtext = "";

    private String returnurl = "";

    /**
     * Unlike the other text fields it starts as null, which getReturnurlno passes on unchanged.
     */
    private String returnurlno = null;

    private boolean result = false;

    public HtmlMessages() {
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public void setMsgicon(String msgicon) {
        this.msgicon = msgicon;
    }

    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }

    public void setReturnurl(String returnurl) {
        this.returnurl = returnurl;
    }

    public void setReturnurlno(String returnurlno) {
        this.returnurlno = returnurlno;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public String getMsgicon() {
        return msgicon;
    }

    public String getMsgtext() {
        return msgtext;
    }

    /** The return URL; index.jsp when none was given. */
    public String getReturnurl() {
        return (returnurl == null || returnurl.isEmpty()) ? "index.jsp" : returnurl;
    }

    /** The return URL of a question's "no" answer; null on the pages that ask nothing. */
    public String getReturnurlno() {
        return returnurlno;
    }

    /** Forwards to jspPage unless the response is already committed. */
    public void display(HttpServletRequest request, String jspPage, HttpServletResponse response) {
        // The attribute is set even when the forward below is skipped.
        request.setAttribute("HtmlMessages", this);
        if (response.isCommitted()) {
            return;
        }
        try {
            // jspPage is taken from the web application root with a slash put in front: "msg.jsp"
            // forwards to "/msg.jsp".
            request.getRequestDispatcher("/" + jspPage).forward(request, response);
            result = true;
        } catch (Exception e) {
            // A failed forward is only logged, and result stays false.
            ANlogger.error("HtmlMessages.display " + jspPage + ": " + e);
        }
    }

    /** True once the page was shown. */
    public boolean getResult() {
        return result;
    }
}
