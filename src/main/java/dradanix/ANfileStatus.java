package dradanix;

import java.io.Serializable;

public class ANfileStatus extends ANstatus implements Serializable {
    private static final String sectionN = "ANfileStatus";

    public ANfileStatus(int value) {
        super(ANfileStatusType.getInstance(), value);
    }

    /**
     * zu diesem Status das 
     * zugehoerige Icon als String liefern
     */
    public String getIconname() {
        // Values other than the three known ones give "".
        String iconname = "";

        switch (super.getValue()) {
        case ANfileStatusType.UNGEPRUEFT:
            iconname = "eyetiny.png";
            break;
        case ANfileStatusType.OKAY:
            iconname = "okaytiny.png";
            break;
        case ANfileStatusType.FEHLER:
            iconname = "stoptiny.png";
            break;
        }
        return iconname;
    }

    /**
     * zu diesem Status die 
     * zugehoerige Beschreibung fuer bubblehelp liefern
     */
    public String getIconBubbleHelp() {
        // The bubble help text is the display name of this status.
        return super.getDispName();
    }
}
