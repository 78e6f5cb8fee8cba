package client_server;

import base.ANcallback;
import base.ANlogger;
import base.ANnetBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Diese Klasse repräsentiert einen Client innerhalb des Client-Server-Konzepts.
 * 
 * Sie erlaubt es einem Server-Objekt zu senden und die Antwort zu erhalten.
 * 
 * Dazu wird ein Paar von Ein- und Ausgabe-Stream gehalten der zwischen dem Client-Server Paar benutzt wird.
 * 
 * Die Art der zu übertragenden Daten wird wird über implementierende Klassen festgelegt, aktuell SReqObj.
 */
public class SClient {

    // in Millisekunden
    public static final int SLEEP_TIME = 2000;

    private String serverHost = "";

    private int serverPort = -1;

    private Socket server = null;

    private boolean connected = false;

    public String encoding = null;

    private DataInputStream in = null;

    private DataOutputStream out = null;

    private String errorMessage = null;

    private ANcallback reconnectCB = new ANcallback() {
        @Override
        public boolean cb(Object cbinfo) {
            return false;
        }
    };

    private Object reconnectCBinfo = null;

    public SClient(String host, int serverPort, String encoding) {
        this.serverHost = host;
        this.serverPort = serverPort;
        this.encoding = encoding;
        connected = false;
        // The constructor tries only once and never throws; on failure connected stays false and
        // getError holds the message.
        openSocketConnection(host, serverPort);
    }

    public void setReconnectCB(ANcallback cb, Object info) {
        reconnectCB = cb;
        reconnectCBinfo = info;
    }

    private void debug(String msg) {
        if (ANlogger.protocolDebug)
            ANlogger.debug("SClient: " + msg);
    }

    private void debug_for_test(String msg) {
        ANlogger.debug("SClient: " + msg);
    }

    private void error(String error) {
        this.errorMessage = error;
        ANlogger.error("SClient: " + error);
    }

    private void error(String funcname, String error) {
        this.errorMessage = error;
        ANlogger.error("SClient." + funcname + ": " + error);
    }

    private void clearError() {
        // Reset to an empty string, so getError returns null before the first call and "" after an
        // operation without errors.
        this.errorMessage = "";
    }

    private void openSocketConnection(String host, int serverPort) {

        String errmes = " (maybe the server on " + host + "(IP=" + ANnetBase.getIP(host) + ")" + ":"
                + serverPort + " is not running? or the server-IP Number changed?)\n";
        try {
            this.server = new Socket(host, serverPort);

            if (server != null) {
                in = new DataInputStream(server.getInputStream());
                out = new DataOutputStream(server.getOutputStream());

                connected = true;
            }
        } catch (SecurityException e) {
            errmes = "**SecurityException** " + e.getMessage() + errmes;
            error("openSocketConnection", errmes + "\n");
            connected = false;
            in = null;
            out = null;
        } catch (UnknownHostException e) {
            errmes = "**UnknownHostException** " + e.getMessage() + errmes;
            error("openSocketConnection", errmes + "\n");
            connected = false;
            in = null;
            out = null;
        } catch (IOException e) {
            errmes = "**IOException** " + e.getMessage() + errmes;
            error("openSocketConnection", errmes + "\n");
            connected = false;
            in = null;
            out = null;
        }
    }

    private void closeSocketConnection() {
        try {
            if (in != null)
                in.close();
            in = null;
            if (out != null)
                out.close();
            out = null;
            if (server != null)
                server.close();
            server = null;
            connected = false;
        } catch (IOException e) {
            this.errorMessage = "closeSocketConnection got IOException: " + e.getMessage() + "\n";
        }
    }

