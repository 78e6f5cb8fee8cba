package client_server;

import base.ANcallback;
import base.ANlogger;
import base.BITSET;

import java.io.Serializable;
import java.util.Iterator;

import lists.ANitemList;
import lists.ANpageList;
import lists.ANuploadedFileList;

import objects.ANbookletObject;
import objects.ANitemObject;
import objects.ANuploadedFileObject;

/**
 * Klasse zur Kapselung des DradaNix-Server Protokolls
 *
 */
public class ANprotocol extends SClient implements Serializable {

   /**
    * Changing this value makes previously serialized instances unreadable.
    */
   private static final long serialVersionUID = -8717671986526504937L;
   
   private static final String sectionN = "ANprotocol"; // used for logging
   
   //------------ debugging
   /**
    * if set to true, the old style TreeFolder mode is used.
    */
   public static final boolean OLD_STYLE_TREEFOLDER_MODE = false; 
   //------------ 
   

   
   // public -----------------------------------------------------------------------------
   
   /**
    * Default port for DradaNix server connections.
    */
   public static final int DEFAULT_PORT = 5620; 
        
   /**
    * Default encoding for DradaNix Protocol.
    */
   public static final String DEFAULT_ENCODING = "ISO8859_1" ;
   
   // Topic types
   /**
    * Topictype constant for generating sreq objects.
    */
   public static final int I2K_ORDER_TOPIC  = 0; 

   /**
    * Topictype constant for generating sreq objects.
    */
   public static final int WORKFLOW_TOPIC   = 1;
   
   /**
    * Topictype constant for generating sreq objects.
    */
   public static final int TREEFOLDER_TOPIC = 2;
   
   //Topic-state-actions (Bitstring)
   /**
    * Mask value to query	 the 'unknown' state of a topic.  
    */
   public static final int UNKNOWN_ACT = 0;

   /**
    * Mask value to query	 the 'passed' state of a topic. 
    */
   public static final int PASSED_ACT = 1;
   
   /**
    * Mask value to query	 the 'refused' state of a topic.  
    */
   public static final int REFUSED_ACT = 2;
   
   /**
    * Mask value to query	 the 'upload' state of a topic.  
    */
   public static final int UPLOAD_ACT = 3;
   
   // Request-Name, Version, Primary Params
   
   /**
    * CLIENTID	request string identifier
    */
   public static final String CLIENTID = "CLIENTID";
   /**
    * CLIENTID	protocol version
    */
   public static final int CLIENTID_V = 1;
   
   /**
    * SET_HOSTNAME request string identifier
    */
   public static final String HOSTNAME = "SET_HOSTNAME";
   /**
    * SET_HOSTNAME	protocol version
    */
   public static final int HOSTNAME_V = 1;
   
   
   
   /**
    * SET_USERNAME	request string identifier
    */
   public static final String USERNAME = "SET_USERNAME";
   /**
    * SET_USERNAME	protocol version
    */
   public static final int USERNAME_V = 1;
   
   /**
    * CHECK_PASSWORD	request string identifier
    */
   private static final String CHECK_PASSWORD = "CHECK_PASSWORD";
   /**
    * CHECK_PASSWORD	protocol version
    */
   public static final int CHECK_PASSWORD_V = 1;

   /**
    * CHANGE_PASSWORD	request string identifier
    */
   private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
   /**
    * CHANGE_PASSWORD	protocol version
    */
   public static final int CHANGE_PASSWORD_V = 1;
    
   /**
    * GET_TOPICLIST	   request string identifier
    */
   private static final String GET_TOPICLIST	  = "GET_TOPICLIST";
   /**
    * GET_TOPICLIST	protocol version
    */
   public static final int GET_TOPICLIST_V	  = 1;
    
   /**
    * GET_TOPICITEMS	request string identifier
    */
   private static final String GET_TOPICITEMS  = "GET_TOPICITEMS";
   /**
    * GET_TOPICITEMS	protocol version
    */
   public static final int GET_TOPICITEMS_V  = 1;
    
   /**
    * GET_PAGEINFOS	request string identifier
    */
   private static final String GET_PAGEINFOS	  = "GET_PAGEINFOS";
   /**
    * GET_PAGEINFOS	protocol version
    */
   public static final int GET_PAGEINFOS_V	  = 1;
    
   /**
    * COPY_ITEM	request string identifier
    */
   private static final String COPY_ITEM	     = "COPY_ITEM";
   /**
    * COPY_ITEM	protocol version
    */
   public static final int COPY_ITEM_V	     = 1;
   
   /**
    * COPY_PROFILEDITEM	request string identifier (copies single item using the current display profile)
    */
   private static final String COPY_PROFILEDITEM	= "COPY_PROFILEDITEM";
   /**
    * COPY_PROFILEDITEM	protocol version
    */
   public static final int COPY_PROFILEDITEM_V	= 1;
   
   private static final String COPY_PROFILEDDOUBLEITEM	= "COPY_PROFILEDDOUBLEITEM";
   public static final int COPY_PROFILEDDOUBLEITEM_V	= 1;
  
   /**
    * SET_DISPLAYPROFILE	request string identifier 
    */
   private static final String SET_DISPLAYPROFILE = "SET_DISPLAYPROFILE";
   /**
    * SET_DISPLAYPROFILE	protocol version
    */
   public static final int SET_DISPLAYPROFILE_V= 1;
    
   /**
    * SET_ITEMANNOTATIONS	request string identifier
    */
   private static final String SET_ITEMANNOTATIONS = "SET_ITEMANNOTATIONS";
   /**
    * SET_ITEMANNOTATIONS	protocol version
    */
   public static final int SET_ITEMANNOTATIONS_V= 1;
   
   private static final String SET_DOUBLEITEMANNOTATIONS = "SET_DOUBLEITEMANNOTATIONS";
   /**
    * SET_DOUBLEITEMANNOTATIONS	  protocol version
    */
   public static final int SET_DOUBLEITEMANNOTATIONS_V = 1;
    
   /**
    * SET_ITEMSTATUS	request string identifier
    */
   private static final String SET_ITEMSTATUS = "SET_ITEMSTATUS";
   /**
    * SET_ITEMSTATUS	protocol version
    */
   public static final int SET_ITEMSTATUS_V= 1;

