/*
 * Manages one process-wide WebSocket connection and fans its events out to registered listeners.
 * connect() builds a new client with an Origin header and starts it; the client's callbacks log
 * each event and forward it to every listener, with text messages parsed into response objects
 * first. sendPayload writes the payload's string form only while the connection is open, and
 * close() shuts the current client.
 */
package ru.dortaria.engster.logic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import ru.dortaria.engster.remote.models.base.WsPayload;
import ru.dortaria.engster.remote.models.base.WsPayloadResponse;
import ru.dortaria.engster.remote.models.base.WsPayloadResponseFactory;
import ru.dortaria.engster.utils.L;

public class WebSocketManager {

    private static final String WEBSOCKET_HOST = "ws://ws.devel.example:80/activities/engster/200/api/duel/ws";

    private static final String HEADER_ORIGIN = "Origin";
    private static final String HEADER_ORIGIN_VALUE = "http://ws.devel.example";

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final WebSocketManager instance = new WebSocketManager();

    private WebSocketClient client;
    private ArrayList<WebSocketListener> listeners = new ArrayList<>();

    protected WebSocketManager() {
        super();
    }

    public static WebSocketManager getInstance() {
        return instance;
    }

    public void connect() {
        connect(null);
    }

    /**
     * Each call replaces client with a new one; the listener, if given, is added first so it can
     * receive the open event. The last constructor argument is the library's connect timeout.
     */
    public void connect(WebSocketListener listener) {
        if (listener != null)
            addListener(listener);
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_ORIGIN, HEADER_ORIGIN_VALUE);

        client = new WebSocketClient(URI.create(WEBSOCKET_HOST), new Draft_17(), headers, 5) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                L.d("Socket opened");
                L.logWsToFile("Socket opened for " + WEBSOCKET_HOST);
                for (WebSocketListener listener : WebSocketManager.this.listeners) {
                    listener.onOpen();
                }
            }

            @Override
            public void onMessage(String s) {
                L.d("Message recieved: " + s);
                L.logWsToFile("Message recieved: " + s);
                for (WebSocketListener listener : WebSocketManager.this.listeners) {
                    // The message is parsed once per listener, so each listener receives its own
                    // response object.
                    listener.onPayload(WsPayloadResponseFactory.parseResponse(s));
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                L.d("Socket closed with code " + code + " and reason: " + reason);
                L.logWsToFile("Socket closed with code " + code + " and reason: " + reason);
                for (WebSocketListener listener : WebSocketManager.this.listeners) {
                    listener.onClose(code, reason);
                }
            }

            @Override
            public void onError(Exception e) {
                // The stack trace is also rendered into a string so it can be written to the log
                // file.
                e.printStackTrace();
                Writer sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                L.logWsToFile("Socket exception: " + sw.toString());
                for (WebSocketListener listener : WebSocketManager.this.listeners) {
                    listener.onError(e);
                }
            }
        };

        // Starts the handshake; success or failure is reported through onOpen or onError.
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN;
    }

    /**
     * Requires a prior connect(), since client is only assigned there.
     */
    public void close() {
        client.close();
    }

    public interface WebSocketListener {
        void onOpen();
        void onClose(int code, String reason);
        void onError(Exception e);
        void onPayload(WsPayloadResponse response);
    }

    /**
     * No-op implementation, so listeners can override only the callbacks they need.
     */
    public static class WebSocketListenerAdapter implements WebSocketListener {
        @Override
        public void onOpen() {
        }

        @Override
        public void onClose(int code, String reason) {
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onPayload(WsPayloadResponse response) {
        }
    }

    /**
     * When the socket is not open the payload is dropped without error or retry.
     */
    public void sendPayload(WsPayload payload) {
        if (isConnected()) {
            String str = payload.toString();
            L.d("Send payload: " + str);
            L.logWsToFile("Send payload: " + str);
            client.send(str);
        }
    }

    public void addListener(WebSocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WebSocketListener listener) {
        listeners.remove(listener);
    }
}