    // nach SLEEP_TIME milliseconds aufwachen
    private void sleep() {
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            // Catching the interrupt clears the thread's interrupt flag; the pause ends early and
            // connect goes on with its retries.
            return;
        }

    }

    /**
     * Eine Verbindung mit dem Server wird aufgebaut.
     */
    public void connect() {
        clearError();
        openSocketConnection(serverHost, serverPort);
        if (!connected) {
            int count = 0;
            // One attempt plus up to four retries, each after a 2000 ms pause, so a down server
            // blocks the caller for at least 8 seconds.
            while (count < 4) {
                sleep();
                openSocketConnection(serverHost, serverPort);
                if (connected) {
                    return;
                }
                count++;
            }
        }
    }

    /**
     * Eine Verbindung mit dem Server wird (erneut) aufgebaut.
     */
    public boolean reconnect() {
        boolean done = true;
        clearError();
        debug_for_test("reconnect: reconnecting...");
        closeConnection();
        connect();
        if (reconnectCB != null)
            done = reconnectCB.cb(reconnectCBinfo);
        // The default callback returns false, so reconnect reports failure unless a callback
        // returning true has been set, even when the socket is open again.
        return (connected && done);
    }

    /**
     * Eine Verbindung mit dem Server existiert?
     */
    public boolean isConnected() {
        // Socket.isConnected stays true after a close, so the connected flag is what reflects a
        // closed or failed connection.
        return ((server != null) && server.isConnected() && connected);
    }

    /**
     * Eine Verbindung mit dem Server beenden
     */
    public void closeConnection() {
        clearError();
        closeSocketConnection();
    }

    /**
     * sendet req an den Server
     * 
     * @param req
     *            SReqObj das eine Anfrage enthält
     * @return true, wenn erfolgreich
     */
    private boolean send(SReqObj req) {
        if (req == null)
            return false;
        boolean done = false;

        debug("send: connecting/sending request...");
        if (!isConnected()) {
            debug_for_test("send: no connection, Connecting...");
            connect();
            if (reconnectCB != null)
                done = reconnectCB.cb(reconnectCBinfo);
        }
        if (out != null) {
            debug("send: Sending Request: " + req.toString());
            done = req.send(out);
            if (!done) {
                // bad connection, try to reconnect
                debug_for_test("send: Send failed, trying to reConnect...");
                // After a failed send the connection is rebuilt and the request is sent exactly
                // once more; a second failure is only logged.
                if (reconnect()) {
                    debug_for_test("send: waiting...");
                    sleep();
                }
                // now try to send one more time
                if (connected && out != null) {
                    debug_for_test("send: ReSending Request: " + req.toString());
                    done = req.send(out);
                    if (!done)
                        debug("reSend failed!!");
                } else
                    error("send", "establish reconnection failed");
            }
        } else {
            error("send", "no output connection to server");
        }
        return done;
    }

    /**
     * Empfange response vom Server in ein SReqObj.
     * 
     * @return Response-SReqObj oder null (wenn keine Verbindung oder der Server
     *         ein Disconnect gesendet hat
     */
    private SReqObj receive() {
        boolean done = false;
        SReqObj res = null;
        if (isConnected()) {
            // The response is decoded with the same encoding the client was created with.
            res = new SReqObj(this.encoding);
            done = res.receive(in);
            debug("Received= " + res.toString());
            if (!done) {
                debug("empfange: done=false " + res.gibErklaerung());
                debug_for_test("receive: done=false; closing connection...");
                // A failed or incomplete receive closes the connection so that the next send
                // starts with a fresh connect.
                closeConnection();
                res = null;
            } else
                debug("Antwort: " + res.toString());
        }
        return res;
    }

    /**
     * Sendet <code> request </code> komplett an den Server.
     * 
     * @param request
     *            SReqObj an den Server.
     * @return die Response als SReqObj oder null (wenn keine Verbindung oder
     *         der Server ein Disconnect gesendet hat)
     */
    public SReqObj sendRequest(SReqObj request) {
        SReqObj result = null;

        clearError();
        debug_for_test("sendRequest, to host=[" + serverHost + "], request= " + request);
        if (send(request))
            result = receive();
        return result;
    }

    /**
     * Sendet <code> request </code> komplett an den Server.
     * 
     * @param request
     *            SReqObj an den Server.
     * @param noResult
     *            nur senden. Kein Empfang erwartet
     */
    public void sendRequest(SReqObj request, boolean noResult) {
        clearError();
        debug_for_test("sendRequest, to host=[" + serverHost + "], request= " + request);
        // The noResult flag is not read; this overload always sends and never reads a response.
        send(request);
    }

    /**
     * Erzeugt ein SReqObj. Nimmt Anzahl der Kommando-Elemente (externe
     * Parameter!) und setzt CmdName und Revision in dieses Objekt.
     * 
     * @param requestType
     *            Name des Requests
     * @param requestVersion
     *            Revisionsnummer des Requests
     * @param paramCount
     *            Anzahl an Parametern für das Array
     * @param answer
     *            Handelt es sich um ein Anfrage das einen Antwort-Request
     *            erwartet?
     * @return erzeugtes SReqObj
     */
    public SReqObj createRequest(String requestType, int requestVersion,
            int paramCount, boolean answer) {
        // Every request starts with three header elements: name, version and the answer flag,
        // ahead of the parameters.
        SReqObj obj = new SReqObj(this.encoding);
        obj.setArray(paramCount + 3);
        // Name des Requests
        obj.setStringElement(requestType);
        // Versionsnummer
        obj.setIntElement(requestVersion);
        // erwartet ein Antwort?
        obj.setBoolElement(answer);

        return obj;
    }

    public String getHost() {
        return this.serverHost;
    }

    public String getError() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        return "[" + this.serverHost + ":" + this.serverPort + "]";
    }

}