   /**
    * COPY_TOPICOVWIMAGES request string identifier
    */
   private static final String COPY_TOPICOVWIMAGES= "COPY_TOPICOVWIMAGES";
   /**
    * COPY_TOPICOVWIMAGES protocol version
    */
   public static final int COPY_TOPICOVWIMAGES_V = 1;
    
   /**
    * GET_USERINFOS	  request string identifier
    */
   private static final String GET_USERINFOS	 = "GET_USERINFOS";
   /**
    * GET_USERINFOS	  protocol version
    */
   public static final int GET_USERINFOS_V	 = 2;

   /**
    * GET_STATUSDESCRIPTIONS	request string identifier
    */
   private static final String GET_STATUSDESCRIPTIONS	= "GET_STATUSDESCRIPTIONS";
   /**
    * GET_STATUSDESCRIPTIONS	protocol version
    */
   public static final int GET_STATUSDESCRIPTIONS_V= 1;

    
   /**
    * INFORM_FILES_UPLOADED	request string identifier
    */
   private static final String INFORM_FILES_UPLOADED	= "INFORM_FILES_UPLOADED";
   /**
    * INFORM_FILES_UPLOADED	protocol version
    */
   public static final int INFORM_FILES_UPLOADED_V= 1;

   /**
    * GET_TOPICHISTORY	request string identifier
    */
   private static final String GET_TOPICHISTORY	= "GET_TOPICHISTORY";
   /**
    * GET_TOPICHISTORY	protocol version
    */
   public static final int GET_TOPICHISTORY_V= 1;

   /**
    * GET_TOPICBOOKLETS request string identifier
    */
   private static final String GET_TOPICBOOKLETS	= "GET_TOPICBOOKLETS";
   /**
    * GET_TOPICBOOKLETS protocol version
    */
   public static final int GET_TOPICBOOKLETS_V= 1;
   
   /**
    * COPY_BOOKLET request string identifier
    */
   private static final String COPY_BOOKLET	= "COPY_BOOKLET";
   /**
    * COPY_BOOKLET protocol version
    */
   public static final int COPY_BOOKLET_V= 1;
   
   /**
    * SET_BOOKLETSTATUS	request string identifier
    */
   private static final String SET_BOOKLETSTATUS	= "SET_BOOKLETSTATUS";
   /**
    * SET_BOOKLETSTATUS	protocol version
    */
   public static final int SET_BOOKLETSTATUS_V= 1;
   
   /**
    * GET_ITEMPIXELCOLOR	request string identifier
    */
   private static final String GET_ITEMPIXELCOLOR	= "GET_ITEMPIXELCOLOR";
   /**
    * GET_ITEMPIXELCOLOR	protocol version
    */
   public static final int GET_ITEMPIXELCOLOR_V= 1;
  
   /**
    * COPY_DOUBLEITEM	request string identifier
    */
   private static final String COPY_DOUBLEITEM	= "COPY_DOUBLEITEM";
   /**
    * COPY_DOUBLEITEM	protocol version
    */
   public static final int COPY_DOUBLEITEM_V= 1;
   
   
   
   
   // server exit codes
   public static final int ANExitCode_cannotFetchFile = 108;
   
   public static final int ANExitCode_cannotOpenProfile = 117;
   public static final int ANExitCode_noRGBProfile = 118;
   public static final int ANExitCode_profileExpired = 119;
   
   
   // public -----------------------------------------------------------------------------
   
   // ------------------ attribs
   
   private String fehlerErklaerung = null;  // last error message
   
   // server-side parameters that are sent again after a reconnect
   private ServerInfo reconnectCBinfo = null; 

   // --------------------- callback
   private final ANcallback reconnectCB = new ANcallback() {
      // Restores the server-side session after a reconnect by replaying the client ID, the
      // hostname, the user name and, if one was set, the display profile. It returns false at the
      // first mandatory step that fails, so the reconnect counts as unsuccessful. A failing
      // display profile does not count as a failure.
      public boolean cb(Object info) {

         SReqObj result = null;
         
         ServerInfo obj = (ServerInfo) info;
         if (obj == null) {
            return false;
         }
         // restore the session state after the connection has been (re-)established


         requestSendClientID(obj.getClientID());
            // requestSendClientID reads no reply. Its only failure signal is the error text copied
            // from the base class, so any non-empty text here stops the restore before the
            // hostname is sent.
            if (!gibErklaerung().equals("")) {
               return false;
            }
                      

         requestSetHostName(obj.getHostName());
            if (!gibErklaerung().equals("")) {
               return false;
            }
         
               
         // Unlike the first two steps, this one is judged by the reply object. Null means either
         // no valid answer or a non-zero exit code, with the reason left in the error text.
         result = requestSetUserName(obj.getUserName());
         if (result == null) {
            return false;
         }

         
           //  reset the display profile,NO ERROR, if obj.getICCProfile().equals("") ...
         if (obj.getICCProfile() != null && !obj.getICCProfile().equals("")) {
            // Only reached for a non-empty profile, and the profile stays empty until
            // requestSetDisplayProfile has been called. The result is not checked: a non-zero exit
            // code still lets the callback return true.
            result =  requestSetDisplayProfile(obj.getICCProfile());
         }

         // Reaching this point means the client ID, hostname and user name were all accepted.
         return true;
      }
   };

   // --------------------- constructor
   /**
    * Class constructor. Creates a new object with the specified parameters.
    * @param host Server address.
    * @param serverPort Server's port address.
    * @param encoding Desired string encoding.
    */
   public ANprotocol ( String host, int serverPort, String encoding ) {
         
      super ( host, serverPort, encoding );
      
      // Copies any error left by the base constructor, so gibErklaerung can report a failed
      // connection before the first request is made.
      fehlerErklaerung = super.getError();
   
   } // end constructor
   
   // --------------------- logging
   /**
    * log debug message 
    */
   private void debug(String msg) {
      ANlogger.debug("ANprotocol: " + msg);
   }
   
   /**
    * fehlerErklaerung
    * 
    * @param errorMsg Description of the error
    * @see fehlerErklaerung
    */
   private void error(String errorMsg) {
      // Keeps the message for gibErklaerung and logs it with the class prefix. The next request's
      // clearError discards it.
      fehlerErklaerung = errorMsg;
      ANlogger.error("ANprotocol: " + fehlerErklaerung);
   }
   
