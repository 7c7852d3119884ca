package no.obsavik.mobile.pos.network.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.obsavik.mobile.pos.network.stomp.dto.LifecycleEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.junit.Test;

/** The client's sockets are stand-ins whose callbacks the test delivers in the order it picks. */
public class StompClientTest {

    private final List<FakeSocket> sockets = new ArrayList<>();

    private class FakeSocket implements WebSocket {
        final Request request;
        final WebSocketListener listener;
        final List<String> sent = new ArrayList<>();

        FakeSocket(Request request, WebSocketListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override public Request request() { return request; }
        @Override public long queueSize() { return 0; }
        @Override public boolean send(String text) { return sent.add(text); }
        @Override public boolean send(ByteString bytes) { return false; }
        @Override public boolean close(int code, String reason) { return true; }
        @Override public void cancel() { }

        void opensAndIsConnected() {
            listener.onOpen(this, null);
            assertTrue(sent.get(0).startsWith("CONNECT\n"));
            listener.onMessage(this, "CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000");
        }
    }

    private final OkHttpClient http = new OkHttpClient() {
        @Override
        public WebSocket newWebSocket(Request request, WebSocketListener listener) {
            FakeSocket socket = new FakeSocket(request, listener);
            sockets.add(socket);
            return socket;
        }
    };

    @Test
    public void theOldSocketClosingAfterAReconnectLeavesTheNewConnectionUp() {
        StompClient client = Stomp.over("ws://127.0.0.1:8080/websocket", null, http);
        List<LifecycleEvent.Type> events = Collections.synchronizedList(new ArrayList<>());
        client.lifecycle().subscribe(event -> events.add(event.getType()));
        client.connect(Collections.emptyList());
        sockets.get(0).opensAndIsConnected();

        client.reconnect();
        sockets.get(1).opensAndIsConnected();
        // the server's answer to the first socket's close comes in after the new socket connected
        sockets.get(0).listener.onClosed(sockets.get(0), 1000, "");

        assertTrue(client.isConnected());
        assertEquals(List.of(LifecycleEvent.Type.OPENED, LifecycleEvent.Type.OPENED), events);
    }
}
