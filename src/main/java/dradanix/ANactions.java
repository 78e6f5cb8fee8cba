/*
 * Keeps the actions registered for a page and finds the one a servlet request triggered. getAction
 * walks the registrations in insertion order: a name containing "*" matches any parameter whose
 * name starts with the part before the last star, and the rest of that parameter name, with an
 * image ".x"/".y" suffix cut off, becomes the value; any other name matches a non-empty parameter
 * of the same name. If nothing matches, the base name of an image-button parameter is looked up
 * among the registrations. Every hit is returned as a new ANaction, so the registered entries keep
 * their empty value.
 */
package dradanix;

import base.ANlogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class ANactions extends ArrayList {
    private static final String sectionN = "ANactions";
    
    private void debug(String msg) {
        ANlogger.debug(sectionN + ": " + msg);
    }
    
    /**
     * Registered entries start with an empty value; getAction never changes them and returns
     * copies instead.
     */
    public void register(String name, int actionId) {
        add(new ANaction(actionId, name, ""));
    }
    /**
     * sucht im request nach allen parameter-Namen, und findet es 'actioname'/>=0
     * wenn a.hasValueInNameSpec()
     */
    private String getValueFromParamName(
        HttpServletRequest request, String baseName) 
    {
        // Returns the rest of the first parameter name, in the request's enumeration order, that
        // starts with baseName; e.g. baseName "del" and parameter "del17.x" give "17.x". A
        // parameter equal to baseName gives "" rather than null, which getAction still counts as a
        // match.
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if (name != null && name.startsWith(baseName)) {
                return name.substring(baseName.length());
            }
        }
        
        return null;
    }
    
    /**
     * mittels Parameter.name endet auf .y oder .x
     * laesst welcher ImageInput Typ gedrueckt wurde
     */
    private String searchForImageInputAction(HttpServletRequest request) {
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            // A ".y" marker is looked for before ".x", and the first parameter holding either
            // decides; e.g. "EditPrintfile.value.x" gives "EditPrintfile.value".
            int pos = name.lastIndexOf(".y");
            if (pos <= -1) pos = name.lastIndexOf(".x");
            if (pos > -1) {
                String basename = name.substring(0, pos);
                debug("searchForImageInputAction: found baseName=" + basename);
                return basename;
            }
        }
        return null;
    }
    
    /**
     * Exact, case-sensitive comparison; with duplicate names the first registration wins.
     */
    private ANaction searchName(String name) {
        Iterator it = iterator();
        while (it.hasNext()) {
            ANaction item = (ANaction)it.next();
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Requires a "*" in name, otherwise substring(0, -1) throws; getAction only calls it after
     * hasValueInNameSpec returned true.
     */
    private String stripNameFromNameWithValue(String name) {
        return name.substring(0, 
            name.lastIndexOf("*"));
    }
    /**
     * Cuts at the last ".y" or, if there is none, at the last ".x"; null passes through so
     * getAction can tell that no parameter matched.
     */
    private String stripCoordFromName(String name) {
        if (name == null) return null;
        
        if (name.lastIndexOf(".y") > -1) {
            return name.substring(0, name.lastIndexOf(".y")); 
        }
        if (name.lastIndexOf(".x") > -1) {
            return name.substring(0, name.lastIndexOf(".x")); 
        }
        return name;
    }
    
    /**
     * hier geht es um die Fleischwerdung eines Action, 
     * d.h. er sucht unter den gesuchten Actions, ob
     * dieses dem vom request gleicht
     */
    public ANaction getAction(HttpServletRequest request) {
        String param = "";
        Iterator it = iterator();
        while (it.hasNext()) {
            ANaction regAction = (ANaction)it.next();
            if (regAction.hasValueInNameSpec()) {
                
                String basename = stripNameFromNameWithValue(regAction.name());
                String value = getValueFromParamName(
                    request, basename);
                
                // E.g. "17.x" becomes "17", so the value is the same whichever image coordinate
                // the browser sent.
                value = stripCoordFromName(value);
                
                if (value != null) {
                    debug("getAction: returning action=" + regAction.name() +
                        ", value="+ value + "...");
                    
                    return new ANaction(regAction.id(), regAction.name(), value);
                }
                // Star entries never fall through to the plain-name check below.
                continue;
            }
            // A parameter that is present but empty does not count, so blank form fields trigger
            // no action.
            if ((param = request.getParameter(
                regAction.name())) != null && !param.equals(""))
            {
                debug("getAction: returning action=" + regAction.name() +
                    ", value="+ param + "...");
                    
                return new ANaction(regAction.id(), regAction.name(), param);
            }
        }
        
        // kann es sein, dass jetzt ein html-input type='image' im 
        // request steckt, und in Parameter.name
        // ...und zwar "EditPrintfile.value.x" und ".y"?
        
        param = searchForImageInputAction(request);
        
        // Only reached when no registration matched directly; the whole base name must equal a
        // registered name, and that base name is also returned as the value.
        if (param != null && !param.equals("")) {
            // gucken, ob wir hier eines aus der action-list wiedererkennen:
            ANaction regAction = searchName(param);
            if (regAction != null) {
                
                debug("getAction: returning action=" + regAction.name() +
                    ", value="+ param + "...");
                
                return new ANaction(regAction.id(), regAction.name(), param);
            }
        }
        
        // Null tells the caller that the request carries no registered action.
        return null;
    }
}
