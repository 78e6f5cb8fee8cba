package base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 *  read, write, change directories and files
 */
public class DirAcces
{
 private final static String sectionN = "DirAcces";
 
 public final static String DIR_ALL = "777";
 public final static String FILE_ALL = "666";
 public final static String READ_ONLY = "READ_ONLY";
	
 /**
  * Shared static result flag that each call overwrites; read it only right after the call it
  * belongs to.
  */
 public static boolean done = false;
//   ***********************************************


	private static void debug(String str) 
	{
		ANlogger.debug(sectionN+": "+str);
	}


 //////////////////////////////////////////////////////////
  public DirAcces()
  {
  }
  //////////////////////////////////////////////////////////
   public static String stripLeadingSlash(String name)
   {
      if (name == null) return null;
      
      String strippedname = name;

      // Only one leading character is removed, either '/' or File.pathSeparatorChar.
      if ((name.length() > 0) && 
    		  ((name.charAt(0) == '/') ||
    		  (name.charAt(0) == File.pathSeparatorChar))
    		  )
              strippedname = name.substring(1);

      return strippedname;
   }
 
   
  //////////////////////////////////////////////////////////
  /** Results are in done */
  public static void chMod(String fname, String mode)
  {
	  done = true;
	  // READ_ONLY uses File.setReadOnly; other modes go to the chmod command. done is cleared only
	  // if the process cannot be started. The command is not waited for, and its exit code is not
	  // checked.
	  if (mode.equals(READ_ONLY))
	  {
		  File f = new File(fname);
		  f.setReadOnly();
	  }
	  else try
	  {
		// pass arguments separately so fname is never split or reinterpreted
		Runtime.getRuntime().exec(new String[] {"chmod", mode, fname});
	  }
      catch(IOException e)
      {
    	  done = false;
		  e.printStackTrace();
      };
  }
  //////////////////////////////////////////////////////////
  /**
   Result are in done
  */
  public static boolean fileExists(String fname)
  {
	  done = true;
	  File f = new File(fname);
	  return f.exists();
  }
  //////////////////////////////////////////////////////////
  /**
   Result are in done
  */
  public static boolean dirExists(String dir)
  {
	  done = true;
	  // This delegates to fileExists, so it is also true for plain files.
	  return fileExists(dir);
  }
  //////////////////////////////////////////////////////////
  /**
   Result are in done
  */
  public static boolean mkDir(String dir)
  {
	  done = true;
	  File f = new File(dir);

	  // An existing path returns true untouched. A newly created path gets the platform's default
	  // mode.
	  if ( !f.exists() )
	  {
	      done = f.mkdirs();
      };
      
	  return done;
  }

  //////////////////////////////////////////////////////////
  // use this only if you are sure you know what you do:
  private static void deleteTree(File path)
  {
     File[] fs;
                 
     // A symbolic link is deleted itself below, never followed into the folder it points to.
     if (path.isDirectory() && !Files.isSymbolicLink(path.toPath()))
     {
    	fs = path.listFiles((FileFilter) null);
    	// listFiles gives null for unreadable directories; the directory is then left in place.
    	if (fs == null) return;
    	
        for (int i=0; i<fs.length; i++)
        {  
           File file = fs[i];
           if (file != null)
           {
               // Depth-first, so subdirectories are emptied before the delete below. Failed file
               // deletes are ignored, which leaves the parent's delete to fail quietly.
               if (file.isDirectory()) deleteTree(file);
               // else ignore result of deletion:
               else file.delete();
           }
        }
     }
     // here now only empty files and empty dirs present...
     // so it does work then:
     path.delete();
   }
	  
   //////////////////////////////////////////////////////////
   /**
    removes a dir including all files. Beware of
    application of this service!
   */
   public static boolean rmDir(String dir)
   {
	   try
	   {
		   // deleteTree reports no partial failures, so this is true unless an exception is
		   // thrown.
		   deleteTree(new File(dir));
		   return true;
	   }
	   catch (Exception e)
	   {
		  e.printStackTrace();
	   }
       return false;
   }


