package solbevio;

import dradanix.ANclient;
import dradanix.ANtopic;
import dradanix.Userdata;

import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;
import client_server.SReqObj;

import java.io.File;
import java.io.FileReader;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
Die Klasse Solbevio stellt alle dem Client anzuzeigenden Dinge bereit
*/
public class Solbevio
{
	private static final String sectionN = "Solbevio";
	private Userdata ud;
	/**
	 * The session timestamp is fixed once per instance. The ICC timestamp stays empty until a
	 * profile is distributed.
	 */
	public Solbevio(Userdata ud)
	{
		this.ud = ud;
		sessionTimestamp = createTimestamp();
	}

	private static void debug(String msg)
	{
		ANlogger.debug(sectionN+": "+msg);
	}
	private static void warn(String msg)
	{
		ANlogger.warn(sectionN+": "+msg);
	}

	public String getMsg(String msgID)
	{
		return LanguageBundle.getMsg(sectionN, msgID);
	}

	/**
	Liefert den Dateinamen des Bildes zum angegebenen Topic.
	@param topic	Topic-Parameter inkl. Parameter-Name 'topic',
					z.Bsp. 'topic=/ppp/dradanix//1'
	@return			Teil nach 'topic=' mit angehaengtem '.jpg',
					oder null, wenn 'topic=' fehlt
	*/
	public String image(String topic)
	{
		// Wir erwarten hier die Form 'topic=bla/bla/bla' und wollen nur was nach
		// dem Gleichheitszeichen haben.
		if (topic.startsWith("topic="))
			return topic.substring(6)+".jpg";

		// Without the 'topic=' prefix there is no image name. With it, the 6-character prefix is
		// cut off, so 'topic=/a/1' gives '/a/1.jpg'.
		debug("parameter to image() missing 'topic=': "+topic+"'");
		return null;
	}

	// hier kommen die Werte rein, die durch readImageInfo gesetzt werden
	private int    imageWidthPixel = 0;		// width in pixel
	private int    imageHeightPixel = 0;	// height in pixel
	private double imageWidthCM = 0;		// width in cm (Pixelgroesse in cm wirkt,
	private double imageHeightCM = 0;		// wenn auf ein Ausgabegeraet angewandt.
	private double imageLinesPerCMX = 0;    // hyperfines Gitter in Lines/cm wenn auf einem
	private double imageLinesPerCMY = 0;    // Ausgabegeraet , das die Bildgroesse von
											// (ImageWidthPixel x ImageHeightPixel) Pixeln bei
											// (ImageWidthCM x ImageHeightCM)cm mit dem
											// vorliegenden Profil (Proof-Profil) anzeigt.
	private int       imageChannels = 0;	// number of color channels
	private String [] imageColorNames = null; // colorname[channel]
	private double [] imageCMYKApprox = null; // 4-tupels with approximations for Proofprofiles; length increases by 4 for each additional ink
	/**
	 * Stays valid JSON even when the server sends no annotations.
	 */
	private String annotations = "[]";		// JSON array of annotations
	/**
	 * -1 means no item loaded or the last request failed.
	 */
	private int imageStatus = -1;

