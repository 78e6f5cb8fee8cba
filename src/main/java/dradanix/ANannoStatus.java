/*
 * Binds annotation states to the shared ANannoStatusType registry and adds static helpers that map
 * a status to an icon file, to its help text, and to a combined status. join folds one more status
 * into a running result, so a set of annotations can be summed up in one status by calling it
 * repeatedly with the previous result as left.
 */
package dradanix;

import base.ANlogger;

import java.io.Serializable;

public class ANannoStatus extends ANstatus implements Serializable {
    private static final String sectionN = "ANannoStatus";
    
    public ANannoStatus(int value) {
        super(ANannoStatusType.getInstance(), value);
    }
    
    private static void debug(String msg) {
        ANlogger.debug(sectionN + ": " + msg);
    }
    
    /**
     * zu diesem Status das zugehoerige Icon als String liefern
     */
    public static String getIconname(ANstatus status) {
        // A value without a case, i.e. outside the six codes, yields "".
        String iconname = "";
        
        switch (status.getValue()) {
        case ANannoStatusType.ANS_NEW:
            iconname = "atteyetiny.png";
            break;
        case ANannoStatusType.ANS_EMPTY:
            iconname = "transparent-1x1.png";
            break;
        case ANannoStatusType.ANS_WORK:
            iconname = "warntiny.png";
            break;
        case ANannoStatusType.ANS_READY:
            iconname = "okaytiny.png";
            break;
        case ANannoStatusType.ANS_ERROR:
            iconname = "tinyErrorGlyph.png";
            break;
        case ANannoStatusType.ANS_NOTE:
            iconname = "comment.gif";
            break;
        }   
        
        return iconname;
    }
    
    /**
     * zu diesem Status die zugehoerige Beschreibung fuer bubblehelp liefern
     */
    public static String getIconBubbleHelp(ANstatus status) {
        return status.getDispName();
    }
    
    /**
     * berechnet ein zusammengefasstes Ergebnis aus einem 
     * vorhandenes Ergebnis, und einem neuen (tojoin)
     */
    public static int join(ANstatus /* actuell */ left, ANstatus /* neu */ tojoin) {
        // -1 comes back when either argument is null or when left holds a value that none of the
        // cases below handles.
        int res = -1;
        
        if (left == null || tojoin == null)
            return res;
        
        /*
         * ERROR setzt sich immer durch;
         * bei EMPTY oder READY gilt der neue Status
         */
        switch (left.getValue()) {
        // EMPTY takes over the new value unchanged; e.g. EMPTY joined with READY gives READY.
        case ANannoStatusType.ANS_EMPTY:
            res = tojoin.getValue();
            break;
            
        // ERROR stays once reached: every later join with ERROR on the left keeps ERROR.
        case ANannoStatusType.ANS_ERROR:
            res = ANannoStatusType.ANS_ERROR;
            break;
            
        // From NEW only ERROR and WORK change the result; READY, NOTE, EMPTY and NEW keep NEW.
        case ANannoStatusType.ANS_NEW:
            switch (tojoin.getValue()) {
            case ANannoStatusType.ANS_ERROR:
                res = ANannoStatusType.ANS_ERROR;
                break;
            case ANannoStatusType.ANS_NEW:
                res = ANannoStatusType.ANS_NEW;
                break;
            case ANannoStatusType.ANS_READY:
                res = ANannoStatusType.ANS_NEW;
                break;
            case ANannoStatusType.ANS_NOTE:
                res = ANannoStatusType.ANS_NEW;
                break;
            case ANannoStatusType.ANS_WORK:
                res = ANannoStatusType.ANS_WORK;
                break;
            case ANannoStatusType.ANS_EMPTY:
                res = ANannoStatusType.ANS_NEW;
                break;
            }
            break;
            
        // From NOTE only ERROR and NEW change the result; everything else keeps NOTE.
        case ANannoStatusType.ANS_NOTE:
            switch (tojoin.getValue()) {
            case ANannoStatusType.ANS_ERROR:
                res = ANannoStatusType.ANS_ERROR;
                break;
            case ANannoStatusType.ANS_NEW:
                res = ANannoStatusType.ANS_NEW;
                break;
            case ANannoStatusType.ANS_WORK:
                res = ANannoStatusType.ANS_NOTE;
                break;
            case ANannoStatusType.ANS_READY:
                res = ANannoStatusType.ANS_NOTE;
                break;
            case ANannoStatusType.ANS_NOTE:
                res = ANannoStatusType.ANS_NOTE;
                break;
            case ANannoStatusType.ANS_EMPTY:
                res = ANannoStatusType.ANS_NOTE;
                break;
            }
            break;
            
        // From WORK, ERROR and NOTE take over while NEW, READY and EMPTY keep WORK. Together with
        // the NEW and NOTE cases the outcome of a fold depends on order: NEW, then WORK, then NOTE
        // ends as NOTE, but NEW, then NOTE, then WORK ends as WORK.
        case ANannoStatusType.ANS_WORK:
            switch (tojoin.getValue()) {
            case ANannoStatusType.ANS_ERROR:
                res = ANannoStatusType.ANS_ERROR;
                break;
            case ANannoStatusType.ANS_NEW:
                res = ANannoStatusType.ANS_WORK;
                break;
            case ANannoStatusType.ANS_WORK:
                res = ANannoStatusType.ANS_WORK;
                break;
            case ANannoStatusType.ANS_NOTE:
                res = ANannoStatusType.ANS_NOTE;
                break;
            case ANannoStatusType.ANS_READY:
                res = ANannoStatusType.ANS_WORK;
                break;
            case ANannoStatusType.ANS_EMPTY:
                res = ANannoStatusType.ANS_WORK;
                break;
            }
            break;
            
        // READY takes over the new value, so READY joined with EMPTY gives EMPTY, while EMPTY
        // joined with READY gives READY.
        case ANannoStatusType.ANS_READY:
            res = tojoin.getValue();
            break;
        }
        
        return res;
    }
}
