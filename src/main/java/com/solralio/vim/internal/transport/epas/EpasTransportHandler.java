/*
 * Adds EPAS framing, keep-alive and liveness timing on top of the Ethernet transport. Outgoing
 * messages get a length prefix before the base class sends them. Incoming bytes are buffered and
 * cut into frames with EpasFrame, and each non-empty payload is handed to the base receiveBytes.
 * One Timer runs three kinds of task: an empty keep-alive every 5 s, a 10.5 s broken-connection
 * timer restarted on each receipt that closes the connection when it fires, and a 5 s reception
 * timeout that drops a partial frame.
 */
package com.solralio.vim.internal.transport.epas;

import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.core.SettingsHolder;
import com.solralio.vim.internal.transport.Message;
import com.solralio.vim.internal.transport.ethernet.EthernetTransportHandler;
import com.solralio.vim.internal.transport.ethernet.TransportChannel;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpasTransportHandler extends EthernetTransportHandler {

    static final Logger logger = LoggerFactory.getLogger(EpasTransportHandler.class);
    /**
     * True when no SettingsHolder instance exists, otherwise the configured flag. It is read once,
     * at construction.
     */
    private final boolean connectionBrokenDetectionEnabled;
    /**
     * Bytes received but not yet consumed as whole frames; null or empty when nothing is pending.
     */
    private byte[] receiveBuffer;
    private TimerTask receptionTimeoutTask;
    private TimerTask keepAliveTask;
    /**
     * One Timer thread runs the keep-alive, broken-connection and reception-timeout tasks one at a
     * time. It is cancelled for good in release.
     */
    private final Timer timer;
    private TimerTask connectionBrokenTask;
    /**
     * True while keep-alive and the broken-connection timer run. receiveBytes restarts the broken
     * timer only while this is set.
     */
    private boolean keepAliveStarted;

    /**
     * All three constructors set the same fields and differ only in which base-class constructor
     * runs.
     */
    public EpasTransportHandler() {
        this.timer = new Timer();
        this.connectionBrokenDetectionEnabled =
                SettingsHolder.getInstance() == null || SettingsHolder.getInstance().getConfig().getConnectionBrokenDetection();
        this.keepAliveStarted = false;
    }

    public EpasTransportHandler(InetSocketAddress address) {
        super(address);
        this.timer = new Timer();
        this.connectionBrokenDetectionEnabled =
                SettingsHolder.getInstance() == null || SettingsHolder.getInstance().getConfig().getConnectionBrokenDetection();
        this.keepAliveStarted = false;
    }

    public EpasTransportHandler(Socket socket) {
        super(socket);
        this.timer = new Timer();
        this.connectionBrokenDetectionEnabled =
                SettingsHolder.getInstance() == null || SettingsHolder.getInstance().getConfig().getConnectionBrokenDetection();
        this.keepAliveStarted = false;
    }

    @Override
    public final void onConnected() {
        logger.info("EpasTransportHandler initialise");
        // Keep-alive starts as soon as the connection is up, which also arms the broken-connection
        // timer when detection is enabled.
        this.resumeKeepAlive();
    }

    @Override
    public final void release() {
        logger.info("EpasTransportHandler unInitialise");
        this.pauseKeepAlive();
        this.cancelReceptionTimeout();
        // A cancelled Timer cannot schedule again, so any later scheduling attempt throws
        // IllegalStateException and the handler is not reusable after release.
        this.timer.cancel();
        super.release();
    }

    @Override
    public final void disconnect() {
        // Stopping the tasks before closing keeps a pending keep-alive from sending on the channel
        // being closed. The Timer stays usable for a later resumeKeepAlive.
        this.pauseKeepAlive();
        this.cancelReceptionTimeout();
        TransportChannel connection = this.connection;
        if (connection != null) {
            connection.close();
        }

    }

    @Override
    public final void resumeKeepAlive() {
        // This guard makes resumeKeepAlive idempotent, so repeated calls do not stack keep-alive or
        // broken-connection timers.
        if (!this.keepAliveStarted) {
            this.startKeepAlive();
            if (this.connectionBrokenDetectionEnabled) {
                this.startConnectionBrokenTimer();
            }

            this.keepAliveStarted = true;
        }

    }

    @Override
    public final void pauseKeepAlive() {
        this.stopKeepAlive();
        this.cancelConnectionBrokenTimer();
        // The flag is cleared after both tasks are cancelled, so the next resumeKeepAlive restarts
        // both.
        this.keepAliveStarted = false;
    }

    @Override
    public final void receiveBytes(byte[] bytes) {
        // Any incoming bytes restart the 10.5 s broken-connection deadline, so it fires only after
        // 10.5 s with no data at all.
        if (this.keepAliveStarted && this.connectionBrokenDetectionEnabled) {
            this.cancelConnectionBrokenTimer();
            this.startConnectionBrokenTimer();
        }

        byte[] data = this.receiveBuffer;
        // Appending to the leftover bytes lets a frame split over several reads be joined before
        // parsing.
        if (data == null) {
            this.receiveBuffer = bytes;
        } else {


            this.receiveBuffer = ByteUtils.concat(data, bytes);

        }

        // Drains every complete frame in the buffer. extractFrame replaces the buffer with the
        // remainder, and a null payload stops the loop with the incomplete bytes kept. For
        // example, one read holding two whole frames and half of a third delivers two payloads and
        // keeps the half.
        do {
            data = this.receiveBuffer;

            if (ByteUtils.isEmpty(data)) {
                break;
            }

            byte[] frame = this.extractFrame();
            if (frame == null) {
                break;
            }

            // A zero-length payload is removed from the buffer but not passed up.
            if (frame.length > 0) {
                super.receiveBytes(frame);
            }
        } while (true);


        // Leftover bytes start a fresh 5 s reception timeout that replaces any earlier one, so a
        // partial frame is dropped if no read completes it within 5 s of the latest read.
        if (ByteUtils.isEmpty(this.receiveBuffer)) {
            this.cancelReceptionTimeout();
        } else {
            this.cancelReceptionTimeout();
            ReceptionTimeoutTask timeoutTask = new ReceptionTimeoutTask(this);
            this.receptionTimeoutTask = timeoutTask;
            this.timer.schedule(timeoutTask, 5000L);
        }

    }

    @Override
    public final void onConnectionClosed() {
        logger.info("EpasTransportHandler onConnectionClosed");
        this.pauseKeepAlive();
        this.cancelReceptionTimeout();
        super.onConnectionClosed();
    }

    @Override
    public void send(Message message) {
        boolean valid;
        valid = true;
        // A null message or null data is only logged and never sent.
        if (message == null) {
            valid = false;
        }
        if (valid) {
            if (message.getData() == null) {
                valid = false;
            }
            if (valid) {
                // The caller's Message is changed in place, with its data replaced by the prefixed
                // bytes, so sending the same object again prefixes it a second time.
                message.setData(MessageHeaderFactory.prefixWithLength(message.getData()));
                var byteCount = message.getData().length;
                // Above 32765 bytes after prefixing, only a warning is logged and the message is
                // still sent.
                if (byteCount > 32765) {
                    logger.warn("Message size ({} bytes) larger than max size ({} bytes) the terminal can handle. Trying to send anyway...", byteCount, 32765);
                }

                super.send(message);
                // Only a non-empty message, longer than 4 bytes once framed, resumes the keep-alive
                // while the transport is open.
                if (this.isOpen() && message.getData().length > 4) {
                    this.resumeKeepAlive();
                    return;
                }

                return;
            }
        }

        logger.error("Ignoring send without data");
    }

    /**
     * Cancels any earlier broken-connection task before scheduling a new one-shot 10.5 s task, so
     * at most one is pending.
     */
    private void startConnectionBrokenTimer() {
        logger.trace("(Re)starting connection broken timer");
        TimerTask task = this.connectionBrokenTask;
        if (task != null) {
            task.cancel();
        }

        final EpasTransportHandler handler = this;
        task = this.connectionBrokenTask = new TimerTask() {
            @Override
            public final void run() {
                // Exceptions are caught because one escaping a TimerTask ends the Timer thread,
                // which would stop every other task on this handler.
                try {
                    EpasTransportHandler.logger.error("Broken connection detected!");
                    // Pausing first stops keep-alive sends before the channel is closed.
                    handler.pauseKeepAlive();
                    if (handler.connection != null) {
                        handler.connection.close();
                    }
                } catch (Exception e) {
                    EpasTransportHandler.logger.error("ConnectionBrokenTimeout exception: ", e);
                }

            }
        };

        this.timer.schedule(task, 10500L);
    }

    private void cancelConnectionBrokenTimer() {
        TimerTask task = this.connectionBrokenTask;
        if (task != null) {
            task.cancel();
            this.connectionBrokenTask = null;
        }

    }

    /**
     * Replaces any existing keep-alive task with one that first runs 5 s from now and then every 5
     * s.
     */
    private void startKeepAlive() {
        logger.info("Start keep alive");
        TimerTask task = this.keepAliveTask;
        if (task != null) {
            task.cancel();
        }

        final EpasTransportHandler handler = this;
        task = this.keepAliveTask = new TimerTask() {
            @Override
            public final void run() {
                try {
                    EpasTransportHandler.logger.trace("Sending keep alive");
                    // The empty keep-alive goes through send, so it is framed like any other
                    // message.
                    handler.send(new Message(new byte[0]));
                } catch (Exception e) {
                    EpasTransportHandler.logger.error("KeepAliveTimeout exception: ", e);
                }

            }
        };
        this.timer.schedule(task, 5000L, 5000L);
    }

    private void stopKeepAlive() {
        logger.info("Stop keep alive");
        TimerTask task = this.keepAliveTask;
        if (task != null) {
            task.cancel();
            this.keepAliveTask = null;
        }

    }

    /**
     * Called on the Timer thread by ReceptionTimeoutTask. Dropping the buffer makes the next read
     * start a new frame from its first byte.
     */
    protected void onReceptionTimeout() {
        logger.warn("Message reception timeout after {} seconds. Discarding incomplete message: '{}'",
                5, ByteUtils.escapeNonPrintableBytes(this.receiveBuffer));

        this.receiveBuffer = null;
    }

    private void cancelReceptionTimeout() {
        TimerTask task = this.receptionTimeoutTask;
        if (task != null) {
            task.cancel();
            this.receptionTimeoutTask = null;
        }

    }




    /**
     * Returns null, with the buffer unchanged, when no complete valid frame is buffered. Otherwise
     * it returns the payload and keeps only the bytes after it, or null if none follow.
     */
    protected byte[] extractFrame() {
        EpasFrame frame = new EpasFrame(this.receiveBuffer);
        frame.parse();
        this.receiveBuffer = frame.getRemainder();

        return frame.getPayload();

    }

}