	/**
	 Auslesen der serverseitig erzeugten Bildinformationen
	*/
	private void readImageInfo(String filename)
	{
		try {
			File infoFile = new File(filename);
			// The buffer is sized in bytes but filled with chars. Multibyte text yields fewer
			// chars, so the loop stops at end of input and only count chars are parsed.
			int size = (int)infoFile.length();
			FileReader info = new FileReader(infoFile);
			int count = 0;
			char [] data = new char[size];
			int n;
			while (count < size) {
				n = info.read(data, count, size-count);
				if (n < 0) {
					System.err.println("Unexpected end of input in file '"+filename+"'");
					break;
				}
				count += n;
			}
			info.close();

			// clear 'old' values in case we stopped loading them due to error.
			imageWidthPixel = 0;
			imageHeightPixel = 0;
			imageWidthCM = 0;
			imageHeightCM = 0;
			imageLinesPerCMX = 0;
			imageLinesPerCMY = 0;
			imageChannels = 0;
			imageColorNames = null;
			imageCMYKApprox = null;

			// Information is a 'simple' list of
			//	identifier = value\n
			// value may not contain a '\n', comments starting with '#' are allowed.
			int i=0;
			int j;
			// Line rule: identifier, optional whitespace, '=', exactly one space, then the value
			// up to '\n'. Unknown identifiers are parsed and ignored.
			while (i<count) {
				// skip any whitespace at the beginning of the line (may be empty lines)
				while (i < count && Character.isWhitespace(data[i])) i++;
				if (i<count && data[i]!='#') {
					// read identifier (up to whitespace or '=')
					j = i;
					while (i < count && (!Character.isWhitespace(data[i])) && data[i]!='=') i++;
					String bezeichner = new String(data, j, i-j);
					// skip whitespace between identifier and '='
					while(i<count && Character.isWhitespace(data[i])) i++;
					if (i<count && data[i]=='=') {
						// Line starts with 'identifier = '
						// skip '=' and one whitespace
						if (++i < count && data[i]==' ') {
							// skipp space and read value until end-of-line
							i++;
							j = i;
							while (i<count && data[i] != '\n') i++;
							if (i==j)
								throw new Exception("Illegal format for image info '"+filename+"': identifier without value.");
							// we got a value. Store it.
							String wert = new String(data, j, i-j);

							String channelString;

							if (bezeichner.equals("PIXEL_X")) {
								// trim also drops a trailing '\r' left by CRLF line ends.
								wert = wert.trim();
								imageWidthPixel = Integer.parseInt(wert);
							} else
							if (bezeichner.equals("PIXEL_Y")) {
								wert = wert.trim();
								imageHeightPixel = Integer.parseInt(wert);
							} else
							if (bezeichner.equals("SIZECM_X")) {
								wert = wert.trim();
								// Parsed as float, so values carry only float precision.
								imageWidthCM = Float.parseFloat(wert);
							} else
							if (bezeichner.equals("SIZECM_Y")) {
								wert = wert.trim();
								imageHeightCM = Float.parseFloat(wert);
							} else
							if (bezeichner.equals("LINESCM_X")) {
								wert = wert.trim();
								imageLinesPerCMX = Float.parseFloat(wert);
							} else
							if (bezeichner.equals("LINESCM_Y")) {
								wert = wert.trim();
								imageLinesPerCMY = Float.parseFloat(wert);
							} else
							if (bezeichner.equals("CHANNELS")) {
								wert = wert.trim();
								imageChannels = Integer.parseInt(wert);
								// Four approximations per channel beyond the first four. CHANNELS
								// = 6 gives 8 slots.
								imageCMYKApprox = new double[(imageChannels-4)*4];
							} else
							if (bezeichner.equals("COLORNAMES")) {
								// parse comma-separated list of color names
								if (imageChannels <= 0)
									throw new Exception("Illegal format for image info '"+filename+"': CHANNELS must be specified before COLORNAMES and must not be zero.");
								// Commas separate names and a backslash escapes the next
								// character, so 'Cyan,Spot\,1' gives 'Cyan' and 'Spot,1'. Empty
								// names are skipped, names beyond CHANNELS are dropped, and
								// missing ones stay null.
								imageColorNames = new String[imageChannels];
								int colorIndex = 0;		// index of current color name
								boolean escaped = false;// next character is escaped?
								
								String colorName = "";
								for (j=0; j<wert.length(); j++) {
									char c = wert.charAt(j);
									if (escaped) {
										colorName += c;
										escaped = false;
									} else if (c=='\\') {
										escaped = true;
									} else if (c==',') {
										// end of name
										if (colorName.length() > 0) {
											imageColorNames[colorIndex++] = colorName;
											if (colorIndex >= imageChannels) {
												// too many values?
												// do not overrun imageColorNames
												break; // for j
											}
											colorName = "";
										}
									} else {
										colorName += c;
									}
								}
								// The last name has no trailing comma.
								if(colorIndex<imageChannels && colorName.length()>0) {
									imageColorNames[colorIndex++] = colorName;
								}
							} else
							if (bezeichner.startsWith("CMYK_APPROX_CHANNEL_")) {
								// format CMYK_APPROX_CHANNEL_n = c m y k
								// with 0 <= c, m, y, k <= 1
								channelString = bezeichner.substring(20);
								// The channel number follows the 20-character prefix. Channel 5
								// fills slots 4 to 7.
								int channel = Integer.parseInt(channelString);
								if (channel < 4) {
									// not interesting: first 4 channels are always cyan, magenta, yellow and black
									// (in that order!).
								} else if (imageChannels == 0) {
									// order is unclear
									System.err.println("Ignoring CMYK_APPROX specified before CHANNELS in '"+filename+"'");
								} else if (imageChannels < channel) {
									// channel number > number of channels: this should never happen!
									System.err.println("Ignoring CMYK_APPROX for channel '+channel+' > CHANNELS in '"+filename+"'");
								} else {
									// do not test for imageCMYKApprox!=null, this is set up from read CHANNELS
									String [] approx = wert.split(" ",4);
									// The split limit keeps extra text in the fourth part, where
									// parseFloat then throws.
									if (approx.length != 4) {
										System.err.println("Ignoring "+bezeichner+" with strange number of values in "+filename+"'");
									} else {
										for (j=0; j<4; j++) {
											imageCMYKApprox[(channel-4)*4 + j] = Float.parseFloat(approx[j]);
										}
									}
								}
							}
						} else {
							throw new Exception("Illegal format for image info '"+filename+"': ' ' expected.");
						}
					} else {
						throw new Exception("Illegal format for image info '"+filename+"': '=' expected.");
					}
				} else {
					// skip the comment line
					while (i < count && data[i] != '\n') i++;
				}
			}
		} catch (Exception ex) {
			System.err.println("Can't read image info from '"+filename+"'");
			System.err.println(ex);
		}
		// check basic results to avoid 'division by 0' and at least provide 1x1 pixel images.
		if(imageWidthPixel<=0) imageWidthPixel=1;
		if(imageHeightPixel<=0) imageHeightPixel=1;
		if(imageWidthCM<=0) imageWidthCM=1;
		if(imageHeightCM<=0) imageHeightCM=1;
		// in case we got no resolution in cm: derive it from pixel-size
		if(imageLinesPerCMX <= 0) imageLinesPerCMX = (double)imageWidthPixel / imageWidthCM;
		if(imageLinesPerCMY <= 0) imageLinesPerCMY = (double)imageHeightPixel / imageHeightCM;
	}

