package base;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Diese Klasse hat mehrfache Aufgaben:<br>
 * 1. Sammelt Sprachdateien. Es kann nur jeweils eine Sprache als aktuell
 * eingestellt sein.<br>
 * 2. Sie übersetzt sprachabhängige Texte, d.h. der Nutzer kann eine Sprache
 * auswählen oder es wird als Default eine eingestellte benutzt (des
 * Betriebssystems)<br>
 * 3. Liefert sprachabhängige Datums/Zeitangaben<br>
 * 4. Konvertiert Sprachkürzel und Sprachcodes in einheitliches Name-Format<br>
 */
public class LanguageBundle implements Serializable {
    private final static String sectionN = "LanguageBundle";

    public final static String DRADANIX_STD_CATALOG = "dradanix";
    public final static String SESSION_ATTRIBUT = "LanguageBundle.locale";
    private final static String ALL_SECTION = "_ALL";
    // Die Sprachen
    public final static String DEFAULT_LANGUAGE = "German";
    public final static String DEFAULT_VALUE = "<default>";
    public final static String LANG_DE = "German";
    public final static String LANG_EN = "English";
    public final static String LANG_FR = "French";
    public final static String LANG_ES = "Espanol";
    public final static String LANG_PT = "Brasil";
    public final static String LANG_IT = "Italian";

	private static boolean activated = false;
	private static Locale locale = Locale.GERMANY;
	private static String language = DEFAULT_LANGUAGE;

	private static Vector catalogs = new Vector(10);

	private static Hashtable messages = new Hashtable();
    private static LanguageBundle instance = new LanguageBundle();
	/**
	 * Static fields initialize in source order, so locale must be declared above this line;
	 * getLocale() here returns GERMANY until a language is activated.
	 */
	private static DateFormat df = DateFormat.getDateTimeInstance(
              DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());

	private LanguageBundle() {
	}

	private static void debug(String msg) {
		ANlogger.debug(sectionN + ": " + msg);
	}

