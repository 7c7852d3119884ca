/*
 * Started (not bound) service that holds a STOMP-over-WebSocket connection for the logged-in
 * account. onCreate registers the instance with WebSocketManager, and onDestroy disconnects and
 * then unregisters it. Each start command runs connect, which builds the socket URL from the
 * server base URL, attaches bearer token, tenant and shop headers, subscribes to lifecycle events
 * and sends the STOMP connect. Lifecycle handlers run on the main thread: opening reports the
 * connection to the manager after 500 ms, closing disposes every topic subscription, and a missed
 * server heartbeat triggers reconnect. Three maps track topic and tag subscriptions, and
 * unsubscribeFromAllTopics empties all of them.
 */
package no.obsavik.mobile.pos.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.stomp.Stomp;
import no.obsavik.mobile.pos.network.stomp.StompClient;
import no.obsavik.mobile.pos.network.stomp.dto.LifecycleEvent;
import no.obsavik.mobile.pos.network.stomp.dto.StompHeader;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * WebSocket service for real-time communication with backend
 * Manages the STOMP connection lifecycle
 */
public class WebSocketService extends Service {
    /**
     * Stays null until connect builds a client; reconnect uses null to choose a full connect
     * instead of client.reconnect.
     */
    private StompClient client;
    private Disposable lifecycleDisposable;
    /**
     * Replaced on each OPENED event after the previous one is disposed, so watchers do not pile up
     * across reconnects.
     */
    private Disposable connectionStatDisposable;
    
    /**
     * Emptied together with the two tag maps by unsubscribeFromAllTopics.
     */
    private Map<String, Disposable> topics = new HashMap<>();
    
    private Map<String, String> tagToTopicMap = new HashMap<>();
    private Map<String, Disposable> tagToSubscriptionMap = new HashMap<>();
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is reached only through start
        // intents.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("WebSocketService", "WebSocketService created");
        // Gives the manager's onNetworkAvailable an instance on which to call reconnect.
        WebSocketManager.getInstance().setWebSocketService(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("WebSocketService", "WebSocketService started");
        connect();
        // START_STICKY asks the system to recreate the service if it is killed; the intent is not
        // read, so a null redelivery does no harm.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        // Disconnecting before unregistering also means the manager's started flag is reset only
        // after the connection is torn down.
        disconnect();
        WebSocketManager.getInstance().setWebSocketService(null);
        super.onDestroy();
        Log.d("WebSocketService", "WebSocketService destroyed");
    }
    
