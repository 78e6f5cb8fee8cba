/*
 * Prepares an output directory for a page-flip viewer. First it copies five fixed asset files from
 * dirIn to dirOut. Then it writes pagedata35.xml as a line-by-line copy of pagedataInput.xml,
 * followed by a generated PageOrder section with one image entry per page number and blank pages
 * for gaps. Failures are logged and reported as false, never thrown. getHtmlSnippet separately
 * returns the text of webpage.html from the input directory.
 */
package pageflip;

import base.ANlogger;
import base.LanguageBundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import lists.ANitemList;
import lists.ANpageList;

import objects.ANpageObject;

public class PageFlip {
    
    private static final String sectionN = "PageFlip";
    
    private void debug(String msg) {
        ANlogger.debug(sectionN+": "+msg);
    }
    
    private String getMsg(String msgID) {
        return LanguageBundle.getMsg(sectionN, msgID);
    }
    
    private void error(String msg) {
        ANlogger.error(sectionN+": "+msg);
    }
    
    /**
     * The copy result is ignored, so the XML is generated even when some asset files failed to
     * copy. The list must really be an ANpageList, because generateEndOfFileText casts it.
     */
    public void preparePageFlip(String dirIn, ANitemList list, String dirOut) {
        copyPageFlipFiles(dirIn, dirOut);
        generatePageFlipXml(list, dirIn, dirOut);
    }
    
