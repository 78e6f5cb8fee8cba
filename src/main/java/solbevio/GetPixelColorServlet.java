/*
 * Returns the averaged colour under the viewer's mouse pointer. doGet checks the session, the
 * Userdata and a live server connection. sendPixelColorRequest parses seven parameters and
 * resolves the document: one item, or for double pages the left or right page chosen by x
 * position. It then asks the server with requestGetItemPixelColor and formats the channel values
 * as a bracketed list such as "[10,20,30]". An undefined page gets zeros for every channel without
 * contacting the server. A null result becomes a generic error text, while "topic outdated" is
 * passed through.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import client_server.SReqObj;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * Folgende Daten/Parameter werden vom Client mittels HTTP-GET Request erwartet:
 * + topic = der Topicname des Topics, das gerade im Solbevio-Client angezeigt
 *           wird
 * + item  = ItemId des Dokuments (bei Doppelseiten die DoubleItem ID)
 * + posx= X-Position der Maus im angezeigten Bild
 * + posy= Y-Position der Maus im angezeigten Bild
 * + radius= Radius in Pixel, ueber den gemittelt werden soll
 * + width = Breite des zur Zeit im Browser angezeigten Bildes
 * + chans = Anzahl der Farben des Bildes
 * Bei einem ANdoubleObject wird anhand der Position posx und der Bildbreite
 * entschieden, welche der beiden Pages verwendet wird.
 */
@SuppressWarnings("serial")
public class GetPixelColorServlet extends SolbevioUploadServlet {
	
    private static final String sectionN="GetPixelColorServlet";
	
    public GetPixelColorServlet() {
        super(sectionN);
        debug("GetPixelColorServlet, done!");
    }

