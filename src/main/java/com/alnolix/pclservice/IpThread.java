/*
 * Serves one client at a time on a named local socket, passing what the client sends into the
 * service's IP receive queue and, through write, sending bytes back to that client. run opens the
 * server socket, counts down the service latch and then loops, accepting a client when none is
 * connected. Peers whose UID differs from this process are refused. When the client's stream ends
 * or fails, its streams and socket are closed, handler message 4920 is dispatched, and the loop
 * accepts the next client. cancel closes both sockets and the input stream so that a blocked
 * accept or read returns.
 */
package com.alnolix.pclservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Message;
import android.os.Process;
import android.system.Os;
import android.system.OsConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Arrays;

class IpThread extends Thread implements IpQueueThread.SendBufferInterface {

    private final BluetoothService bluetoothService;
    private LocalServerSocket mmIpServerSocket;

    /**
     * These locks are static and therefore shared by all instances. Each one guards the field it
     * is named after, so that write, cancel and run do not close or use a stream at the same
     * moment.
     */
    private static final Object mIpOutStreamLock = new Object();
    private static final Object mIpInStreamLock = new Object();

    private InputStream mmIpInStream;
    private OutputStream mmIpOutStream;
    private LocalSocket mmIpSocket;
    private boolean mmIpRunning;
    private static final Object mIpSocketLock = new Object();

    /**
     * This value is only part of the local socket name built in run; it is not a TCP port.
     */
    private static final int RCVPORT =  5184;
    private static final Object mIpServerSocketLock = new Object();

    public IpThread(BluetoothService service) {

        bluetoothService = service;

        mmIpServerSocket = null;
        mmIpSocket = null;
        mmIpInStream = null;
        mmIpOutStream = null;
    }

