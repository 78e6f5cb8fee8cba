/*
 * Wraps the request methods inherited from ANprotocol in calls that return ready-made list and
 * object types for the client. Most request methods send one request through super (getOrderPages
 * sends two) and treat a null reply as failure, returning null, false or -1. Otherwise they read
 * the reply's nested SReqObj arrays by fixed element index and skip optional fields when a record
 * is too short. Topic lists come from requestTopicList and item lists from the shared
 * getTopicItems. getOrderPages and the overview-image copies then pair reply entries with those
 * item lists by position. The static getTopicListIsOldVersion flag is shared by all instances and
 * is set while topic records are read.
 */
package dradanix;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;
import client_server.SReqObj;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import lists.ANbookletList;
import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANitemList;
import lists.ANorderList;
import lists.ANpageList;
import lists.ANtreeFolderList;
import lists.ANuploadedFileList;
import lists.ANworkflowList;

import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANfileObject;
import objects.ANhistoryObject;
import objects.ANitemObject;
import objects.ANorderObject;
import objects.ANpageObject;
import objects.ANtopicObject;
import objects.ANworkflowObject;

import tree.ANtree;

/**
 * The three constructors differ only in whether the port and encoding are passed in or taken from
 * the superclass's DEFAULT_PORT and DEFAULT_ENCODING.
 */
public class ANclient extends ANprotocol implements Serializable
{
    /**
     * Shared by every instance. The topic-list readers set it to true as soon as one record has
     * three or fewer elements, meaning it carries no cc and bcc fields. Nothing in this class sets
     * it back to false.
     */
    public static boolean getTopicListIsOldVersion = false;

    private static final long serialVersionUID = -8717671986526504937L;
    private static final String sectionN = "ANclient";
    /**
     * Written only through setUserAuthorization and read only through userHasAuthorization; no
     * request method in this class consults it.
     */
    private boolean userAuthorized = false;


    public ANclient( String host, int serverPort, String encoding )
    {
        super( host, serverPort, encoding );
    }

    public ANclient( String host )
    {
        super( host, DEFAULT_PORT, DEFAULT_ENCODING );
    }

    public ANclient( String host, int serverPort )
    {
        super( host, serverPort, DEFAULT_ENCODING );
    }

    private void debug( String msg )
    {
        ANlogger.debug( sectionN + ": " + msg );
    }

    public void setUserAuthorization( boolean hasPermission )
    {
        this.userAuthorized = hasPermission;
    }

    public boolean userHasAuthorization()
    {
        return userAuthorized;
    }

    /**
     * The value returned by requestSendClientID is not examined, so a failed send is not reported
     * to the caller; setHostName below behaves the same way.
     */
    public void sendClientID( String clientID )
    {
        super.requestSendClientID( clientID );
    }

    public void setHostName( String hostName )
    {
        debug( "setHostName: Sending hostName [" + hostName + "] to ANserver!" );
        super.requestSetHostName( hostName );
    }

    /**
     * Returns -1 when the server gives no reply. Otherwise it passes the first integer element of
     * the reply through unchanged, so callers must treat -1 as denial.
     */
    public int checkPassword( String userID, String password )
    {
        SReqObj result;
        if( ( result = requestCheckPassword( userID, password ) ) == null )
        {
            // The parameter is overwritten and then nulled on both paths, so this method holds no
            // reference to the clear-text password after the request. The caller's own reference
            // is not affected by this.
            password = "*****************";
            password = null;
            debug( "checkPassword: Access for " + userID + " denied!" );
            return -1;
        }
        password = "*****************";
        password = null;
        debug( "checkPassword: Access granted" );
        return result.getIntElement( 0 );
    }

    /**
     * Succeeds only when a reply arrives and its exit code is 0. A null reply and any non-zero
     * exit code both yield false, so the caller cannot tell a lost connection from a rejected
     * change.
     */
    public boolean changePassword( String userID, String oldPassword, String newPassword )
    {
        SReqObj result;
        result = super.requestChangePassword( userID, oldPassword, newPassword );
        oldPassword = "**************";
        oldPassword = null;
        newPassword = "**************";
        newPassword = null;
        if( result == null ) return false;
        if( result.getExitCode() != 0 ) return false;
        return true;
    }

    // topicType: 0 = order, 1 = workflow, 2 = tree folder
    // displayMode: 0 = PDF viewer, 1 = solbevio (ICC), 2 = WebCheck viewer
    private void debugRequestTopicList(    String methodStr,
                                        int topicType,
                                        int inx,
                                        String s,
                                        int prop,
                                        String d,
                                        String host,
                                        String cc,
                                        String bcc,
                                        String multiuser,
                                        boolean hasBooklets,
                                        int variantType,
                                        String masterName,
                                        boolean solbevioDefined,
                                        int displayMode,
                                        String companyName,
                                        String number
                                         )
    {
        // Logging only. host must not be null, and for order topics masterName must not be null
        // either, because both are compared with equals. The topic readers start both as "".
        debug( methodStr + ": Element[" + inx + "]: " + s );
        if( topicType == I2K_ORDER_TOPIC )
            debug( methodStr + ":            topicType: I2K_ORDER_TOPIC" );
        else
            if( topicType == WORKFLOW_TOPIC )
                debug( methodStr + ":            topicType: WORKFLOW_TOPIC" );
            else
                if( topicType == TREEFOLDER_TOPIC )
                    debug( methodStr + ":            topicType: TREEFOLDER_TOPIC" );

        debug( methodStr + ":            prop= " + prop );
        debug( methodStr + ":            desc= " + d );
        debug( methodStr + ":            number= " + number );
        if( !host.equals( "" ) )
            debug( methodStr + ":            host= " + host );
        debug( methodStr + ":            cc= " + cc );
        debug( methodStr + ":            bcc= " + bcc );
        debug( methodStr + ":            multiuser= " + multiuser );
        if( topicType == I2K_ORDER_TOPIC )
        {
            debug( methodStr + ":            hasBooklets= " + hasBooklets );
            if( variantType > -1 )
                debug( methodStr + ":            orderType= " + variantType );
            if( !masterName.equals( "" ) )
                debug( methodStr + ":            masterName= " + masterName );
        }
        // When the record had no solbevio or display-mode field, UNDEF is logged instead of the
        // default mode the caller computed.
        if( solbevioDefined )
        {
            if( displayMode == ANtopicObject.SP_PDFVIEWER )
                debug( methodStr + ":            displayMode: PDF-Viewer" );
            else
                if( displayMode == ANtopicObject.SP_SOLBEVIO )
                    debug( methodStr + ":            displayMode: Solbevio (w/ ICC)" );
                else
                    if( displayMode == ANtopicObject.SP_WEBCHECKVIEWER )
                        debug( methodStr + ":            displayMode: WebCheck-Viewer" );
                    else
                        debug( methodStr + ":            displayMode: unknown mode" );
        }
        else
            debug( methodStr + ":            solbevio= UNDEF" );
        debug( methodStr + ":            company= " + companyName );
    }

