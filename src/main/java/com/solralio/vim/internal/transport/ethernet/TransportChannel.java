package com.solralio.vim.internal.transport.ethernet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One open TCP socket. A reader thread hands every chunk of received bytes to the handler that
 * owns the channel and tells it when the socket is closed.
 */
public class TransportChannel {

    private static final Logger logger = LoggerFactory.getLogger(TransportChannel.class);

    private final Socket socket;
    /**
     * Volatile, so the reader thread sees the new owner set by a takeover.
     */
    private volatile EthernetTransportHandler owner;
    private Thread reader;

    public TransportChannel(Socket socket, EthernetTransportHandler owner) {
        this.socket = socket;
        this.owner = owner;
    }

    public final Socket getSocket() {
        return socket;
    }

    final void setOwner(EthernetTransportHandler owner) {
        this.owner = owner;
    }

    final synchronized void startReading() {
        // At most one reader thread per channel; later calls do nothing.
        if (reader != null) {
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "VimTransportReader");
        // A daemon thread does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (count > 0) {
                    // The bytes are copied because the buffer is reused by the next read.
                    owner.receiveBytes(Arrays.copyOf(buffer, count));
                }
            }
        } catch (IOException e) {
            logger.debug("Socket read ended: {}", e.getMessage());
        }
        // End of stream and a read error both close the socket and notify the owner. The owner
        // forwards this only while the channel is still its connection.
        close();
        owner.onChannelClosed(this);
    }

    /**
     * Synchronized, so writes from different threads are not interleaved on the socket.
     */
    final synchronized void write(byte[] data) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }

    public final boolean isOpen() {
        return !socket.isClosed();
    }

    public final void close() {
        try {
            socket.close();
        } catch (IOException e) {
            logger.warn("Error closing socket: ", e);
        }
    }
}
