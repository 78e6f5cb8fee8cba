/*
 * Keeps one process-wide registry of ANpagePool objects and manages the directory where pools are
 * stored. All state is static. init builds poolsdir below the application root and creates it.
 * register and search keep the list unique by pool ID, and deleteAll removes each registered pool
 * and empties the list. cleanup deletes anything in poolsdir older than one day, at most once per
 * day. init has to run first, because cleanup builds its paths from poolsdir.
 */
package base;

import dradanix.ANpagePool;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;

//////////////////////////////////////////////////////////
// class ANpools
//////////////////////////////////////////////////////////
public class ANpools
{
 private static final String sectionN = "ANpools";
 
//   ***********************************************
 private static boolean  _init = false;
 
 private static ANpools  instance = new ANpools();

 /** dir where accessible poolfiles can be resolved and created: */
 private static String   poolsdir = null;

 /** list of all ANpagePools registered so far */
 private static ArrayList list = new ArrayList();
//   ***********************************************

	private static void debug(String str) 
	{
		ANlogger.debug(sectionN +": "+str);
	}


//////////////////////////////////////////////////////////
	private ANpools()
	{
	}


//////////////////////////////////////////////////////////
	public static void init(String applicationRootPath)
	{
		// Only the first call takes effect, so a later call with another root keeps the first
		// poolsdir.
		if (_init) return;
		
		if (instance == null) instance = new ANpools();
	
		// construct poolsdir below the application root:
		poolsdir = DirAcces.includePath(applicationRootPath, ANpagePool.poolDir);
		
        File basedir = new File(poolsdir);
        // A directory that has to be created gets the platform's default mode; an existing one
        // keeps its mode.
        if (!basedir.exists())
        {
        	basedir.mkdirs();
        }
        _init = true;
	}

	
//////////////////////////////////////////////////////////
	public static String getName()
	{
		return poolsdir;
	}
	
	
//////////////////////////////////////////////////////////
	public static ANpools getInstance()
	{
        if (instance == null)
        {
            instance = new ANpools();
        }
        return(instance);
	}


//////////////////////////////////////////////////////////
	/**
	 * registers a pool in the global application saved list
	 * of already created and not yet erased pagepools
	 * @param pool
	 */
	public static void register(ANpagePool pool)
	{
		if (instance == null) instance = new ANpools();

		// A pool whose ID is already listed is not added, and the first registered pool stays the
		// one that search returns.
		if ((list.size() > 0) && (null != search(pool.getPagePoolID())) )
		{
			debug("register: " + pool.getPagePoolID() + " already in list!");
		}
		else
		{
	   	    debug("register: " + pool.getPagePoolID() + " added to list!");
			list.add(pool);
		}
	}

	
//////////////////////////////////////////////////////////
	public static ANpagePool search(String pagePoolID)
	{
		ANpagePool pool;
		
		if ((instance == null) || (list == null) ) return null;
		
		for (int i=0; i<list.size(); i++)
		{
			// The list is raw, so each entry is cast back to ANpagePool.
			pool = (ANpagePool) list.get(i);
			
			if ( pool != null)
			{
				if ( pool.getPagePoolID().equals(pagePoolID) )
				{
					return pool;
				}
			}
		}
		return null;
	}


//////////////////////////////////////////////////////////
	public static void dumpPoolList()
	{
		ANpagePool pool;

		if ((instance == null) || (list == null) ) return;
		
		debug("dumpPoolList:");
		for (int i=0; i<list.size(); i++)
		{
			pool = (ANpagePool) list.get(i);
			
			if ( pool != null)
			{
				debug("    pool[" + i + "] ID=" + pool.getPagePoolID());
			}
			else debug("    pool[" + i + "] == null!");
		}
		debug("...done [dumpPoolList]");
	}


//////////////////////////////////////////////////////////
	public static void deleteAll()
   {
		ANpagePool pool;
		
		if (instance == null) return;
		
		boolean ok = true;
		
		debug("deleteAll starting deletion...");
		for (int i=0; i<list.size(); i++)
		{
		   pool = (ANpagePool) list.get(i);
			
		   if ( pool != null)
		   {
		   	 debug("    deleting " + pool.getPagePoolID() + "...");
		   	 // ok is overwritten for each pool. A failed rm is only logged, the loop goes on, and
		   	 // the list is cleared at the end anyway.
		   	 ok =  pool.rm();
			 if (ok) debug("    ...done.");
		   	 else    debug("    ...failed (non fatal)!");
		   }
		}
		list.clear();
		debug("...done [deleteAll].");
   }


//////////////////////////////////////////////////////////
	public static void cleanup()
	{
		if (instance == null) return;
		
		debug("cleanup: started...");
		
		boolean ok = true;
		
		// One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
		long oneday = 24 * 60 * 60 * 1000;
		
		File timestamp = new File(DirAcces.includePath(poolsdir, ".lastcleanup"));
		// The marker file records when cleanup last ran. A freshly created file has a modification
		// time of now, so the first run returns at the check below without scanning.
		if ( !timestamp.exists() ) {
			try {
				timestamp.createNewFile();
			} catch (Exception e) {
			}
		}
		Date stampDate = new Date( timestamp.lastModified() );
		Date yetBeforeOneday = new Date( (new Date()).getTime() - oneday );
		// Example: a stamp touched 10 hours ago is after now minus 24 hours, so the method
		// returns. A stamp from 30 hours ago passes and the scan runs.
		if ( stampDate.after( yetBeforeOneday ) ) {
			debug("...done [cleanup], no check needed yet");
			return;
		}
		// The stamp is touched before the scan, so a run that stops partway through still counts
		// as the day's check.
		timestamp.setLastModified( (new Date()).getTime() );
		
		File file = null;
		File[] files = (new File(poolsdir)).listFiles((FileFilter) null);
		for (int i=0; i<files.length; i++) {
			file = files[i];
			// The marker file is also in poolsdir, but it was just touched, so it is never older
			// than the cutoff.
			if ( file.exists() &&
					(new Date(file.lastModified()))
					.before(yetBeforeOneday)) {
				debug("    deleting old pool "+file.getAbsolutePath());
				// Directories go through the recursive DirAcces.rmDir and plain files through
				// delete. Per-entry results are kept in ok only.
				if ( file.isDirectory() ) {
					ok = DirAcces.rmDir( file.getAbsolutePath() );
				}
				else {
					ok = file.delete();
				}
			}
		}
		
		timestamp.setLastModified((new Date()).getTime());
		
		debug("...done [cleanup]");
	}
}
