/*
 * Singleton registry of the six annotation status codes, each registered with a colour, a
 * display-name key and whether a user may pick it. The instance is built when the class loads;
 * getInstance builds a new one only if the field is null.
 */
package dradanix;

import java.io.Serializable;

public class ANannoStatusType extends ANstatusType implements Serializable {
    private static final String sectionN = "ANannoStatusType";
    
    /**
     * Codes 0 to 5 are the values that ANannoStatus.getIconname and join switch on.
     */
    public static final int ANS_EMPTY =   0;
    public static final int ANS_NEW =     1;
    public static final int ANS_WORK =    2;
    public static final int ANS_READY =   3;
    public static final int ANS_ERROR =   4;
    public static final int ANS_NOTE =    5;
    
    private static ANannoStatusType instance = new ANannoStatusType();
    
    private ANannoStatusType() {
        // ERROR, NOTE and EMPTY are not selectable, which leaves NEW, WORK and READY as the states
        // a user can choose.
        register(ANS_ERROR,  RED, 
            "ANannoStatusType.error", NOT_SELECTABLE);
        
        register(ANS_NEW,    RED, 
            "ANannoStatusType.new", SELECTABLE);
        register(ANS_WORK,   YELLOW, 
            "ANannoStatusType.work", SELECTABLE);
        register(ANS_READY,  GREEN, 
            "ANannoStatusType.ready", SELECTABLE);
        
        register(ANS_NOTE,   "rgb(125, 125, 215)", 
            "ANannoStatusType.note", NOT_SELECTABLE);
        register(ANS_EMPTY,  "rgb(255, 255, 155)", 
            "ANannoStatusType.empty", NOT_SELECTABLE);
    }
    
    public static ANannoStatusType getInstance() {
        if (instance == null) {
            instance = new ANannoStatusType();
        }
        return instance;
    }
}
