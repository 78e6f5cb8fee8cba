/*
 * Shows a notification page as soon as it is constructed. It sets the msg.message title, the info
 * icon, the text and the return URL on the HtmlMessages base, then displays notify.jsp.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlNotify extends HtmlMessages
{
	private final static String sectionN = "htmlMessages";
	
	private final static String icon    = "icon_info.png";
	private final static String jspPage = "notify.jsp";
	
	public HtmlNotify(HttpServletRequest request, 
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
		// All fields are set first, so display comes last and the page gets complete data.
		super.display(request, jspPage, response);
	}
}