    /**
     * Fetches the user's order topics and turns each readable record into an ANorderObject. It
     * returns null only when the request itself fails; an empty list means no record had a usable
     * name. A usertype of 0 or below blanks every company name.
     */
    public ANorderList getOrderList( String sessionID, String userID, boolean multiServerMode, int usertype )
    {
        // These values live outside the loop. cc, bcc, hasBooklets, variantType, masterName,
        // multiuser and solbevioCapability are not reset per record. A record shorter than the
        // one before it keeps that earlier record's values for the missing fields.
        String s = null,
        d = "",
        cc = null,
        topicnumber = "",
        bcc = null,
        multiuser = null,
        masterName = "";
        String  host = "",
                companyName = null;

        int prop = ANtopicObject.NO_PROPERTY,
            variantType = -1,
            displayMode = ANtopicObject.SP_UNDEFINED;

        boolean hasBooklets         = false,
                solbevioCapability = false,
                solbevioDefined    = false;


        int inx, arrayLen;
        SReqObj result;
        SReqObj arrObj;
        ANorderList list;
        ANorderObject obj;

        debug( "getOrderList: requesting topicList..." );

        // The host is read once and stamped into every created object and into the debug output.
        host = getHost();
        if( ( result = super.requestTopicList( userID, I2K_ORDER_TOPIC ) ) == null )
            return null;

        // Each element of the reply is one topic record, itself an SReqObj array laid out as
        // described below.
        arrayLen = result.getArrayLen();
        list = new ANorderList();
        for( inx = 0; inx < arrayLen; inx++ )
        {
            s = null;   // an unreadable record adds nothing
            if( ( arrObj = result.getElement( inx ) ) != null )
            {
                s = arrObj.getStringElement( 0 );
                d = arrObj.getStringElement( 1 );
                prop = arrObj.getIntElement( 2 );
                // Record layout by index: 0 name, 1 description, 2 prop, 3 cc, 4 bcc, 5
                // hasBooklets, 6 variant type, 7 master name, 8 solbevio capability, 9 company,
                // 10 display mode, 11 number, 12 multiuser address. Each optional field is read
                // only when the record is long enough.
                if( arrObj.getArrayLen() > 3 )
                {
                    cc = arrObj.getStringElement( 3 );
                    bcc = arrObj.getStringElement( 4 );
                }
                else
                    getTopicListIsOldVersion = true;

                if( arrObj.getArrayLen() > 5 )
                    hasBooklets = arrObj.getBoolElement( 5 );

                if( arrObj.getArrayLen() > 6 )
                {
                    variantType = arrObj.getIntElement( 6 );
                    // Only a positive variant type reads a master name. With 0 or -1, masterName
                    // keeps its previous value, which is "" until some record sets it.
                    if( variantType > 0 )
                        masterName = arrObj.getStringElement( 7 );
                }
                // Reset per record so that the later display-mode check reflects only the fields
                // present in this record.
                solbevioDefined = false;
                if( arrObj.getArrayLen() > 8 )
                {
                    solbevioCapability = arrObj.getBoolElement( 8 );
                    solbevioDefined = true;
                }

                // Cleared per record and kept only for records with at least ten elements when
                // usertype is positive. For example, usertype 0 with a full 13-element record
                // still yields "".
                companyName = "";
                if( arrObj.getArrayLen() > 9 )
                {
                    companyName = arrObj.getStringElement( 9 );
                    if( usertype <= 0 )
                        companyName = "";
                }

                // This is the default display mode when the record has no explicit mode: 1 with
                // solbevio capability, 0 without. Index 10, when present, overrides it and also
                // marks solbevio as defined.
                if( !solbevioCapability )
                    displayMode = ANtopicObject.SP_PDFVIEWER;
                else
                    displayMode = ANtopicObject.SP_SOLBEVIO;

                if( arrObj.getArrayLen() > 10 )
                {
                    displayMode = arrObj.getIntElement( 10 );
                    solbevioDefined = true;
                }

                // Unlike most optional fields, the number is cleared per record here, so a short
                // record gets "" rather than its predecessor's number.
                topicnumber = "";
                if( arrObj.getArrayLen() > 11 )
                    topicnumber = arrObj.getStringElement( 11 );

                if( arrObj.getArrayLen() > 12 )
                    multiuser = arrObj.getStringElement( 12 );

                // A zero or negative property from the server is normalized to NO_PROPERTY before
                // logging and construction.
                if( prop <= 0 )
                    prop = ANtopicObject.NO_PROPERTY;
                debugRequestTopicList( "getOrderList", I2K_ORDER_TOPIC, inx, s, prop, d, host, cc, bcc, multiuser, hasBooklets, variantType, masterName, solbevioDefined, displayMode, companyName, topicnumber );
            }
            else
                debug( "getOrderList: error: couldn't strip infos from request" );

            // Records that failed to read, or whose name is empty, produce no object. The list can
            // therefore be shorter than arrayLen, and list positions need not match reply indices.
            if( s != null && !s.equals( "" ) )
            {
                obj = new ANorderObject( host,
                                        s,
                                        d,
                                        prop,
                                        cc,
                                        bcc,
                                        hasBooklets,
                                        companyName    );
                if( obj != null )
                {
                    // This constructor call passes none of these four values, so they are applied
                    // here, each taken as left by the parsing above.
                    obj.setType( variantType );
                    obj.setMasterName( masterName );
                    obj.setNumber( topicnumber );
                    obj.setMultiuserMailAdr( multiuser );

                    // The display mode is applied only when the record carried solbevio or
                    // display-mode data. Any value other than 0 or 1 becomes 2. Otherwise the
                    // object keeps the mode it was constructed with.
                    if( solbevioDefined )
                    {
                        // For example, a 9-element record with capability true has solbevioDefined
                        // true and gets SP_SOLBEVIO. A 13-element record whose index 10 holds 5
                        // gets SP_WEBCHECKVIEWER. A 5-element record leaves the constructor's mode
                        // untouched.
                        if( displayMode == ANtopicObject.SP_PDFVIEWER )
                            obj.setDisplayMode( ANtopicObject.SP_PDFVIEWER );
                        else
                            if( displayMode == ANtopicObject.SP_SOLBEVIO )
                                obj.setDisplayMode( ANtopicObject.SP_SOLBEVIO );
                            else
                                obj.setDisplayMode( ANtopicObject.SP_WEBCHECKVIEWER );
                    }
                    debug( "getOrderList:            => uniqueID= " + obj.getUniqueID() );
                    list.add( obj );
                }
                else
                    debug( "getOrderList: error: obj is null!!" );
            }
        }
        debug( "getOrderList: done!" );
        return list;
    }

