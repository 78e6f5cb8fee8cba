package dradanix;

import java.io.Serializable;

public class ANannoStatusType extends ANstatusType implements Serializable {
    private static final String sectionN = "ANannoStatusType";
    
    /**
     * These values are what ANannoStatus switches on. They must stay distinct and must match the
     * values registered below.
     */
    public static final int ANS_EMPTY =   0;
    public static final int ANS_NEW =     1;
    public static final int ANS_WORK =    2;
    public static final int ANS_READY =   3;
    public static final int ANS_ERROR =   4;
    public static final int ANS_NOTE =    5;
    
    /**
     * Created when the class loads, so getInstance normally returns this same object.
     */
    private static ANannoStatusType instance = new ANannoStatusType();
    
    private ANannoStatusType() {
        // Registration runs once per instance. Each status gets a color, a display key and a flag.
        register(ANS_ERROR,  "rgb(215, 175, 175)", 
            "ANannoStatusType.error", false);
        
        register(ANS_NEW,    "rgb(215, 175, 175)", 
            "ANannoStatusType.new", true);
        register(ANS_WORK,   "rgb(215, 215, 155)", 
            "ANannoStatusType.work", true);
        register(ANS_READY,  "rgb(175, 215, 175)", 
            "ANannoStatusType.ready", true);
        
        register(ANS_NOTE,   "rgb(125, 125, 215)", 
            "ANannoStatusType.note", false);
        register(ANS_EMPTY,  "rgb(255, 255, 155)", 
            "ANannoStatusType.empty", false);
    }
    
    public static ANannoStatusType getInstance() {
        if (instance == null) {
            instance = new ANannoStatusType();
        }
        return instance;
    }
}
