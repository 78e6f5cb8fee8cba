/*
 * Builds version strings from the revision keyword string and the major version, and reads a
 * release tag from a file. All members are static and the constructor is private. get, getAsFloat
 * and getShort all derive their text from stripCVSversionString, and getACReleaseTag caches the
 * first line of the tag file.
 */
package dradanix;

import base.ANlogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

/**
 * Global Version Number Class
 */

public class VersionNum implements Serializable {

	private static final String sectionN = "VersionNum";

	private static final String AC_RELEASE_TAG_FILE = "ACReleaseTag";

	private static String majorVersion = "2";
	/**
	 * Set through setPreVersion; only getShort reads it, appending "-PRE".
	 */
	private static boolean notReleasable = false;

	private VersionNum() {
	}

	/**
	 * a CVS Id keyword string of the form "Id: file,v revision date time user"
	 * is expected here
	 */
	private static String version = "$"+"Id"+
			": VersionNum.java,v 1.125.2.2 2009/06/06 09:30:35 dev Exp $";

	private static VersionNum instance = null;

	private static BufferedReader br = null;

	private static String acReleaseTag = null;

	// strips out only the cvs version string
	private static String stripCVSversionString() {
		// Taking the text after the first comma skips the dot in the file name; cutting through
		// the first dot then drops the leading revision part, so "v 1.7 rest" becomes "7 rest".
		String vStr = version;

		String[] splitted = vStr.split(",");
		vStr = splitted[1];
		vStr = vStr.substring(vStr.indexOf(".") + 1);
		return vStr;

	}
	/**
	 * Get full Version: V<major>.<revision> <date> <time> <userID>
	 */
	public static String get() {
		if (instance == null)
			instance = new VersionNum();
		
		return "$ V" + majorVersion + "." + stripCVSversionString();
	}

	/**
	 * get Float Version number.
	 */
	public static float getAsFloat() {
		if (instance == null)
			instance = new VersionNum();
		
		// Splits on space or dot and keeps the first part, so "7.3 rest" with major version 2
		// gives 2.7.
		String[] splitted = stripCVSversionString().split("[ .]");
		
		return Float.parseFloat(majorVersion + "." + splitted[0]);
	}
	
	/**
	 * Get short Version: Version.Revision, Date
	 */
	public static String getShort() {
		if (instance == null)
			instance = new VersionNum();
		
		String preVer = "";
		if (notReleasable)
			preVer = "-PRE";

		// Part 0 is the revision remainder and part 1 the next space-separated field of the
		// keyword string.
		String[] splitted = stripCVSversionString().split(" ");

		return "V" + majorVersion + "." + splitted[0] +preVer+", " + splitted[1];
	}

	public static String getACReleaseTag(String applRootDir) {
		if (instance == null)
			instance = new VersionNum();

		// Read at most once when successful; an empty file leaves the tag null, so the next call
		// opens the file again.
		if (acReleaseTag == null) {
			try {

				if (br == null)
					br = new BufferedReader(new FileReader(applRootDir + "/"
							+ AC_RELEASE_TAG_FILE));
				if (br != null) {
					acReleaseTag = br.readLine();
					ANlogger.debug("VersionNum: " + acReleaseTag);
					br.close();
					br = null;
				}
			} catch (IOException e) {
				ANlogger.debug("VersionNum: " + e.toString());
				// The error text is cached, so this call returns "" but later calls return the
				// message without retrying.
				acReleaseTag = e.toString();
				return "";
			}
		}
		return acReleaseTag;
	}
	
	public static void setPreVersion(boolean on) {
		notReleasable = on;
	}
}
