/*
 * Loads key/value text lines from the server's appletmsg endpoint once, at construction, and
 * serves them by message ID prefixed with the section name. Any key that is missing or unreadable
 * yields an empty string.
 */
package renleDor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

// .properties file from the servlet

public class Messages {

	static String sectionName = "RenleDor";

	protected Hashtable messages = new Hashtable();
	
	public Messages(String codeBase, String sessionId ) {
		try {
			long timestamp=System.currentTimeMillis();
			// The current time is added as a parameter, so the request URL differs on every
			// construction.
			URL msgURL = new URL(codeBase+"appletmsg;jsessionid="+sessionId+"?timestamp="+timestamp);
			BufferedReader in = new BufferedReader(new InputStreamReader(msgURL.openStream(), "UTF-8"));
			String line;
			while ((line=in.readLine())!= null) {
				// Only the first " = " splits a line, so "A = b = c" gives key "A" and value "b =
				// c". Lines without it are skipped, and a repeated key keeps its last value.
				int startOfMessage = line.indexOf(" = ");
				if (startOfMessage<0) continue;
				String key = line.substring(0,startOfMessage);
				startOfMessage += 3;
				String value = line.substring(startOfMessage);
				messages.put(key, value);
			}
			in.close();
		}
		catch (Exception i) {
			// On failure the table keeps whatever was read so far, so unread keys later come back
			// as "".
			System.out.println("Messages: the applet texts could not be read, " + i);
		}
	}

	/**
	 * With "RenleDor" and "ApplyProfile" this gives "RenleDor.ApplyProfile". An empty section name
	 * gives the ID alone.
	 */
	private static String constructKey(String sectionName, String msgID){
	  if (!sectionName.equals("")){
	    return sectionName+"."+msgID;
	  }
	  return msgID;
	}

	public String getMessage(String msgID) {
	   try{
	     String key = constructKey(sectionName, msgID);
	     String value = (String)messages.get(key);
	     if (value==null) value = "";
	     return value;
	   }
	   catch (Exception i){
	     return "";
	   }
	}
}
