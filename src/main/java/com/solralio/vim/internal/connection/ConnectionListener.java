/*
 * Receives each accepted socket, or the port that could not be opened.
 */
package com.solralio.vim.internal.connection;

import java.net.Socket;

public interface ConnectionListener {

    void onConnect(Socket socket);
    void onUnableToListenOnPort(int port);

}