    /**
     * Parses WORKFLOW_TOPIC records exactly as getOrderList does and builds ANworkflowObject
     * instances. Variant type, master name and number are read and logged but not applied to the
     * objects. topicnumber is not cleared per record here, so it carries over like the other
     * optional fields.
     */
    public ANworkflowList getWorkflowList( String sessionID, String userID, boolean multiServerMode, int usertype )
    {
        String s = null,
        d = "",
        cc = null,
        topicnumber = "",
        bcc = null,
        multiuser = null,
        masterName = "";

        String  host = "",
                companyName = null;

        int prop = ANtopicObject.NO_PROPERTY,
            variantType = -1,
            displayMode = ANtopicObject.SP_UNDEFINED;

        boolean hasBooklets         = false,
                solbevioCapability = false,
                solbevioDefined    = false;

        int inx, arrayLen;
        SReqObj result;
        SReqObj arrObj;
        ANworkflowList list;
        ANworkflowObject obj;

        debug( "getWorkflowList: requesting topicList..." );

        host = getHost();
        if( ( result = super.requestTopicList( userID, WORKFLOW_TOPIC ) ) == null )
            return null;

        arrayLen = result.getArrayLen();
        list = new ANworkflowList();
        for( inx = 0; inx < arrayLen; inx++ )
        {
            s = null;   // an unreadable record adds nothing
            if( ( arrObj = result.getElement( inx ) ) != null )
            {
                s = arrObj.getStringElement( 0 );
                d = arrObj.getStringElement( 1 );
                prop = arrObj.getIntElement( 2 );
                if( arrObj.getArrayLen() > 3 )
                {
                    cc = arrObj.getStringElement( 3 );
                    bcc = arrObj.getStringElement( 4 );
                }
                else
                    getTopicListIsOldVersion = true;

                if( arrObj.getArrayLen() > 5 )
                    hasBooklets = arrObj.getBoolElement( 5 );

                if( arrObj.getArrayLen() > 6 )
                {
                    variantType = arrObj.getIntElement( 6 );
                    if( variantType > 0 )
                        masterName = arrObj.getStringElement( 7 );
                }
                solbevioDefined = false;
                if( arrObj.getArrayLen() > 8 )
                {
                    solbevioCapability = arrObj.getBoolElement( 8 );
                    solbevioDefined = true;
                }

                companyName = "";
                if( arrObj.getArrayLen() > 9 )
                {
                    companyName = arrObj.getStringElement( 9 );
                    if( usertype <= 0 )
                        companyName = "";
                }

                if( !solbevioCapability )
                    displayMode = ANtopicObject.SP_PDFVIEWER;
                else
                    displayMode = ANtopicObject.SP_SOLBEVIO;

                if( arrObj.getArrayLen() > 10 )
                {
                    displayMode = arrObj.getIntElement( 10 );
                    solbevioDefined = true;
                }

                if( arrObj.getArrayLen() > 11 )
                    topicnumber = arrObj.getStringElement( 11 );

                if( arrObj.getArrayLen() > 12 )
                    multiuser = arrObj.getStringElement( 12 );

                if( prop <= 0 )
                    prop = ANtopicObject.NO_PROPERTY;
                debugRequestTopicList( "getWorkflowList", WORKFLOW_TOPIC, inx, s, prop, d, host, cc, bcc, multiuser, hasBooklets, variantType, masterName, solbevioDefined, displayMode, companyName, topicnumber );
            }
            else
                debug( "getWorkflowList: error: couldn't strip infos from request" );

            if( s != null && !s.equals( "" ) )
            {
                // Built from the same eight values as an order object. Afterwards only the
                // multiuser address and, when defined, the display mode are set.
                obj = new ANworkflowObject( host, s, d, prop, cc, bcc, hasBooklets, companyName );
                if( obj != null )
                {
                    obj.setMultiuserMailAdr( multiuser );

                    if( solbevioDefined )
                    {
                        if( displayMode == ANtopicObject.SP_PDFVIEWER )
                            obj.setDisplayMode( ANtopicObject.SP_PDFVIEWER );
                        else
                            if( displayMode == ANtopicObject.SP_SOLBEVIO )
                                obj.setDisplayMode( ANtopicObject.SP_SOLBEVIO );
                            else
                                obj.setDisplayMode( ANtopicObject.SP_WEBCHECKVIEWER );
                    }
                    debug( "getWorkflowList:            => uniqueID= " + obj.getUniqueID() );
                    list.add( obj );
                }
                else
                    debug( "getWorkflowList: error: obj is null!!" );
            }
        }
        debug( "getWorkflowList: done!" );
        return list;
    }

