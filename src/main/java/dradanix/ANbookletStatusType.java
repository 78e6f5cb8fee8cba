/*
 * Singleton registry of three booklet check states, unchecked, error and okay, all drawn in the
 * default colour; only error and okay are marked selectable.
 */
package dradanix;

import java.io.Serializable;

public class ANbookletStatusType extends ANstatusType implements Serializable {
    private static final String sectionN = "ANbookletStatusType";
    
    public static final int UNGEPRUEFT =    0;
    public static final int OKAY =          1;
    public static final int FEHLER =        2;
    
    /**
     * Built when the class loads, so getInstance normally returns this object without the null
     * branch.
     */
    private static ANbookletStatusType instance = new ANbookletStatusType();
    
    private ANbookletStatusType() {
        register(UNGEPRUEFT, DEFAULT_COLOR, 
            "ANbookletStatusType.unchecked", NOT_SELECTABLE);
        
        register(FEHLER,     DEFAULT_COLOR, 
            "ANbookletStatusType.error", SELECTABLE);
        register(OKAY,       DEFAULT_COLOR, 
            "ANbookletStatusType.okay", SELECTABLE);
    }
    
    public static ANbookletStatusType getInstance() {
        if (instance == null) {
            instance = new ANbookletStatusType();
        }
        return instance;
    }
}