	/**
	 Anmelden des Profil auf allen verbundenen Server
	 @param path	Directory-Pfad (darf leer sein)
	 @param profile Name des Profils
	 */
	public void distributeProfileToConnectedServer(String path, String profile)
	{
		// Ends with a new ICC timestamp even if every server failed. That invalidates the display
		// image cache and ends waiting polls.
		String rgbprofile = null;

		// Ist "path" leer, wird nur "profile" verwendet.
		if (!path.equals(""))
			rgbprofile = path + "/" + profile;
		else
			rgbprofile = profile;

		// rw fuer Besitzer und Gruppe, r fuer andere
		DirAcces.chMod(rgbprofile, "664");
		// Profil auf alle verbundenen Server uebertragen
		for (ANclient srvConn = ud.sd().srvConn().first(); srvConn != null; srvConn = ud.sd().srvConn().next(srvConn))
		{
			if (srvConn.isConnected()) {
				SReqObj result = srvConn.requestSetDisplayProfile(rgbprofile);

				// Reset for each connected server, so after the loop it holds only the last
				// connected server's outcome.
				iccErrorMsg = "";

				if (result == null || result.getExitCode() != 0)
				{
					// Known exit codes map to message keys; any other nonzero code gives
					// 'icc.unexpected'.
					if (result == null)
						iccErrorMsg = getMsg("icc.anserver");
					else if (result.getExitCode() == ANprotocol.ANExitCode_cannotFetchFile)
						iccErrorMsg = getMsg("icc.cantFetch");
					else if (result.getExitCode() == ANprotocol.ANExitCode_cannotOpenProfile)
						iccErrorMsg = getMsg("icc.cantOpen");
					else if (result.getExitCode() == ANprotocol.ANExitCode_noRGBProfile)
						iccErrorMsg = getMsg("icc.noRGB");
					else if (result.getExitCode() == ANprotocol.ANExitCode_profileExpired)
						iccErrorMsg = getMsg("icc.expired");
					else iccErrorMsg = getMsg("icc.unexpected");

					debug("uploadFiles, Upload des ICC profiles "+profile+" auf den Server "+
					srvConn.getHost()+" ist fehlgeschlagen: "+iccErrorMsg);
				}
			}
		}
		// force the display image to update
		newIccTimestamp();
	}