    /**
     * Connect to WebSocket server using STOMP protocol
     */
    private void connect() {
        try {
            Account account = AccountManager.INSTANCE.getAccount();
            // Without a token the method returns with client still null, so a later reconnect
            // falls back to a full connect.
            if (account == null || account.getToken() == null || account.getToken().isEmpty()) {
                Log.w("WebSocketService", "No account or token available, cannot connect to websocket");
                return;
            }
            
            String baseUrl = Server.getInstance().getBaseUrl();
            String wsUrl = baseUrl.replace("https://", "wss://").replace("http://", "ws://") + "/websocket/auth/websocket";
            Log.d("WebSocketService", "Connecting to websocket: " + wsUrl);
            
            Map<String, String> headers = new HashMap<>();
            // These headers go on the HTTP upgrade request; the token is sent again as a STOMP
            // CONNECT header below.
            headers.put("Authorization", "Bearer " + account.getToken());
            headers.put("X-Obsavik-Tenant", String.valueOf(account.getChainId()));
            headers.put("X-Obsavik-Shop", account.getShopId());
            
            // Only header names are logged, so the token value does not reach this log line.
            Log.d("WebSocketService", "Connecting with HTTP headers: " + headers.keySet());
            
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(L::d);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // BODY level logs headers and bodies, so the Authorization header is masked in the
            // HTTP log.
            logging.redactHeader("Authorization");
            builder.addInterceptor(logging);
            OkHttpClient okHttpClient = builder.build();
            
            // Both heartbeats are 20000 ms; a missing server heartbeat surfaces as the
            // FAILED_SERVER_HEARTBEAT event handled below.
            client = Stomp.over(wsUrl, headers, okHttpClient)
                    .withClientHeartbeat(20000)
                    .withServerHeartbeat(20000);
            
            if (client == null) {
                Log.e("WebSocketService", "STOMP client creation failed - client is null");
                return;
            }

            Log.d("WebSocketService", "Subscribing to STOMP lifecycle events...");
            lifecycleDisposable = client.lifecycle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> {
                        Log.d("WebSocketService", "Lifecycle event received: " + event.getType());
                        // Event types other than these four fall through the switch without
                        // action.
                        switch (event.getType()) {
                            case OPENED:
                                Log.d("WebSocketService", "STOMP connection opened");
                                handleConnectionOpened();
                                break;
                            case ERROR:
                                Log.e("WebSocketService", "STOMP connection error", event.getException());
                                if (event.getException() != null) {
                                    Log.e("WebSocketService", "Error details: " + event.getException().getMessage());
                                }
                                // The error handler only logs, so an ERROR event does not lead to
                                // a reconnect.
                                handleConnectionError(event.getException());
                                break;
                            case CLOSED:
                                Log.d("WebSocketService", "STOMP connection closed");
                                handleConnectionClosed();
                                break;
                            case FAILED_SERVER_HEARTBEAT:
                                Log.d("WebSocketService", "STOMP failed server heartbeat");
                                handleHeartbeatFailure();
                                break;
                        }
                    }, error -> Log.e("WebSocketService", "Error in lifecycle subscription", error));
            
            List<StompHeader> connectHeaders = Collections.singletonList(
                    new StompHeader("Authorization", "Bearer " + account.getToken())
            );
            client.connect(connectHeaders);
            
        } catch (Exception e) {
            Log.e("WebSocketService", "Error connecting to websocket", e);
        }
    }
    
    /**
     * Handle WebSocket connection opened
     */
    private void handleConnectionOpened() {
        Log.d("WebSocketService", "WebSocket connection established successfully");
        
        if (connectionStatDisposable != null && !connectionStatDisposable.isDisposed()) {
            connectionStatDisposable.dispose();
        }
        
        // Second lifecycle watcher that reports false to the manager on ERROR or CLOSED; on CLOSED
        // the manager is also notified by handleConnectionClosed.
        connectionStatDisposable = client.lifecycle()
                .filter(event -> event.getType() == LifecycleEvent.Type.ERROR || 
                               event.getType() == LifecycleEvent.Type.CLOSED)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    Log.d("WebSocketService", "Connection state changed to: " + event.getType());
                    WebSocketManager.getInstance().notifyConnectionState(false);
                });
                
        // Readiness is reported 500 ms after OPENED, and an error in the timer still reports true.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    Log.d("WebSocketService", "Notifying connection ready after delay - isConnected: " + 
                           (client != null ? client.isConnected() : "null"));
                    WebSocketManager.getInstance().notifyConnectionState(true);
                }, error -> {
                    Log.e("WebSocketService", "Error in connection ready delay", error);
                    WebSocketManager.getInstance().notifyConnectionState(true);
                });
    }
    
    /**
     * Handle WebSocket connection error
     */
    private void handleConnectionError(Exception error) {
        Log.e("WebSocketService", "Websocket connection error", error);
    }
    
    /**
     * Handle WebSocket connection closed
     */
    private void handleConnectionClosed() {
        Log.d("WebSocketService", "WebSocket connection closed");
        // Topic subscriptions are dropped on close and are not restored when the connection
        // reopens.
        unsubscribeFromAllTopics();
        WebSocketManager.getInstance().notifyConnectionState(false);
    }
    
    /**
     * Handle WebSocket heartbeat failure
     */
    private void handleHeartbeatFailure() {
        Log.w("WebSocketService", "WebSocket heartbeat failed");
        // Reconnect reuses the existing client rather than building a new one with fresh headers.
        reconnect();
    }
    
    /**
     * Manual reconnection
     */
    public void reconnect() {
        Log.d("WebSocketService", "Attempting to reconnect WebSocket");
        // A client left over from an earlier connect, including a disconnected one, is reconnected
        // in place; connect runs only when no client was ever built.
        if (client != null) {
            Log.d("WebSocketService", "Calling stompClient.reconnect()");
            client.reconnect();
        } else {
            Log.d("WebSocketService", "STOMP client is null, calling connectWebSocket()");
            connect();
        }
    }
    
    /**
     * Properly disconnect STOMP client to prevent resource leaks
     */
    public void disconnect() {
        try {
            Log.d("WebSocketService", "Disconnecting websocket...");
            
            // Disposing this first means lifecycle events raised by client.disconnect below no
            // longer reach connect's switch.
            if (lifecycleDisposable != null && !lifecycleDisposable.isDisposed()) {
                Log.d("WebSocketService", "Unsubscribing from lifecycle events");
                lifecycleDisposable.dispose();
            }
            
            unsubscribeFromAllTopics();
            
            if (client != null) {
                Log.d("WebSocketService", "Disconnecting STOMP client");
                // The client reference is kept after disconnecting, so a later reconnect calls
                // client.reconnect on it.
                client.disconnect();
            } else {
                Log.d("WebSocketService", "STOMP client was null, skipping disconnect");
            }
            
            Log.d("WebSocketService", "Websocket disconnected successfully");
        } catch (Exception e) {
            Log.e("WebSocketService", "Error during disconnect", e);
        }
    }
    
    /**
     * Properly unsubscribe from all STOMP topics to prevent message leaks
     */
    public void unsubscribeFromAllTopics() {
        // Only subscriptions not yet disposed are disposed; all three maps are then cleared,
        // including tagToTopicMap, which holds only strings.
        for (Map.Entry<String, Disposable> entry : topics.entrySet()) {
            if (!entry.getValue().isDisposed()) {
                entry.getValue().dispose();
            }
        }
        
        for (Map.Entry<String, Disposable> entry : tagToSubscriptionMap.entrySet()) {
            if (!entry.getValue().isDisposed()) {
                entry.getValue().dispose();
            }
        }
        
        topics.clear();
        tagToSubscriptionMap.clear();
        tagToTopicMap.clear();
    }
}
