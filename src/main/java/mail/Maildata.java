/*
 * Carries the fields of the correction mail form between requests in the session. Setters store
 * their argument exactly as given, including null. The fields start as "", so every getter returns
 * "" until a value is set.
 */
package mail;

import java.io.Serializable;

/**
 * Kept in the HTTP session under "Maildata": the values of the correction mail form. The
 * getHtml_* getters return the raw values, since MailServlet sends them as addresses and text;
 * mail.jsp escapes them.
 */
public class Maildata implements Serializable
{
	/**
	 * Every getHtml_ getter hands back its field unchanged, so output that goes into a page must
	 * be escaped where it is written.
	 */
	private String orderdesc = "";
	private String from = "";
	private String to = "";
	private String cc = "";
	private String bcc = "";
	private String subject = "";
	private String username = "";
	private String company = "";
	private String fone = "";
	private String pages = "";
	private String message = "";
	/**
	 * true: sent or still open, false: cancelled.
	 */
	private boolean mailReturnCode = true;

	public void setOrderdesc(String orderdesc) { this.orderdesc = orderdesc; }
	public String getHtml_orderdesc() { return orderdesc; }

	public void setFrom(String from) { this.from = from; }
	public String getHtml_from() { return from; }

	public void setTo(String to) { this.to = to; }
	public String getHtml_to() { return to; }

	public void setCC(String cc) { this.cc = cc; }
	public String getHtml_cc() { return cc; }

	public void setBCC(String bcc) { this.bcc = bcc; }
	public String getHtml_bcc() { return bcc; }

	public void setSubject(String subject) { this.subject = subject; }
	public String getHtml_subject() { return subject; }

	public void setUsername(String username) { this.username = username; }
	public String getHtml_username() { return username; }

	public void setCompany(String company) { this.company = company; }
	public String getHtml_company() { return company; }

	public void setFone(String fone) { this.fone = fone; }
	public String getHtml_fone() { return fone; }

	public void setPages(String pages) { this.pages = pages; }
	public String getHtml_pages() { return pages; }

	public void setMessage(String message) { this.message = message; }
	public String getHtml_message() { return message; }

	public void setMailReturnCode(boolean mailReturnCode) { this.mailReturnCode = mailReturnCode; }
}