	// these fields define the image + color combination that was read last.
	private String lastDisplayImageTopic = null;
	/**
	 * Cache key: topic, item, mask and ICC timestamp of the last request.
	 */
	private int lastDisplayImageItem = -1;
	private String lastDisplayImageMask = "";
	private String lastDisplayImage = null;
	private String lastDisplayImageIccTimestamp = "";

	// filename of the last image requested from the ANserver
	private String imageFileName = "";

	/**
	 Request an ANserver to generate the display image for the given item and channel mask.
	 @param topicname the requested topicname
	 @param itemId the requested itemID
	 @param mask channel bitmask as decimal number; any other value selects all channels
	 @return name of the generated image, or null on error
	 */
	public String getDisplayImage( String topicname, int itemId, String mask )
	{
		// no mask given
		if( mask==null ) {
			mask = "";
		}

		// reuse old image if possible (in case a colorchannels popup is displayed often and other actions
		// (clock-question-div, comments...) also load the image file each time.
		if (topicname.equals( lastDisplayImageTopic )
			&& itemId == lastDisplayImageItem
			&& mask.equals( lastDisplayImageMask )
			&& iccTimestamp.equals( lastDisplayImageIccTimestamp )
		) {
			// A failed request is cached too and keeps returning null until one part of the key
			// changes.
			return lastDisplayImage;
		}
		// The key is stored before the request, so every failure below leaves null as the cached
		// answer.
		lastDisplayImageTopic=topicname;
		lastDisplayImageItem = itemId;
		lastDisplayImageMask = mask;
		lastDisplayImageIccTimestamp= iccTimestamp;

		// determine channel bitmask
		int channelMask = 0xFFFF;	// channel bitmask, default: all 16 channels
		// A mask starting with a digit is taken as a decimal bitmask. Anything else, including
		// empty, selects all channels and is renamed to '65535' for the file names.
		if( mask.length()>0 && Character.isDigit(mask.charAt(0)) ) {
			// starts with a digit: parse as bitmask
			channelMask = Integer.parseInt(mask);
		} else {
			// any other mask: use all channels
			mask = Integer.toString(channelMask);
		}

		ANtopic topic = ud.getTopic();
		// Only the user's current topic is served.
		if( !topicname.equals(topic.getTopicname()) )
		{
			debug("getDisplayImage: falsches Topic");
			lastDisplayImage=null;
			return null;
		}
		// search correct connection
		ANclient srvConn = topic.getServerConnection();
		debug("getDisplayImage: topic="+ topicname +", ANserver="+srvConn);
		if( srvConn==null ) {
			debug("getDisplayImage: keinen zugreifbaren Server gefunden");
			lastDisplayImage=null;
			return null;
		}

		// get List of Topicitems (if necessary)
		if( topic.getTopicItems()==null ) {
			debug("getDisplayImage: getTopicItems() failed");
			lastDisplayImage=null;
			return null;
		}

		int topictype = topic.getTopicType();
		String destdir = topic.getDataPool().getFullname();
		debug("getDisplayImage: destdir     =["+ destdir +"]");

		String name;
		SReqObj result = null;
		if( !topic.getDispAsDoublePages() )
		{
			debug("getDisplayImage: SINGLE page...");
			ANitemObject obj = topic.findItem(itemId);
			if( obj==null )
			{
				debug("getDisplayImage: no object found! (itemId="+ itemId +")");
				lastDisplayImage=null;
				return null;
			}
			debug("getDisplayImage: found object=["+ obj +"]");
			// cache image status
			imageStatus = obj.getStatusValue();
			imageFileName = obj.getFilename();

			result = srvConn.requestCopyProfiledItem(topicname,topictype,obj,destdir,channelMask);
		}
		else
		{
			debug("getDisplayImage: DOUBLE page...");
			ANdoubleObject dbl = topic.findDoubleItem(itemId);
			if( dbl==null )
			{
				debug("getDisplayImage: no double object found! (itemId="+ itemId +")");
				lastDisplayImage=null;
				return null;
			}
			debug("getDisplayImage: found double object=["+ dbl +"] (itemId="+itemId+")");
			// cache image status
			imageStatus = dbl.getStatusValue();
			imageFileName = dbl.getFilename();
			debug("getDisplayImage: imageFilename="+ imageFileName );

			// lade vorhandene Teilseiten
			ANitemObject leftobj = dbl.leftItem();
			ANitemObject rightobj = dbl.rightItem();
			// Undefined halves are passed as null.
			if( !ANdoubleObject.pageDefined(leftobj) )
				leftobj = null;
			if( !ANdoubleObject.pageDefined(rightobj) )
				rightobj = null;

			result = srvConn.requestCopyProfiledDoubleItem(
				topicname,topictype,leftobj,rightobj,destdir,channelMask
			);
		}
		if( result==null )
		{
			// On failure the size fields go to zero, not to the 1 fallback used by readImageInfo.
			imageWidthPixel = 0;
			imageHeightPixel = 0;
			imageWidthCM = 0;
			imageHeightCM = 0;
			imageLinesPerCMX = 0;
			imageLinesPerCMY = 0;
			imageChannels = 0;
			imageColorNames = null;
			imageCMYKApprox = null;
			imageStatus = -1;
			lastDisplayImage=null;
			return null;
		}

		// hole Namen aus Result
		name = result.getStringElement(0);

		// import image infos and annotations generated by the ANserver on create
		String imagedir = destdir + File.separator + name + "/";
		debug("getDisplayImage: reading ImageInfo from "+imagedir+"info.txt...");
		readImageInfo(imagedir + "info.txt");
		annotations = result.getStringElement(1);
		if (annotations == null || annotations.length() == 0)
			annotations = "[]";

		// With timestamp '123' and mask '5', 'highres-5.jpg' becomes 'highres123-5.jpg'. With no
		// timestamp the names are kept. A failed rename is only logged.
		if (iccTimestamp.length() > 0) {
			// the image was fetched with a specific profile and will never change.
			// However, the browser may cache the jpg URL and not load the new image.
			// rename the image to reflect the current timestamp.
			File highres = new File(imagedir+"highres-"+mask+".jpg");
			File lowres  = new File(imagedir+"lowres-" +mask+".jpg");
			File highresNew = new File(imagedir+"highres"+iccTimestamp+"-"+mask+".jpg");
			File lowresNew  = new File(imagedir+"lowres" +iccTimestamp+"-"+mask+".jpg");
			if (!highres.renameTo(highresNew))
				debug("Error while renaming highres image from '"+highres+"' to '"+highresNew+"'");
			if(!lowres.renameTo(lowresNew))
				debug("Error while renaming lowres image from '"+lowres+"' to '"+lowresNew+"'");
		}

		debug("getDisplayImage: resulting name="+name);
		lastDisplayImage=name;
		return name;
	}

