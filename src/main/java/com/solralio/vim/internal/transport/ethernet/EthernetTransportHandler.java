package com.solralio.vim.internal.transport.ethernet;

import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.Message;
import com.solralio.vim.internal.transport.SocketEndpoint;
import com.solralio.vim.internal.transport.Transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP transport. It either owns a socket it was given (the terminal connected to the ECR) or opens
 * one to the terminal's address on the first send. Received bytes go to receiveBytes, which
 * subclasses override to unframe them.
 */
public abstract class EthernetTransportHandler implements Transport {

    private static final Logger logger = LoggerFactory.getLogger(EthernetTransportHandler.class);

    /**
     * 10000 ms, so 10 s. A connect that takes longer fails and is reported through
     * onConnectFailed.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * Null until a socket is given, opened or taken over. A takeover sets it back to null on the
     * transport that gave its connection away.
     */
    protected TransportChannel connection;
    private InetSocketAddress address;
    private ConnectionListener listener;

    protected EthernetTransportHandler() {
    }

    protected EthernetTransportHandler(InetSocketAddress address) {
        this.address = address;
    }

    protected EthernetTransportHandler(Socket socket) {
        this.connection = new TransportChannel(socket, this);
        this.address = (InetSocketAddress) socket.getRemoteSocketAddress();
    }

    /**
     * Called once a connection is in place, opened here or taken over.
     */
    public void onConnected() {
    }

    @Override
    public void start() {
        // The field is read once into a local, so a takeover that nulls it cannot do so between
        // the check and the call.
        TransportChannel channel = connection;
        if (channel != null) {
            channel.startReading();
        }
    }

    @Override
    public void release() {
        disconnect();
        listener = null;
    }

    @Override
    public void disconnect() {
        TransportChannel channel = connection;
        if (channel != null) {
            channel.close();
        }
    }

    @Override
    public void resumeKeepAlive() {
    }

    @Override
    public void pauseKeepAlive() {
    }

    @Override
    public SocketEndpoint getEndpoint() {
        // The port is 0 when no address is known.
        return new SocketEndpoint.Builder()
                .setAddress(address)
                .setPort(address == null ? 0 : address.getPort())
                .build();
    }

    @Override
    public boolean isOpen() {
        TransportChannel channel = connection;
        return channel != null && channel.isOpen();
    }

    @Override
    public boolean isConnected() {
        // A socket that has not been closed counts as connected.
        return isOpen();
    }

    @Override
    public void send(Message message) {
        // Opens a connection on first use. open() has already told the listener about any failure,
        // so the message is dropped here.
        if (!isOpen() && !open()) {
            return;
        }
        try {
            // Write errors go to onError, and the message is not retried.
            connection.write(message.getData());
        } catch (IOException e) {
            logger.error("Failed to send message: ", e);
            ConnectionListener current = listener;
            if (current != null) {
                current.onError(e.getMessage());
            }
        }
    }

    @Override
    public void setListener(ConnectionListener connectionListener) {
        this.listener = connectionListener;
    }

    /**
     * Takes the connection of another transport (the one the terminal identified itself on) and
     * carries on reading from it; any connection held before is closed.
     */
    @Override
    public void takeOver(Transport transportHandler) {
        takeOverTransport(transportHandler);
    }

    public void takeOverTransport(Transport transportHandler) {
        // The argument must be an EthernetTransportHandler, otherwise this throws
        // ClassCastException.
        EthernetTransportHandler other = (EthernetTransportHandler) transportHandler;
        TransportChannel old = connection;
        TransportChannel channel = other.connection;
        // Cleared first, so the other transport's disconnect or release no longer closes this
        // socket, and its close events no longer match its own connection.
        other.connection = null;
        connection = channel;
        address = other.address;
        // When the channel is the same one already held, it is kept open.
        if (old != null && old != channel) {
            old.close();
        }
        if (channel != null) {
            // Re-owning makes the reader thread deliver bytes here. startReading does nothing if a
            // reader is already running.
            channel.setOwner(this);
            channel.startReading();
            onConnected();
        }
    }

    public void receiveBytes(byte[] bytes) {
        ConnectionListener current = listener;
        if (current != null) {
            current.onMessageReceived(new Message(bytes));
        }
    }

    public void onConnectionClosed() {
        ConnectionListener current = listener;
        if (current != null) {
            current.onDisconnect();
        }
    }

    final void onChannelClosed(TransportChannel channel) {
        // A channel that was replaced by a takeover is no longer this handler's connection.
        if (channel == connection) {
            onConnectionClosed();
        }
    }

    private boolean open() {
        if (address == null) {
            logger.error("No connection and no address to connect to");
            ConnectionListener current = listener;
            if (current != null) {
                current.onError("Not connected");
            }
            return false;
        }
        // The connect is synchronous, so send blocks its caller for up to CONNECT_TIMEOUT_MS.
        Socket socket = new Socket();
        try {
            socket.connect(address, CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            logger.error("Failed to connect to {}: {}", address, e.getMessage());
            ConnectionListener current = listener;
            if (current != null) {
                current.onConnectFailed();
            }
            return false;
        }
        connection = new TransportChannel(socket, this);
        connection.startReading();
        onConnected();
        return true;
    }
}
