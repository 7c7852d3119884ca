/*
 * Runs one Bluetooth RFCOMM connection as RxJava observables. openAndListen opens the socket
 * through the subclass's openSocket, then blocks its subscribing thread in a read loop that turns
 * incoming byte bursts into MessageData for the subscriber. Reads, writes and the heartbeat share
 * the socket fields, and the synchronized writeToSocket and closeSocket keep concurrent writes
 * from interleaving within one call and from racing a close. The heartbeat sends byte 14 every
 * three seconds and drops the connection once the peer's byte 15 reply is more than six seconds
 * old. Incoming data goes to a per-message DataBuilder that may span several reads, and sendFile
 * streams a file after a length header.
 */
package no.obsavik.mobile.pos.display.connection.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.display.connection.bluetooth.databuilder.DataBuilder;
import no.obsavik.mobile.pos.display.connection.bluetooth.databuilder.DataUtils;
import no.obsavik.mobile.pos.display.connection.bluetooth.databuilder.FileDataBuilder;
import no.obsavik.mobile.pos.display.connection.bluetooth.databuilder.MessageDataBuilder;
import no.obsavik.mobile.pos.display.connection.protocol.MessageCodec;
import no.obsavik.mobile.pos.display.connection.protocol.MessageData;
import no.obsavik.mobile.pos.error.L;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

public abstract class RxBluetoothBaseSocket {
    /**
     * A reply may lag by up to two heartbeat periods before the connection is dropped.
     */
    private static final long HEARTBEAT_TIMEOUT_MS = 6000;
    private static final long HEARTBEAT_DELAY_MS = 3000;

    /**
     * Time of the last heartbeat reply (byte 15) or of heartbeat start, and -1 while no heartbeat
     * runs.
     */
    private long heartbeatTimestamp = -1;
    /**
     * Non-null while the heartbeat interval is subscribed, which is what isHeartbeatRunning tests.
     */
    private Subscription heartbeatSubscription;

    private BluetoothSocket socket;
    private BufferedInputStream socketIn;
    private BufferedOutputStream socketOut;

    // Current builder.
    private DataBuilder<MessageData> builder = null;

    /**
     * Classifies incoming data, is handed to each MessageDataBuilder, and encodes the file length
     * header.
     */
    private final MessageCodec<MessageData> messageCodec;

    RxBluetoothBaseSocket(MessageCodec<MessageData> messageCodec) {
        this.messageCodec = messageCodec;
    }

    /*  socket actions */

    public Observable<Boolean> write(byte[] bytes) {
        return write(bytes, true);
    }

