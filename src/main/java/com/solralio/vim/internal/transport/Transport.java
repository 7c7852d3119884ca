package com.solralio.vim.internal.transport;

/**
 * A transport layer that can take over another transport's connection through takeOver.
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

    void takeOver(Transport transportHandler);

    void start();
}
