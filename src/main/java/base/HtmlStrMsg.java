/*
 * Shows a plain message page as soon as it is constructed. It uses the msg.message title and the
 * info icon on the HtmlMessages base, and it renders strmsg.jsp, the same page HtmlErrMsg uses.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlStrMsg extends HtmlMessages
{
	private final static String sectionN = "htmlMessages";
	
	private final static String icon    = "icon_info.png";
	private final static String jspPage = "strmsg.jsp";
	
	public HtmlStrMsg(HttpServletRequest request, 
                      String msg,
                      String returnURL,
					  HttpServletResponse response)
	{
		Init(request, msg, returnURL, response);
	}
	
	private void Init(HttpServletRequest request, 
                      String msg,
                      String returnURL,
					  HttpServletResponse response)
	{
        super.setMsgtitle(LanguageBundle.getMsg("", "msg.message"));
        super.setMsgtext(msg);
        super.setMsgicon(icon);
        super.setReturnurl(returnURL);
		// The return URL must already be set, because the page is displayed at this point.
		super.display(request, jspPage, response);
	}
}