    /**
     * Reads TREEFOLDER_TOPIC records with the same layout and folds them into ANtree objects
     * grouped by a tree id, so several records can land in one tree. The returned list holds one
     * ANtree per distinct id, in the order each id first appeared. It is null only when the
     * request fails.
     */
    public ANtreeFolderList getTreeFolderList( String sessionID, String userID, boolean multiServerMode, int usertype )
    {
        String  topicname = null,
                topicdesc = "",
                cc = null,
                topicnumber = "",
                bcc = null,
                multiuser = null,
                masterName = "";

        String  host = "",
                companyName = null;

        int     prop = ANtopicObject.NO_PROPERTY,
                variantType = -1,
                displayMode = ANtopicObject.SP_UNDEFINED;

        boolean hasBooklets = false,
                solbevioCapability = false,
                solbevioDefined = false;

        int inx, arrayLen;
        SReqObj result;
        SReqObj arrObj;
        ANtreeFolderList treeFolderList;

        debug( "getTreeFolderList: requesting topicList..." );

        host = getHost();
        if( ( result = super.requestTopicList( userID, TREEFOLDER_TOPIC ) ) == null )
            return null;

        arrayLen = result.getArrayLen();
        treeFolderList = new ANtreeFolderList();

        for( inx = 0; inx < arrayLen; inx++ )
        {
            topicname = null;   // an unreadable record adds nothing
            if( ( arrObj = result.getElement( inx ) ) != null )
            {
                topicname = arrObj.getStringElement( 0 );
                topicdesc = arrObj.getStringElement( 1 );
                prop = arrObj.getIntElement( 2 );

                if( arrObj.getArrayLen() > 3 )
                {
                    cc = arrObj.getStringElement( 3 );
                    bcc = arrObj.getStringElement( 4 );
                }
                else
                {
                    getTopicListIsOldVersion = true;
                }

                if( arrObj.getArrayLen() > 5 )
                {
                    hasBooklets = arrObj.getBoolElement( 5 );
                }

                if( arrObj.getArrayLen() > 6 )
                {
                    variantType = arrObj.getIntElement( 6 );
                    if( variantType > 0 )
                        masterName = arrObj.getStringElement( 7 );
                }

                solbevioDefined = false;
                if( arrObj.getArrayLen() > 8 )
                {
                    solbevioCapability = arrObj.getBoolElement( 8 );
                    solbevioDefined = true;
                }

                companyName = "";
                if( arrObj.getArrayLen() > 9 )
                {
                    companyName = arrObj.getStringElement( 9 );
                    if( usertype <= 0 )
                        companyName = "";
                }

                if( !solbevioCapability )
                    displayMode = ANtopicObject.SP_PDFVIEWER;
                else
                    displayMode = ANtopicObject.SP_SOLBEVIO;

                if( arrObj.getArrayLen() > 10 )
                {
                    displayMode = arrObj.getIntElement( 10 );
                    solbevioDefined = true;
                }

                if( arrObj.getArrayLen() > 11 )
                    topicnumber = arrObj.getStringElement( 11 );

                if( arrObj.getArrayLen() > 12 )
                    multiuser = arrObj.getStringElement( 12 );

                if( prop <= 0 )
                    prop = ANtopicObject.NO_PROPERTY;

                debugRequestTopicList( "getTreeFolderList", TREEFOLDER_TOPIC, inx, topicname, prop, topicdesc, host, cc, bcc, multiuser, hasBooklets, variantType, masterName, solbevioDefined, displayMode, companyName, topicnumber );
            }
            else
                debug( "getTreeFolderList: error: couldn't strip infos from request" );

            if( topicname != null && !topicname.equals( "" ) )
            {
                // The id is derived from the description and host only, not from the record's
                // name. For example, records "A" and "B" sharing a description and host yield one
                // tree, on which createNodes runs twice.
                String id = ANtree.getTreeId( topicdesc, host );
                ANtree tree = treeFolderList.search( id );
                if( tree == null )
                {
                    debug( "getTreeFolderList:            TreeID " + id + " not found..." );
                    // Only the first record with a given id reaches this constructor, so later
                    // records with that id cannot change the values the tree was built with.
                    tree = new ANtree( sessionID, userID, host, topicname, topicdesc, prop, cc, bcc, multiuser, hasBooklets, companyName, displayMode );
                    debug( "getTreeFolderList: adding Tree " + tree + " to list" );
                    treeFolderList.add( tree );
                }

                debug( "getTreeFolderList:            => TreeID= " + id );

                debug( "getTreeFolderList: generating nodes..." );

                // Runs for every accepted record, including the one that just created the tree.
                // displayMode is passed even when solbevioDefined is false, in which case it is
                // the capability-based default from above.
                tree.createNodes( host, topicname, topicdesc, prop, cc, bcc, multiuser, hasBooklets, companyName, displayMode );
                debug( "getTreeFolderList: done [generating nodes]!" );
            }
        }

        {
            // The dump runs after all records are processed, so it logs each tree in its final
            // state.
            for( int i = 0; i < treeFolderList.size(); i++ )
            {
                ANtree treeX = (ANtree)treeFolderList.get( i );
                treeX.debugDump();
            }
        }

        debug( "getTreeFolderList: done!" );
        return treeFolderList;
    }

