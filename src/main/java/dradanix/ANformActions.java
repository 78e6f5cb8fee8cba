/*
 * Keeps registered actions in registration order and works out which one an HTTP request
 * triggered. getAction checks the request's parameter names against each entry. A plain name
 * matches a parameter with a non-empty value. A name with a value spec matches as a prefix, and
 * the rest of the parameter name, minus an image-button ".x"/".y", becomes the value. Image-button
 * names are tried last. findAction instead compares one parameter's value with the registered
 * names. The first matching entry wins.
 */
package dradanix;

import base.ANlogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Стек action's, сравниваем action и его значение <br>
 * полученный в запросе HTTP, с внесенными данными <br>
 * Если это совпадает вернем запрошенное действие 
 */

public class ANformActions extends ArrayList {
  
  private static final String sectionN = "ANformActions";
  
  private void debug(String line) {
    ANlogger.debug(sectionN + ": "+line);
  }

  /**
   * зарегистрируем действие с его именем и id
   * @param name
   * @param id
   */
  public void register(String name, int id) {

    // Registered entries carry an empty value. getAction answers with a new ANaction holding the
    // same id and name plus the value taken from the request.
    add(new ANaction(id, name, ""));

  }

  /**
   * возвращаем остаток имени первого параметра, которое начинается
   * с baseName, или null
   * 
   * @param req
   * @param baseName
   * @return
   */
  private String getValueFromParamName(HttpServletRequest req, String baseName) {
  
    String name;
    
    // Returns at the first name, in the request's enumeration order, that starts with baseName. A
    // parameter named exactly baseName gives the value "".
    Enumeration e = req.getParameterNames();
    while (e.hasMoreElements()) {
      name = (String)e.nextElement();
      if (name != null && name.startsWith(baseName)) {
        return name.substring(baseName.length());
      }
    }

    return null;
  }

  /**
   * ищем имя параметра с координатами .x/.y (image input)
   * и возвращаем имя до них, или null
   * 
   * @param req
   * @return
   */
  private String searchForImageInputAction(HttpServletRequest req) {
    
    String name=null;
    int pos;
    
    Enumeration e = req.getParameterNames();
    while (e.hasMoreElements()) {
      name = (String)e.nextElement();
      // ".y" is looked for before ".x", so "save.y" and "save.x" both give "save". lastIndexOf
      // finds the marker anywhere in the name, not only at its end.
      pos = name.lastIndexOf(".y");
      if (pos <= -1) { 
        pos = name.lastIndexOf(".x");
      }
      if (pos > -1) {
        String basename = name.substring(0, pos);
        debug("searchForImageInputAction: found baseName="+basename);
        return basename;
      }
    }

    return null;
    
  }

  /**
   * found registered action iff name equals regActionName
   * @param name
   * @return
   */
  private ANaction searchName(String name) {
    Iterator it = this.iterator();
    ANaction item;
    while (it.hasNext()) {
     item = (ANaction)it.next();
     if (item.name().equals(name)) {
       return item;
     }
    }
    return null;
  }
  
  private String stripNameFromNameWithValue(String name) {
    
    // Everything before the last "*" of a registered name is the prefix that parameter names are
    // matched against; for example, "edit*" gives "edit".
    return name.substring(0, name.lastIndexOf("*"));
  
  }

  private String stripCoordFromName(String name) {
    
    // A null from getValueFromParamName passes through, so "no such parameter" stays distinct from
    // an empty value.
    if (name == null) {
      return null;
    } else if (name.lastIndexOf(".y") > -1) {
      return name.substring(0, name.lastIndexOf(".y"));
    } else if (name.lastIndexOf(".x") > -1) {
      return name.substring(0, name.lastIndexOf(".x"));
    } else {
      return name;
    }
    
  }

  /**
   * найдем действие iff значение действия зарегистрированного находится 
   * в действии id из параметра запроса
   * @param req
   * @return 
   */
  public ANaction getAction(HttpServletRequest req) {
    
    Iterator it = this.iterator();
    ANaction regAction;
    String param="";
    String basename, value;

    while (it.hasNext()) {
     regAction = (ANaction)it.next();
     // Example: with "edit*" registered and a parameter named "edit42.x", the prefix "edit" leaves
     // "42.x", which is stripped to the value "42".
     if (regAction.hasValueInNameSpec()) {
       basename = stripNameFromNameWithValue(regAction.name());
       value = getValueFromParamName(req, basename);
       value = stripCoordFromName(value);
       if (value != null) {
         debug("getAction: returning action="+regAction.name()+", value="+value+"...");
         return new ANaction(regAction.id(), regAction.name(), value);
       }
     } else if ((param=req.getParameter(regAction.name())) != null && !param.equals("")) {
       debug("getAction: returning action="+regAction.name()+", value="+param+"...");
       return new ANaction(regAction.id(), regAction.name(), param);
     }
    }

    // This step is reached only when no entry matched directly. The image-button base name must
    // equal a registered name exactly, and it is also returned as the value.
    param = searchForImageInputAction(req);
    if (param != null && !param.equals("")) {
       regAction = searchName(param);
       if (regAction != null) {
         debug("getAction: returning action="+regAction.name()+", value="+param+"...");
         return new ANaction(regAction.id(), regAction.name(), param);
        }
    }
    
    return null;
  }

  /**
   * A prefix match on a value-spec name yields the rest as value; for example, action=edit42 with
   * "edit*" gives "42". An exact name match returns the registered entry itself, not a new one.
   */
  public ANaction findAction(HttpServletRequest req, String actionParamName) {
    
    Iterator it;
    ANaction regAction;
    String param=null;
    String value, basename;
    
    if ((param=req.getParameter(actionParamName)) != null && !param.equals("")) {
      debug("findAction: found action="+param+"...");
      it = this.iterator();
      while (it.hasNext()) {
       regAction = (ANaction)it.next();
       if (regAction.hasValueInNameSpec()) {
         basename = stripNameFromNameWithValue(regAction.name());
         if (param.indexOf(basename) == 0) {
           value = param.substring(basename.length());
           value = stripCoordFromName(value);
           if (value != null) {
             debug("findAction: returning action="+regAction.name()+", value="+value+"...");
             return new ANaction(regAction.id(), regAction.name(), value);
           }
         }
       } else {
         if (regAction.name().equals(param)) {
           return regAction;
         }
       }
      }
    }
  
    return null;
  }

  public ANaction findAction(HttpServletRequest req) {
    
	  // Uses the request parameter named "action".
	  return findAction(req, "action");
    
  }

}
