/*
 * Sends one plain-text message over SMTP via JavaMail. A caller creates the object with a server
 * and sets sender, recipients, subject and body through the setters. It then calls send, which
 * hands those fields to sendIt. The result is an empty string on success or the exception message
 * on failure. When an authentication user is set, an inner Authenticator supplies the stored user
 * and password to the session.
 */
package mail;

import base.ANlogger;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Diese Klasse verpackt das Mailen von Korrekturauftraegen
 * und Information-Requests.
 *
 */
public class MailSender
{
  private static final String sectionN = "MailSender";

  /**
   * Passed to JavaMail as mail.mime.charset, the default charset for MIME text.
   */
  private static final String mimeCharset = "Cp1252";

  private String from = "";
  private String recipients;
  private String cc = null, bcc = null;
  private String subject = "";
  private String text = "";
  private String replyto = null;
  private String smtpServer = "";
  private String smtpAuthUser = null, smtpAuthPassword = null;

  private void debug(String msg) { ANlogger.debug("MailSender: " + msg); }
  
  private void error(String msg) { ANlogger.error("MailSender: " + msg); }
  
  public MailSender(String smtpServer)
  { this.smtpServer = smtpServer; }

  public void setAuthenticatorData(String user, String pwd)
  { smtpAuthUser = user; smtpAuthPassword = pwd; }
  
  public void setFrom(String from) { this.from = from; }
  public void setReplyTo(String replyto) { this.replyto = replyto; }
  public void setRecipients(String recipients) { this.recipients = recipients; }
  public void setCC(String cc) { this.cc = cc; }
  public void setBCC(String bcc) { this.bcc = bcc; }
  public void setSubject(String subject) { this.subject = subject; }
  public void setText(String text) { this.text = text; }

   public String sendIt(String smtpServer, String to, String from, String cc, String bcc,
       					String replyto, String subject, String body)
   {
    try
    {
     // Create a mail session
     Properties props = new Properties(System.getProperties());
     props.put("mail.mime.charset", mimeCharset);
     props.put("mail.smtp.host", smtpServer);
     props.put("mail.debug", "true");
     // Authentication is requested only for a non-empty user name, and the same test decides
     // whether the session gets an Authenticator.
     if ((smtpAuthUser != null) && !smtpAuthUser.equals(""))
     	{props.put("mail.smtp.auth", "true"); }
     Authenticator auth = null;
     if ((smtpAuthUser != null) && !smtpAuthUser.equals(""))
     {
     	auth = new SMTPAuthenticator();
     }
    // Obtain a new mail session - with the Authenticator, if any
     Session session = Session.getInstance(props, auth);
     Message msg = new MimeMessage(session);

     // without a TO recipient the CC addresses are used as TO instead
      if ((to == null) ||to.equals(""))
      {
      	to = cc;
      	cc = null;
      }

     // Set recipients:
     msg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(to,false));
     if ((cc != null) && !cc.equals(""))
     {
     msg.setRecipients(Message.RecipientType.CC,InternetAddress.parse(cc,false));
     }
     if ((bcc != null) && !bcc.equals(""))
     {
     msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
     }
	
     msg.setFrom(new InternetAddress(from));
     if ( (replyto != null) && (!replyto.equals("")))
     {
      msg.setReplyTo(InternetAddress.parse(replyto,false));
     }
     msg.setSubject(subject);
     msg.setText(body);
     msg.setHeader("X-Mailer", MimeUtility.encodeText("WebCheckEmail"));
     msg.setSentDate(new Date());
     Transport.send(msg);

     debug("Message sent.");
     return "";
    }
    catch (Exception ex)
    {
      error("Sending Message failed!!");
      ex.printStackTrace();
      return ex.getMessage();
    }
  }
  
  public String send()
  {
  	// Returns early, without contacting any server, when no SMTP host was given.
  	if (smtpServer.equals(""))
  	{
  		error("no SMTP server configured!");
  		return "no SMTP server configured";
  	}

  	String to = null, cc = null, bcc = null;
  	
  	if (recipients != null) to = recipients;
  	if (this.cc != null) cc = this.cc;
  	if (this.bcc != null) bcc = this.bcc;
  	
  	return sendIt(smtpServer, to, from, cc, bcc, replyto, subject, text);
  }
  
  private class SMTPAuthenticator extends Authenticator
  {
     /**
      * Reads the fields at the moment JavaMail asks, so credentials set after construction are
      * used.
      */
     public PasswordAuthentication getPasswordAuthentication()
     {
        return new PasswordAuthentication(smtpAuthUser, smtpAuthPassword);
     }
  }
  
}