    /**
     * Shared reader behind getOrderPages, getWorkflowFiles and getTreeFolderFiles. Reply element 0
     * holds one array per item: 0 id, 1 filename, 2 status, 3 cache status, then optionally 4
     * editable flag and 5 annotation status. Returns an ANpageList for order topics and an
     * ANfileList for any other type, or null if the reply or its first element is missing.
     */
    private ANitemList getTopicItems( String topicdir, String topicName, int type )
    {
        SReqObj result,
                arrObj,
                pgarrObj;

        String id = null,
                filename = null;
        ANstatus status = null;
        ANannoStatus annostatus = null;
        int annostatusint = -1,
            statusint,
            cachestatus;
        boolean stateEditable = true;
        ANitemObject obj = null;
        int items;
        ANitemList list;

        cachestatus = ANitemObject.PAGE_NOT_EXIST;

        if( ( result = super.requestTopicItems( topicName, type ) ) == null )
            return null;

        if( ( arrObj = result.getElement( 0 ) ) == null )
            return null;

        items = arrObj.getArrayLen();
        debug( "  getTopicItems: ARRAY {" + items + "}= " + arrObj.toString() );

        list = null;
        if( type == I2K_ORDER_TOPIC )
            list = new ANpageList( ANitemList.DEFAULT_SORT );
        else
            list = new ANfileList( ANitemList.DEFAULT_SORT );

        for( int inx = 0; inx < items; inx++ )
        {
            // Only statusint is reset per item. stateEditable, annostatusint and annostatus
            // persist across iterations, so an item without fields 4 or 5 inherits the previous
            // item's values; the first item falls back to true and no annotation status.
            statusint = -1;
            if( ( pgarrObj = arrObj.getElement( inx ) ) != null )
            {
                id = pgarrObj.getStringElement( 0 );
                filename = pgarrObj.getStringElement( 1 );
                statusint = pgarrObj.getIntElement( 2 );
                cachestatus = pgarrObj.getIntElement( 3 );

                if( pgarrObj.getArrayLen() > 4 )
                    stateEditable = pgarrObj.getBoolElement( 4 );
                if( pgarrObj.getArrayLen() > 5 )
                    annostatusint = pgarrObj.getIntElement( 5 );
            }

            // A null record leaves id from the previous item, so pgarrObj must be checked as well;
            // otherwise that stale id would create a duplicate object.
            if( pgarrObj != null && id != null )
            {
                // Any annotation status of 0 or above is wrapped, while -1 means no item so far
                // sent field 5.
                if( annostatusint > -1 )
                    annostatus = new ANannoStatus( annostatusint );

                if( type == I2K_ORDER_TOPIC )
                {
                    // A page whose annotation status is ANS_NEW, ANS_WORK or ANS_ERROR gets
                    // FREIGEGEBEN disabled on its status. Any other annotation value leaves the
                    // status as the server sent it.
                    status = new ANpageStatus( statusint );
                    // open annotations block the approved state
                    if( annostatusint > -1 )
                        if(    annostatusint == ANannoStatusType.ANS_NEW
                            || annostatusint == ANannoStatusType.ANS_WORK
                            || annostatusint == ANannoStatusType.ANS_ERROR )
                            status.disable( ANpageStatusType.FREIGEGEBEN );
                    // The loop index goes in as the last constructor argument, so skipped items
                    // leave gaps in that numbering.
                    obj = new ANpageObject( topicdir, topicName, id, filename, status, cachestatus, inx );

                    debug(    "  getTopicItems: Seiten-Objekt[" + inx + "]: "
                                + "id="          + id
                                + " filename="   + filename
                                + " status="     + status
                                + " cachestatus="+ cachestatus
                                + " stateEditable="+ stateEditable +
                                " annostatus="+annostatus
                            );

                }
                else
                {
                    // For non-order topics the same annotation rule disables OKAY on the file
                    // status instead of FREIGEGEBEN.
                    status = new ANfileStatus( statusint );

                    if( annostatusint > -1 )
                        if(    annostatusint == ANannoStatusType.ANS_NEW
                            || annostatusint == ANannoStatusType.ANS_WORK
                            || annostatusint == ANannoStatusType.ANS_ERROR )
                            status.disable( ANfileStatusType.OKAY );
                    obj = new ANfileObject( topicdir, topicName, type, id, filename, status, cachestatus, inx );

                    debug( "  getTopicItems: File-Objekt[" + inx + "]: "
                                + "id="          + id
                                + " filename="   + filename
                                + " topictype="  + type
                                + " status="     + status
                                + " cachestatus="+ cachestatus
                                + " stateEditable="+ stateEditable
                                + " annostatus="+ annostatus
                            );
                }
                // The editable flag is applied to every object, whether or not this item sent
                // field 4.
                obj.setStateEditable( stateEditable );
                if( null != annostatus )
                    obj.setAnnoStatus( annostatus );
                list.add( obj );
            }
            else
                if( pgarrObj == null )
                    debug( "getTopicItems: Fehler Daten-\u00c3\u009cbertragung vom Server: keine PageInfos" );
                else
                    debug(    "getTopicItems: KEINE Objekt-Erzeugung:"
                            + "  id="         + "null"
                            + " filename="  + filename
                            + " statusint=" + statusint
                            + " cache="     + cachestatus
                            + " stateEditable="+ stateEditable
                            + " annostatusint="+ annostatusint
                        );
        }

        return list;
    }

