/*
 * Singleton defining the four page status values 0 to 3. Each is registered with a colour, a
 * bundle key for its display name and whether it can be selected. Only KORREKTUR and FREIGEGEBEN
 * are selectable.
 */
package dradanix;

import java.io.Serializable;

public class ANpageStatusType extends ANstatusType implements Serializable {
  
  private static final String sectionN = "ANpageStatusType";

  public static final int  UNGEPRUEFT  = 0;  
  public static final int  FREIGEGEBEN = 1;  
  public static final int  KORREKTUR   = 2;  
  public static final int  KORRIGIERT  = 3;  

  private static ANpageStatusType instance = new ANpageStatusType();
  
  /**
   * Status=Wert,FarbstringRGB,Name,isArchivStatus registrieren
   */
  private ANpageStatusType() {
    
    register(ANpageStatusType.KORRIGIERT    ,BLUE, "ANpageStatusType.corrected" , NOT_SELECTABLE);
    register(ANpageStatusType.UNGEPRUEFT    ,YELLOW, "ANpageStatusType.unchecked" , NOT_SELECTABLE);
    register(ANpageStatusType.KORREKTUR     ,RED, "ANpageStatusType.forcorrection", SELECTABLE);
    register(ANpageStatusType.FREIGEGEBEN   ,GREEN, "ANpageStatusType.ready", SELECTABLE);

  }
  
  
  /**
   * Hands out the one instance that is created when the class loads.
   */
  public static ANpageStatusType getInstance() {
    if (instance == null) {
      instance = new ANpageStatusType();
    }
    return instance;
  }
  
}
