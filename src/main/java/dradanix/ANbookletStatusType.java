package dradanix;

import java.io.Serializable;

public class ANbookletStatusType extends ANstatusType implements Serializable {
    private static final String sectionN = "ANbookletStatusType";
    
    /**
     * These values must match the ones registered in the constructor.
     */
    public static final int UNGEPRUEFT =    0;
    public static final int OKAY =          1;
    public static final int FEHLER =        2;
    
    /**
     * Created when the class loads, so every booklet status shares this one instance.
     */
    private static ANbookletStatusType instance = new ANbookletStatusType();
    
    private ANbookletStatusType() {
        register(UNGEPRUEFT, "rgb(255, 255, 255)", 
            "ANbookletStatusType.unchecked", false);
        
        register(FEHLER,     "rgb(255, 255, 255)", 
            "ANbookletStatusType.error", true);
        register(OKAY,       "rgb(255, 255, 255)", 
            "ANbookletStatusType.okay", true);
    }
    
    public static ANbookletStatusType getInstance() {
        if (instance == null) {
            instance = new ANbookletStatusType();
        }
        return instance;
    }
}