    /**
     * Reads in two steps. getTopicItems builds the pages, then requestPageInfos is sent with that
     * list. Its reply records are matched to the pages in list order to fill form, page and one-up
     * numbers, and the list is then resorted. Returns null only if the item fetch fails.
     */
    public ANpageList getOrderPages( String topicdir, String orderName )
    {
        ANpageObject pgObj;
        int formNumber,
            pageNum,
            oneupNum,
            arrayLen,
            inx;
        SReqObj result,
                resArrObj;
        ANpageList list;

        debug( "getOrderPages: requesting topicItems..." );

        // The cast matches the ANpageList that getTopicItems builds for I2K_ORDER_TOPIC.
        list = (ANpageList)getTopicItems( topicdir, orderName, I2K_ORDER_TOPIC );
        if( list == null )
        {
            debug( "getOrderPages: getTopicItems lieferte null" );
            return null;
        }

        debug( "getOrderPages requesting special order/page infos..." );
        result = super.requestPageInfos( orderName, list );
        if( result == null )
        {
            // Without page infos, the pages come back without form or page numbers and without
            // resort being called, in the order getTopicItems added them.
            return list;
        }

        formNumber = -1;
        pageNum = -1;
        oneupNum = -1;

        arrayLen = result.getArrayLen();
        // Reply record inx is paired with the next page from the iterator, so the reply must list
        // pages in the same order as the list sent. Reply records beyond the list size are read
        // but applied to nothing.
        Iterator it = list.iterator();
        for( inx = 0; inx < arrayLen; inx++ )
        {
            if( ( resArrObj = result.getElement( inx ) ) != null )
            {
                formNumber = resArrObj.getIntElement( 0 );
                pageNum = resArrObj.getIntElement( 1 );
                oneupNum = resArrObj.getIntElement( 2 );

                if( it.hasNext() )
                {
                    pgObj = (ANpageObject)it.next();
                    // A page number of -1 or below leaves that page's numbers unset. The iterator
                    // has still advanced, so later records keep their pairing.
                    if( pgObj != null && pageNum > -1 )
                    {
                        pgObj.setFormNum( formNumber );
                        pgObj.setPageNum( pageNum );
                        pgObj.setOneupNum( oneupNum );
                    }
                    debug( "  getOrderPages: Element[" + inx + "]: " + pgObj );
                }
            }
            else
                debug( "  getOrderPages: Protokollproblem (resArrObj == null): Infos fehlen!" );
        }

        debug( "  getOrderPages: resorting..." );
        // Resorting happens only after the numbers are set, so any sort mode that uses form or
        // page numbers sees the new values.
        list.resort();

        debug( "getOrderPages: done!" );
        return list;
    }

    /**
     * Fetches workflow items as an ANfileList and resorts them; returns null when the item request
     * fails.
     */
    public ANfileList getWorkflowFiles( String topicdir, String topicName )
    {
        ANfileList list;

        debug( "getWorkflowFiles: requesting topicItems..." );

        list = (ANfileList)getTopicItems( topicdir, topicName, WORKFLOW_TOPIC );
        if( list == null )
        {
            debug( "  getWorkflowFiles: getTopicItems liefert null!" );
            return null;
        }

        debug( "  getWorkflowFiles: resorting..." );
        list.resort();

        debug( "getWorkflowFiles: done!" );
        return list;
    }

    /**
     * Same as getWorkflowFiles, but for tree-folder items.
     */
    public ANfileList getTreeFolderFiles( String topicdir, String topicName )
    {
        ANfileList list;

        debug( "getTreeFolderFiles: requesting topicItems..." );

        list = (ANfileList)getTopicItems( topicdir, topicName, TREEFOLDER_TOPIC );
        if( list == null )
        {
            debug( "  getTreeFolderFiles: getTopicItems liefert null!" );
            return null;
        }

        debug( "  getTreeFolderFiles: resorting..." );
        list.resort();

        debug( "getTreeFolderFiles: done!" );
        return list;
    }

    /**
     * On success, the file name from reply element 0 is stored into the passed object, and that
     * same object is returned. On failure, null comes back and obj is left unchanged.
     */
    public ANpageObject copyPage( String topicname, ANpageObject obj, String destdir )
    {
        SReqObj result;

        if( ( result = super.requestCopyItem( topicname, I2K_ORDER_TOPIC, obj, destdir ) ) == null )
            return null;

        obj.setPdfName( result.getStringElement( 0 ) );

        return obj;
    }

    /**
     * Works like copyPage, but the caller supplies the topic type.
     */
    public ANfileObject copyFile( String topicname, int topictype, ANfileObject obj, String destdir )
    {
        SReqObj result;

        if( ( result = super.requestCopyItem( topicname, topictype, obj, destdir ) ) == null )
            return null;

        obj.setPdfName( result.getStringElement( 0 ) );

        return obj;
    }

    /**
     * Sends the left and right items of the pair in one request, and the single returned name is
     * stored on the double object itself.
     */
    public ANdoubleObject copyDoublePage( String jobName, ANdoubleObject dblobj, String destdir )
    {
        SReqObj result;

        if( ( result = super.requestCopyDoubleItem( jobName, I2K_ORDER_TOPIC, dblobj.leftItem(), dblobj.rightItem(), destdir ) ) == null )
            return null;

        dblobj.setPdfName( result.getStringElement( 0 ) );

        return dblobj;
    }

    /**
     * Returns true as soon as any reply arrives. Unlike changePassword, the reply's exit code is
     * not inspected.
     */
    public boolean setPageStatus( String orderName, ANitemList list )
    {
        SReqObj result;

        result = super.requestSetItemStatus( orderName, I2K_ORDER_TOPIC, list );
        if( result == null )
            return false;
        return true;
    }

    /**
     * Uses the same rule as setPageStatus: any reply counts as success.
     */
    public boolean setFileStatus( String topicname, int topictype, ANitemList list )
    {
        SReqObj result;

        result = super.requestSetItemStatus( topicname, topictype, list );
        if( result == null )
            return false;
        return true;
    }

