package no.obsavik.mobile.pos.network.stomp;

import java.util.Map;

import okhttp3.OkHttpClient;

public class Stomp {

    /**
     * A STOMP client over an OkHttp websocket to the url; the headers go on the HTTP upgrade
     * request.
     */
    public static StompClient over(String url, Map<String, String> headers, OkHttpClient client) {
        return new StompClient(url, headers, client);
    }
}