	// wird von activateLocale aufgerufen
	// Fülle hashtable messages mit allen Messages einer Sprache
	// klein anfangende Keys werden als session-Attribute übertragen
	private static void AssignBundle(ResourceBundle bundle, Locale locale,
			HttpSession session, Hashtable messages) {
		String key;
		String value;
		Enumeration e = bundle.getKeys();

		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			value = bundle.getString(key);
			// Only keys starting with a lowercase letter are copied into the session; all keys go
			// into messages.
			if (session != null && Character.isLowerCase(key.charAt(0)))
				session.setAttribute(key, value);
			// Later catalogs overwrite earlier ones on duplicate keys, so registration order
			// decides which text wins.
			messages.put(key, value);
		}
	}

	private static String constructKey(String sectionN, String msgID) {
		// An empty section gives the bare msgID as key.
		if (!sectionN.equals(""))
			return sectionN + "." + msgID;
		else
			return msgID;
	}

	/**
	 * Liefert die (Single-)Instanz der Klasse
	 */
	public static LanguageBundle getInstance() {
        if (instance==null)
			instance = new LanguageBundle();
		return instance;
	}

	/**
	 * Ermöglicht das Hinzufügen weiterer message bundle files. Ist beim
	 * Aktivieren kein Catalog registriert, wird das StandardFile verwendet.
	 */
	public static void regCatalog(String newcatalog) {
		if (!catalogs.contains(newcatalog))
			catalogs.add(newcatalog);
	}

	/**
	 * Lädt alle registrierten Catalog-Dateien für das gewünschte Locale und
	 * überträgt sie, falls vorhanden, in die Session.
	 * 
	 * @see LanguageBundle#regCatalog(String)
	 */
	private static synchronized void activateLocale(Locale locale, HttpSession session) {
		ResourceBundle bundle;
		int i;

		if (session == null)
			debug("session ist null");
		// ohne registrierten Catalog das Standard File verwenden
		if (catalogs.size() == 0)
			catalogs.add(DRADANIX_STD_CATALOG);

		for (i = 0; i < catalogs.size(); i++) {
			// ResourceBundle.getBundle throws MissingResourceException if a registered catalog has
			// no bundle for this locale or its fallbacks.
			bundle = ResourceBundle.getBundle((String) catalogs.elementAt(i),
					locale);
			AssignBundle(bundle, locale, session, messages);
		}
		if (session != null)
			session.setAttribute(SESSION_ATTRIBUT, locale);
		// DateFormat neu erzeugen mit nun eingestelltem Locale
		df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, getLocale());
		activated = true;
	}

	/**
	 * Erzeugt aus einem Kürzel wie "de" oder "English", "Deutsch", "Espanol",
	 * etc. ein vernünftiges Locale.
	 */
	public static Locale constructLocale(String lang) {
		if (lang.equals(LanguageBundle.DEFAULT_VALUE))
			lang = DEFAULT_LANGUAGE;
		Locale locale = Locale.getDefault();
        if (lang != null) {
            if (lang.equalsIgnoreCase(LANG_DE) || lang.equalsIgnoreCase("Deutsch"))
				locale = Locale.GERMANY;
			else if (lang.equalsIgnoreCase(LanguageBundle.LANG_EN))
				locale = new Locale("en", "EN");
			else if (lang.equalsIgnoreCase(LANG_FR))
				locale = Locale.FRANCE;
			else if (lang.equalsIgnoreCase(LANG_ES) || lang.equalsIgnoreCase("Spanish"))
				locale = new Locale("es", "ES");
			else if (lang.equalsIgnoreCase(LANG_PT)
					|| lang.equalsIgnoreCase("Portugues"))
				locale = new Locale("pt", "BR");
			else { // Standard
				// Any other name, LANG_IT among them, yields the JVM default locale, with en_US
				// mapped to en_EN so English matches the English branch above.
				locale = Locale.getDefault();
                if (locale.equals(new Locale("en","US"))) {
					locale = new Locale("en", "EN");
				}
			}
		}
		return locale;
	}

	/**
	 * Erzeugt aus einem Kürzel wie "de" oder "English", "Deutsch", "Espanol",
	 * etc. einen String mit dem man die Sprache einheitlich benutzen kann
	 */
	public static String convertToShortName(String lang) {
		if (lang.equals(LanguageBundle.DEFAULT_VALUE))
			lang = DEFAULT_LANGUAGE;
		Locale locale = constructLocale(lang);
		// Returns the three-letter ISO 639-2 code, e.g. "German" gives "deu".
		return locale.getISO3Language();
	}

	/**
	 * Erzeugt aus einem Sprachkürzel den Namen der Sprache
	 */
	private static String convertToLang(String ISOLanguageString) {
		String language = ISOLanguageString;
		// Keeps only the part before the first '-', e.g. "en-US" becomes "en"; a leading '-' is
		// not stripped. Unknown codes return null.
		if (ISOLanguageString.indexOf('-') > 0)
			language = ISOLanguageString.substring(0, ISOLanguageString
					.indexOf('-'));
		if (language.equalsIgnoreCase("de"))
			return LANG_DE;
		else if (language.equalsIgnoreCase("en"))
			return LANG_EN;
		else if (language.equalsIgnoreCase("fr"))
			return LANG_FR;
		else if (language.equalsIgnoreCase("es"))
			return LANG_ES;
		else if (language.equalsIgnoreCase("pt"))
			return LANG_PT;
		else if (language.equalsIgnoreCase("it"))
			return LANG_IT;
		else
			return null;
	}

	/**
	 * Aus einem Sprachmuster wie
	 * 
	 * <pre>
	 * 	=&gt; 	de,en
	 * </pre>
	 * 
	 * macht diese Methode
	 * 
	 * <pre>
	 * =&gt; German
	 * </pre>
	 * 
	 * Zusätze wie "-us" oder ";q=0.5" werden ignoriert und nur die reinen
	 * Kürzel beachtet
	 */
	public static String decodeBrowserLang(String browserlang) {
		String lang = "";
		String l;
		String[] splitted = browserlang.split(",");
		for (int i = 0; i < splitted.length; i++) {
			l = splitted[i];
			// Drops the quality suffix, e.g. "de-DE;q=0.8" becomes "de-DE". The first recognized
			// entry wins; an empty string means none matched.
			if (l.indexOf(';') > 0)
				l = l.substring(0, l.indexOf(';'));
			lang = convertToLang(l);
			if (lang != null && !lang.equals(""))
				return lang;
		}
		return "";
	}

	/**
	 * Liest alle Sprach-Catalog-Dateien für eine gewünschte Sprache ein. Diese
	 * wird fortan als Standard-Sprache verwendet
	 */
	public static void activateLanguage(String lang, HttpSession session) {
		if (lang.equals(LanguageBundle.DEFAULT_VALUE))
			lang = DEFAULT_LANGUAGE;
		// locale and language are static, so activation switches the language for every caller in
		// the JVM, not just this session.
		locale = LanguageBundle.constructLocale(lang);
		language = lang;
		activateLocale(locale, session);
	}

	/** liefert das aktuell eingestellte Locale */
	public static Locale getLocale() {
        if (instance==null)
			instance = new LanguageBundle();
		return locale;
	}

	/** liefert die aktuell eingestellte Sprache */
	public static String getLanguage() {
        if (instance==null)
			instance = new LanguageBundle();
		return language;
	}

	/** liefert den CountryCode des aktuellen Locale */
	public static String getCountryCode() {
        if (instance==null)
			instance = new LanguageBundle();
		return locale.getCountry();
	}

	/** liefert den sprachabhängigen Text für Section und MessageID */
	public static String getMsg(String sectionN, String msgID) {
        if (instance==null)
			instance = new LanguageBundle();
		if (!activated)
			activateLocale(locale, null); // für den Fall vergessen
		if (messages == null)
			return null;
		String key = constructKey(sectionN, msgID);
		String errmsg = sectionN + ": " + "Message <" + msgID + "> not found!";

		if (msgID.equals(""))
			return errmsg;

		String value = (String) messages.get(key);
		if (value == null) {
			// Falls back to the shared section, e.g. msgID "title" is tried as "Login.title", then
			// "_ALL.title", and otherwise yields "Login: Message <title> not found!".
			value = (String) messages.get(constructKey(ALL_SECTION, msgID));
			if (value == null)
				return errmsg;
		}
		return value;
	}

	/**
	 * Liefert alle Resourcen-Strings der Section.
	 */
	public static String getAllMessages(String sectionN) {
        if (instance==null)
			instance = new LanguageBundle();
		if (!activated)
			activateLocale(locale, null); // für den Fall dass man vergessen hat
		if (messages == null)
			return "";
		String keyStart = sectionN + ".";
		String result = "";
		Enumeration keys = messages.keys();
		String key;
		String value;
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			// Only keys of this section are listed, in Hashtable order; "_ALL" fallbacks are not
			// included.
			if (key.startsWith(keyStart)) {
				value = (String) messages.get(key);
				result = result + key + " = " + value + "\n";
			}
		}
		return result;
	}

	/**
	 * liefert den sprachabhängigen Text für Section und MessageID. args
	 * enthalten Argumente für java.lang.String.format Der sprachabhängige Text
	 * muss nun in einem bestimmten Format sein
	 */
	public static String getMsg(String sectionN, String msgID, Object[] args) {
		String res = getMsg(sectionN, msgID);
		if (res != null && !res.equals("") && args != null) {
			try {
				// Formats with the current locale; if the text does not fit the arguments, it is
				// returned unformatted.
				return String.format(locale, res, args);
			} catch (Exception e) {
				return res;
			}
		} else
			return res;
	}

	/** liefert aktuelles Datum */
	public static Date rightNow() {
		return new Date();
	}

	/** liefert sprachabhängige Datums/Uhrzeit-Angabe für das gegebene Datum */
	public static synchronized String getDateTime(Date date) {
		return df.format(date);
	}

	/** liefert sprachabhängige Datums/Uhrzeit-Angabe für die gegebene Zeit */
	public static synchronized String getDateTime(long millisecs) {
		return df.format(new Date(millisecs));
	}
}