    /**
     * Asks the server to copy overview images for the items of list into destdir. Reply string inx
     * names the image for list item inx, and items whose name is null or empty keep their previous
     * overview. Returns the same list, or null when the request fails; list must be non-null.
     */
    private ANitemList copyTopicOvwImages( String topicdir, String topicname, int topictype, ANitemList list, String destdir )
    {
        SReqObj result;
        String s;

        result = super.requestCopyTopicOvwImages( topicname, topictype, list, destdir );
        if( result == null )
            return null;

        s = null;
        // The loop runs over the list, not the reply, so the reply must carry one string per list
        // entry in the same order.
        for( int inx = 0; inx < list.size(); inx++ )
        {
            s = result.getStringElement( inx );
            if( s != null && !s.equals( "" ) )
            {
                ANitemObject obj = (ANitemObject)list.get( inx );
                if( obj != null )
                {
                    // DirAcces.includePath joins destdir and the returned name. Both that full
                    // path and the bare name are stored on the item together with the topic
                    // directory.
                    String fn = DirAcces.includePath( destdir, s );
                    obj.setOvwName( topicdir, fn, s );
                    debug( "copyTopicOvwImages: Element[" + inx + "]: " + obj.getFilename() + " -> fullNm=" + fn );
                }
                else
                    debug( "copyTopicOvwImages: Element[" + inx + "]: obj ist null!" );
            }
        }
        return list;
    }

    public ANpageList copyOrderOvwImages( String topicdir, String ordername, ANpageList list, String destdir )
    {
        debug( "copyOrderOvwImages: requesting topicOvwImages..." );
        // The cast holds because copyTopicOvwImages returns the very list passed in, or null.
        return (ANpageList)copyTopicOvwImages( topicdir, ordername, I2K_ORDER_TOPIC, list, destdir );
    }

    public ANfileList copyWorkflowOvwImages( String topicdir, String foldername, ANfileList list, String destdir )
    {
        debug( "copyFolderOvwImages: requesting topicOvwImages..." );
        return (ANfileList)copyTopicOvwImages( topicdir, foldername, WORKFLOW_TOPIC, list, destdir );
    }

    public ANfileList copyTreeFolderOvwImages( String topicdir, String treename, ANfileList list, String destdir )
    {
        debug( "copyTreeFolderOvwImages: requesting topicOvwImages..." );
        return (ANfileList)copyTopicOvwImages( topicdir, treename, TREEFOLDER_TOPIC, list, destdir );
    }

    /**
     * Builds an ANuserInfos from one reply, filling optional fields with defaults when the server
     * sends a shorter array. Returns null only when the request fails.
     */
    public ANuserInfos getUserInfos( String userID )
    {
        SReqObj result;

        result = super.requestGetUserInfos( userID, ANbase.getTempDir() );
        if( result == null )
            return null;

        String eml = "",
               logo = "",
               company = "";
        int allowedTopics = -1;
        int perm = -1;
        boolean readanno   = true,
                deleteanno = true;
        String annoperms = null;
        int usertype     = -1;
        int colorMeasure = -1;

        // Layout: 0 permissions, 1 e-mail, 2 company, 3 logo file name, 4 allowed topics. Fields 5
        // to 7 (annotation flags and permissions), 8 (user type) and 9 (color measure) are read
        // only when present.
        perm = result.getIntElement( 0 );
        eml = result.getStringElement( 1 );
        company = result.getStringElement( 2 );
        logo = result.getStringElement( 3 );

        allowedTopics = result.getIntElement( 4 );

        // Fields 5, 6 and 7 are read together. Without them, reading and deleting annotations stay
        // true and annoperms stays null.
        if( result.getArrayLen() > 5 )
        {
            readanno   = result.getBoolElement( 5 );
            deleteanno = result.getBoolElement( 6 );
            annoperms  = result.getStringElement( 7 );
        }

        if( result.getArrayLen() > 8 )
            usertype = result.getIntElement( 8 );

        if( result.getArrayLen() > 9 )
            colorMeasure = result.getIntElement( 9 );

        debug( "getUserInfos: liefert " + perm + " " + eml + " " + company + " " + logo + " " + allowedTopics + " colorMeas=" + colorMeasure );
        ANuserInfos userInfos = new ANuserInfos( userID );
        userInfos.setPermissions( perm );
        userInfos.setEMail( eml );
        userInfos.setCompany( company );

        // An empty logo name stays empty; logo must be non-null for this test. Otherwise the
        // stored path is built from ANbase.TEMP_DIR_NAME, while the request itself was given
        // ANbase.getTempDir().
        if( logo.equals( "" ) )
            userInfos.setLogo( "" );
        else
            userInfos.setLogo( DirAcces.includePath( ANbase.TEMP_DIR_NAME, logo ) );

        // A negative value, including the -1 default, becomes 1; for example -1 gives 1, 0 stays 0
        // and 3 stays 3.
        if( allowedTopics < 0 )
            userInfos.setAllowedTopics( 1 );
        else
            userInfos.setAllowedTopics( allowedTopics );

        userInfos.setAnno( readanno, deleteanno, annoperms );
        userInfos.setUserType( usertype );
        userInfos.setColorMeasure( colorMeasure );

        debug( "getUserInfos: infos=" + userInfos );
        return userInfos;
    }

    /**
     * Collects the strings in reply element 0, skipping null entries. Returns null both on request
     * failure and when no description is collected, so callers never receive an empty Vector.
     */
    public Vector getStatusDescriptions( String topicname, int topictype )
    {
        SReqObj result;
        int inx, arrayLen;
        Vector list = null;

        result = super.requestGetStatusDescriptions( topicname, topictype );
        if( result == null )
            return null;

        list = new Vector();
        SReqObj resArrObj;
        resArrObj = result.getElement( 0 );
        if( resArrObj != null )
        {
            String desc = null;
            arrayLen = resArrObj.getArrayLen();
            for( inx = 0; inx < arrayLen; inx++ )
            {
                desc = resArrObj.getStringElement( inx );
                debug( "getStatusDescriptions: Element[" + inx + "]: " + desc );
                if( desc != null )
                    list.add( desc );
            }
        }

        if( list.size() <= 0 )
            list = null;

        return list;
    }


    /**
     * A true result only says that a reply arrived; its contents are not inspected.
     */
    public boolean informFilesUploaded( String topicName, int topicType, ANuploadedFileList fileList )
    {
        SReqObj result = super.requestInformFilesUploaded( topicName, topicType, fileList );
        if( result == null )
            return false;
        return true;
    }

