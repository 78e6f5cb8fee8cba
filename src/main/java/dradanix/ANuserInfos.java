/*
 * Holds one user's settings from one DradaNix server and supports two operations on them.
 * differsTo compares two servers' views of the same user as a bit mask, which printDiffersResult
 * turns into readable field names. merge folds another server's infos into this one so that the
 * result grants the widest rights. The string fields are never null through the setters or the
 * defaults, which lets merge call equals on them directly.
 */
package dradanix;

import java.io.Serializable;

/**
 * The infos a DradaNix server keeps for one user: permissions, e-mail, company, logo, the topic
 * types the user may view, annotation rights, user type and colour measure. ANclients merges the
 * infos of all servers into one object.
 */
public class ANuserInfos implements Serializable {

    // bits of the allowed topics: one per topic type
    private static final int ALLOW_ORDER = 1;
    /**
     * Each value is a distinct power of two, so a single int can hold any combination of topic
     * types.
     */
    private static final int ALLOW_WORKFLOW = 2;
    private static final int ALLOW_TREEFOLDER = 4;

    // bits of differsTo
    private static final int DIFF_PERMISSIONS = 1;
    /**
     * The bit at position n names DIFF_NAMES[n], so the order of DIFF_NAMES must follow these
     * values.
     */
    private static final int DIFF_ALLOWEDTOPICS = 2;
    private static final int DIFF_EMAIL = 4;
    private static final int DIFF_COMPANY = 8;
    private static final int DIFF_LOGO = 16;
    private static final int DIFF_ANNO = 32;
    private static final int DIFF_USERTYPE = 64;
    private static final int DIFF_COLORMEASURE = 128;

    private static final String[] DIFF_NAMES = { "permissions", "allowed topics", "e-mail",
            "company", "logo", "annotation rights", "user type", "colour measure" };

    private String userID;
    /**
     * -1 is below any non-negative value, so merge's Math.max lets any other server's permission
     * replace the unset value.
     */
    private int permissions = -1;
    private String email = "";
    private String company = "";
    private String logo = "";
    /**
     * Users may view orders until setAllowedTopics says otherwise.
     */
    private int allowedTopics = ALLOW_ORDER;
    private boolean readAnno = true;
    private boolean deleteAnno = true;
    /**
     * Stays null until setAnno gives a value; merge only fills it while it is still null.
     */
    private String annoPerms = null;
    private int userType = -1;
    private int colorMeasure = -1;

    public ANuserInfos(String userID) {
        this.userID = userID;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setEMail(String email) {
        // A null argument is stored as "", because merge tests emptiness with email.equals("") and
        // would throw on null.
        this.email = (email == null) ? "" : email;
    }

    public String getEMail() {
        return email;
    }

    public void setCompany(String company) {
        this.company = (company == null) ? "" : company;
    }

    public String getCompany() {
        return company;
    }

    public void setLogo(String logo) {
        this.logo = (logo == null) ? "" : logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setAllowedTopics(int allowedTopics) {
        this.allowedTopics = allowedTopics;
    }

    public boolean allowViewOrder() {
        return (allowedTopics & ALLOW_ORDER) != 0;
    }

    public boolean allowViewWorkflow() {
        return (allowedTopics & ALLOW_WORKFLOW) != 0;
    }

    public boolean allowViewTreeFolder() {
        return (allowedTopics & ALLOW_TREEFOLDER) != 0;
    }

    public void setAnno(boolean readAnno, boolean deleteAnno, String annoPerms) {
        this.readAnno = readAnno;
        this.deleteAnno = deleteAnno;
        this.annoPerms = annoPerms;
    }

    public boolean getReadAnno() {
        return readAnno;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public void setColorMeasure(int colorMeasure) {
        this.colorMeasure = colorMeasure;
    }

    private static boolean differ(Object a, Object b) {
        // Null-safe comparison: two nulls count as equal, and a null against a non-null counts as
        // a difference.
        return (a == null) ? (b != null) : !a.equals(b);
    }

    /**
     * Bit mask of the fields in which other differs from this; 0 when they are equal or other is
     * null.
     */
    public int differsTo(ANuserInfos other) {
        // A missing counterpart is reported as "no difference", not as a difference in every
        // field.
        if (other == null) {
            return 0;
        }
        int diff = 0;
        if (permissions != other.permissions) diff |= DIFF_PERMISSIONS;
        if (allowedTopics != other.allowedTopics) diff |= DIFF_ALLOWEDTOPICS;
        if (differ(email, other.email)) diff |= DIFF_EMAIL;
        if (differ(company, other.company)) diff |= DIFF_COMPANY;
        if (differ(logo, other.logo)) diff |= DIFF_LOGO;
        // Both annotation flags and the annotation permission string share the one DIFF_ANNO bit.
        if (readAnno != other.readAnno || deleteAnno != other.deleteAnno
                || differ(annoPerms, other.annoPerms)) diff |= DIFF_ANNO;
        if (userType != other.userType) diff |= DIFF_USERTYPE;
        if (colorMeasure != other.colorMeasure) diff |= DIFF_COLORMEASURE;
        return diff;
    }

    /**
     * Makes this the union of both: all allowed topic types and annotation rights, the higher
     * permission and user type, and the first non-empty e-mail, company and logo.
     */
    public void merge(ANuserInfos other) {
        if (other == null) {
            return;
        }
        // Or-ing the masks gives the union: order (1) merged with workflow (2) becomes 3, so both
        // topic types are allowed.
        allowedTopics |= other.allowedTopics;
        permissions = Math.max(permissions, other.permissions);
        userType = Math.max(userType, other.userType);
        // colorMeasure also takes the higher value, although the javadoc does not list it.
        colorMeasure = Math.max(colorMeasure, other.colorMeasure);
        // The first non-empty value wins: this object's value is kept, and other's value is taken
        // only when this one is "".
        if (email.equals("")) email = other.email;
        if (company.equals("")) company = other.company;
        if (logo.equals("")) logo = other.logo;
        if (annoPerms == null) annoPerms = other.annoPerms;
        // A right granted by either server stays granted.
        readAnno |= other.readAnno;
        deleteAnno |= other.deleteAnno;
    }

    /** The names of the fields in a differsTo mask, e.g. "e-mail, company". */
    public static String printDiffersResult(int diff) {
        StringBuilder sb = new StringBuilder();
        // Walks the bits in DIFF_NAMES order, e.g. diff 12 (4|8) gives bits 2 and 3, which yields
        // "e-mail, company".
        for (int bit = 0; bit < DIFF_NAMES.length; bit++) {
            if ((diff & (1 << bit)) != 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(DIFF_NAMES[bit]);
            }
        }
        // A mask of 0, or one with no known bit, gives "no difference" instead of an empty string.
        return (sb.length() == 0) ? "no difference" : sb.toString();
    }

    @Override
    public String toString() {
        return userID + ": perm=" + permissions + ", email=" + email + ", company=" + company
                + ", logo=" + logo + ", allowedTopics=" + allowedTopics + ", readAnno=" + readAnno
                + ", deleteAnno=" + deleteAnno + ", annoPerms=" + annoPerms + ", userType="
                + userType + ", colorMeasure=" + colorMeasure;
    }
}