	/**
	 Returns filename of last image requested from ANserver
	 This is useful in case one needs the filename and does not have the item available.
	 @see		getDisplayImage
	 @return filename of the last requested item
	*/
	public String getImageFilename() {
		return imageFileName;
	}
	public String getImageWidthPixel() {
		return new Integer(imageWidthPixel).toString();
	}
	public String getImageHeightPixel() {
		return new Integer(imageHeightPixel).toString();
	}
	public String getImageWidthCM() {
		return new Float((float)imageWidthCM).toString();
	}
	public String getImageHeightCM() {
		return new Float((float)imageHeightCM).toString();
	}
	public String getImageWidthMM() {
		// Centimetres times 10: 2.1 cm gives '21.0'.
		return new Float((float)(10 * imageWidthCM)).toString();
	}
	public String getImageHeightMM() {
		return new Float((float)(10 * imageHeightCM)).toString();
	}
	public String getImageLinesPerCMX() {
		return new Float((float)(imageLinesPerCMX)).toString();
	}
	public String getImageLinesPerCMY() {
		return new Float((float)(imageLinesPerCMY)).toString();
	}
	public String getImageNumberOfColors() {
		return new Integer(imageChannels).toString();
	}
	public String getImageColors() {
		// return JSON array of color names
		String result = "[";
		// One entry per channel, empty when the image info gave no COLORNAMES.
		for(int i=0; i<imageChannels; i++) {
			if(i>0) result += ",";
			result += '"'+(imageColorNames != null ? imageColorNames[i] : "")+'"';
		}
		result += "]";
		return result;
	}
	public String getImageCMYKApprox() {
		// return JSON array of numbers
		String result = "[";
		if( imageCMYKApprox != null ) {
			// Flat list, four values per channel beyond the fourth.
			for(int i=0; i<imageCMYKApprox.length; i++) {
				if(i>0) result += ",";
				// imageCMYKApprox[] may contain *unused* values for channels not
				// supported by the profile.
				result += imageCMYKApprox[i];
			}
		}
		result += "]";
		return result;
	}
	public String getAnnotations() {
		return annotations;
	}
	/** store annotation text posted by client. @FIXME: check user privileges for writing! */
	public void setAnnotations( String topic, int itemId, String annotations )
	{
		// avoid writing into the wrong image
		if( topic.equals(lastDisplayImageTopic)
			&& itemId==lastDisplayImageItem
		) {
			// Only stored when topic and item match the last requested image; mask and timestamp
			// are not compared.
			this.annotations = annotations;
		}
	}
	public int getImageStatus() {
		return imageStatus;
	}

