/*
 * Connects to a Bluetooth scale over an RFCOMM socket and passes each newline-terminated ASCII
 * line it reads to MainActivity.notifyWeight. The constructor starts a connecting thread that
 * wakes every 500 ms and opens a socket while isConnecting is true. Once connected, it clears the
 * flag and starts a reader thread. When a read fails, the reader closes the socket and sets
 * isConnecting again, so the connecting thread reconnects. The volatile isWorking flag ends both
 * loops; closeWeight clears it and closes the stream and socket.
 */
package no.obsavik.mobile.pos.hardware.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class ScaleBluetoothManager {

    private static final String TAG = "ScaleBluetoothManager";
    private SuWeightConnectedThread mConnectedThread;
    private final SuWeightConnectingThread mConnectingThread;
    /**
     * Checked by both threads' loops; volatile so that closeWeight's write reaches them without
     * locking.
     */
    private volatile boolean isWorking = true;

    /**
     * Connecting begins as soon as the object is built, and no separate start call exists.
     */
    public ScaleBluetoothManager(BluetoothDevice device) {
        mConnectingThread = new SuWeightConnectingThread(device);
        mConnectingThread.start();
    }

    public class SuWeightConnectingThread extends Thread {
        private BluetoothSocket mSocket;
        private final BluetoothDevice mDevice;

        /**
         * Written by the reader thread in btSocketFailed and read by this thread's loop, which is
         * how reconnection is requested.
         */
        public boolean isConnecting;

        public SuWeightConnectingThread(BluetoothDevice device) {
            this.mDevice = device;
            this.isConnecting = true;
        }

        @Override
        public void run() {
            // The loop keeps running after a connection: while isConnecting is false each pass
            // only sleeps, so the thread stays ready for a reconnect request.
            while (!Thread.currentThread().isInterrupted() && isWorking) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!isConnecting) continue;

                // If both socket-creation attempts fail, tmp stays null; connect then throws
                // NullPointerException, which is caught below, and the next pass tries again.
                BluetoothSocket tmp = null;

                try {
                    tmp = mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                } catch (Exception e) {
                    // Retry socket creation once
                    try {
                        tmp = mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    } catch (Exception e1) {
                        L.e(e);
                        e1.printStackTrace();
                        Log.v(TAG, "doInBackground: faied to connect");
                    }
                }

                mSocket = tmp;

                try {
                    // connect blocks until the link is up or fails.
                    mSocket.connect();
                } catch (IOException connectException) {
                    // On failure the socket is closed, with a second close attempt if the first
                    // throws; isConnected is then false, so no reader starts and the next pass
                    // retries.
                    L.e(connectException);

                    // Unable to connect; close the socket
                    try {
                        mSocket.close();
                    } catch (IOException closeException) {
                        try {
                            mSocket.close();
                        } catch (IOException e) {
                            Log.v(TAG, "doInBackground: socket close failed");
                        }
                    }
                } catch (NullPointerException e) {
                    Log.v(TAG, "doInBackground: thread sleep failed");
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.v(TAG, "doInBackground: thread sleep failed");
                }

                // Do work to manage the connection (in a separate thread)
                if (mSocket != null && mSocket.isConnected()) {
                    isConnecting = false;
                    startConnection(mSocket);
                }
            }
        }
    }

    /**
     * Each successful connection creates a new reader thread and replaces the reference to the
     * previous one.
     */
    private void startConnection(BluetoothSocket socket) {
        mConnectedThread = new SuWeightConnectedThread(socket);
        mConnectedThread.start();
    }

    private class SuWeightConnectedThread extends Thread {
        InputStream mmInStream;
        OutputStream mmOutStream;

        /**
         * Bytes are collected in readBuffer until this newline byte ends a line.
         */
        final byte delimiter = 10; //This is the ASCII code for a newline character
        private final byte[] readBuffer = new byte[1024];
        private int readBufferPosition = 0;

        public SuWeightConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, retrying once on failure
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            byte[] buffer;//buffer store for the stream
            int bytes = 0; // bytes returned from read()

            // Keep listening to the InputStream until interrupted or stopped
            while (!Thread.currentThread().isInterrupted() && isWorking) {
                try {
                    /*
                    Read from the InputStream until the delimiter is reached.
                    Then send the whole String message to MainActivity.
                    */
                    bytes = mmInStream.available();
                    // Polling available() means read only takes bytes already present. For the
                    // bytes '1', '2', '.', '5', '\n', the first four are buffered and the newline
                    // turns them into "12.5"; a carriage return before the newline would stay in
                    // the string.
                    if (bytes > 0) {
                        buffer = new byte[bytes];
                        mmInStream.read(buffer);
                        for (int i = 0; i < bytes; i++) {
                            final byte b = buffer[i];
                            if (b == delimiter) {
                                byte[] encodedBytes = new byte[readBufferPosition];
                                System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                final String readMessage = new String(encodedBytes, Charset.forName("US-ASCII"));
                                readBufferPosition = 0;
                                // The line is delivered on this reader thread, and the buffer
                                // position is reset first, so the next line starts empty.
                                MainActivity.getInstance().notifyWeight(readMessage);
                            } else if (readBufferPosition < readBuffer.length) {
                                readBuffer[readBufferPosition++] = b;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read error the connecting thread is told to reconnect; this reader
                    // then ends.
                    btSocketFailed();
                    break;
                }
            }
        }

        /* Sends data to the remote device */
        private void sendData(byte[] bytes) {
            try {
                if (mmOutStream != null) {
                    mmOutStream.write(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing the connecting thread's socket also ends this reader's streams. Setting
         * isConnecting makes the connecting thread open a new socket on its next pass.
         */
        private void btSocketFailed() {
            try {
                if (mConnectingThread != null) {
                    mConnectingThread.mSocket.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (mConnectingThread != null) {
                mConnectingThread.isConnecting = true;
            }
        }
    }

    /**
     * Clearing isWorking ends both loops at their next check. Nothing in this class sets it back
     * to true, so a closed manager does not reconnect.
     */
    public void closeWeight() throws IOException {
        isWorking = false;
        if (mConnectedThread != null) {
            mConnectedThread.mmInStream.close();
        }
        if (mConnectingThread != null && mConnectingThread.mSocket != null) {
            mConnectingThread.mSocket.close();
        }
    }

    /**
     * Data is dropped without notice after closeWeight or before a reader exists, and write errors
     * are only printed.
     */
    public void sendData(byte[] b) {
        if (!isWorking) {
            return;
        }

        if (null != mConnectedThread) {
            mConnectedThread.sendData(b);
        }
    }
}
