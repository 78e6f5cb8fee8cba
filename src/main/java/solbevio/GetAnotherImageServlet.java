/*
 * Lets the viewer step to the previous or next document of the topic held in the user's session.
 * doGet checks the session, the Userdata and a live server connection. getAnotherImage then finds
 * the neighbouring item, has the Solbevio instance prepare its image and builds an object literal
 * with single-quoted keys describing it. A null result becomes one generic error text. Other
 * failures ("topic outdated", unknown direction, no single-page neighbour) are sent as plain text
 * in place of the object literal.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * Folgende Daten/Parameter werden vom Client mittels HTTP-GET Request erwartet:
 * + topic = der Topicname des Topics, das gerade im Solbevio-Client angezeigt
 *           wird
 * + image = "previous" oder "next" Dokument
 * + item  = ItemId des Dokuments, von dem aus navigiert werden soll
 */
@SuppressWarnings("serial")
public class GetAnotherImageServlet extends SolbevioUploadServlet {
	
    private static final String sectionN="GetAnotherImageServlet";
	
    public GetAnotherImageServlet() {
        super(sectionN);
        debug("GetAnotherImageServlet, done!");
    }

    // Ermittelt das vorige/naechste Dokument und liefert dessen Bilddaten
    // als Text zurueck.
    private String getAnotherImage(Userdata ud, HttpServletRequest request) {
        String topicname  = request.getParameter("topic");
        String itemString = request.getParameter("item");
        String imageString= request.getParameter("image");
        
        // All three parameters are required. If any is missing, the method returns null and doGet
        // sends the generic error.
        if ((topicname != null) && (itemString != null) &&
            (imageString != null)) {
        	int itemId;
        	// Non-numeric input becomes -1 so that the range check below rejects it. Item id 0 is
        	// accepted.
        	try {itemId = Integer.parseInt(itemString);}
        	catch (NumberFormatException e) {itemId = -1;}
        	
            if (itemId < 0) { // Wenn keine gueltige ItemID, dann kommt -1
                debug("sendPixelColorRequest(), parameter '"+
                        "itemId"+"' is not a natural number");
                return null;
            }
            
            // Verbindung zum Server/Socket bekommen
            ANclient srvConn = getServerConnection(ud);
            debug("sendPixelColorRequest: ANserver="+srvConn);
            // Only the presence of a connection is required here. A null connection ends the
            // request with the generic error.
            if (srvConn == null) { // Keine Verbindung oder Fehler beim Holen der Verbindung
                debug("sendPixelColorRequest: no accessable server");
                return null;
            }
            
            // WICHTIG: Der Topicname des uebergebenen Parameters muss mit dem
            // des anzuzeigenden Topics uebereinstimmen
            ANtopic topic = ud.getTopic();
            // A request naming any topic other than the one stored in Userdata gets the text
            // "topic outdated", which doGet sends to the client unchanged.
            if (!topicname.equals(topic.getTopicname())){
                debug("getAnotherImage: falsches Topic");
                return "topic outdated";
            }
            int topictype = topic.getTopicType();
            int dst_statusnum=-1;
            int new_itemId=-1;
            // Bei doublepages suchen wir das vorige/naechste DoubleItem,
            // ansonsten das vorige/naechste Item
            if (topic.getDispAsDoublePages()) { // Double Page Document
                ANdoubleObject dbl = null;
                // Wir suchen so lange das vorige oder naechste DoubleItem, bis
                // wir eines mit Cache-Datei gefunden haben
                do {
                    if (imageString.equals("previous")){
                        dbl = topic.findPreviousDoubleItem(itemId);
                    } else if (imageString.equals("next")) {
                        dbl = topic.findNextDoubleItem(itemId);
                    } else { // parameter ist unbekannt
                        debug("getAnotherImage(), parameter '"+imageString+
                                "' is unknown");
                        return "parameter "+imageString+" is unknown";
                    }
                    // Falls dieses DoubleItem nicht passt, suchen wir von ihm
                    // aus weiter
                    if ((dbl!=null) && (!dbl.hasCacheFile())) {itemId = dbl.getCount();}
                } while ((dbl != null) && (!dbl.hasCacheFile()));
                // Running out of neighbours yields null, so the client gets the generic error
                // here, unlike the single-page branch. The logged itemId is the last one searched
                // from, not the requested one.
                if (dbl == null) {
                    debug("getAnotherImage(): no double object found! (itemId="+itemId+")");
                    return null;
                }
                new_itemId = dbl.getCount();
                dst_statusnum = dbl.getStatusValue();
                
            } else { // Single Page Document
                
                // Single-page neighbours are taken without checking for a cache file.
                ANitemObject obj = null;
                if (imageString.equals("previous")){
                    obj = topic.getTopicItems().findPreviousItem(itemId);
                } else if (imageString.equals("next")) {
                    obj = topic.getTopicItems().findNextItem(itemId);
                } else { // parameter ist unbekannt
                    debug("getAnotherImage(), parameter '"+imageString+"' is unknown");
                    return "parameter "+imageString+" is unknown";
                }
                if (obj == null) { // Keine vorige/naechste SINGLEPage vorhanden
                    debug("getAnotherImage(), no "+imageString+" image found");
                    return "no "+imageString+" image found";
                }
                
                new_itemId = obj.getCount();
                dst_statusnum = obj.getStatusValue();
            }
            
            // Solbevio-Instanz, die Bilder rueberschiebt
            Solbevio solbevio = ud.getSolbevio();
            // The same mask string is later written literally into both 'mask' and 'colorMask' of
            // the reply.
            String imgSrcName = solbevio.getDisplayImage(topicname, new_itemId, "65535");
            String pixelX = solbevio.getImageWidthPixel();
            String pixelY = solbevio.getImageHeightPixel();
            String widthMM= solbevio.getImageWidthMM();
            String heightMM=solbevio.getImageHeightMM();
            String lpCMx  = solbevio.getImageLinesPerCMX();
            String lpCMy  = solbevio.getImageLinesPerCMY();
            
            // Built by plain concatenation. imgSrcName is HTML-encoded, but imgDesc carries the
            // same name unencoded. Size, resolution and colour values are inserted unquoted as the
            // Solbevio getters return them. Annotations are included only when the user's infos
            // allow reading them, otherwise an empty array.
            String result = "{ 'itemId' : '"+new_itemId+"',"+"\n"+
                            "'annotations' : "+(ud.sd().userInfos().getReadAnno()?solbevio.getAnnotations():"[]")+","+"\n"+
                            "'imgSrcName' : '"+ud.encodeSpecCharsForHTML(imgSrcName)+"',"+"\n"+
                            "'imgDesc' : '"+imgSrcName+"',"+"\n"+
                            "'imgOrigSize' : { 'w': "+pixelX+", 'h': "+pixelY+" },"+"\n"+
                            "'imgOrigSizeMM' : { 'w': "+widthMM+", 'h': "+heightMM+" },"+"\n"+
                            "'imgResolution' : { 'w': "+lpCMx+", 'h': "+lpCMy+" },"+"\n"+
                            "'imageChannels' : "+solbevio.getImageNumberOfColors()+","+"\n"+
                            "'imageColors' : "+solbevio.getImageColors()+","+"\n"+
                            "'mask' : '65535',"+"\n"+
                            "'imageCMYKApprox' : "+solbevio.getImageCMYKApprox()+","+"\n"+
                            "'colorMask' : 65535,"+"\n"+
                            "'imageStatus' : "+dst_statusnum+"\n"+
                            "}";
            return result;
        }else{
                debug("getAnotherImage(), Request incomplete, parameter missing");
                return null;
        }
    }
	
