/*
 * Keeps a Bluetooth RFCOMM link open to the configured terminal and feeds what it reads into the
 * service's IP transmit queue. run waits for a remote address and connects, trying insecure and
 * then secure sockets and remembering which one worked. Once connected, it starts the three
 * IP-side threads and blocks in forwardData until the link drops. It then reconnects, backing off
 * between failed attempts. cancel clears the running flag and closes the streams so that blocked
 * reads and sleeps return, while write lets other threads send bytes to the terminal under the
 * shared socket lock.
 */
package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Connects to the configured terminal over Bluetooth and forwards its data.
 */
class BluetoothThread extends Thread {

    private final BluetoothService bluetoothService;

    /**
     * This lock is static, so it is shared by every instance; it serialises write against the
     * closing of the output stream, the input stream and the socket.
     */
    static private final Object mBtSocketLock = new Object();

    private BluetoothSocket mmBtSocket;
    private BluetoothDevice mmBtDevice;
    private OutputStream mmBtOutStream;
    private InputStream mmBtInStream;
    /**
     * The run and forwardData loops test this flag; cancel clears it so that both loops leave at
     * their next check.
     */
    private boolean mmBtRunning;

    /**
     * Kept in the preferences file through readConnectMode and writeConnectMode so that a mode
     * learned once is reused by later threads.
     */
    private int mmConnectMode;

    BluetoothThread(BluetoothService service) {

        bluetoothService = service;
        mmConnectMode = 0;    // 0 = unknown, 1 = insecure, 2 = secure
    }

    /**
     * True whenever no socket is held open; closeBtSocket acts only when it is false, so closing
     * twice does nothing the second time.
     */
    private boolean mmBtSocketClosed = true;

