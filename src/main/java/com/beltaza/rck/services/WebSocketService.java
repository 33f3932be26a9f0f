/*
 * Maintains a websocket to the LAN host for the current event, rebuilding it as events change and
 * after drops. EventTracker calls eventChanged, which closes the old socket and builds one whose
 * URL holds the host address, port and event guid. Two paths recover a dropped connection, and
 * both use the object's lock. The socket's own onDisconnected handler recreates it immediately. A
 * background poll checks the state every two seconds, reconnecting a closing socket and rebuilding
 * a closed one while an event is current.
 */
package com.beltaza.rck.services;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvishew.xlog.XLog;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballEvent;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public class WebSocketService implements EventTrackerListener {
    private WebSocket ws = null;
    private WebSocketAdapter webSocketAdapter = null;
    /**
     * The state seen by the previous poll, used only so that each state change is logged once.
     */
    private WebSocketState lastState=null;
    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable pollingOperation;
    /**
     * Milliseconds between state checks, counted from the end of a check, because the poll
     * reschedules itself last.
     */
    private static int POLLING_DELAY = 2000;
    private RCKApplication application;

    /**
     * Filled with the host IP, host port and event guid, in that order.
     */
    public String socketURLFormat = "wss://%s:%s/lan/ws/events/%s";


    public WebSocketService(RCKApplication application){
        this.application = application;
        EventTracker.getInstance().addListener(this);
        handlerThread = new HandlerThread("WebSocketServiceThread",Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        pollingOperation = new Runnable() {
            @Override
            public void run() {
                // ws is also replaced by eventChanged and onDisconnected, under the same lock
                synchronized (WebSocketService.this) {
                    // The poll stays idle until the first socket has been created.
                    if(ws != null){
                        String message = null;
                        WebSocketState state = ws.getState();
                        switch (state) {
                            case OPEN:
                                message = "WEBSOCKET OPEN -> DO NOTHING";
                                break;
                            case CREATED:
                                message = "WEBSOCKET CREATED -> DO NOTHING";
                                break;
                            case CONNECTING:
                                message = "WEBSOCKET CONNECTING -> DO NOTHING";
                                break;
                            case CLOSING:
                                //reconnect the existing WS
                                ws.connectAsynchronously();
                                message = "WEBSOCKET CLOSING -> RECONNECTING WEBSOCKET";
                                break;
                            case CLOSED:
                                // A closed socket is rebuilt only while an event is current; with
                                // no event nothing is logged and the state stays CLOSED.
                                if(EventTracker.getInstance().getCurrentEvent()!=null) {
                                    createWebSocketAndConnect();
                                    if(webSocketAdapter!=null){
                                        // The new socket gets the stored outside adapter again,
                                        // because createWebSocketAndConnect adds only its own
                                        // listener.
                                        ws.addListener(webSocketAdapter);
                                    }
                                    message = "WEBSOCKET CLOSED -> RECREATING WEBSOCKET";
                                }
                                break;
                            default:
                                break;
                        }
                        // Logs on transitions only. Polls that see OPEN, OPEN, CLOSED log once for
                        // OPEN and once for CLOSED, because lastState is updated even when nothing
                        // is logged.
                        if(state != lastState && message!=null){
                            XLog.i(message);
                        }
                        lastState = state;
                    }
                }
                handler.postDelayed(pollingOperation,POLLING_DELAY);
            }
        };
        handler.post(pollingOperation);
    }
    /**
     * Stores the adapter for sockets built later and adds it to the current socket, if there is
     * one. Only one adapter is stored, so a second call replaces the first for future sockets.
     */
    public void addWebSocketAdapter(WebSocketAdapter webSocketAdapter) {
        this.webSocketAdapter = webSocketAdapter;
        if (ws == null) {
            return;
        }
        ws.addListener(webSocketAdapter);
    }
    /**
     * Forgets the stored adapter whatever argument is given, and removes the given one from the
     * current socket.
     */
    public void removeWebSocketAdapter(WebSocketAdapter webSocketAdapter) {
        this.webSocketAdapter = null;
        if (ws == null) {
            return;
        }
        ws.removeListener(webSocketAdapter);
    }

    /**
     * Drops the message silently when no socket has been created yet.
     */
    public void sendMessage(String message){
        if (this.ws == null) {
            return;
        }
        this.ws.sendText(message);
    }


    /**
     * Clearing listeners before disconnecting stops the built-in onDisconnected handler from
     * recreating this socket, and the stored outside adapter is forgotten too. ws still points at
     * the disconnected socket, so while an event is current a later poll may build a new one.
     */
    public synchronized void shutDown(){
        if (this.ws != null) {
            this.ws.clearListeners();
            this.ws.disconnect();
            this.webSocketAdapter = null;
        }
    }


    /**
     * Runs under the same lock as the poll, so a poll never sees the socket mid-swap; a null event
     * only closes the current socket.
     */
    @Override
    public synchronized void eventChanged(FootballEvent event) {
        //close any existing connection
        shutDown();
        //create new Web socket and connect to server
        if(event!=null) {
            createWebSocketAndConnect();
            if(this.webSocketAdapter!=null){
                ws.addListener(webSocketAdapter);
            }
        }
    }



    /**
     * Builds the socket for the current event with a 5-second connect timeout, a TeamId header and
     * a logging listener, then starts connecting in the background. If the event is missing, or
     * the URI or socket cannot be formed, it logs and returns with ws unchanged.
     */
    private void createWebSocketAndConnect(){
        //make sure event is not null
        if(EventTracker.getInstance().getCurrentEvent() == null){
            XLog.e("Error creating web socket: Event is null");
            return;
        }
        WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(5000);
        SSLContext mycontext = getSSLContext();
        if(mycontext!=null){
            factory.setSSLSocketFactory(mycontext.getSocketFactory());
        }
        factory.setVerifyHostname(false);
        //create URI
        String socketURI = null;
        try{
             // A failure reading the host record or the event guid aborts creation here.
             socketURI = String.format(socketURLFormat,application.getHostListenerService().getHostRecord().getIpAddress(), application.getHostListenerService().getHostRecord().getPort(), EventTracker.getInstance().getCurrentEvent().getGuid());
        }
        catch(Exception ex){
            XLog.e("WebSocketService: could not create websocket URI");
            XLog.st(5).e(ex.getMessage());
            return;
        }
        try{
             this.ws = factory.createSocket(socketURI);

        }
        catch(Exception ex){
            XLog.e("WebSocketService: could not create websocket");
            XLog.st(5).e(ex.getMessage());
            return;
        }
        this.ws.addHeader("TeamId",String.valueOf(application.getRckUser().getTeamId()));
        this.ws.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String message) throws Exception {
                XLog.d("**************** WEBSOCKET MESSAGE ***************\n"+message);
            }

            @Override
            public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                XLog.e("Websocket Connection failed: "+exception.getMessage());
                XLog.st(5).e(exception.getMessage());
                super.onConnectError(websocket, exception);
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                XLog.e("WEBSOCKET SERVICE DISCONNECTED!!!!");
                // A closed socket cannot connect again; a new one with the same listeners and headers does
                synchronized (WebSocketService.this) {
                    // Only the current socket is recreated; a socket already replaced by
                    // eventChanged or the poll stays closed.
                    if (websocket == ws) {
                        ws = websocket.recreate().connectAsynchronously();
                    }
                }
            }

            @Override
            public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                super.onStateChanged(websocket, newState);
                XLog.d("Websocket State Changed:"+newState);
            }

            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                XLog.d("Websocket Connected");
                super.onConnected(websocket, headers);
                // The adapter hears onConnected itself, as a listener of this socket



            }
        });

        if(ws!=null) {
            ws.connectAsynchronously();
        }
    }
    private SSLContext getSSLContext(){
        SSLContext sslcontext=null;
        try{
            sslcontext = SSLContext.getInstance("TLS");}
        catch (Exception e){
            XLog.e("WebSocketService:getSSLContext");
            XLog.st(5).e(e.getMessage());
            return sslcontext;
        }
        try {
            sslcontext.init(null, new X509TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                        }
                        @Override
                        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                        }
                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }}, new SecureRandom());
        }catch (Exception e){
            try {
                XLog.e("WebSocketService:getSSLContext");
                XLog.st(5).e(e.getMessage());
                return sslcontext;
            }catch (Exception e1) {
                XLog.e("WebSocketService:getSSLContext");
                XLog.st(5).e(e1.getMessage());
                return sslcontext;
            }
        }
        return sslcontext;
    }

}