   //////////////////////////////////////////////////////////
   /**
    touches nothing if newname does already exist.
    Result are in done
   */
   public static boolean rename(String oldname, String newname)
   {
	  done = false;
	  // An existing target leaves both files as they are and done false.
	  if (!fileExists(newname))
	  {
		  File f = new File(oldname);
    	  if (f!=null) done = f.renameTo(new File(newname));
      };
      return done;
   }
   //////////////////////////////////////////////////////////
   /**
    doesn't care if target exists or not, it will be overwritten,
    if it should be a dir, the filename of source will become
    the filename of the copy!
    Result are in done
   */
   public static void copy(String from, String to)
   {
	  done = false;
	  File f = new File(to);
	  String dest = to;
	  // When the target is a directory, the copy keeps the source's file name inside it.
	  if (f.isDirectory()) dest = to+File.separator+excludePath(from);
	  // Bytes are copied as they are, whatever the file holds.
	  try (InputStream fr = new BufferedInputStream(new FileInputStream(from));
	       OutputStream fw = new BufferedOutputStream(new FileOutputStream(dest)))
	    {
	      int c;
	      while ((c = fr.read()) != -1) 
	         fw.write(c);
	      
	      done = true;
	    } catch (FileNotFoundException e) {}
	      catch (IOException e) {};
   }


   //////////////////////////////////////////////////////////
   // returns name part if getname is set, otherwise path part...
   //////////////////////////////////////////////////////////
   private static String separate(String fullname, boolean getname)
   {
      // A trailing separator is dropped first. "/a/b/c" gives name "c" and path "/a/b"; "/a/b/"
      // gives "b" and "/a". Without a separator, the name is the whole string and the path is "".
      if (fullname.length() <= 0) return "";
      
      String fn ="";
      
      if (fullname.charAt( fullname.length() -1 ) == File.separatorChar)
          fn = fullname.substring(0, fullname.length() -1);
          else
          fn = fullname;
      
      if (getname)
      {
          if (fn.lastIndexOf(File.separator) > -1)
          {
              return fn.substring(fn.lastIndexOf(File.separator)+1);
          }
          else return fn;
      }
      else
      {
          if (fn.lastIndexOf(File.separator) > -1)
          {
              return fn.substring(0, fn.lastIndexOf(File.separator));
          }
          else return ""; // no path found
      }
   }
   
   //////////////////////////////////////////////////////////
   /**
    add path to name: 
   */
   public static String includePath(String path, String name)
   {
	   // A null or empty path returns name unchanged, leading slash included. Example: "/data" and
	   // "/x.png" give "/data/x.png" on Unix.
	   if ((path != null) && (path.length() > 0) )
	   {
		   return path + File.separator + stripLeadingSlash(name);
	   }
      else return name;
   }