    /**
     * Each line is re-terminated with the platform line separator. If the file is missing or
     * unreadable, the error is logged and whatever was read so far is returned, possibly an empty
     * string.
     */
    public String getHtmlSnippet(String dirIn) {
        StringBuffer sb = new StringBuffer();
        String dsn = dirIn+File.separatorChar+"webpage.html";
        debug("Retrieving HtmlSnippet from ' "+dsn+"'");
        try {
            String ls = System.getProperty("line.separator");
            BufferedReader br = new BufferedReader(new FileReader(dsn));
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line).append(ls);
            }
            br.close();
        } catch (FileNotFoundException e1) {
            error(e1.toString());
        } catch (IOException e2) {
            error(e2.toString());
        }
        return sb.toString();
    }
    
    private boolean copyPageFlipFiles(String dirIn, String dirOut) {
        String msg = "Copying PageFlip files from '"+dirIn+"' to '"+dirOut;
        int i = 0;
        // When the probe fails, no copy is attempted, i stays 0 and the method reports failure.
        if (istDirWriteable(dirOut)){
            // Every file is attempted even after an earlier one fails. Files already copied stay
            // in dirOut when the overall result is false.
            if (copyFile("AC_RunActiveContent.js", dirIn, dirOut)) i++;
            if (copyFile("blankPage.png", dirIn, dirOut)) i++;
            if (copyFile("pageflip.jsp", dirIn, dirOut)) i++;
            if (copyFile("pageflip_loader.swf", dirIn, dirOut)) i++;
            if (copyFile("pageflip_v35.swf", dirIn, dirOut)) i++;
        }
        if (i == 5) {
            debug(msg+"' successful");
            return true;
        }
        debug(msg+"' unsuccessful");
        return false;
    }
    
    private boolean copyFile(String dsn, String dirIn, String dirOut) {
        String msg = "Copying file '"+dsn+"' from '"+dirIn+"' to '"+dirOut;
        try {
            FileInputStream fis  = new FileInputStream(new File(dirIn+File.separatorChar+
                    dsn));
            FileOutputStream fos = new FileOutputStream(new File(dirOut+File.separatorChar+dsn));
        
            // Copies in 1024-byte chunks, writing only the i bytes actually read, and replaces any
            // existing file of the same name in dirOut.
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i=fis.read(buf))!=-1) {
                fos.write(buf, 0, i); 
            }
            fis.close();
            fos.close();
            debug(msg+"' successful");
            return true;
        } catch (FileNotFoundException e1) {
            error(e1.toString());
        } catch (IOException e2) {
            error(e2.toString());
        }
        debug(msg+"' unsuccessful");
        return false;
    }
    
    /**
     * Probes by writing one byte to a file named "test" in dir and deleting it again. Any
     * exception counts as not writeable. The result of delete() is not checked.
     */
    private boolean istDirWriteable(String dir) {
        String msg = "Directory '"+dir;
        try {
            // Create a test file in the directory.
            FileOutputStream fos = new FileOutputStream(dir+File.separatorChar
                    +"test");
            fos.write(1);
            fos.close();

            // Attempt deleting the test file.
            File f = new File(dir+File.separatorChar
                    +"test");
            f.delete();
        } catch (Exception e) {
            debug(msg+"' not writeable");
            return false;
        }
        debug(msg+"' writeable");
        return true;
    }
    
    private boolean generatePageFlipXml(ANitemList al, String dirIn, String dirOut) {
        // The tail is built before any file is opened, so the caller's list is re-sorted even when
        // pagedataInput.xml is missing.
        String endOfFile = generateEndOfFileText(al);
        try {
            BufferedReader br = new BufferedReader(new FileReader(dirIn+
                    File.separatorChar+"pagedataInput.xml"));
            BufferedWriter bw = new BufferedWriter(new FileWriter(dirOut+
                    File.separatorChar+"pagedata35.xml"));
            String line = "";
            while ((line = br.readLine()) != null) {
                // newLine() uses the platform separator, so line endings of the input are
                // normalised in the output.
                bw.write(line); bw.newLine();
            }
            bw.write(endOfFile);
            bw.flush();
            br.close();
            bw.close();
            return true;
        } catch (FileNotFoundException e1) {
            error(e1.toString());
        } catch (IOException e2) {
            error(e2.toString());
        }
        return false;
    }
    
    /**
     * The ArrayList parameter is cast to ANpageList; any other list type throws
     * ClassCastException. The list is sorted in place by ascending page number, which both the gap
     * filling and the duplicate grouping below depend on.
     */
    private String generateEndOfFileText(ArrayList al) {
        ANpageList pl = (ANpageList) al;
        pl.setSort(ANpageList.SORTBYPGNUM_UP);
        pl.resort();
        String ls = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        sb.append(ls);
        sb.append("<!-- Up to here the file was a copy of pagedataInput.xml;")
          .append(ls);
        sb.append("     from here to the end, the file is automatically generated -->")
          .append(ls);
        sb.append(ls);
        sb.append("	<PageOrder>").append(ls);
        // currentPage counts emitted page slots and, after the gap loop, equals the page number
        // being written. Page numbers below firstPage are never emitted.
        int currentPage=0, firstPage=0; // wir beginnen immer mit ungerader Seitenzahl
        // ueberspringen wir aber einige Seiten am Anfang, koennen wir mit einer
        // geraden Seite beginnen; in dem Fall fuegen wir eine weisse Seite
        // # 0 hinzu
        if (pl.size() > 0) {
            ANpageObject obj = (ANpageObject)pl.get(0);
            firstPage = obj.getPageNum();
            // falls erste Seite "gerade", dann eine Seite zurueck, damit davor
            // eine weisse Seite eingefuegt wird
            if ((firstPage>0) && (firstPage%2==0)) {firstPage--;}
        }
        for (int i = 0; i < pl.size(); i++) {
            currentPage++;
            ANpageObject obj = (ANpageObject)pl.get(i);
            // wenn mehrere Items gleicher Seitennummer, dann nehmen wir das letzte
            // mit Cache-Datei
            int j;
            // Consumes all following entries with the same page number by advancing i past them.
            // The last one with a cache file wins, otherwise the first entry is kept. Example:
            // page 7 entries A (no cache), B (cache), C (cache) give C.
            for (j = i+1; j < pl.size(); j++) {
                ANpageObject o = (ANpageObject)pl.get(j);
                if (o.getPageNum() != obj.getPageNum()){break;}
                i=j; // i, j aktuell und um eins Seitenobjekt verschoben
                if (o.hasCacheFile()) {obj = o;}
            }
            // ergaenze blank pages fuer fehlende Seiten
            for (; currentPage < obj.getPageNum(); currentPage++) {
                if (currentPage >= firstPage) {
                    debug("generateEndOfFileText, added blank page for missing "+
                            "page "+currentPage);
                    sb.append("		<PageData PageFile=\"blankPage.png\" />").append(ls);
                }
            }
            String name = obj.getOvwBasename();
            // An entry without an overview basename is shown as the blank image, so its slot is
            // still filled.
            if ((name == null) || (name.equals(""))) {name = "blankPage.png";}
            // wir sind jetzt bei der akt. Seite und haben auch den Namen
            debug("generateEndOfFileText, page "+currentPage+", name="+name);
            sb.append("		<PageData PageFile=\""+name+"\" />").append(ls);
        }
        // bei ungerader Anzahl von Seiten brauchen wir am Ende noch ne leere Seite
        if ((currentPage>0) && (currentPage%2>0)) {
            debug("generateEndOfFileText, added blank page for missing "+
                    "end page "+(++currentPage));
            sb.append("		<PageData PageFile=\"blankPage.png\" />").append(ls);
        }
        sb.append("	</PageOrder>").append(ls)
          .append(ls);
        // The root closing tag is written here, so the copied input must end without it for the
        // result to be well-formed XML.
        sb.append("</PageflipDataSet>").append(ls);
        return sb.toString();
    }
}
