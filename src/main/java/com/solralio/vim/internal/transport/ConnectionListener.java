package com.solralio.vim.internal.transport;

/**
 * Callbacks that a transport raises for connection lifecycle events and incoming data.
 */
public interface ConnectionListener {

    void onConnect();

    void onMessageReceived(Message2 message);

    void onError(String error);

    void onDisconnect();
}