    /**
     * Starts the IP, transmit-queue and receive-queue threads for a new Bluetooth link and returns
     * only after they have all signalled readiness.
     */
    private void manageConnectedSocket() {

        // Initialize the latch
        bluetoothService.mLatch = new CountDownLatch(3);

        // Start the thread to manage the IP connection
        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BluetoothThread: manageConnectedSocket start threads");
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();

        // Start the thread to manage transmit queue
        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();

        // Start the thread to manage receive queue
        bluetoothService.mIpRxThread = bluetoothService.new IpRxThread(bluetoothService.IpRxQueue);
        bluetoothService.mIpRxThread.start();

        // Wait for all 3 threads to be ready
        try {
            // await returns once countDown has been called three times; IpThread supplies one of
            // these calls whether or not its server socket opens. An interrupt is only printed,
            // and the method then carries on as if the threads were ready.
            bluetoothService.mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BluetoothThread: manageConnectedSocket Threads running");
    }

    /**
     * Stops the transmit, receive and IP threads in that order, cancelling each one and polling
     * every 10 ms until it dies. An interrupt abandons the wait for that thread only. Null or
     * already dead threads are skipped, so a repeated call only logs.
     */
    private void manageDisconnectedSocket() {

        // Stop the threads
        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BluetoothThread: manageDisconnectedSocket stop threads");
        if (bluetoothService.mIpTxThread != null) {
            if (bluetoothService.mIpTxThread.isAlive()) {
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BluetoothThread: manageDisconnectedSocket stop IpTxThread");
                bluetoothService.mIpTxThread.cancel();
                while (bluetoothService.mIpTxThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        if (bluetoothService.mIpRxThread != null) {
            if (bluetoothService.mIpRxThread.isAlive())
            {
                bluetoothService.mIpRxThread.cancel();
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BluetoothThread: manageDisconnectedSocket stop IpRxThread");
                bluetoothService.mIpRxThread.cancel();
                while (bluetoothService.mIpRxThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        if (bluetoothService.mIpThread != null) {
            if (bluetoothService.mIpThread.isAlive()) {
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BluetoothThread: manageDisconnectedSocket stop IpThread");
                bluetoothService.mIpThread.cancel();
                while (bluetoothService.mIpThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BluetoothThread: manageDisconnectedSocket threads stopped");
    }

    /**
     * commit writes synchronously, so the mode is stored before the method returns.
     */
    private void writeConnectMode(int mode) {

        Context ac;
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor spEditor;

        ac = bluetoothService.getApplicationContext();
        sharedPreferences = ac.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);

        spEditor = sharedPreferences.edit();
        spEditor.putInt("ConnectMode", mode);
        spEditor.commit();
    }

    /**
     * Returns 0 when the key has never been written, which makes connect try both socket kinds.
     */
    private int readConnectMode() {

        Context ac;
        SharedPreferences sharedPreferences;

        ac = bluetoothService.getApplicationContext();
        sharedPreferences = ac.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);

        return sharedPreferences.getInt("ConnectMode", 0);
    }

    /**
     * With mode 0 it tries insecure and then secure, with mode 1 insecure only, and with mode 2
     * secure only. For example, if the stored mode is 1 but the reflective socket creation fails,
     * the mode is reset to 0, and because the secure branch tests for a mode other than 1, secure
     * is tried in the same call.
     */
    private boolean connect() {

        // Cleared first so that the secure branch test and the return value reflect only this
        // attempt.
        bluetoothService.mBtConnected = false;

        if (mmConnectMode != 2)
        {
            // Try insecure
            // Get socket for insecure connection
            Method m;
            try {
                // createInsecureRfcommSocket is a hidden BluetoothDevice method that takes a
                // channel number instead of a service UUID, so it is looked up and invoked by
                // reflection.
                m = mmBtDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
                try {
                    mmBtSocket = (BluetoothSocket) m.invoke(mmBtDevice, 7);
                    mmBtSocketClosed = false;
                } catch (Exception e) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Failed to create socket(1)");
                    e.printStackTrace();
                    // Forgetting a learned mode makes the next connect probe both kinds again.
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                    }
                }
            } catch (Exception e) {
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Failed to get method(1)");
                e.printStackTrace();
                if (mmConnectMode != 0) {
                    mmConnectMode = 0;
                    writeConnectMode(mmConnectMode);
                }
            }

            if (mmBtSocket != null) {

                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Trying to connect(1)");

                // Try connect to the Bluetooth server device
                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    // Only an unknown mode is learned; a success in mode 1 leaves the stored value
                    // untouched.
                    if (mmConnectMode == 0) {
                        mmConnectMode = 1;
                        writeConnectMode(mmConnectMode);
                    }
                } catch (IOException connectException) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Connection failed(1)");
                    // A failed connect keeps the stored mode, so later attempts stay with the same
                    // socket kind.
                    closeBtSocket();
                }
            }
        }

        // Try secure
        if ((mmConnectMode != 1) && !bluetoothService.mBtConnected) {

            // Give some time before trying the secure connection
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so that run's following sleep sees it at once and
                // leaves the loop.
                Thread.currentThread().interrupt();
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Interrupted");
                return false;
            }

            // Get socket for secure connection
            try {
                // Clearing the flag before the socket is created lets closeBtSocket close this new
                // socket.
                mmBtSocketClosed = false;
                mmBtSocket = mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
            } catch (IOException e) {
                e.printStackTrace();
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Failed to create socket(2)");
            }

            if (mmBtSocket != null) {

                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Trying to connect(2)");

                // Try connect to the Bluetooth server device
                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    if (mmConnectMode == 0) {
                        mmConnectMode = 2;
                        writeConnectMode(mmConnectMode);
                    }
                } catch (IOException connectException) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Connection failed(2)");
                    closeBtSocket();
                }
            }
        }

        if (bluetoothService.mBtConnected) {
            PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Connection succeeded");
        }
        return bluetoothService.mBtConnected;
    }

    /**
     * Reads from the terminal until the link drops, passing each chunk unchanged to the IP
     * transmit queue.
     */
    protected void forwardData() {

        int numRead;
        final int MY_MESSAGE_LENGTH = 8192;
        byte[] my_message;

        my_message = new byte[MY_MESSAGE_LENGTH];

        // closeBtStreams sets mBtConnected to false, so after any disconnect below the loop ends
        // and control returns to run.
        while (mmBtRunning && bluetoothService.mBtConnected) {

            Arrays.fill(my_message, (byte) 0);

            // A missing stream and an IOException are both treated like end of stream, through the
            // -1 value.
            numRead = -1;
            if (mmBtInStream != null) {
                try {
                    numRead = mmBtInStream.read(my_message);
                } catch (IOException e) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: read IOException (stream closed)");
                }
            }

            if (numRead == -1) {
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: read returns -1 (end stream)");
                closeBtStreams();
                manageDisconnectedSocket();
                try {
                    // This pause gives the terminal time before run tries to reconnect; an
                    // interrupt here, as from cancel, only cuts the wait short.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: interrupted");
                }
                continue;
            }

            try {
                // Only the bytes actually read are queued; for example, a 20-byte read puts a
                // 20-byte array on the queue rather than the 8192-byte buffer.
                byte[] m = Arrays.copyOf(my_message, numRead);
                bluetoothService.IpTxQueue.put(m);
            } catch (InterruptedException e) {
                e.printStackTrace();
                closeBtStreams();
                manageDisconnectedSocket();
            }
        }
    }