    /**
     * Reply element 0 holds one array per entry: 0 time in seconds, 1 user name, 2 file name, 3
     * action, 4 success flag. Entries without a file name are dropped. Returns null on request
     * failure and when no entry remains.
     */
    public ANhistoryList getTopicHistory( String topicname,
                                        int topictype,
                                        BITSET actionMask  )
    {
        debug( "getTopicHistory: requesting topic history..." );
        SReqObj result = super.requestGetTopicHistory( topicname, topictype, actionMask );
        if( result == null )
        {
            return null;
        }

        ANhistoryList list = new ANhistoryList();
        SReqObj resArrObj;
        resArrObj = result.getElement( 0 );
        if( resArrObj != null )
        {
            int inx, arrayLen;

            Date   date;
            String username;
            String filename;
            int    action;
            boolean successful;

            long   secs;
            SReqObj entryArrObj;

            ANhistoryObject obj;

            arrayLen = resArrObj.getArrayLen();
            for( inx = 0; inx < arrayLen; inx++ )
            {
                entryArrObj = resArrObj.getElement( inx );
                if( entryArrObj != null )
                {
                    // Converts seconds to the milliseconds Date expects. The 1000L factor makes
                    // the multiplication happen in long; for example, 90 gives a Date 90000 ms
                    // after the epoch, and values near Integer.MAX_VALUE do not overflow.
                    secs     = entryArrObj.getIntElement( 0 );
                    date     = new Date( secs* 1000L );

                    username = entryArrObj.getStringElement( 1 );
                    filename    = entryArrObj.getStringElement( 2 );
                    action   = entryArrObj.getIntElement( 3 );
                    successful = entryArrObj.getBoolElement( 4 );

                    debug( "getTopicHistory: Element[" + inx + "]: "
                                + username + ", "
                                + filename + ", "
                                + secs + " =[ " + LanguageBundle.getDateTime( date )
                                + "], aktion=" + action
                            );
                    if( filename != null && !filename.equals( "" ) )
                    {
                        obj = new ANhistoryObject( date, username, filename, action, successful );
                        list.add( obj );
                    }
                }
            }
        }
        if( list.size() <= 0 )
            list = null;

        return list;
    }

    /**
     * Reply element 0 holds one array per booklet: 0 id, 1 name, 2 form number, 3 page-number
     * string, 4 and 5 dates in seconds. Returns null if the reply or that element is missing;
     * otherwise returns a list sorted by form, which may be empty.
     */
    public ANitemList getBooklets( String topicdir, String orderName )
    {
        SReqObj result;
        SReqObj arrObj,
                bookarrObj;
        String id = null,
            name = null;
        int formnum = -1;
        String pagenums = null;
        ANstatus status = null;
        int statusint = ANbookletStatusType.UNGEPRUEFT;
        int items;
        long actualDate = -1L;
        long lastDownloadDate = -1L;

        ANbookletObject obj = null;
        ANitemList list;

        if( ( result = super.requestBooklets( orderName, I2K_ORDER_TOPIC ) ) == null )
            return null;

        if( ( arrObj = result.getElement( 0 ) ) == null )
            return null;
        items = arrObj.getArrayLen();
        debug( "  getBooklets: ARRAY {" + items + "}= " + arrObj.toString() );

        list = null;
        list = new ANbookletList( ANpageList.SORTBYFORM );
        for( int inx = 0; inx < items; inx++ )
        {
            // No reply field sets the status, so every booklet is created as UNGEPRUEFT.
            statusint = ANbookletStatusType.UNGEPRUEFT;
            if( ( bookarrObj = arrObj.getElement( inx ) ) != null )
            {
                id = bookarrObj.getStringElement( 0 );
                name = bookarrObj.getStringElement( 1 );
                formnum = bookarrObj.getIntElement( 2 );
                pagenums = bookarrObj.getStringElement( 3 );
                // The int from the reply is multiplied as long, so 2000000000 seconds becomes
                // 2000000000000 ms without overflow.
                actualDate = bookarrObj.getIntElement( 4 ) * 1000L;
                lastDownloadDate = bookarrObj.getIntElement( 5 ) * 1000L;
            }
            else
                name = null;

            // A null record forces name to null, so it is skipped, even though id, formnum and the
            // dates still hold the previous booklet's values.
            if( name != null )
            {
                status = new ANbookletStatus( statusint );
                obj = new ANbookletObject( topicdir, orderName, id, name, formnum, pagenums, actualDate, lastDownloadDate, status, inx );
                    debug(    "  getBooklets: Booklet-Objekt[" + inx + "]:"
                            + " id="               + id
                            + " filename="         + name
                            + " status="           + status
                            + " formnum="          + formnum
                            + " pageNums="         + pagenums
                            + " actualDate="       + actualDate
                            + " lastDownloadDate=" + lastDownloadDate );

                list.add( obj );
            }
            else
                if( bookarrObj != null )
                    debug( "getBooklets: keine Infos aus Request lesbar!" );
                else
                    debug( "getBooklets: KEINE Objekt-Erzeugung:  id=null filename=" + name + " pageNums=" + pagenums );
        }

        return list;
    }

    /**
     * Returns null for a null booklet or a failed request. Otherwise it returns the same object,
     * now pointing at the copy in destdir.
     */
    public ANbookletObject copyBooklet( String jobname, ANbookletObject obj, String destdir )
    {
        SReqObj result;

        if( obj == null ) return null;
        if( ( result = super.requestCopyBooklet( jobname, I2K_ORDER_TOPIC, obj, destdir ) ) == null )
            return null;

        // The path is built from destdir and the server's file name, and the booklet is then
        // marked downloaded; both happen only after a reply arrives.
        obj.setPdfName( destdir, result.getStringElement( 0 ) );
        obj.setDownloaded();
        return obj;
    }
}