   /**
    * erase the error message
    * 
    * @see fehlerErklaerung
    */
   private void clearError() {
      // Every request method calls this first. After a successful call, gibErklaerung therefore
      // returns an empty string rather than an older message. The reconnect callback depends on
      // this when it compares against "".
      fehlerErklaerung = "";
   }
 
   // ******************** Klasse zur Speicherung von Server-seitigen Parameter
   class ServerInfo {
      private String clientID = "";
      private String hostName = "";
      private String userName = "";
      private String iccProfile = "";
      
      public ServerInfo( String clientID, String hostName, String userName, String iccProfile ) {
         this.clientID    = clientID;
         this.hostName    = hostName;
         this.userName    = userName;
         this.iccProfile  = iccProfile;
      }
      public void setClientID( String clientID ) {
         this.clientID = clientID;
      }
      public String getClientID() {
         return clientID;
      }
      public void setHostName( String hostName ) {
         this.hostName = hostName;
      }
      public String getHostName() {
         return hostName;
      }
      public void setICCProfile( String profile ) {
         this.iccProfile = profile;
      }
      public String getICCProfile() {
         return iccProfile;
      }
      public void setUserName( String userName ) {
         this.userName = userName;
      }
      public String getUserName() {
         return userName;
      }
   } // end ServerInfo
   
   // ============================================================================================================

   // *****************************************************
   /**
    * Sends the CLIENTID and lets the server know the client's session ID.
    *
    * @param clientID Client's session ID
    */
   public void requestSendClientID (String clientID)
   {
      SReqObj request = null;

      clearError();

      // Five top-level elements follow: the session ID, the fixed string "DradaNix.ear" and three
      // integer zeros. The count passed here has to match them.
      request = super.createRequest (CLIENTID, CLIENTID_V, 5, false);
      request.setStringElement (clientID);

      request.setStringElement ("DradaNix.ear");

      request.setIntElement (0);
      request.setIntElement (0);
      request.setIntElement (0);

      // The return value is not used. Success or failure is read back only through the base class
      // error text on the next line.
      super.sendRequest (request, true);

      fehlerErklaerung = super.getError();

   } // end requestSendClientID
  
   // *****************************************************
   /**
    * Sends the session's hostname to the Intermediate Server.
    *
    * @param hostName CLient's hostname
    */
   public void requestSetHostName ( String hostName ) {
      
      SReqObj request = null;

      clearError();

	   // One element, the hostname. As with CLIENTID, the reply is not read and only the error
	   // text shows a failure.
	   request = super.createRequest ( HOSTNAME, HOSTNAME_V, 1, false );
	   request.setStringElement ( hostName );
	   
	   debug("  requestSetHostName with [" + hostName + "]");
	   
	   super.sendRequest ( request, true );
	   
	   fehlerErklaerung = super.getError();
	   
} // end requestSetHostName
  
   // *****************************************************
   /**
    * Sends the session's username to the Intermediate Server.
    *
    * @param userName CLient's local username
    */
    private SReqObj requestSetUserName ( String userName ) {
   	
   	// Private and used only by the reconnect callback, since initServerConnection stores the user
   	// name without sending it. A null return means no valid answer or a non-zero exit code.
   	SReqObj request = null;
   	SReqObj result  = null;

   	clearError();

   	request = super.createRequest ( USERNAME, USERNAME_V, 1, true );
   	request.setStringElement ( userName );
   	
       debug("  requestSetUserName with [" + userName + "]");
   	
   	result = super.sendRequest ( request );
   	
   	if ( result == null ) {
   		error ( "Illegal answer from server!!" + super.getError() );
   		return null;
   	}
   	if ( result.getExitCode() != 0 ) {
   		error ( "setting userid after reconnect failed:" + result.getExitMsg() );
   		return null;
   	}
   	
   	return result;

   } // end requestSetUserName
    
      
    /**
     * highlevel method, includes
     * - sending the client id,
     * - sending the hostname
     * - establishing the reconnection callback 
     *
     * @param sessionID the actual httpSession id
     * @param webCheckHostName the actual client 
     * @param userid the actual logged in user
     * 
     *
     */
    public void initServerConnection(String sessionID, String webCheckHostName, String userid) {
       // Sent in the same order the reconnect callback replays them. Failures are not checked
       // here. Each request clears the error text first, so afterwards gibErklaerung reflects only
       // the hostname request.
       requestSendClientID(sessionID);
      
       requestSetHostName(webCheckHostName);
      
       // The user ID is only remembered here for reconnects; nothing in this method sends it. The
       // ICC profile starts empty and is filled in later by requestSetDisplayProfile.
       reconnectCBinfo = new ServerInfo(sessionID, webCheckHostName, userid, "");
      
       // requestSetDisplayProfile updates reconnectCBinfo, so this same object must be the one
       // handed over here for a changed profile to be replayed.
       super.setReconnectCB(reconnectCB, reconnectCBinfo);
    }
    
    // ****************************************
    /**
    * Sends the user's password to the IntermediateServer for validation.
    *
    * @param userID           ID of the user
    * @param password         Password
    *
    * @return the server's response as SReqObj
    */
   public SReqObj requestCheckPassword ( String userID, String password ) {
      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      request = super.createRequest ( CHECK_PASSWORD, CHECK_PASSWORD_V, 2, true );
      
      request.setStringElement ( userID );
      // An empty or missing password is not sent as an empty string. It goes out as the two
      // characters of a pair of double quotes.
      if ( password != null && password.length() > 0 ) {
         request.setStringElement ( password );
      }
      else {
         request.setStringElement ( "\"\"" );
      }
      
     
      password = "*******************"; // just overwrite it, before dropping it
      password = null;
      
      // Only the user ID is logged, never the password.
      debug("CheckPassword for " + userID);
      
      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      // A non-zero exit code counts as a failed login. The server's message goes into the error
      // text, and the caller gets null.
      if ( result.getExitCode() != 0 ) {
         error ( "Login failed:" + result.getExitMsg() );
         return null;
      }
      
      return result;
      
   }

