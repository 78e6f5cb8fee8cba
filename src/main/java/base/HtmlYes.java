/*
 * Shows a yes/no question page as soon as it is constructed. It takes the title from msg.question
 * and uses a question icon. Two return URLs are set on the HtmlMessages base, one for yes and one
 * for no, before yesmsg.jsp is displayed.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlYes extends HtmlMessages
{
	private final static String sectionN = "htmlMessages";
	
	private final static String icon    = "icon_frage.png";
	private final static String jspPage = "yesmsg.jsp";
	
	public HtmlYes(HttpServletRequest request, 
                   String msg,
                   String returnURLYes,
                   String returnURLNo,
                   HttpServletResponse response)
	{
		Init(request, msg, returnURLYes, returnURLNo, response);
	}
	
	private void Init(HttpServletRequest request, 
                      String msg,
                      String returnURLYes,
                      String returnURLNo,
                      HttpServletResponse response)
	{
        super.setMsgtitle(LanguageBundle.getMsg("", "msg.question"));
        super.setMsgicon(icon);
        super.setMsgtext(msg);
        super.setReturnurl(returnURLYes);
        // The no URL has its own setter, which the single-URL message classes never call.
        super.setReturnurlno(returnURLNo);
		// display comes last so the title, icon, text and return URLs are already set.
		super.display(request, jspPage, response);
	}
	/**
	 * This override only delegates, so the answer comes unchanged from whatever the base class
	 * holds.
	 */
	@Override
	public boolean getResult()
	{
		return super.getResult();
	}
}