    // Erzeugt anhand der zu bearbeitenden Daten die Kommuikationsmessage fuer
    // den Transfer ueber die Connection mit dem Server.
    private String sendPixelColorRequest(Userdata ud, HttpServletRequest request) {
        String topicname  = request.getParameter("topic");
        String itemString = request.getParameter("item");
        String posxString = request.getParameter("posx");
        String posyString = request.getParameter("posy");
        String radiusString = request.getParameter("radius");
        String widthString = request.getParameter("width");
        String chansString = request.getParameter("chans");
        
        // Only five parameters are tested for null here. A missing width or chans still fails,
        // because Integer.parseInt(null) throws NumberFormatException, which maps to -1 and is
        // rejected below.
        if ((topicname != null) && (itemString != null) &&
            (posxString != null) && (posyString != null) && (radiusString != null)) {
        	int itemId;
        	try {itemId = Integer.parseInt(itemString);}
        	catch (NumberFormatException e) {itemId = -1;}
        	int posx;
        	try {posx = Integer.parseInt(posxString);}
        	catch (NumberFormatException e) {posx = -1;}
        	int posy;
        	try {posy = Integer.parseInt(posyString);}
        	catch (NumberFormatException e) {posy = -1;}
        	int radius;
        	try {radius = Integer.parseInt(radiusString);}
        	catch (NumberFormatException e) {radius = -1;}
        	int width;
        	try {width = Integer.parseInt(widthString);}
        	catch (NumberFormatException e) {width = -1;}
        	int chans;
        	try {chans = Integer.parseInt(chansString);}
        	catch (NumberFormatException e) {chans = -1;}
            // Wenn keine gueltige ItemID, Posx oder Posy:
            if ((itemId < 0) || (posx < 0) || (posy < 0) || (radius < 0) ||
                    (width < 0) || (chans < 0) ) {
                debug("sendPixelColorRequest(), parameter is not a natural number");
                return null;
            }
            
            // Verbindung zum Server/Socket bekommen
            ANclient srvConn = getServerConnection(ud);
            debug("sendPixelColorRequest: ANserver="+srvConn);
            // A null connection ends the request with the generic error before any topic lookup.
            if (srvConn == null) { // Keine Verbindung oder Fehler beim Holen der Verbindung
                debug("sendPixelColorRequest: no accessable server");
                return null;
            }
            
            // WICHTIG: Der Topicname des uebergebenen Parameters muss mit dem
            // des anzuzeigenden Topics uebereinstimmen
            ANtopic topic = ud.getTopic();
            // A topic name different from the one in Userdata returns "topic outdated" as plain
            // text instead of a colour list.
            if (!topicname.equals(topic.getTopicname())){
                debug("sendPixelColorRequest: falsches Topic");
                return "topic outdated";
            }
            // Anhand des Topics erkennen, von welcher Topictype das Anzeige-Topic
            // ist; brauchen wir fuer requestGetItemPixelColor()
            int topictype = topic.getTopicType();
            
            ANitemObject obj = null;
            // Bei doublepages brauchen wir das ueber findDoubleItem() gefundene
            // Dokument, ansonsten das ueber findItem() gefundene
            if (!topic.getDispAsDoublePages()) { // Single Page Document
                debug("sendPixelColorRequest: SINGLE page...");
                // For single pages the item parameter is an ordinary item id, and an unknown id
                // yields null.
                obj = topic.findItem(itemId);
                if (obj == null) {
                    debug("sendPixelColorRequest: no object found! (itemId="+itemId+")");
                    return null;
                }
            } else {
                debug("sendPixelColorRequest: DOUBLE page...");
                // For double pages the item parameter is a double item id. The page under the
                // pointer is picked from its left and right items below.
                ANdoubleObject dbl = topic.findDoubleItem(itemId);
                if (dbl == null) {
                    debug("sendPixelColorRequest: no double object found! (itemId="+
                            itemId+")");
                    return null;
                }
                debug("sendPixelColorRequest: found double object=["+dbl+"] (itemId="+itemId+")");
                ANitemObject leftobj = dbl.leftItem();
                ANitemObject rightobj = dbl.rightItem();
                // A page slot that pageDefined rejects is treated as empty. Pointing at it
                // produces the all-zero reply below.
                if (!ANdoubleObject.pageDefined(leftobj)) {leftobj = null;}
                if (!ANdoubleObject.pageDefined(rightobj)) {rightobj = null;}
                
                //obj muss je nach Position von posx gewaehlt werden, entweder links
                //oder rechts und dann jeweils posx verschieben
                debug("sendPixelColorRequest: width="+width+" posx="+posx);
                
                // width is the displayed width of both pages together. Example: width 800, posx
                // 500 picks the right page with posx 100, while posx 400 stays on the left page.
                // posy is never changed.
                if (posx > (width / 2)) {
                    obj = rightobj;
                    // Wenn Posx innerhalb der rechten Seite, dann verschieben wir
                    // posx um die halbe Bildbreite
                    posx -= width / 2;
                } else {
                    obj = leftobj;
                }
                    
                debug("sendPixelColorRequest: new posx="+posx);
            }
            // Only the double-page branch can reach this with obj null. Example: chans 3 gives
            // "[0,0,0]", and chans 0 gives "[]".
            if (obj == null) { // Keine Seite definiert: Nullwerte fuer alle Kanaele
                String white = "";
                for (int i = 0; i < chans; i++) {
                    if (i > 0) {white+=",";}
                    white += "0";
                }
            	return "["+white+"]";
            }
            // posx is already relative to the chosen page here.
            SReqObj result = srvConn.requestGetItemPixelColor(topicname, topictype, 
                    obj, posx, posy, radius);
            // A null server answer yields null, so the client gets the generic error.
            if (result == null) {
                debug("sendPixelColorRequest(), Request fehlgeschlagen.");
                return null;
            }
            String answer = "[";
            // The first element holds the channel values. Its array length, not chans, decides how
            // many numbers are returned. Example: values 10, 20, 30 give "[10,20,30]".
            SReqObj arrObj = result.getElement(0);
            int nColors = arrObj.getArrayLen();
            for (int i = 0; i < nColors; i++) {
                if (i > 0) {answer += ",";}
                int value = arrObj.getIntElement(i);
                answer += value;
            }
            answer += "]";
            debug("sendPixelColorRequest(), result: "+answer);
            return answer;
            
        }else{
                debug("sendPixelColorRequest(), Request incomplete, parameter missing");
                return null;
        }
    }
	
    /**
     * Runs the same three checks as the other viewer servlets: session, Userdata, then a connected
     * ANclients stored as "myConnection". Each failure replies with the localised invalidSession
     * message.
     */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException{
        String msg="";
        debug("GetPixelColorServlet::doGet()");
        debug("checking Http-Session...");
        // getSession() without arguments creates a missing session, so a new visitor fails at the
        // Userdata check rather than here.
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
            // Besides replying, this marks the user as logged out and sets the error key through
            // the static Userdata.setErrorMsg.
            ud.setLoggedIn(false);
            Userdata.setErrorMsg("_ALL.invalidSession");
            msg = getMsg("invalidSession");
            sendResult(response, msg);
            return;
        }
        
        // Jetzt basteln wir erst einmal die Kommuikationsmessage fuer den
        // Transfer ueber die Connection mit dem Server...
        debug("Uploading pixel coordinates...");
        String result = sendPixelColorRequest(ud, request);
        // Every null from sendPixelColorRequest collapses into this one message. Text results,
        // including "topic outdated", are sent unchanged.
        if (result == null) {
        	sendResult(response, "Error in sendPixelColorRequest().");
            return;
        }
        
        // Success Text
        sendResult(response, result);

    }
}