   //**************************************************************
   /**
    * Sends the user's new password to the IntermediateServer for updating
    * @param userID              ID of the user
    * @param oldpassword         oldpassword
    * @param newpassword         newpassword
    *
    * @return the server's response as SReqObj
    */
   public SReqObj requestChangePassword ( String userID, String oldpassword, String newpassword ) {
      SReqObj request = null;
      SReqObj result = null;
  
      clearError();
      
      // An empty new password is rejected here before any request is built, so nothing is sent to
      // the server. Only a length of zero is rejected by this check.
      if ( newpassword.length() <= 0 ) {
         oldpassword = "*****************"; // just overwrite it, before dropping it
         oldpassword = null;
         
         newpassword = "*****************"; // just overwrite it, before dropping it
         newpassword = null;
         
         error ( "changePassword: Password too short (minimum 5 chars)" );
         return null;

      }else{
         // Three elements in this order: user ID, old password, new password.
         request = super.createRequest ( CHANGE_PASSWORD, CHANGE_PASSWORD_V,3,true);

       request.setStringElement ( userID );
       // Same convention as requestCheckPassword: an empty old password goes out as a pair of
       // double quotes. The new password is sent as given.
       if ( oldpassword.length() > 0 ) {
          request.setStringElement ( oldpassword );
       }else{
          request.setStringElement ( "\"\"" );
       }
       request.setStringElement ( newpassword );

       
       oldpassword = "*****************"; // just overwrite it, before dropping it
       oldpassword = null;
       
       newpassword = "*****************"; // just overwrite it, before dropping it
       newpassword = null;
       
       debug("Change Password for " + userID);
       
       result = super.sendRequest ( request ); 
      }
      if ( result == null ) {
         error ( "changePassword: Illegal answer from server!!" + super.getError() );
         return null;
      }
      if ( result.getExitCode() != 0 ) {
         error ( "changePassword:" + result.getExitMsg() );
         return null;
      }
      return result;
      
      
   }
   
   
   
 
   //**********************************************************
   /**
    * Returns textual description of DradaNix topic types upon call.
    * @param topictype Topic type requested.
    * @return String description of topic type.
    */
   private String getTopicTypeStr ( int topictype ) {
      // Used only to make debug output readable. An unknown type yields a message string instead
      // of an exception, so logging never stops a request.
      if ( topictype == I2K_ORDER_TOPIC ) return "I2K_ORDER_TOPIC";
      if ( topictype == WORKFLOW_TOPIC ) return "WORKFLOW_TOPIC";
      if ( topictype == TREEFOLDER_TOPIC ) return "TREEFOLDER_TOPIC";
      return "unknown topic type: "+topictype;
   }

   //***************************************************
   /**
    * Requests the DradaNix topics of a user from the Intermediate Server.
    *
    * @param userID   Name of the user
    * @param topictype DradaNix Topic Type (I2K_ORDER_TOPIC, WORKFLOW_TOPIC, or TREEFOLDER_TOPIC)
    * @return Response from server as SReqObj.
    */
   public SReqObj requestTopicList ( String userID, int topictype ) {
      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      // Two elements: the user ID, then the topic type as an int (I2K_ORDER_TOPIC, WORKFLOW_TOPIC
      // or TREEFOLDER_TOPIC).
      request = super.createRequest ( GET_TOPICLIST, GET_TOPICLIST_V,2,true );

      request.setStringElement ( userID );
      request.setIntElement ( topictype );
      
      debug("  requestTopicList for "+userID+", topicType="+getTopicTypeStr(topictype));
      
      result = super.sendRequest ( request );
      // check the return-Value on failure...
      if ( result == null ) {
         error ( "  requestTopicList: Illegal answer from server!!" + super.getError() );
         return null;
      }
      if ( result.getExitCode() != 0 ) {
         error ( "  requestTopicList: Exit-Code<>0, exitMsg="+result.getExitMsg() );
         return null;
      }
      return result;
   }

