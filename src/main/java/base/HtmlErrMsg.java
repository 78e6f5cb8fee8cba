/*
 * Shows an error page as soon as it is constructed. It takes the title from the language bundle
 * key msg.error and sets a stop icon, the message text and a return URL on the HtmlMessages base
 * before display.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlErrMsg extends HtmlMessages
{
	private final static String sectionN = "htmlMessages";
	
	private final static String icon    = "icon_stop_gross.png";
	private final static String jspPage = "strmsg.jsp";
	
	public HtmlErrMsg(HttpServletRequest request, 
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
        super.setMsgtitle(LanguageBundle.getMsg("", "msg.error"));
        super.setMsgicon(icon);
        super.setMsgtext(msg);
        super.setReturnurl(returnURL);
		// This uses the same strmsg.jsp page as HtmlStrMsg; only the title and icon differ.
		super.display(request, jspPage, response);
	}
}