    /**
     * Cold observable, so nothing is written until it is subscribed. An IOException closes the
     * connection and comes out as a false item rather than an error, so callers must check the
     * value.
     */
    private Observable<Boolean> write(byte[] bytes, final boolean flush) {
        return Observable.just(bytes).map(bytes1 -> {
            try {
                writeToSocket(bytes1, flush);
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        });
    }

    /**
     * Synchronized so the heartbeat thread and other writers never interleave bytes within one
     * call. It fails when the socket was closed or never opened, and write turns that into false.
     */
    private synchronized void writeToSocket(byte[] bytes, boolean flush) throws IOException {
        if (socket == null || !socket.isConnected()) {
            throw new IOException("[WRITE] Socket is closed");
        }
        socketOut.write(bytes);
        if (flush) {
            socketOut.flush();
        }
    }

    /**
     * Stops the heartbeat first so its interval no longer fires against the closed socket.
     */
    public void close() {
        stopHeartbeat();
        closeSocket();
    }

    /* heartbeat */

    private boolean heartbeatExpired() {
        // With the timestamp at -1 the delta is the whole clock value and this reports expired, so
        // startHeartbeat sets a fresh timestamp before its first check.
        long delta = System.currentTimeMillis() - heartbeatTimestamp;
        return delta > HEARTBEAT_TIMEOUT_MS;
    }

    private void sendHeartbeatAck() throws IOException {
        // Byte 15 is what the peer's case 15 handling records as a live reply.
        writeToSocket(new byte[]{15}, true);
    }

    public synchronized boolean isHeartbeatRunning() {
        return heartbeatSubscription != null;
    }

    /**
     * Restarts rather than stacks: any running interval is disposed of first, and the timestamp is
     * reset so the first check, three seconds later, measures from now.
     */
    public synchronized void startHeartbeat() {
        stopHeartbeat();

        heartbeatTimestamp = System.currentTimeMillis();
        heartbeatSubscription =
                Observable.interval(HEARTBEAT_DELAY_MS, TimeUnit.MILLISECONDS, Schedulers.io())
                    .flatMap(aLong -> write(new byte[]{14}))
                    .map(aBoolean -> aBoolean && !heartbeatExpired())
                    .subscribe(
                        new Observer<Boolean>() {
                            @Override
                            public void onCompleted() {
                                // ignored
                            }

                            @Override
                            public void onError(Throwable e) {
                                L.e("RxSocket", "Heartbeat error", e);
                                // Cleared without unsubscribing because the stream has already
                                // ended with this error.
                                heartbeatSubscription = null;
                                closeSocket();
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (!aBoolean) {
                                    stopHeartbeat();
                                    closeSocket();
                                }
                            }
                        });
    }

    private synchronized void stopHeartbeat() {
        if (heartbeatSubscription != null) {
            heartbeatSubscription.unsubscribe();
            heartbeatSubscription = null;
            heartbeatTimestamp = -1;
        }
    }

    /*     socket reading implementation.       */

    public Observable<MessageData> openAndListen(final String name, final String uuid) {
        // Each subscription runs the whole connect-and-read cycle on the subscribing thread and
        // blocks it while connecting and for as long as the read loop runs.
        return Observable.<MessageData>create(new Observable.OnSubscribe<MessageData>() {
            @Override
            public void call(Subscriber<? super MessageData> subscriber) {
                try {
                    // Drops any earlier connection and any half-built message so that old bytes
                    // are not mixed into the new stream.
                    closeSocket();
                    builder = null;
                    Thread.sleep(500);
                    socket = openSocket(name, UUID.fromString(uuid));
                    socketIn = new BufferedInputStream(socket.getInputStream());
                    socketOut = new BufferedOutputStream(socket.getOutputStream());
                    // Emitted once the streams exist and before any data is read.
                    subscriber.onNext(new MessageData(20, 0, 0, null));
                    listenForMessages(subscriber);
                    // Reached only when the loop exits because the subscriber unsubscribed; a
                    // closed or failing socket ends in onError instead.
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    L.d("RxBluetoothBaseSocket", "openAndListen: " + e.getMessage());
                    // Stops a heartbeat that incoming heartbeat data may have started on this
                    // connection.
                    stopHeartbeat();
                    subscriber.onError(e);
                }
            }
        });
    }

    protected abstract BluetoothSocket openSocket(String name, UUID uuid) throws IOException;

    /**
     * Streams are closed only while connected, but the fields are cleared in every case, so
     * writeToSocket reports closed afterwards and a later openAndListen starts fresh. Errors while
     * closing are ignored.
     */
    private synchronized void closeSocket() {
        if (socket != null && socket.isConnected()) {
            try {
                if (socketIn != null) socketIn.close();
                if (socketOut != null) socketOut.close();
                if (socket.isConnected()) socket.close();
            } catch (Throwable ignore) {
            }
        }
        socketIn = null;
        socketOut = null;
        socket = null;
    }

    /**
     * Each pass collects one burst by reading 128-byte blocks until a short read or an empty
     * buffer. For example, 300 waiting bytes give reads of 128, 128 and 44, and the 44-byte read
     * ends the burst. A burst may hold part of a message or several messages, and handleData deals
     * with both.
     */
    private void listenForMessages(Subscriber<? super MessageData> subscriber) throws IOException {
        while (!subscriber.isUnsubscribed()) {
            int readBytes;
            final byte[] buffer = new byte[128];
            ByteArrayOutputStream readData = new ByteArrayOutputStream();
            while ((readBytes = socketIn.read(buffer)) != -1) {
                readData.write(buffer, 0, readBytes);
                if (readBytes < 128 || socketIn.available() == 0) {
                    break;
                }
            }
            // Empty only when the first read of a burst returns -1. Throwing ends openAndListen
            // with onError.
            if (readData.size() == 0) {
                throw new IOException("[AVAIL] Socket is closed");
            }
            handleData(readData.toByteArray(), subscriber);
            readData.close();
        }
    }

    /**
     * A null chunk does nothing, which ends the recursion when no bytes follow. With no builder in
     * progress the chunk starts a new message and its type picks the builder; otherwise the whole
     * chunk continues the current one.
     */
    private void handleData(byte[] data, Subscriber<? super MessageData> subscriber) throws IOException {
        if (data == null) {
            return;
        }
        if (builder == null) {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            // Reads the type from a separate stream over the chunk, so the builder below still
            // receives the type bytes in data.
            int messageType = messageCodec.getMessageType(is);
            switch (messageType) {
                case 1:
                case 2:
                case 4:
                    builder = new MessageDataBuilder(messageCodec);
                    break;
                case 10:
                    // File transfer
                    builder = new FileDataBuilder();
                    break;
                case 14:
                    // Heartbeat
                    sendHeartbeatAck();
                    // Handles any bytes that followed the heartbeat in the same burst before
                    // returning.
                    handleData(DataUtils.getRemainingBytes(is), subscriber);
                    // Receiving a heartbeat starts this side's own heartbeat if it is not already
                    // running.
                    if (!isHeartbeatRunning()) {
                        startHeartbeat();
                    }
                    return;
                case 15:
                    // Heartbeat acknowledgement
                    heartbeatTimestamp = System.currentTimeMillis();
                    subscriber.onNext(new MessageData(messageType, 0, 0, null));
                    handleData(DataUtils.getRemainingBytes(is), subscriber);
                    return;
                default:
                    // An unknown type ends the read loop, so openAndListen reports an error.
                    throw new IllegalStateException("Not supported message: " + messageType);
            }
        }
        builder.newData(data);

        // If we are reading data acknowledge data received.
        if (builder instanceof FileDataBuilder) {
            // The peer records this byte as a heartbeat reply, so its timestamp stays fresh during
            // a long transfer.
            sendHeartbeatAck();
        }

        // getData must run before getRemaining because MessageDataBuilder finds its surplus only
        // while decoding. Clearing the builder before the recursive call lets the leftover bytes
        // start a new message.
        if (builder.isComplete()) {
            subscriber.onNext(builder.getData());
            byte[] remaining = builder.getRemaining();
            builder = null;
            if (remaining != null) {
                handleData(remaining, subscriber);
            }
        }
    }

    public Observable<Boolean> sendFile(final File file) {
        // Emits one Boolean from all. Both parts either emit true or fail, so the result is true
        // or an error.
        return Observable.concat(sendFileLength(file), sendFileBody(file))
                .all(bytes -> bytes);
    }

    private Observable<Boolean> sendFileLength(final File file) {
        // The header is left unflushed and stays in the output buffer until the body flushes it.
        byte[] fileLength = messageCodec.encodeFileSendMessage(file.length());

        return write(fileLength, false)
                .doOnNext(aBoolean -> {
                    if (!aBoolean) {
                        // Turns the false result of write into an error, since write itself only
                        // reports false.
                        throw Exceptions.propagate(new IOException("Failed to send file length"));
                    }
                });
    }

    private Observable<Boolean> sendFileBody(final File file) {
        return Observable.create(subscriber -> {
            BufferedInputStream size = null;
            try {
                size = new BufferedInputStream(new FileInputStream(file));
                int readBytes;
                byte[] buffer = new byte[512];
                // Full 512-byte blocks are buffered unflushed, and a short read is copied to its
                // exact length and flushed. A 1100-byte file gives 512, 512, then 76 bytes with a
                // flush.
                while ((readBytes = size.read(buffer)) > 0) {
                    if (readBytes < 512) {
                        byte[] data = new byte[readBytes];
                        System.arraycopy(buffer, 0, data, 0, readBytes);
                        writeToSocket(data, true);
                    } else {
                        writeToSocket(buffer, false);
                    }
                }
                // The empty flushing write pushes out blocks still buffered, for example when the
                // size is an exact multiple of 512.
                writeToSocket(new byte[0], true);
                size.close();
                subscriber.onNext(true);
                subscriber.onCompleted();
            } catch (Throwable t) {
                if (size != null) {
                    try {
                        size.close();
                    } catch (IOException ignore) {
                    }
                }
                subscriber.onError(t);
            }
        });
    }
}
