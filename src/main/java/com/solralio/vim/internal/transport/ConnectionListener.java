/*
 * Callbacks through which a transport reports connect failure, received messages, errors and
 * disconnection.
 */
package com.solralio.vim.internal.transport;

public interface ConnectionListener {

    void onConnectFailed();

    void onMessageReceived(Message message);

    void onError(String error);

    void onDisconnect();
}