    @Override
    public void run() {

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Started");

        // Always cancel discovery because it will slow down a connection
        bluetoothService.mBtAdapter.cancelDiscovery();

        // Selects the backoff delay after failed connects: 2^retry seconds.
        int retry = 0;

        mmBtRunning = true;

        // Loaded once per thread; connect updates it in memory and in the preferences file.
        mmConnectMode = readConnectMode();

        // Check if Bluetooth is available and enabled
        while (mmBtRunning && bluetoothService.mBtAdapter.isEnabled()) {
            // Get the Bluetooth address configured (and check if available yet)
            bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();

            // Polls the configured address every second until one exists or cancel clears the
            // running flag.
            if (bluetoothService.mBtRemoteAddress == null) {
                // Wait until a terminal is configured
                do {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: No terminal configured!");

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!mmBtRunning) { break; }

                    bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
                }
                while (bluetoothService.mBtRemoteAddress == null);
            }

            // Catches a cancel during the address wait before any device or socket is touched.
            if (!mmBtRunning) {
                break;
            }

            // Get a BluetoothDevice object for the given Bluetooth hardware address
            mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);

            // Connect
            if (connect()) {

                // Check if the socket should be kept up
                if (!mmBtRunning) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Cancelled");
                    break;
                }

                // Get the input and output streams
                try {
                    // If this fails, the streams stay null, and forwardData then treats the first
                    // read as end of stream.
                    mmBtInStream = mmBtSocket.getInputStream();
                    mmBtOutStream = mmBtSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                manageConnectedSocket();

                // Blocks for as long as the link stays up.
                forwardData();

                // Connection lost: reconnect with a fresh backoff
                retry = 0;
                continue;
            }

            // exponential backoff
            try {
                // The delay grows 1, 2, 4 and then 8 seconds, staying at 8 because retry stops at
                // 3. An interrupt, such as the one from cancel, ends the loop.
                Thread.sleep((long) (Math.pow(2, retry) * 1000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Interrupted");
                break;
            }

            if (retry < 3) {
                retry++;
            }
        }

        // Runs on every exit path of the loop, so the socket and the IP threads are released even
        // after a cancel or after Bluetooth is turned off.
        closeBtStreams();
        manageDisconnectedSocket();
        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Ended");
    }

    /**
     * Called from other threads; isInterrupted reads this thread's flag, so once cancel has run,
     * further writes are dropped silently.
     */
    public void write(byte[] buffer) {

        synchronized (mBtSocketLock) {
            if (mmBtOutStream != null && !isInterrupted()) {
                try {
                    mmBtOutStream.write(buffer);
                } catch (IOException e) {
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: write IOException (stream closed)");
                }
            }
        }
    }

    /**
     * Closing the streams makes a read blocked in forwardData return, and the interrupt ends any
     * sleep, so run can reach its cleanup.
     */
    void cancel() {

        PclService.PclLog.d("PCLSERVICELIB_2.13.00", "BtThread: Cancelling...");

        mmBtRunning = false;
        closeBtStreams();
        interrupt();
    }