   //////////////////////////////////////////////////////////
   /**
    strips the path from overgiven full filename /a/b/c and returns
    its name (here c) part
   */
   public static String excludePath(String fullname)
   {
      return separate(fullname, true);
   }

   
   //////////////////////////////////////////////////////////
   /**
    strips the name from overgiven full filename /a/b/c and returns
    its path (here /a/b) part
   */
   public static String excludeName(String fullname)
   {
     return separate(fullname, false);
   }
 
   
   //////////////////////////////////////////////////////////
   /**
    separates overgiven full filename abc.xyz into its extension
    (here ".xyz") part
   */
   public static String suffixOf(String fullname)
   {
	  // The suffix includes the dot and starts at the last one: "x.tar.gz" gives ".gz".
	  if ( (fullname != null) &&
	       (fullname.length() > 0) &&
	       (fullname.lastIndexOf(".") > -1)
	     )
		  return fullname.substring(fullname.lastIndexOf("."));
      else return "";
   }

   
   //////////////////////////////////////////////////////////
   /**
    strips overgiven full filename abc.xyz from its extension
    (here ".xyz") 
   */
   public static String stripAnySuffix(String fullname)
   {
	   if ( (fullname != null) &&
	        (fullname.length() > 0) &&
	        (fullname.lastIndexOf(".") > -1)
	      )
		   return fullname.substring(0, fullname.lastIndexOf("."));
      else return fullname;
   }

   
   //////////////////////////////////////////////////////////
   /**
    add suffix to fullname
   */
   public static String addSuffix (String fullname, String suffix)
   {
	   // first check if it begins with ".":
       if (suffix.charAt(0) != '.') suffix = "." + suffix;
      
       return (fullname + suffix);
   }

   
   //////////////////////////////////////////////////////////
   /**
    forces suffix for fullname
   */
   public static String requireExtension(String fullname, String suffix)
   {
	   // first check if it begins with ".":
       if (suffix.charAt(0) != '.') suffix = "." + suffix;
      
       // Any existing suffix is replaced: "a.txt" and "html" give "a.html".
       return (stripAnySuffix(fullname) + suffix);
   }

 
   //////////////////////////////////////////////////////////
   private static String align(String str, int maxleng, boolean suffOff)
   {
       if ( (str == null) ||
            (str.equals("")) ||
            (str.length() <= maxleng) ) return str;
       
       String head = "";
       String tail = "";

       String basename = str;
       if (suffOff)
       {
    	   basename = stripAnySuffix(str); 
    	   // With suffOff the suffix is dropped first. If that is short enough, the result has no
    	   // ellipsis; a shortened result never keeps the suffix.
    	   if (basename.length() <= maxleng) return basename;
       }
       
       // This reduces to maxleng - 3, the room left beside "...".
       int charsRemaining = basename.length() - (basename.length() - maxleng) - 3;
           
       // For maxleng below 6 the string is returned unshortened.
       if (charsRemaining < 3) return str;
       
       // The head gets a quarter, the tail the rest. Example: 20 letters a..t with maxleng 10 give
       // 7 chars, head "a", tail "opqrst", so "a...opqrst" (10 chars).
       head = basename.substring(0, charsRemaining / 4);

       int reststart = basename.length() - (charsRemaining - (charsRemaining / 4));
       tail = basename.substring(reststart);
       
       return head + "..." + tail;
   }
   
   
   //////////////////////////////////////////////////////////
   public static String alignFilename(String fname, int maxleng)
   {
	   return align(fname, maxleng, true);
   }


   //////////////////////////////////////////////////////////
   public static String alignString(String str, int maxleng)
   {
	   return align(str, maxleng, false);
   }
   
   
  //////////////////////////////////////////////////////////
  /**
   gives you the filesize
   Result are in done
  */
  public static long size(String fname)
  {
	  done = true;
	  File f = new File(fname);
	  // A missing file has length 0.
	  return f.length();
  }
	
  //////////////////////////////////////////////////////////
  /**
   gives timestamp of last modification of fname
   Result are in done
  */
  public static long timeStamp(String fname)
  {
	  done = true;
	  File f = new File(fname);
	  if (f == null) return -1;
	  else return f.lastModified();
  }


  //////////////////////////////////////////////////////////
  /**
   tells if file f1 is newer than file f2 ...
  */
  public static boolean isNewer(File f1, File f2)
  {
	  // Equal times count as not newer; a missing file has time 0.
	  return (f1.lastModified() >  f2.lastModified());
  }

  

  //////////////////////////////////////////////////////////
  /**
   tells if file name1 is newer than file name2 ...
  */
  public static boolean isNewer(String name1, String name2)
  {
	  return isNewer(new File(name1), new File(name2));
  }


  //////////////////////////////////////////////////////////
  /**
   tells if files name1 and name2 have different filesizes
  */
  public static boolean sizesDiffer(String name1, String name2)
  {
	  // Two missing files both report 0, so they do not differ.
	  return (size(name1) != size(name2));
  }
  
}
