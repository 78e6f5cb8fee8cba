/*
 * Builds plain-text mail bodies for correction requests and checks e-mail address syntax, all
 * through static methods. generateMailbody picks a template file for the current country code via
 * getMailTemplateName. It copies the template's lines, skips comment lines and replaces
 * placeholder tokens through substituteVariables and checkVar. When no template file exists, or
 * reading it throws, it writes a fixed layout of localized labels instead.
 */
package mail;

import base.ANbase;
import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 *  This class provides some additional helper and static methods
 * for sending e-mails.
 *
 */
public class MailBase
{
  private static final String sectionN = "MailBase";
  

  private static void debug(String msg) { ANlogger.debug("MailBase: " + msg); }
 
  private static String getMsg(String msgID)
  { return LanguageBundle.getMsg(sectionN,msgID); }

  /**
   * TEMPLATEs for mail-content are looked up in the "/customer" include path
   * with names like
   *
   *     dradanix-mail-template_DE.cfg
   */
  
  // template selectors for getMailTemplateName()
  public final static int USER_CORRECTION_MAIL = 0;
  public final static int AUTO_CORRECTION_MAIL = 1;
  
  /**
   * Base names of the two template files; getMailTemplateName appends an underscore, the current
   * country code and the suffix to whichever one is chosen.
   */
  private static final String TEMPLATE_BASENAME   = "dradanix-mail-template";
  private static final String TEMPLATE_AUTO_MAIL_NAME   = "dradanix-automated-correction-mail-template";
  private static final String TEMPLATE_DEFAULT_LOCALE  = "DE";
  private static final String TEMPLATE_SUFFIX     = "cfg";
  
  // VARIABLES which can be specified in the MAIL-TEMPLATE
  private static final String COMPANY_VAR = "<COMPANY>";
  private static final String USER_VAR    = "<USER>";
  private static final String PHONE_VAR   = "<PHONE>";
  private static final String PAGES_VAR   = "<PAGES>";
  private static final String TEXT_VAR    = "<TEXT>";
  private static final String ORDER_VAR    = "<ORDER>";
  private static final String DESC_VAR    = "<DESC>";
  
  private MailBase instance = new MailBase();
    
  private MailBase() { }

  /**
   * liefert den full-qalified Namen des Mail-Templates (incl. GUI-Sprache).
   *
   * @return String   full-qualified Template-Name 
   */
  private static String getMailTemplateName(int template)
  {
  	// Any selector other than the two constants falls back to the user-correction template.
  	// Example: with country code DE the name becomes the include-path result followed by _DE.cfg.
  	String countryCode,filename="";
  	
  	if (template == USER_CORRECTION_MAIL)
  		filename = DirAcces.includePath(ANbase.CUSTOMER_DIR, TEMPLATE_BASENAME );
  	else if (template == AUTO_CORRECTION_MAIL)
  		filename = DirAcces.includePath(ANbase.CUSTOMER_DIR, TEMPLATE_AUTO_MAIL_NAME );
  	else
  		filename = DirAcces.includePath(ANbase.CUSTOMER_DIR, TEMPLATE_BASENAME );
  	
    countryCode = TEMPLATE_DEFAULT_LOCALE;
    countryCode = LanguageBundle.getCountryCode();
    filename += "_" + countryCode + "." + TEMPLATE_SUFFIX;
    return filename;
  }

  private static String checkVar(String line, String var, String value)
  {
    // Replaces every occurrence of var by value, recursing only on the text after each match, so a
    // value that itself contains var is not scanned again. Example: a<USER>b<USER> with value X
    // gives aXbX. A null value is inserted as the text null by string concatenation.
    int pos = line.indexOf(var);
    if (pos < 0) return line;
    String s = line;
    if (pos > 0) s = line.substring(0,pos) + value + checkVar(line.substring(pos+var.length()),var,value);
    else         s = value + checkVar(line.substring(pos+var.length()),var,value);
    return s;
  }

