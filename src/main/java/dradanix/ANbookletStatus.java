/*
 * Booklet status value: an ANstatus whose type is the object ANbookletStatusType.getInstance()
 * returns.
 */
package dradanix;

import java.io.Serializable;

public class ANbookletStatus extends ANstatus implements Serializable {
    private static final String sectionN = "ANbookletStatus";

    public ANbookletStatus(int value) {
        super(ANbookletStatusType.getInstance(), value);
    }
}
