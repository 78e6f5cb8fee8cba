package login;

import base.LanguageBundle;

import java.util.Date;
import java.util.Vector;

//--------------------------------------------------------------------------------------------
/**
	This class contains data concerning a login user.
*/
//--------------------------------------------------------------------------------------------
public class LoginUserObject
{
	//--------------------------------------------------------------------------------------------
	private static final String sectionN = "UserLoginObject";
	//-------------------------------------------------------------------------------------------------------------------------------
	public static final int MAX_LOGIN_ATTEMPTS = 3;
	/**
	 * 5 * 1000 * 60 = 300000 ms, which is 5 minutes. It is compared against Date.getTime().
	 */
	private static final long MIN_RETRY_TIME_IN_MS = 5 * 1000 * 60; // after 5 minutes
	
	//-------------------------------------------------------------------------------------------------------------------------------
	private String sessionID = null;
	private String userID = "";
	private boolean authorized = false;
	private int attempts = 0;
	private Date logintime = null;
	private Date logouttime = null;
	private Vector server = null;
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public LoginUserObject(String sessionID, String userID)
	{
		this.sessionID = sessionID;
		this.userID = userID;
		server = new Vector();
	}
	private Date actualTime()
	{
		return LanguageBundle.rightNow();
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void addServer(String server)
	{
		if(hasServer(server))
		{
			return;
		}
		this.server.add(server);
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	private void setAuthorized()
	{
		authorized = true;
		attempts = 0;
		logintime = actualTime(); // zeitpunkt speichern, wann erfolgreich angemeldet
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/* @return The sessionID of this LoginUserObject. */
	public String getSessionID()
	{
		return sessionID;
	}
	/* @return The userID of this LoginUserObject. */
	public String getUserID()
	{
		return userID;
	}
	/* @return The time of this LoginUserObject. */
	public String getTime()
	{
		// Shows the logout time when logged out. Otherwise it shows logintime: the time of the
		// successful login, or of the first or latest failed attempt. Returns "" if neither is
		// set.
		if(isLoggedOut() && logouttime != null)
		{
			return LanguageBundle.getDateTime(logouttime);
		}
		if(logintime != null)
		{
			return LanguageBundle.getDateTime(logintime);
		}
		return "";
	}
	public String getStatus()
	{
		String s = "";
		// A new entry with no attempts also reports "login failed!", since it is neither
		// authorized nor logged out.
		if(isLoggedIn())
		{
			s += "authorized";
		}
		else if(isLoggedOut())
		{
			s += "logged out";
		}
		else
		{
			s += "login failed!";
		}
		return s;
	}
	/* @return The number of login attempts of this LoginUserObject. */
	public int getAttempts()
	{
		return attempts;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/* true, if given server is inside the table of this LoginUserObject. 
	@param server Name of the server to be found in the server-table of this LoginUserObject.
	@return true, if the given server-table is found, false otherwise. */
	public boolean hasServer(String server)
	{
		if(this.server == null || this.server.isEmpty())
		{
			return false;
		}
		for(int i = 0; i < this.server.size(); i++)
		{
			String obj = (String) this.server.get(i);
			if(obj != null && obj.equals(server))
			{
				return true;
			}
		}
		return false;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	/* This is important to 'nullify' incorrect login-attempts. */
	public void resetAttempts()
	{
		// Also clears logouttime, so an entry that is logged out no longer counts as logged out
		// after this call.
		attempts = 0;
		logouttime = null;
	}
	public void setLoggedIn()
	{
		setAuthorized();
		resetAttempts();
		logouttime = null;
	}
	public void setLoggedOut()
	{
		authorized = false;
		// resetAttempts() clears logouttime, so it must run before the logout time is stored.
		// Otherwise isLoggedOut() would stay false.
		resetAttempts();
		logouttime = actualTime(); // zeitpunkt speichern, wann oder versucht abgemeldet
	}
	public void attempted()
	{
		authorized = false;
		logouttime = null;
		// Only the first failed attempt stores its time. The counter stops at MAX_LOGIN_ATTEMPTS
		// (3).
		if(attempts <= 0)
		{
			logintime = actualTime(); // erster zugriff! zeitpunkt speichern
		}
		if(attempts < MAX_LOGIN_ATTEMPTS)
		{
			attempts++;
		}
		// Once the limit is reached, every further attempt refreshes logintime, so the 5-minute
		// wait starts again from the latest attempt.
		if(attempts >= MAX_LOGIN_ATTEMPTS)
		{
			logintime = actualTime(); // zeitpunkt der letzten anmeldeangaben speichern (zur berechnung der verzögerung bis wieder anmelden möglich)
		}
	}
	/* checks if the waiting interval has already elapsed. */
	public boolean hasMoreAttempts()
	{
		if(attempts >= MAX_LOGIN_ATTEMPTS)
		{
			// This is now minus 5 minutes. If the last attempt at the limit was at t and the check
			// runs at t + 301 s, then t + 1 s is after t and the counter is reset.
			Date retrytime = new Date(LanguageBundle.rightNow().getTime() - MIN_RETRY_TIME_IN_MS);
			if(retrytime.after(logintime))
			{ // mindest-wartezeit in minuten ist abgelaufen. deshalb attemtps wieder auf null setzen:
				resetAttempts();
			}
		}
		return attempts < MAX_LOGIN_ATTEMPTS;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public boolean isLoggedIn()
	{
		return authorized;
	}
	public boolean isLoginDenied()
	{
		// True only after failed attempts since the last login or logout.
		return (!authorized && logouttime == null && attempts > 0);
	}
	/* Tells if this LoginUserObject is logged out. 
	@return true, if logged out, false otherwise. */
	public boolean isLoggedOut()
	{
		return (!authorized && logouttime != null);
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		String s = "";
		s += "user: "+userID;
		s += ", sessionID=["+sessionID+"]";
		s += ", attempts="+attempts;
		if(isLoggedIn())
		{
			s += " -> authorized";
		}
		else if(isLoggedOut())
		{
			s += " -> logged out";
		}
		else
		{
			s += " -> login failed!";
		}
		return s;
	}
	//--------------------------------------------------------------------------------------------
}
