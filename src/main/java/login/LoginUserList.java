package login;

import base.ANlogger;

import java.io.Serializable;
import java.util.ArrayList;

//-------------------------------------------------------------------------------------------------------------------------------
/**
	This is a session-unspecific list of registered Users.
	It is needed for the detailed registration of all those users who logged in. 
	
	The semantics is the following:
	- server: This table contains those server where the current user is logged in. 
*/
//-------------------------------------------------------------------------------------------------------------------------------
public class LoginUserList implements Serializable
{
	//--------------------------------------------------------------------------------------------
	private static final String sectionN = "LoginUserList";
	//-------------------------------------------------------------------------------------------------------------------------------
	private static LoginUserList instance = new LoginUserList();
	/**
	 * All entries are held in this static list rather than in the instance, so every caller sees
	 * the same users. The cursor inx used by first() and next() is shared in the same way.
	 */
	private static ArrayList list = new ArrayList(); // list of all registered LoginUserObject objects
	//-------------------------------------------------------------------------------------------------------------------------------
	private static int inx = -1; // index in the arraylist list;
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// constructor
	//-------------------------------------------------------------------------------------------------------------------------------
	private LoginUserList()
	{
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	private static void debug(String msg)
	{
		ANlogger.debug("LoginUserList: "+msg);
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public static LoginUserList getInstance()
	{
		if(instance == null)
		{
			instance = new LoginUserList();
		}
		return instance;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/** This method registers a (maybe) newly logged-in user. Hereby it is checked if this user is already registered.
	It returns the LoginUserObject belonging to this user, but at the begin it is unknown if this user is logged in or not. 
	This can be tested via a subsequent call to isLoggedIn(). 
	@param sessionID The desired session-ID.
	@param userID The name of the user to be registered.
	@param server The name of the server where this user logs in.
	@return The LoginUserObject belonging to that user. 
	*/
	//-------------------------------------------------------------------------------------------------------------------------------
	public static synchronized LoginUserObject register(String sessionID, String userID, String server)
	{
		if(instance == null)
		{
			instance = new LoginUserList();
		}
		debug("register: "+sessionID+" "+userID+" "+server);
		// A null sessionID or userID stores nothing and returns null.
		if(sessionID == null || userID == null)
		{
			return null; // hier kommt man nur mit absolutem quatsch rein...
		}
		// The lookup uses userID only. A new session of a known user gets the existing object,
		// with its original sessionID and state.
		LoginUserObject obj = search(sessionID, userID);
		if(obj == null)
		{
			debug("register: new user");
			obj = new LoginUserObject(sessionID, userID);
			list.add(obj); // eintragen
		}
		else
		{
			debug("register: known user "+obj);
		}
		// Null or empty server names are not recorded. addServer() ignores names already present.
		if(server != null && !server.equals(""))
		{
			debug("register: adding server "+server);
			obj.addServer(server);
		}
		return obj;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public static synchronized void logout(String sessionID, String userID)
	{
		// An unknown user is ignored. A known entry is only marked as logged out and stays in the
		// list.
		if(sessionID == null || userID == null)
		{
			return; // hier kommt man nur mit absolutem quatsch rein...
		}
		if(instance == null)
		{
			instance = new LoginUserList();
		}
		LoginUserObject obj = search(sessionID, userID);
		if(obj != null)
		{
			obj.setLoggedOut();
		}
		return;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/** this checks if there is already an entry with the given userID: 
	@param sessionID Session-ID of the LoginUserObject to be found (not compared).
	@param userID UserID of the LoginUserObject to be found.
	@return If the given user-name is found in the list, it returns the found LoginUserObject. Otherwise, null is returned. 
	NOTE: The found element can be logged out! The state of this object is not tested here! */
	//-------------------------------------------------------------------------------------------------------------------------------
	public static synchronized LoginUserObject search(String sessionID, String userID)
	{
		// Returns the first entry whose userID equals the given one; sessionID is not compared. A
		// null userID never matches.
		if(instance == null)
		{
			instance = new LoginUserList();
		}
		if(list == null)
		{
			return null; // hier kommt man nur mit absolutem quatsch rein...
		}
		for(int i = 0; i < list.size(); i++)
		{
			LoginUserObject obj = (LoginUserObject) list.get(i);
			if(obj != null && obj.getUserID() != null && obj.getUserID().equals(userID))
			{
				return obj;
			}
		}
		return null;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/** Returns the first LoginUserObject in the list or null.
	@return LoginUserObject.
	*/
	//-------------------------------------------------------------------------------------------------------------------------------
	public static synchronized LoginUserObject first()
	{
		// Resets the shared cursor, so any other walk over the list also restarts from the
		// beginning.
		inx = 0;
		return next();
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/** Returns the next LoginUserObject in the list or null. 
	@return LoginUserObject.
	*/
	//-------------------------------------------------------------------------------------------------------------------------------
	public static synchronized LoginUserObject next()
	{
		// Past the end this returns null, and the cursor stays at list.size().
		if(list.size() > 0 && inx < list.size())
		{
			return (LoginUserObject) list.get(inx++);
		}
		return null;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/** Writes debug-information of the actual list in the log-file. */
	//-------------------------------------------------------------------------------------------------------------------------------
	public static synchronized void dump()
	{
		debug("--- LoginUser list: --------------------");
		// Walks with first()/next(), so afterwards the shared cursor stands at the end.
		for(LoginUserObject obj = first(); obj != null; obj = next())
		{
			debug(""+obj);
		}
		debug("----------------------------------------");
	}

	//-------------------------------------------------------------------------------------------------------------------------------
}
//-------------------------------------------------------------------------------------------------------------------------------