    public void run() {

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: Started");

        try {
            // LocalServerSocket creates a Unix-domain socket with this name in the abstract
            // namespace.
            mmIpServerSocket = new LocalServerSocket("127.0.0.1." + RCVPORT);
        } catch (IOException e) {
            PclService.PclLog.w("PCLSERVICELIB_2.13.00", "IpThread: new ServerSocket failed");
            // The latch is counted down even on failure so that BluetoothThread's await cannot
            // hang; the thread then ends without serving.
            bluetoothService.mLatch.countDown();
            return;
        }

        // Thread is up... Bluetooth connection can get on with their job
        bluetoothService.mLatch.countDown();


        mmIpRunning = true;

        while (mmIpRunning) {

            byte[] my_message;
            final int MY_MESSAGE_LENGTH = 8192;

            // A fresh 8192-byte buffer is made on every pass; only the bytes actually read are
            // copied onward.
            my_message = new byte[MY_MESSAGE_LENGTH];

            // Accept new client connection
            if ((mmIpSocket == null) && (mmIpServerSocket != null)) {
                // A SocketException ends the loop. Other IOExceptions are retried after one second
                // unless cancel has cleared the flag, and the socket stays null, so the next pass
                // calls accept again.
                try {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: Calling accept...");
                    mmIpSocket = mmIpServerSocket.accept();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (e instanceof SocketException) {
                        break;
                    }
                    if (!mmIpRunning) {
                        break;
                    }
                    // Back off
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: Interrupted");
                        break;
                    }
                }

                // Accepts only peers running under this process's UID; any other peer is closed at
                // once and counted as a failed accept.
                if (mmIpSocket != null && !isPeerSameUid(mmIpSocket)) {
                    PclService.PclLog.w("PCLSERVICELIB_2.13.00", "IpThread: peer uid not allowed");
                    closeLocalSocket();
                }

                if (mmIpSocket != null) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: Connection accepted");
                    try {
                        mmIpInStream = mmIpSocket.getInputStream();
                        mmIpOutStream = mmIpSocket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: accept failed");
                }
            }

            if(mmIpInStream != null) {
                int numRead;
                try {
                    numRead = mmIpInStream.read(my_message);
                    // On end of stream the client is dropped; the socket is now null, so the next
                    // pass accepts a new client.
                    if (numRead == -1) {
                        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: End of stream");
                        closeIpStreams();
                        Message message;
                        // dispatchMessage runs the handler on this thread immediately rather than
                        // queueing the message.
                        message = bluetoothService.mUpdateHandler.obtainMessage(4920);
                        bluetoothService.mUpdateHandler.dispatchMessage(message);
                    } else {
                        try {
                            bluetoothService.IpRxQueue.put(Arrays.copyOf(my_message, numRead));
                        } catch (InterruptedException e) {
                            PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: InterruptedException(put)");
                            closeIpStreams();
                            Message message;
                            message = bluetoothService.mUpdateHandler.obtainMessage(4920);
                            bluetoothService.mUpdateHandler.dispatchMessage(message);
                        }
                    }
                } catch (IOException e) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: IOException(read) " + e.getMessage());
                    closeIpStreams();
                    Message message;
                    message = bluetoothService.mUpdateHandler.obtainMessage(4920);
                    bluetoothService.mUpdateHandler.dispatchMessage(message);
                }
            }
        }
        // Closes the client socket and then the server socket, whichever way the loop ended.
        clean();
        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: Ended");
    }

    private void clean() {

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", String.format("IpThread: clean"));

        closeLocalSocket();
        closeServerSocket();
    }

    /**
     * Each buffer is flushed at once; writes made while no client is connected are dropped.
     */
    public void write(byte[] buffer)
    {
        synchronized (mIpOutStreamLock) {
            if (mmIpOutStream != null) {
                try {
                    mmIpOutStream.write(buffer);
                    mmIpOutStream.flush();
                } catch (IOException e) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: write IOException");
                }
            }
        }
    }

    public void cancel() {

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: cancel");

        mmIpRunning = false;

        closeLocalSocket();
        closeServerSocket();

        synchronized (mIpInStreamLock) {
            if (mmIpInStream != null) {
                try {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: close instream");
                    mmIpInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: interrupt");
        interrupt();

    }

    /**
     * Closes input and then output, each under its own lock, and nulls them so that run's read and
     * write skip until a new client is accepted.
     */
    private void closeIpStreams() {

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: closeIpStreams");

        synchronized (mIpInStreamLock) {
            if (mmIpInStream != null) {
                try {
                    mmIpInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmIpInStream = null;
            }
        }
        synchronized (mIpOutStreamLock) {
            if (mmIpOutStream != null) {
                try {
                    mmIpOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmIpOutStream = null;
            }
        }

        closeLocalSocket();

    }

    /**
     * Shuts down output and then input before closing, and nulls the field even if any step
     * throws.
     */
    private void closeLocalSocket() {

        synchronized (mIpSocketLock) {
            if (mmIpSocket != null) {
                try {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: shutdownOutput");
                    mmIpSocket.shutdownOutput();
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: shutdownInput");
                    mmIpSocket.shutdownInput();
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: close socket");
                    mmIpSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmIpSocket = null;
            }
        }
    }

    /**
     * A failure to read the peer credentials counts as a mismatch, so the client is refused.
     */
    private static boolean isPeerSameUid(LocalSocket socket) {
        try {
            return socket.getPeerCredentials().getUid() == Process.myUid();
        } catch (IOException e) {
            return false;
        }
    }

    private void closeServerSocket() {

        synchronized (mIpServerSocketLock) {

            if (mmIpServerSocket != null) {

                try {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: close server socket");

                    // The socket descriptor is shut down before close, so that an accept blocked
                    // in run is released.
                    shutdownServerSocket();

                    mmIpServerSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void shutdownServerSocket() {

        try {
            PclService.PclLog.d("PCLSERVICELIB_2.13.00", "IpThread: shutdownServerSocket");
            Os.shutdown(mmIpServerSocket.getFileDescriptor(), OsConstants.SHUT_RDWR);
        } catch (Exception e) { e.printStackTrace(); }

    }

}
