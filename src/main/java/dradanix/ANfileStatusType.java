/*
 * Singleton registry of the three file check states, coloured yellow for unchecked, red for error
 * and green for okay; unchecked is not selectable, error and okay are.
 */
package dradanix;

import java.io.Serializable;

public class ANfileStatusType extends ANstatusType implements Serializable {
    private static final String sectionN = "ANfileStatusType";
    public static final int UNGEPRUEFT = 0;
    public static final int OKAY = 1;
    public static final int FEHLER = 2;

    /**
     * Built when the class loads; getInstance only rebuilds it if the field is null.
     */
    private static ANfileStatusType instance = new ANfileStatusType();

    private ANfileStatusType() {
        register(ANfileStatusType.UNGEPRUEFT, YELLOW,
            "ANfileStatusType.unchecked", NOT_SELECTABLE);
        register(ANfileStatusType.FEHLER, RED,
            "ANfileStatusType.error", SELECTABLE);
        register(ANfileStatusType.OKAY, GREEN,
            "ANfileStatusType.okay", SELECTABLE);
    }

    public static ANfileStatusType getInstance() {
        if (instance == null) {
            instance = new ANfileStatusType();
        }
        return instance;
    }
}
