/*
 * Holds one page status value from the ANpageStatusType set and derives its icon file name and
 * tooltip text. join combines two statuses into one. FREIGEGEBEN leaves the other status
 * unchanged, and UNGEPRUEFT overrides everything. Equal statuses stay as they are, while KORREKTUR
 * with KORRIGIERT gives UNGEPRUEFT. The result is the same whichever argument comes first.
 */
package dradanix;

import base.ANlogger;

import java.io.Serializable;

public class ANpageStatus extends ANstatus implements Serializable {
  
  private static final String sectionN = "ANpageStatus";

  public ANpageStatus(int value) {
    // Every page status uses the shared ANpageStatusType instance, which holds the registered
    // values and their display names.
    super(ANpageStatusType.getInstance(), value);
  }

  private static void debug(String line) {
    ANlogger.debug(sectionN+": "+line);
  }

  public String getIconname() {
    
    String iconname = "";
    
    // Values outside the four known statuses get an empty icon name.
    switch (super.getValue()) {
      
      case ANpageStatusType.FREIGEGEBEN           : 
        iconname = "okaytiny.png";
        break;

      case ANpageStatusType.UNGEPRUEFT            : 
        iconname = "eyetiny.png";
        break;
        
      case ANpageStatusType.KORREKTUR             : 
        iconname = "stoptiny.png";
        break;
        
      case ANpageStatusType.KORRIGIERT            : 
        iconname = "atteyetiny.png";
        break;
        
      default: break;
      
    }
    
    return iconname;
  }

  public String getIconBubbleHelp() {
    
    // The tooltip is the display name kept by the base class.
    return super.getDispName(); 
  
  }
  
  /**
   * Returns a status value, not an object, and -1 when tojoin is null or either value is outside
   * 0..3. Example: join(KORREKTUR, FREIGEGEBEN) gives KORREKTUR, and join(KORRIGIERT, KORREKTUR)
   * gives UNGEPRUEFT.
   */
  public static int join(ANstatus value, ANstatus tojoin) {
    
    int res = -1;
    
    if (tojoin != null) {
      
      debug("**join PageStatus: value="+value+", tojoin="+tojoin);

      switch (value.getValue()) {
        
        // 0 ungeprueft
        case ANpageStatusType.UNGEPRUEFT: {
          // An unchecked status absorbs every other: all four cases give UNGEPRUEFT.
          switch (tojoin.getValue()) {
            // 0 ungeprueft
            case ANpageStatusType.UNGEPRUEFT: {
              res = ANpageStatusType.UNGEPRUEFT;
              break;
            }
            // 1 freigegeben
            case ANpageStatusType.FREIGEGEBEN: {
              res = ANpageStatusType.UNGEPRUEFT;
              break;
            }
            // 2 korrektur
            case ANpageStatusType.KORREKTUR: {
              res = ANpageStatusType.UNGEPRUEFT;
              break;
            }
            // 3 korrigiert
            case ANpageStatusType.KORRIGIERT: {
              res = ANpageStatusType.UNGEPRUEFT;
              break;
            }
            default : break;
          }
          break;
        }
        
        // 1 freigegeben
        case ANpageStatusType.FREIGEGEBEN : {
          // FREIGEGEBEN is neutral: the result is the other status itself.
          switch (tojoin.getValue()) {
            // 0 ungeprueft
            case ANpageStatusType.UNGEPRUEFT: {
              res = ANpageStatusType.UNGEPRUEFT;
              break;
            }
            // 1 freigegeben
            case ANpageStatusType.FREIGEGEBEN: {
              res = ANpageStatusType.FREIGEGEBEN;
              break;
            }
            // 2 korrektur
            case ANpageStatusType.KORREKTUR: {
              res = ANpageStatusType.KORREKTUR;
              break;
            }
            // 3 korrigiert
            case ANpageStatusType.KORRIGIERT: {
              res = ANpageStatusType.KORRIGIERT;
              break;
            }
            default : break;
          }
          break;
        }

        // 2 korrektur
        case ANpageStatusType.KORREKTUR : {
          // KORREKTUR is kept only against FREIGEGEBEN or itself; against KORRIGIERT the result is
          // UNGEPRUEFT.
          switch (tojoin.getValue()) {
            // 0 ungeprueft
            case ANpageStatusType.UNGEPRUEFT: {
              res = ANpageStatusType.UNGEPRUEFT;
              break;
            }
            // 1 freigegeben
            case ANpageStatusType.FREIGEGEBEN: {
              res = ANpageStatusType.KORREKTUR;
              break;
            }
            // 2 korrektur
            case ANpageStatusType.KORREKTUR: {
              res = ANpageStatusType.KORREKTUR;
              break;
            }
            // 3 korrigiert
            case ANpageStatusType.KORRIGIERT: {
              res = ANpageStatusType.UNGEPRUEFT;
              break;
            }
            default : break;
          }
          break;
        }

        //3 korrigiert
      case ANpageStatusType.KORRIGIERT : {
        // Mirrors the KORREKTUR row: KORRIGIERT is kept only against FREIGEGEBEN or itself.
        switch (tojoin.getValue()) {
          // 0 ungeprueft
          case ANpageStatusType.UNGEPRUEFT: {
            res = ANpageStatusType.UNGEPRUEFT;
            break;
          }
          // 1 freigegeben
          case ANpageStatusType.FREIGEGEBEN: {
            res = ANpageStatusType.KORRIGIERT;
            break;
          }
          // 2 korrektur
          case ANpageStatusType.KORREKTUR: {
            res = ANpageStatusType.UNGEPRUEFT;
            break;
          }
          // 3 korrigiert
          case ANpageStatusType.KORRIGIERT: {
            res = ANpageStatusType.KORRIGIERT;
            break;
          }
          default : break;
        }
        break;
      }

        default : break;
      
      }
    }
     
    return res;
    
  }
  

}