    /**
     * Runs three checks in order: session, Userdata, server connection. Each failure replies with
     * the localised invalidSession message, and only a request that passes all three reaches
     * getAnotherImage.
     */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException{
        String msg="";
        debug("GetAnotherImageServlet::doGet()");
        debug("checking Http-Session...");
        // getSession() without arguments creates a session when none exists. A fresh session
        // therefore passes this check and then fails the Userdata check.
        HttpSession httpSession = request.getSession();
        if(httpSession==null) {
            msg = getMsg("invalidSession");
            sendResult(response, msg);
            return;
        }else
            debug("...done [Http-Session].");
        
        debug("Userdata aus Session holen...");
        Userdata ud=(Userdata)httpSession.getAttribute("Userdata");
        if(ud==null){
            msg = getMsg("invalidSession");
            sendResult(response, msg);
            return;
        }else
            debug("...done [Userdata]");
        
        debug("Connection to ANserver aus Session holen...");
        ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
        if(srvConns!=null && srvConns.isConnected()) {
            debug("...done [Connection to ANserver]");
        }else{
            // A missing or disconnected connection marks the user as logged out. It also sets the
            // error key through the static Userdata.setErrorMsg before replying.
            ud.setLoggedIn(false);
            Userdata.setErrorMsg("_ALL.invalidSession");
            msg = getMsg("invalidSession");
            sendResult(response, msg);
            return;
        }
        
        debug("Processing request...");
        String result = getAnotherImage(ud, request);
        // Every null from getAnotherImage collapses into this one message. Non-null texts,
        // including error texts, pass through unchanged.
        if (result == null) {
        	sendResult(response, "Error in getAnotherImage().");
            return;
        }
        
        // Success
        sendResult(response, result);
    }
}