	// test, if pdf should be shown in new window or not
	public String getOwnWindow() {
		return ud.getPDFinNewWindow() ? "true" : "false";
	}

	// prepare PDF display URL for the currently selected item.
	public String getDisplayURL( ) {
		int itemId = ud.getItemId();
		ANitemObject obj = ud.getTopic().findItem(itemId);
		if( obj==null )
		{
			debug("getDisplayURL: no object found! (itemId="+ itemId +")");
			return null;
		}
		return "displayPDF.jsp?pgcount="+ obj.getCount();
	}

	/**
	Generate a timestamp string in the format <currenttime(ms)>
	@return current time in milliseconds as string
	*/
	public static String createTimestamp()
	{
		// Millisecond resolution: two calls within the same millisecond give equal strings, and a
		// poll would see no change.
		return Long.toString(System.currentTimeMillis());
	}
	/**Gibt einen neuen ICC-Timestamp zurueck und merkt ihn in iccTimestamp zwischen.*/
	public String newIccTimestamp()
	{
		iccTimestamp = createTimestamp();
		return iccTimestamp;
	}
	/**Liefert den aktuellen ICC-Timestamp.*/
	public String getIccTimestamp()
	{
		return iccTimestamp;
	}
	public String getIccProfileName()
	{
		return iccProfileName;
	}
	public void setIccProfileName( String profile )
	{
		iccProfileName = profile;
	}
	public String getIccErrorMsg()
	{
		return iccErrorMsg;
	}
	public void setIccErrorMsg( String error )
	{
		iccErrorMsg = error;
	}
	public String getSessionTimestamp() {
		return sessionTimestamp;
	}

	/**
	 * Field initializers run before the constructor body, so the constructor's value replaces this
	 * one.
	 */
	private String sessionTimestamp = "";
	private String iccProfileName = "";
	/**
	 * Must never be null: getDisplayImage compares it with equals and checks its length.
	 */
	private String iccTimestamp = "";
	private String iccErrorMsg = "";
}