   /**
    * Request items from a specific topic and topic-type at server
    *
    * @param topicname Name of topic.
    * @param topictype DradaNix topic type
    */
   public SReqObj requestTopicItems ( String topicname, int topictype ) {
      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      request = super.createRequest ( GET_TOPICITEMS, GET_TOPICITEMS_V,2, true );
      
      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
         
      debug("  requestTopicItems fuer Topic: "+topicname+", topicType="+getTopicTypeStr(topictype));
      
      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "  requestTopicItems: Illegal answer from server!!" + super.getError() );
         return null;
      }
      if ( result.getExitCode() != 0 ) {
         error ( "  requestTopicItems: exitMsg=" + result.getExitMsg() );
         return null;
      }
      return result;
   }

   /**
    * Request page information for the pages of an order; sends the ids of all pages in the list.
    *
    * @param orderName   Name of the order item:   
    * @param list ArrayList of pages 'in' the order
    * @return Response from server as SReqObj. 
    */
   public SReqObj requestPageInfos ( String orderName, ANpageList list ) {
      SReqObj request = null;
      SReqObj pageArray = null;
      SReqObj result = null;
      
      clearError();
      
      // Two top-level elements: the order name, then a nested array of page IDs.
      request = super.createRequest ( GET_PAGEINFOS, GET_PAGEINFOS_V, 2, true );
      
      debug ( "GET_PAGEINFOS: " + orderName );
      
      // Nested arrays are built with the same encoding as the enclosing request.
      pageArray = new SReqObj ( encoding );
      
      if ( pageArray == null ) {
         error ( "requestPageInfos: cannot create request object!" );
         return null;
      }
      
      // Sized from the list length. The loop then adds one ID for each non-null page.
      pageArray.setArray ( list.size() );
      
      // iterate over all ANitemObject items
  
  	    Iterator it = list.iterator();
  	    while( it.hasNext() ) {
  	  	   ANitemObject pgObj = ( ANitemObject )it.next();
  	  	   if (pgObj != null) {
  	           pageArray.setStringElement ( pgObj.getId() );
  	       }
  	    }
      
      request.setStringElement ( orderName );
      request.setElement ( pageArray );
      
      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "requestPageInfos: Illegal answer from server!!" + super.getError() );
         return null;
      }
      if ( result.getExitCode() != 0 ) {
         error ( "requestPageInfos: exitMsg=" + result.getExitMsg() );
         return null;
      }
      return result;
   }

   // *****************************************
   /**
    * Sends a topic item to the data channel specified by the parameter 'destdir'.
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param obj   	    Item object to be copied.
    * @param destdir    Path string for the destination.
    */
   public SReqObj requestCopyItem ( String topicname, int topictype, ANitemObject obj, String destdir ) {
      
      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      // Four elements in this order: topic name, topic type, item ID, destination directory. The
      // item must not be null.
      request = super.createRequest ( COPY_ITEM, COPY_ITEM_V, 4, true );
      
      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      request.setStringElement ( obj.getId() );
      request.setStringElement ( destdir );
      
      debug ( "copyItem : " + obj + ", topictype=" + topictype + ", nach " + destdir );
      
      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "copyItem: Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "copyItem: exitMsg=" + result.getExitMsg() );
         return null;
      }
      
      return result;
   }

   // **************************************************
   /**
    * Request DradaNix to send a single item using the current display profile (without mixing a second one)
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param obj	    Name of the item to be copied (and mixed)
    * @param destdir    Path to copy item to.
    * @param channelMask mask of color channels to apply
    */
   public SReqObj requestCopyProfiledItem( String topicname, int topictype, ANitemObject obj, String destdir, int channelMask ) {

      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      // Five elements: topic name, topic type, item ID, destination directory, then the channel
      // mask passed through unchanged. The item must not be null, because its ID is read without a
      // check.
      request = super.createRequest ( COPY_PROFILEDITEM, COPY_PROFILEDITEM_V, 5, true );

      if ( request == null ) {
         error("requestCopyProfiledItem: 'request' is null!");
         return null;
      }

      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      request.setStringElement ( obj.getId() );
      request.setStringElement ( destdir );
      request.setIntElement(channelMask);
            
      debug ( "requestCopyProfiledItem: " + obj.getDisplayName() + " nach " + destdir );
      
      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "requestCopyProfiledItem: Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "requestCopyProfiledItem: exitMsg=" + result.getExitMsg() );
         return null;
      }
      
      return result;
   }
   
   // **************************************************
   /**
    * Request to copy two items together, using the current display profile, into the given directory
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param obj1 first item to be copied (and mixed)
    * @param obj2 second item to be copied (and mixed)
    * @param destdir    Path to copy item to.
    * @param channelMask mask of color channels to apply
    */
   public SReqObj requestCopyProfiledDoubleItem( String topicname, int topictype, ANitemObject obj1, ANitemObject obj2, String destdir, int channelMask ) {

      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      request = super.createRequest ( COPY_PROFILEDDOUBLEITEM, COPY_PROFILEDDOUBLEITEM_V, 6, true );

      if ( request == null ) {
         error("requestCopyProfiledDoubleItem: 'request' is null!");
         return null;
      }

      request.setStringElement ( topicname );
      request.setIntElement ( topictype );

      // A missing item of the pair goes out as an empty ID so the positions stay fixed. The
      // destination and the mask always remain the fifth and sixth elements.
      if (obj1 != null) {
    	  request.setStringElement ( obj1.getId() );
      }
      else {
    	  request.setStringElement ( "" );
      }
      if (obj2 != null) {
    	  request.setStringElement ( obj2.getId() );
      }
      else {
    	  request.setStringElement ( "" );
      }

      request.setStringElement ( destdir );
      request.setIntElement(channelMask);
            
      String n1 = "";
      String n2 = "";
      if (obj1 != null) {
    	  n1 = obj1.getDisplayName();
      }
      if (obj2 != null) {
    	  n2 = obj2.getDisplayName();
      }
      debug ( "requestCopyProfiledDoubleItem: copying result of " + n1 + " & " + n2 + " to " + destdir );
      
      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "requestCopyProfiledDoubleItem: Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "requestCopyProfiledDoubleItem: exitMsg=" + result.getExitMsg() );
         return null;
      }
      
      return result;
   } //end requestCopyProfiledDoubleItem
   
   
   // **************************************************
   /**
    * Sets the display profile on the server; the profile is remembered for reconnects.
    * A non-zero exit code is logged, but the result is still returned.
    *
    * @param filename Name of the display profile.
    */
   public SReqObj requestSetDisplayProfile ( String filename ) {
      
      SReqObj request = null;
      SReqObj result = null;

      clearError();
      
      {
      
         // Stored before the request is sent, so the profile is replayed after a reconnect even if
         // this request fails. This has an effect only once initServerConnection has created
         // reconnectCBinfo.
         if (reconnectCBinfo != null) {
            reconnectCBinfo.setICCProfile( filename );
         }
      
         request = super.createRequest ( SET_DISPLAYPROFILE, SET_DISPLAYPROFILE_V, 1, true );
         request.setStringElement ( filename );
         
         debug ( "setDisplayProfile fuer Profil: " + filename );
             
         result = super.sendRequest ( request );
         if ( result == null ) {
            error ( "requestSetDisplayProfile: Illegal answer from server!! " + super.getError() );
            return null;
         }
         
         // Unlike the other requests, a non-zero exit code here is only logged. The reply is still
         // returned, so callers must check the exit code or gibErklaerung themselves.
         if ( result.getExitCode() != 0 ) {
            error ( "requestSetDisplayProfile: exitMsg [" + result.getExitCode() + "]: " + result.getExitMsg() );
         }
      }
      return result;
   }

   // ******************************************************
   /**
    * Enter comments for given item.
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param obj	    Item to enter comment(s) on.
    * @param annotations Text to enter into the comments.
    */
   public SReqObj requestSetItemAnnotations( String topicname, int topictype, ANitemObject obj, String annotations ) {

      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      request = super.createRequest ( SET_ITEMANNOTATIONS, SET_ITEMANNOTATIONS_V, 4, true );
      
      // Four elements: topic name, topic type, item ID, annotation text. The item must not be
      // null.
      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      request.setStringElement ( obj.getId() );
      request.setStringElement ( annotations );
                  
      debug ( "setItemAnnotations f\u00c3\u00bcr topic=" + topicname + ", Item " + obj + ": " + annotations );
      
      result = super.sendRequest ( request );
      
      if ( result == null ) {
         error ( "setItemAnnotations: Illegal answer from server!!" + super.getError() );
         return null;
      }
      if ( result.getExitCode() != 0 ) {
         error ( "setItemAnnotations: exitMsg=" + result.getExitMsg() );
         return null;
      }
      return result;
   }
   
   // ******************************************************
   /**
    * Enter comments for an item pair
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param obj1, obj2	    Items to enter comment(s) on (can be null!).
    * @param annotations Text to enter into the comments.
    */
   public SReqObj requestSetDoubleItemAnnotations( String topicname, int topictype, ANitemObject obj1, ANitemObject obj2, String annotations ) {

      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      request = super.createRequest ( SET_DOUBLEITEMANNOTATIONS, SET_DOUBLEITEMANNOTATIONS_V, 5, true );
      
      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      // Either item may be null. Each missing one is sent as an empty ID, so the annotation text
      // stays the fifth element.
      if (obj1 != null) {
    	  request.setStringElement ( obj1.getId() );
      } else {
          request.setStringElement ( "" );
      }
      if (obj2 != null) {
    	  request.setStringElement ( obj2.getId() );
      } else {
          request.setStringElement ( "" );
      }
      
      request.setStringElement ( annotations );
                  
      debug ( "setDoubleItemAnnotations f\u00c3\u00bcr topic=" + topicname + ", Item1 " + obj1 + ", Item2 " + obj2 + ": " + annotations );
      
      result = super.sendRequest ( request );
      
      if ( result == null ) {
         error ( "setDoubleItemAnnotations: Illegal answer from server!!" + super.getError() );
         return null;
      }
      if ( result.getExitCode() != 0 ) {
         error ( "setDoubleItemAnnotations: exitMsg=" + result.getExitMsg() );
         return null;
      }
      return result;
   }
   
   
   // ****************************************************
   /**
    * Commits changes to an item's status back to the server
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param list	    List of Item objects with changes.
    */
   public SReqObj requestSetItemStatus( String topicname, int topictype, ANitemList list ) {

      SReqObj request = null;
      SReqObj result = null;

      clearError();
      
      // An empty or null list returns null without sending anything. The error text was just
      // cleared, so it reads as empty even though no request went out.
      if ( list == null || list.size() <=0) {
         return null;
      }
      request = super.createRequest ( SET_ITEMSTATUS, SET_ITEMSTATUS_V, 3, true );

      // The outer array gets one three-element array per item that needs a commit. Example: two
      // changed items give two inner arrays of id, status value and comment.
      SReqObj mainArrObj = new SReqObj ( encoding );
      if ( mainArrObj == null ){
         return null;
      }
      
      mainArrObj.setArray ( list.size() );
      
      Iterator it = list.iterator();

      while( it.hasNext() ) {
         
         ANitemObject obj = ( ANitemObject ) it.next();
         
         // Items without pending changes are left out of the outer array.
         if ( obj.getCommitNeeded() == true ) {

        	    debug ( "requestSetItemStatus: <" + obj.getId() + "> will be commited" );

        	    SReqObj statArrObj = new SReqObj ( encoding );
        	    if ( statArrObj != null ) {
        	    	       // The inner layout is id, status value as int, then comment.
        	    	       // requestSetBookletStatus uses the same layout.
        	    	       statArrObj.setArray ( 3 );
                      statArrObj.setStringElement ( obj.getId() );
                      statArrObj.setIntElement ( obj.getStatus().getValue() );
                      statArrObj.setStringElement ( obj.getComment() );
                      mainArrObj.setElement ( statArrObj );
        	    }
         }
      }
      
      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      request.setElement ( mainArrObj );
      
      debug ( "setItemStatus fuer Topic: " + topicname );
      
      result = super.sendRequest ( request );
      
      if ( result == null ) {
         error ( "setItemStatus: Illegal answer from server!! " + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "setItemStatus: exitMsg [" + result.getExitCode() + "]: " + result.getExitMsg() );
         return null;
      }
      
      return result;
   }
   
    // ****************************************************
    /**
    * Copies the topic ovw's from all the given items to the specified directory.
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param list	    List of Item objects to make available as jpg. 
    * @param destdir    Destinatin directory
    */
   public SReqObj requestCopyTopicOvwImages(String topicname, int topictype, ANitemList list, String destdir) {

      SReqObj request = null;
      SReqObj result = null;

      // Checked before clearError, so an empty or null list returns null and leaves the previous
      // error text in place.
      if ( list == null || list.size() <=0) {
         return null;
      }

      clearError();
      
      request = super.createRequest ( COPY_TOPICOVWIMAGES, COPY_TOPICOVWIMAGES_V, 4, true );

      SReqObj mainArrObj = new SReqObj ( encoding );
      if ( mainArrObj == null ){
         return null;
      }
      
      mainArrObj.setArray ( list.size() );
      
      // iterate over all ANitemObject items
  
      Iterator it = list.iterator();
      while( it.hasNext() ) {
    	    ANitemObject obj = ( ANitemObject )it.next();
    	    if (obj != null) {
    	    	// Every item's overview name is reset with three empty strings before the request
    	    	// is sent, whether or not the request then succeeds.
    	    	obj.setOvwName("", "", "");
                mainArrObj.setStringElement ( obj.getId() );
    	    }
      }
      
      // Four elements: the topic name, the topic type, the ID array, and the destination directory
      // last.
      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      request.setElement ( mainArrObj );
      request.setStringElement ( destdir );
      
      debug ( "copyTopicOvwImages fuer Topic: " + topicname );
      
      result = super.sendRequest ( request );
      
      if ( result == null ) {
         error ( "copyTopicOvwImages: Illegal answer from server!! " + super.getError() );
         return null;
      }

      if ( result.getExitCode() != 0 ) {
         error ( "copyTopicOvwImages: exitMsg=" + result.getExitMsg() );
         return null;
      }
      
      return result;
   }
   
   // ***************************************************************
   /**
    * Gets information for a user such as user full-name, user comment
    * @param userID ID of user to retrieve
    * @param destDir target dir for all binary blobs
    */
   public SReqObj requestGetUserInfos( String userID, String destDir) {

         SReqObj request    = null;
         SReqObj result     = null;
         // Starts at the number of primary elements. The pre-increment passes 2, covering the user
         // ID and the destination directory added below.
         int     params     = 1;        // primary

         clearError();

         request = super.createRequest ( GET_USERINFOS, GET_USERINFOS_V, ++params, true );

         // If no request object is created, the method returns null with the error text left
         // empty.
         if ( request == null ) {
            return null;
         }

         request.setStringElement( userID);
         request.setStringElement ( destDir); // secondary

         debug ( "getUserInfos for " + userID + ", destDir=" + " "+ destDir);

         result = super.sendRequest ( request );

         if ( result == null ) {
            error ( "getUserInfos [" + userID + "]: Illegal answer from server!!" + super.getError() );
            return null;
         }
         if ( result.getExitCode() != 0 ) {
            error ( "getUserInfos: Request failed: " + result.getExitMsg() );
            return null;
         }
         return result;
   }
 
