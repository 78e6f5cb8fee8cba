package base;

import java.io.Serializable;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * logger class (encapsulates java.util.logging.Logger)
 */
public class ANlogger implements Serializable
{
	/** default-values for debug on switches: */
	private final static boolean I_D_DEFAULT = true;  // info_debug
	/**
	 * info and common output are on by default, protocol output is off.
	 */
	private final static boolean C_D_DEFAULT = true;  // common_debug
	private final static boolean P_D_DEFAULT = false; // protocol_debug

	private final static int LOG_ROTATE_COUNT = 10;

	/** 10 megabytes */
	private final static int LIMIT_IN_BYTES = 10 * 1024 * 1024;

	/** logfile name pattern */
	private final static String LOGFILE_NAME = "/projects/tmp/DradaNix-WEB_%g.log";

	/** logging switches */
	public static boolean infoDebug = I_D_DEFAULT;
	public static boolean commonDebug = C_D_DEFAULT;
	public static boolean protocolDebug = P_D_DEFAULT;

	/** singleton */
	private static ANlogger instance = new ANlogger();
	/**
	 * This guards setupLogger only. close() sets it back to false, so the next log call runs setup
	 * again.
	 */
	private static boolean _init = false;

	/** standard java util logger */
	private static Logger logger = null;

	private static Handler logfile = null;
	private static Handler debugfile = null;
	private static Handler console = null;
   //   ***********************************************

	private static void debugInfo(String str) {
		// This goes through debug(), so it is silent whenever commonDebug is off.
		debug("ANlogger: "+str);
	}


//////////////////////////////////////////////////////////
    private ANlogger()
    {
    }


//////////////////////////////////////////////////////////
    private static void setupLogger()
    {
    	// Every public output method calls this first; it only ensures the singleton exists.
    	if (_init) return;
    	
    	if (instance == null) instance = new ANlogger();

        _init = true;
    }

//////////////////////////////////////////////////////////
	/**
	 * returns the <b>one</b> and only instance of ANlogger
	 * and creates it, if it does not already exist.
	 * @return the instance
	 */
    public static ANlogger getInstance()
    {
        if (instance == null)
        {
            instance = new ANlogger();
        }
        return(instance);
    }


//////////////////////////////////////////////////////////
	/**
	 * shows an error message in console
	 * @param msg
	 */
    public static void error(String msg)
    {
    	setupLogger();
    	// error and warn always print; only info and debug depend on the switches.
    	System.out.println("*** E R R O R: " + msg);
    }
    
//////////////////////////////////////////////////////////
	/**
	 * shows a warning message in console
	 * @param msg
	 */
    public static void warn(String msg)
    {
    	setupLogger();
    	System.out.println("WARN: " + msg);
    }
    
//////////////////////////////////////////////////////////
	/**
	 * shows an info message in console,
	 * but only if flag infoDebug is set (default=true)
	 * @param msg
	 */
    public static void info(String msg)
    {
    	setupLogger();
    	if (infoDebug)
    	{
    		System.out.println("INFO: " + msg);
    	}
    }
    
//////////////////////////////////////////////////////////
	/**
	 * shows a debug message in console,
	 * but only if flag commonDebug is set (default=true)
	 * @param msg
	 */
    public static void debug(String msg)
    {
    	setupLogger();
    	if (commonDebug)
    	{
    		System.out.println("DEBUG: " + msg);
    	}
    }
    
    
//////////////////////////////////////////////////////////
    /**
     * Removes the logging handler for the console and for the logfile.
     */
    private static void removeAllHandler()
    {
    	// Exceptions are swallowed so that close() still goes on to reset _init.
    	try
    	{
	    	logger.removeHandler(console);
	    	logger.removeHandler(logfile);
	    	logger.removeHandler(debugfile);
    	} catch (Exception e) {}
    }
    


//////////////////////////////////////////////////////////
    /**
     * Close log and remove all log handlers.
     */
    public static void close()
    {
    	if (logger != null)
    	{
	    	if (logfile != null)
    			logfile.close();
	    	if (debugfile != null)
    			debugfile.close();
	    	removeAllHandler();
    	}
    	_init=false;
    }
     

//////////////////////////////////////////////////////////
    /**
	 * sets debugmode: negative restores defaults, 0 switches all off,
	 * 1, 2, 3 switch on info, common and protocol debugging cumulatively
	 * @param mode
	 */
    public static void setDebugmode(int mode)
    {
    	// Values of 1 or more only switch flags on, never off. setDebugmode(1) after mode 3 leaves
    	// common and protocol output on. Values above 3 act like 3.
    	if (mode < 0)
    	{
    		infoDebug     = I_D_DEFAULT;
    		commonDebug   = C_D_DEFAULT;
    		protocolDebug = P_D_DEFAULT;
    	}
    	else
    	{
    		if (mode == 0)
    		{
        		infoDebug     = false;
        		commonDebug   = false;
        		protocolDebug = false;
    		}
    		else
    		{
    			if (mode >= 1)
    			{
    	    		infoDebug     = true;
    			}
    			if (mode >= 2)
    			{
    	    		commonDebug   = true;
    			}
    			if (mode >= 3)
    			{
    	    		protocolDebug = true;
    			}
    		}
    	}
    }
}