  private static String substituteVariables(String line, String order, String desc, String user, String company,
                                            String phone, String pages, String message)
  {
    // Tokens are replaced in this fixed order, so text inserted for an earlier token, such as the
    // order, is still scanned for later tokens like <USER> or <TEXT>.
    String s = line;
    s = checkVar(s,ORDER_VAR,order);
    s = checkVar(s,DESC_VAR,desc);
    s = checkVar(s,COMPANY_VAR,company);
    s = checkVar(s,USER_VAR,user);
    s = checkVar(s,PHONE_VAR,phone);
    s = checkVar(s,PAGES_VAR,pages);
    s = checkVar(s,TEXT_VAR,message);
    return s;
   }

   /**
    * validateEMailAddress nimmt einen String entgegen und prueft, ob es sich um eine
    * gueltige E-Mail-Adresse handelt 
    * @return true, falls die Eingabe zulaessig ist, ansonsten false
    * benutzt javax.mail.internet.InternetAddress und javax.mail.internet.AddressException
    */
   public static boolean validateEMailAddress(String emailadr) 
   { 
     if (emailadr == null || emailadr.equals("")) return false;
     try
     {
     	// The parsed object is not used afterwards; only an AddressException from the constructor
     	// matters, and it yields false.
     	InternetAddress internetAddress = new InternetAddress(emailadr);
     	// Beyond the parser, the address must hold exactly one @ with text on both sides: a@b
     	// passes, while @b, a@ or a@b@c give false.
     	String [] splittedAddress = emailadr.split("@");
     	if (splittedAddress!=null && splittedAddress.length==2)
     	{
     		if ((splittedAddress[0].length()>0) && (splittedAddress[1].length()>0))
     			return true;
     		else
     			return false;
     	}
   	  return false;
     }
     catch (AddressException ae) {return false;}

   }

  /**
   * Mailbody generieren:
   * wird konfiguriert von Mailtemplate
   */
  public static String generateMailbody(int template, String order, String desc, String user, String company,
                                        String phone, String pages, String text)
  {
    StringBuffer buf = new StringBuffer();


    // check, ob es einen LOCAL-Mailbody gibt
    String filename = getMailTemplateName( template );
    // A missing file, or an IOException while reading it, falls through to the default layout
    // below.
    if (DirAcces.fileExists(filename))
    {
      try
      {
        String line;
        BufferedReader fd = new BufferedReader(new FileReader(filename));
        if (fd != null)
        {
          line = fd.readLine();
          while (line != null)
          {
            // Blank or whitespace-only lines stay as empty lines. A line whose first character is
            // # is dropped, but a # after leading spaces is not. Every other line has its tokens
            // replaced.
            if (line.trim().equals(""))
            { buf.append("\n"); }
            else if (line.charAt(0) != '#')
            { buf.append(substituteVariables(line,order,desc,user,company,phone,pages,text)+"\n"); }
            line = fd.readLine();
          }
          fd.close();
          return buf.toString();
        }
      }
      catch (IOException e)
      { ; }
    }

    // es muss ein standard-Mailbody generiert werden
    buf.append("");
    // Order, user and phone lines are always written, so a null value shows as null. Company,
    // pages and text appear only when non-empty, and pages and text each get their own heading
    // line.
    buf.append(getMsg("default.order")+": "+order+"\n");
    if(company!=null && !company.equals("")) buf.append(getMsg("default.company")+": "+company+"\n");
    buf.append(getMsg("default.user")+": "+user+"\n");
    buf.append(getMsg("default.phone")+": "+phone+"\n");

    if(pages!=null && !pages.equals(""))
    {
      buf.append(getMsg("default.pages")+":\n");
      buf.append(pages);
      buf.append("\n");
    }
    if(text!=null && !text.equals(""))
    {
      buf.append(getMsg("default.desc")+":\n");
      buf.append(text);
    }
    buf.append("\n");
    return buf.toString();
  }
  
}
