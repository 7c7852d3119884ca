package com.solralio.vim.internal.transport;

/**
 * A transport layer that can be chained to a next handler through setNext.
 */
public interface Transport {
    void release();

    void disconnect();

    void resumeKeepAlive();

    SocketEndpoint getEndpoint();

    boolean isOpen();

    boolean isConnected();

    void pauseKeepAlive();

    void send(Message message);

    void setListener(ConnectionListener connectionListener);

    void setNext(Transport transportHandler);

    void start();
}
