/*
 * Listens on a fixed port on a background thread and passes each accepted socket to a
 * ConnectionListener. start and stop both bump a shared generation counter under the object lock
 * and close any open server socket. The thread created by start installs its new socket only if no
 * later start or stop happened meanwhile; otherwise it closes it and exits. Closing the socket
 * makes the blocked accept fail, which ends the loop.
 */
package com.solralio.vim.internal.connection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionServer {

    static final Logger LOG = LoggerFactory.getLogger(ConnectionServer.class);

    ServerSocket serverSocket;
    /** Counts starts and stops, guarded by this; a listener thread only keeps a socket for its own start. */
    int generation;
    final int port;
    final ConnectionListener listener;

    public ConnectionServer(int port, ConnectionListener listener) {
        this.port = port;
        this.listener = listener;
    }

    public final void start() {
        LOG.info("Starting connection server..");

        final int myGeneration;
        synchronized (this) {
            // Bumping before the thread runs lets any later start or stop mark this thread's
            // socket stale; closing here ends a previous thread's accept.
            myGeneration = ++generation;
            closeServerSocket();
        }

        new Thread(new Runnable() {
            @Override
            public final void run() {
                LOG.info("Start connect listener thread");
                LOG.info("Listening for terminal connections on port {} ..", port);
                try {
                    ServerSocket created = new ServerSocket(port);
                    boolean current;
                    synchronized (ConnectionServer.this) {
                        current = myGeneration == generation;
                        if (current)
                            serverSocket = created;
                    }
                    // A stop or restart happened while binding, so this socket belongs to no
                    // generation and is closed rather than left holding the port.
                    if (!current) {
                        try {
                            created.close();
                        } catch (IOException e) {
                            LOG.error("Error closing server socket: ", e);
                        }
                        LOG.info("Exit connect listener thread");
                        return;
                    }
                } catch (IOException e) {
                    LOG.error("Error creating ServerSocket: ", e);
                    // acceptConnections is still called after a failed bind; with no socket
                    // installed it returns at once.
                    listener.onUnableToListenOnPort(port);
                }
                acceptConnections();
                LOG.info("Exit connect listener thread");
            }
        }).start();
    }

    public final void stop() {
        LOG.info("Stopping connection server..");
        synchronized (this) {
            // Incrementing without starting a thread tells a thread that is still binding to
            // discard its socket.
            generation++;
            closeServerSocket();
        }
    }

    private void closeServerSocket() {
        ServerSocket socketToClose = serverSocket;
        if (socketToClose == null)
            return;
        try {
            socketToClose.close();
        } catch (IOException e) {
            LOG.error("Error closing server socket: ", e);
        }
        // Cleared so acceptConnections reads null and a second close is skipped.
        serverSocket = null;
    }

    // Accepts connections until the server socket is closed or fails.
    final void acceptConnections() {
        if (serverSocket == null)
            return;
        try {
            while (true) {
                // Re-read on every round so a socket cleared by stop ends the loop instead of
                // accepting again.
                ServerSocket currentSocket = serverSocket;
                if (currentSocket == null)
                    break;
                Socket socket = currentSocket.accept();
                // onConnect runs on this listener thread, so the next accept waits until it
                // returns.
                listener.onConnect(socket);
            }
        } catch (IOException e) {
            LOG.error("IOException waiting for connect: ", e);
        }
        LOG.debug("ServerSocket has been closed.");
    }

}
