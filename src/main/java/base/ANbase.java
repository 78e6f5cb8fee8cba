package base;

import dradanix.Userdata;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

//////////////////////////////////////////////////////////
// class ANbase
//////////////////////////////////////////////////////////
public class ANbase
{
 private static final String sectionN = "ANbase";
 
 public final static String CUSTOMER_DIR = "/customer";
 
 public final static String TEMP_DIR_NAME = "temp";
 /**
  * Until createTempDir runs, getTempDir returns this relative current-directory value.
  */
 private static String tempName = "./";
//   ***********************************************
//   ***********************************************

 private static void debug(String str) 
 {
	 ANlogger.debug(sectionN +": "+str);
 }


//////////////////////////////////////////////////////////
 public ANbase()
 {}

	

//////////////////////////////////////////////////////////
 public static boolean odd(int num)
 {
	// Java's % gives -1 for negative odd numbers, so the test is != 0 rather than == 1.
	if ((num % 2) != 0) return true;
	else 			    return false;
 }


//////////////////////////////////////////////////////////
 public static String createTempDir(Userdata ud)
 {
     // Every call overwrites the shared value read by getTempDir. If <root>/temp is missing and
     // cannot be created, the application root itself is used instead.
     tempName = ud.getApplicationRootDir() + File.separator + TEMP_DIR_NAME;
     
     if (!DirAcces.dirExists(tempName))
     {
		if (!DirAcces.mkDir(tempName))
		{
			tempName = ud.getApplicationRootDir();
		}
     }
     return tempName;
 } 


//////////////////////////////////////////////////////////
 public static String getTempDir()
 {
	 return tempName;
 }
	
	


//////////////////////////////////////////////////////////
	/**
	 * tells if name ends with ".html", ".htm" or ".jsp"
	 * @param name
	 * @return true, if yes
	 */
 public static boolean isHTMLorJSP(String name)
 {
	 String suffix = DirAcces.suffixOf(name);
	 // suffixOf takes the text from the last dot, so names without a dot never match, and
	 // "a.html.bak" yields ".bak". The comparison ignores case, so "INDEX.HTM" matches.
	 if (suffix.equals("")) return false;
	 else if (suffix.equalsIgnoreCase(".html")) return true;
	 else if (suffix.equalsIgnoreCase(".jsp"))  return true;
	 else if (suffix.equalsIgnoreCase(".htm"))  return true;
	 else                                       return false;
 }


//////////////////////////////////////////////////////////
	/** 
	 * @param name
	 * encode special chars like '/', '-', '_', üäö into 
	 * escape strings beginning with '%'
	 * @return the encoded string
	 */
 public static String encodeSpecCharsForHTML(String name)
 {
	// Null and empty input are returned unchanged.
	if (name == null) return name; 
	if (name.equals("")) return name; 
	
	String encoded;
	String TEMP_STR = "-__-";  //a string that hopefully into the desired 
	                           //encodes to itself
	name=name.replace(" ",TEMP_STR); 
	
	try 
	{
		// Example: "a b/ü" becomes "a%20b%2F%C3%BC".
		encoded=URLEncoder.encode(name, "UTF-8");
	}
	catch(Exception e)
	{
		debug("got Exception" + e.getStackTrace());
		// On failure the marker-substituted input is kept, so blanks still come out as %20.
		encoded = name;
	}
	
	encoded=encoded.replace(TEMP_STR,"%20"); //special word for blank is %20
	return encoded;
 } 


//////////////////////////////////////////////////////////
	/** 
	 * @param name
	 * decode special chars like '/', '-', '_', üäö encoded into 
	 * escape strings beginning with '%'
	 * @return the decoded string
	 */
 public static String decodeSpecCharsFromHTML(String name)
 {
	String result;
	
	try 
	{
		// A "+" decodes to a blank. If decoding throws, for instance on a malformed "%" sequence,
		// the input is returned as is.
		result=URLDecoder.decode(name,"UTF-8"); 
	}
	catch(Exception e)
	{
		result = name;
	}
	return result;
 } 


//////////////////////////////////////////////////////////
	/** 
	 * @param s
	 * encode any byte of text into a numeric character reference
	 * so then text will look like von a brainless decoder
	 * @return the encoded string
	 */
 public static String encodeString(String s)
 {
	 String str = "";
	 byte buf[] = s.getBytes();
	 
	 for (int i=0; i<buf.length; i++)
	 {
		 // Each byte becomes its own reference, e.g. "Ab" gives "&#65;&#98;".
		 str += "&#"+buf[i]+";";
	 }
	 return str;
 }

//////////////////////////////////////////////////////////
	/** 
	 * checks for path/<defaultname>, then .jpg, .JPG, .png, .PNG, .gif and .GIF
	 * @returns first existing name in this list as full path
	 *          or "" if none of these exist
	 */
  public static String checkForJPGorGIForPNG(String path, String defaultname)
  {
	  // A) check if defaultname already contains whole filename incl. suffix:
	  
	  String fname = DirAcces.includePath(path, defaultname);
	  // The name exactly as given wins over any probed suffix.
	  if (DirAcces.fileExists(fname)) return fname;

	  // not yet
	  
	  // B) now check for jpg, png or gif suffix:

	  String name = DirAcces.stripAnySuffix(defaultname);
	  
	  fname = DirAcces.includePath(path, name);
	  
	  if      (DirAcces.fileExists(DirAcces.addSuffix(fname, ".jpg"))) return DirAcces.addSuffix(fname, ".jpg");
	  else if (DirAcces.fileExists(DirAcces.addSuffix(fname, ".JPG"))) return DirAcces.addSuffix(fname, ".JPG");
	  
	  else if (DirAcces.fileExists(DirAcces.addSuffix(fname, ".png"))) return DirAcces.addSuffix(fname, ".png");
	  else if (DirAcces.fileExists(DirAcces.addSuffix(fname, ".PNG"))) return DirAcces.addSuffix(fname, ".PNG");
		  
	  else if (DirAcces.fileExists(DirAcces.addSuffix(fname, ".gif"))) return DirAcces.addSuffix(fname, ".gif");
	  else if (DirAcces.fileExists(DirAcces.addSuffix(fname, ".GIF"))) return DirAcces.addSuffix(fname, ".GIF");
		  
	  else return "";
  }

}
