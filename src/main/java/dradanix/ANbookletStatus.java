package dradanix;

import java.io.Serializable;

public class ANbookletStatus extends ANstatus implements Serializable {
    private static final String sectionN = "ANbookletStatus";

    public ANbookletStatus(int value) {
        super(ANbookletStatusType.getInstance(), value);
    }

    /**
     * zu diesem Status das 
     * zugehoerige Icon als String liefern
     */
    public String getIconname() {
        // Values other than the three known ones give "".
        String iconname = "";

        switch (super.getValue()) {
        case ANbookletStatusType.UNGEPRUEFT:
            iconname = "eyetiny.png";
            break;
        case ANbookletStatusType.OKAY:
            iconname = "okaytiny.png";
            break;
        case ANbookletStatusType.FEHLER:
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
        return super.getDispName();
    }
}