    /**
     * Closes the input and output streams and then the socket, and finally marks the service as
     * disconnected so that forwardData's loop stops.
     */
    private void closeBtStreams() {
        closeInStream();

        synchronized (mBtSocketLock) {
            if (mmBtOutStream != null) {
                try {
                    mmBtOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmBtOutStream = null;
            }
        }

        closeBtSocket();

        bluetoothService.mBtConnected = false;
    }

    /**
     * Unlike the output stream, the input stream field is left set after closing.
     */
    public void closeInStream() {

        synchronized (mBtSocketLock) {
            if (mmBtInStream != null) {
                try {
                    mmBtInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Close a BluetoothSocket, first releasing its underlying socket and file
     * descriptor through {@link #cleanCloseFix(BluetoothSocket)}. Exceptions
     * are logged, not thrown.
     *
     * @param socket The BluetoothSocket to close. May be null.
     */
    private static void cleanClose(BluetoothSocket socket) {
        // Null is allowed so that callers need not check whether a socket was ever created.
        if (socket == null) {
            return;
        }
        // Release the internal socket and file descriptor before the regular close
        try {
            // A failure in the reflective release is logged, and the regular close is still
            // attempted.
            cleanCloseFix(socket);
        } catch (Exception e) {
            PclService.PclLog.e("PCLSERVICELIB_2.13.00", "Exception during BluetoothSocket close bug fix: "
                    + e.toString());
        }

        try {
            socket.close();
        } catch (Exception e) {
            PclService.PclLog.e("PCLSERVICELIB_2.13.00", "Exception during BluetoothSocket close: " + e.toString());
        }
    }

    /**
     * Through reflection, shuts down and closes the private mSocket and mPfd
     * members of the BluetoothSocket and sets them to null.
     */
    private  static void cleanCloseFix(BluetoothSocket btSocket) throws IOException {
        // Locking on the socket object keeps two callers from releasing the same internal fields
        // at once.
        synchronized (btSocket) {

            Field mSocketField = null;
            LocalSocket mSocket = null;
            try {
                mSocketField = btSocket.getClass().getDeclaredField("mSocket"); //$NON-NLS-1$
                mSocketField.setAccessible(true);
                mSocket = (LocalSocket) mSocketField.get(btSocket);
            } catch (final Exception e) {
                PclService.PclLog.e("PCLSERVICELIB_2.13.00", "Exception getting mSocket in cleanCloseFix(): " + e.toString());
            }
            if (mSocket != null) {
                // If shutdown or close throws, the IOException leaves this method and the mPfd
                // step is skipped; cleanClose logs it.
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
                mSocket.close();
                try {
                    // Setting the field to null leaves nothing for the later regular close to
                    // release a second time.
                    mSocketField.set(btSocket, null);
                } catch (final Exception e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.13.00", "Exception setting mSocket = null in cleanCloseFix(): " + e.toString());
                }
            }

            Field mPfdField = null;
            ParcelFileDescriptor mPfd = null;
            try {
                mPfdField = btSocket.getClass().getDeclaredField("mPfd"); //$NON-NLS-1$
                mPfdField.setAccessible(true);
                mPfd = (ParcelFileDescriptor) mPfdField.get(btSocket);
            } catch (final Exception e) {
                PclService.PclLog.e("PCLSERVICELIB_2.13.00", "Exception getting mPfd in cleanCloseFix(): " + e.toString());
            }
            // A missing field or a failed lookup leaves mPfd null, so this step is skipped.
            if (mPfd != null) {
                mPfd.close();
                try {
                    mPfdField.set(btSocket, null);
                } catch (final Exception e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.13.00", "Exception setting mPfd = null in cleanCloseFix(): " + e.toString());
                }
            }
        }
    }


    /**
     * Guarded by the shared lock so that it cannot interleave with write or the stream closes.
     */
    private void closeBtSocket() {
        synchronized (mBtSocketLock) {
            if (mmBtSocket != null && !mmBtSocketClosed) {
                cleanClose(mmBtSocket);
                mmBtSocketClosed=true;
            }
        }
    }


}
