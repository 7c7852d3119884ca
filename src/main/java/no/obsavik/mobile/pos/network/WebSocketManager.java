package no.obsavik.mobile.pos.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.account.AccountManager;

/**
 * Global WebSocket Manager - Single point for WebSocket operations
 * Implements singleton pattern for global access
 * Actual WebSocket logic is handled by WebSocketService
 */
public class WebSocketManager {
    private static WebSocketManager instance;
    private WebSocketService webSocketService;
    

    private boolean serviceStarted = false;
    /**
     * Not used in the code shown.
     */
    private Map<String, Object> topicHandlers = new HashMap<>();
    
    private WebSocketManager() {}
    
    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }
    
    /**
     * Start the WebSocket service (lifecycle management only)
     */
    public void startService(Context context) {
        // The flag is reset when the service unregisters itself, so later calls send a new start
        // intent after the service has stopped.
        if (!serviceStarted) {
            Intent serviceIntent = new Intent(context, WebSocketService.class);
            context.startService(serviceIntent);
            serviceStarted = true;
            Log.d("WebSocketManager", "WebSocket service started");
        }
    }
    
    /**
     * Called by WebSocketService on connection state changes; does nothing here
     */
    public void notifyConnectionState(boolean connected) {
    }
    
    /**
     * Manager-level convenience method - delegates to service
     */
    public void onNetworkAvailable() {
        AccountManager accountManager = AccountManager.INSTANCE;
        // Only reconnects when a non-empty token exists, matching the check
        // WebSocketService.connect makes before connecting.
        if (accountManager.getAccount() != null && 
            accountManager.getAccount().getToken() != null && 
            !accountManager.getAccount().getToken().isEmpty()) {
            
            startService(ObsavikPOSApplication.getContext());
            
            // Delegate to service layer for actual connection
            if (webSocketService != null) {
                webSocketService.reconnect();
            }
        }
    }
    
    /**
     * Only logs the network loss
     */
    public void onNetworkUnavailable() {
        Log.d("WebSocketManager", "Network unavailable, handling WebSocket disconnection");
    }
    
    /**
     * Register service for callbacks
     */
    public void setWebSocketService(WebSocketService service) {
        // Null is passed from onDestroy so reconnect is not attempted on a dead service.
        this.webSocketService = service;
        if (service == null) {
            serviceStarted = false;
        }
    }
}
