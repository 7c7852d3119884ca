package com.solralio.vim.internal.transport;

/**
 * A transport layer that can be chained to a next handler through setNext.
 */
public interface Transport {
    void connect();

    void disconnect();

    void flush();

    SocketEndpoint getEndpoint();

    boolean isBusy();

    boolean isConnected();

    void pause();

    void send(Message message);

    void setListener(ConnectionListener connectionListener);

    void setNext(Transport transportHandler);

    void start();
}