// ***************************************************************
/**
 * Gets additional information about dedicated topic-states and their purpose
 * @param topicname  Name of the current topic.
 * @param topictype  Type of the current topic.
 */
public SReqObj requestGetStatusDescriptions( String topicname, int topictype) {

      SReqObj request    = null;
      SReqObj result     = null;

      clearError();


      request = super.createRequest ( GET_STATUSDESCRIPTIONS, GET_STATUSDESCRIPTIONS_V, 2, true );

      if ( request == null ) {
         return null;
      }

      request.setStringElement ( topicname);
      request.setIntElement ( topictype); 

      debug ( "getStatusDescriptions: " + topicname);

      result = super.sendRequest ( request );
      
      if ( result == null ) {
         error ( "getStatusDescriptions: Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "getStatusDescriptions: exitMsg=" + result.getExitMsg() );
         return null;
      }

      return result;
}
   
   // ****************************************************
   /**
    * Inform DradaNix that these files have been uploaded
    *
    * @param topicname  Name of the current topic
    * @param topictype  Type of the current topic
    * @param list ANuploadedFileList, list of uploaded files
    */
   public SReqObj requestInformFilesUploaded( String topicname, int topictype, ANuploadedFileList list ) {

	      SReqObj request = null;
	      SReqObj result = null;

	      // As in requestCopyTopicOvwImages, this check comes before clearError, so an empty list
	      // keeps the previous error text.
	      if ( list == null || list.size() <=0) {
	         return null;
	      }

	      clearError();
	      
	      request = super.createRequest ( INFORM_FILES_UPLOADED, INFORM_FILES_UPLOADED_V, 3, true );
	      
	      if ( request == null ) {
	           return null;
	      }

	      SReqObj mainArrObj = new SReqObj ( encoding );
	      if ( mainArrObj == null ){
	         return null;
	      }
	      
	      mainArrObj.setArray ( list.size() );
	      
	      // iterate over all uploaded files
	  
	      Iterator it = list.iterator();
	      while( it.hasNext() ) {

	    	ANuploadedFileObject obj = ( ANuploadedFileObject )it.next();
	        // One string per uploaded file, holding its full web name. Entries must not be null.
	        mainArrObj.setStringElement ( obj.getFullwebname() );
	        
	      }

	      request.setStringElement ( topicname );
	      request.setIntElement ( topictype );
	      request.setElement ( mainArrObj );
	      
	      debug ( "informFilesUploaded fuer Topic: " + topicname );
	      
	      result = super.sendRequest ( request );
	      if ( result == null ) {
	         error ( "informFilesUploaded: Illegal answer from server!! " + super.getError() );
	         return null;
	      }

	      if ( result.getExitCode() != 0 ) {
	         error ( "informFilesUploaded: exitMsg=" + result.getExitMsg() );
	         return null;
	      }
	      
	      return result;
   }
   
   // ***************************************************************
   /**
    * Gets the Topic History Elements for the given topic
    * @param topicname  Name of the current topic.
    * @param topictype  Type of the current topic.
    * @param actionmask actions to be requested
    */
   public SReqObj requestGetTopicHistory(String topicname, int topictype, BITSET actionmask) {

       SReqObj request    = null;
       SReqObj result     = null;

       clearError();

       request = super.createRequest ( GET_TOPICHISTORY, GET_TOPICHISTORY_V, 3, true );

       if ( request == null ) {
          return null;
       }

       request.setStringElement ( topicname);
       request.setIntElement ( topictype); 
       request.setBitSetElement( actionmask);
       

       debug ( "requestGetTopicHistory fuer Topic: " + topicname + ", actionmask= " + actionmask );

       result = super.sendRequest ( request );
       if ( result == null ) {
          error ( "requestGetTopicHistory: Illegal answer from server!! " + super.getError() );
          return null;
       }

       if ( result.getExitCode() != 0 ) {
          error ( "requestGetTopicHistory: exitMsg=" + result.getExitMsg() );
          return null;
       }

       return result;
   }
   
   // get the booklets that belong to a topic 
   /**
    * Request booklets that belong to the given topic and topic-type
    *
    * @param topicName Name of the topic
    * @param topic Topic type (I2K_ORDER_TOPIC, WORKFLOW_TOPIC or TREEFOLDER_TOPIC)
    * @return Response from server as SReqObj
    */
   public SReqObj requestBooklets(String topicName, int topic) {
 
     SReqObj request =null;
     SReqObj result = null;

     clearError();

     // Two elements: the topic name and the topic type.
     request = super.createRequest ( GET_TOPICBOOKLETS, GET_TOPICBOOKLETS_V, 2, true );
     
     if ( request == null ) {
        return null;
     }

     request.setStringElement ( topicName );
     request.setIntElement ( topic);

     debug ( "  requestBooklets fuer Topic: " + topicName);

     result = super.sendRequest ( request );
     
     if ( result == null ) {
        error ( "  requestBooklets: Illegal answer from server!!" + super.getError() );
        return null;
     }
     if ( result.getExitCode() != 0 ) {
        error ( "  requestBooklets: exitMsg=" + result.getExitMsg() );
        return null;
     }

     return result;
   }
  
   // *****************************************
   /**
    * Sends a booklet item to the data channel specified by the parameter 'destdir'.
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param obj        Booklet object to be copied.
    * @param destdir    Path string for the destination.
    */
   public SReqObj requestCopyBooklet( String topicname, int topictype, ANbookletObject obj, String destdir) {
      
      SReqObj request = null;
      SReqObj result = null;

      clearError();
      
      // Four elements: topic name, topic type, booklet ID, destination directory. The booklet must
      // not be null.
      request = super.createRequest ( COPY_BOOKLET, COPY_BOOKLET_V, 4, true );
      
      if ( request == null ) {
    	     return null;
      }
      
      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      request.setStringElement ( obj.getId() );
      request.setStringElement ( destdir );

      debug ( "copyBooklet : " + obj.getId() + " nach " + destdir );
      debug ( "copyBooklet : " + request);

      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "copyBooklet: Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "copyBooklet: exitMsg=" + result.getExitMsg() );
         return null;
      }
      
      return result;
   }
   
   
   // ****************************************************
   /**
    * Commits changes to a booklet's status back to the server
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param list       List of Booklet objects with changes.
    */
   public SReqObj requestSetBookletStatus( String topicname, int topictype, ANitemList list ) {

      SReqObj request = null;
      SReqObj result = null;

      clearError();

      
      if ( list == null || list.size() <=0) {
         return null;
      }
      request = super.createRequest ( SET_BOOKLETSTATUS, SET_BOOKLETSTATUS_V, 3, true );

      if ( request == null ) {
         return null;
      }

      SReqObj mainArrObj = new SReqObj ( encoding );
      if ( mainArrObj == null ){
         return null;
      }
      
      mainArrObj.setArray ( list.size() );
      
      Iterator it = list.iterator();

      while( it.hasNext() ) {
         
         ANbookletObject obj = ( ANbookletObject ) it.next();
         
         // Null entries are skipped here. Every entry is cast to ANbookletObject, so the list may
         // hold only booklets.
         if ( obj != null && obj.getCommitNeeded() == true ) {

            debug ( "requestSetBookletStatus: <" + obj.getId() + "> will be commited" );

            SReqObj statArrObj = new SReqObj ( encoding );
            if ( statArrObj != null ) {
               statArrObj.setArray ( 3 );
               statArrObj.setStringElement ( obj.getId() );
               statArrObj.setIntElement    ( obj.getStatus().getValue() );
               statArrObj.setStringElement ( obj.getComment() );
               mainArrObj.setElement ( statArrObj );
            }
         }
      }

      request.setStringElement ( topicname );
      request.setIntElement ( topictype );
      request.setElement ( mainArrObj );
      
      debug ( "setBookletStatus fuer Topic: " + topicname );
      
      result = super.sendRequest ( request );
      
      if ( result == null ) {
         error ( "setBookletStatus: Illegal answer from server!! " + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "setBookletStatus: exitMsg [" + result.getExitCode() + "]: " + result.getExitMsg() );
         return null;
      }
      
      return result;
   }
   
   // ***************************************************************
   /**
    * Gets the RGB colorvalues of the given pixel within item with additional antialiasing.
    * @param topicname  Name of the current topic.
    * @param topictype  Type of the current topic.
    * @param obj	    Item to be queried.
    * @param posX       X-coordinate
    * @param posY		Y-coordinate
    * @param radius		antialiasing-area 
    */
   public SReqObj requestGetItemPixelColor( String topicname, int topictype, ANitemObject obj, int posX, int posY, int radius ) {

      SReqObj request    = null;
      SReqObj result     = null;

      clearError();


      request = super.createRequest ( GET_ITEMPIXELCOLOR, GET_ITEMPIXELCOLOR_V, 6, true );

      if ( request == null ) {
         return null;
      }

      request.setStringElement ( topicname);
      request.setIntElement    ( topictype); 

      // A null item is sent as an empty ID. Position and radius follow it as three ints.
      if (obj != null) {
    	  request.setStringElement ( obj.getId());
      }
      else {
    	  request.setStringElement ( "");
      } 

      request.setIntElement ( posX);
      request.setIntElement ( posY);
      request.setIntElement ( radius);

      debug ( "requestGetItemPixelColor: " + obj + " posX=" + posX + " posY=" + posY + " radius=" + radius);

      result = super.sendRequest ( request );
      
      if ( result == null ) {
         error ( "requestGetItemPixelColor: Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "requestGetItemPixelColor: exitMsg=" + result.getExitMsg() );
         return null;
      }

      return result;
   } 
   
   
   
   /**
    * Request to copy two items together into the given directory
    *
    * @param topicname  Name of the current topic.  
    * @param topictype  Type of the current topic.
    * @param leftobj   left item to be copied (can be null, if no page is present)
    * @param rightobj  right item to be copied (can be null, if no page is present)
    * @param destdir    Path to copy item to.
    */
   public SReqObj requestCopyDoubleItem( String topicname, int topictype, ANitemObject leftobj, ANitemObject rightobj, String destdir ) {

         
      SReqObj request = null;
      SReqObj result = null;
      
      clearError();
      
      request = super.createRequest ( COPY_DOUBLEITEM, COPY_DOUBLEITEM_V, 5, true );

      request.setStringElement ( topicname );
      request.setIntElement ( topictype );

      // A missing side is sent as "<blank>". This differs from the empty string used by the
      // profiled double copy and the double annotations, so the two conventions must not be
      // swapped.
      if (leftobj == null) {
    	  request.setStringElement ( "<blank>" );
      }
      else {
    	  request.setStringElement ( leftobj.getId() );
      }
      if (rightobj == null) {
    	  request.setStringElement ( "<blank>" );
      }
      else {
    	  request.setStringElement ( rightobj.getId() );
      }

      request.setStringElement ( destdir );
            
      debug ( "copyDoubleItem : " + leftobj + " + " + rightobj + " nach " + destdir);
      
      result = super.sendRequest ( request );
      if ( result == null ) {
         error ( "copyDoubleItem: Illegal answer from server!!" + super.getError() );
         return null;
      }
      
      if ( result.getExitCode() != 0 ) {
         error ( "copyDoubleItem: exitMsg=" + result.getExitMsg() );
         return null;
      }
      
      return result;
      
   }
  
// *****************************************************************
   public String gibErklaerung() {
      // After any request method this is "" if the call succeeded or returned null before sending,
      // and the stored message if a failure was reported.
      return fehlerErklaerung;
   }
   
} // end ANprotocol
