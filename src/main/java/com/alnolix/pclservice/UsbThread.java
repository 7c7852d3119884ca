/*
 * A background thread links a USB serial device to the IP-side threads owned by BluetoothService.
 * Its run loop polls once a second until the utilities report an activated companion and an
 * activated USB companion, then opens the device and its serial port. It then starts the three IP
 * threads and waits on a shared latch until they are running. While connected, it reads serial
 * data and queues it on the service's IpTxQueue, and write sends bytes the other way. Two static
 * locks guard the port, and the detach receiver, cancel and read errors all end a session through
 * closeUsbSerialPort and manageDisconnectedSocket.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * This thread runs during a connection with a remote USB device.
 * It handles all incoming and outgoing transmissions from/to an Usb device.
 */
class UsbThread extends Thread {
    /**
     * Owning service: it supplies system services and receiver registration, plus mPclUtil, the
     * queues, the latch and the IP thread fields that this class starts and stops.
     */
    private final BluetoothService bluetoothService;
    private UsbManager mUsbManager;
    /**
     * Companion chosen by run and opened by connect; the detach receiver sets it back to null
     * after closing the device.
     */
    private PclUtilities.UsbCompanion mUsbCompanion = null;
    private UsbSerialPort mUsbSerialPort;
    private UsbDeviceConnection mUsbDeviceConnection = null;
    private static final String TAG = "PCLSERVICELIB_2.13.00";
    /**
     * Static, so shared by every UsbThread instance; connect and closeUsbSerialPort take the read
     * lock then this one, always in that order, while write takes only this lock.
     */
    private static final Object mUsbSerialPortWriteLock = new Object();
    /**
     * Held by run around each read, so closing or replacing the port waits for the current read
     * (at most about 100 ms) to finish.
     */
    private static final Object mUsbSerialPortReadLock = new Object();
    /**
     * Set true only by a successful connect and cleared by closeUsbSerialPort; clearing it ends
     * run's read loop.
     */
    private boolean mUsbConnected;
    /**
     * Set by run and cleared by cancel; every wait loop in run checks it.
     */
    private boolean mThreadRunning;
    /**
     * Registered at the start of run and unregistered when run ends.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Locks the receiver object, not the thread, so this only serializes overlapping
                // onReceive calls.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        PclLog.w(TAG, "UsbThread: Device detached\n" + device);
                        // Detaching any other device is ignored; the port is closed first so the
                        // read loop ends, then the IP threads are stopped, then the device is
                        // closed.
                        if ((mUsbCompanion != null) && (device.equals(mUsbCompanion.getUsbDevice()))) {
                            closeUsbSerialPort();
                            manageDisconnectedSocket();
                            mUsbCompanion.closeDevice();
                            mUsbCompanion = null;
                        }
                    }
                }
            }
        }
    };

    /**
     * Constructor. Prepares a new USB session.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public UsbThread(BluetoothService bluetoothService) {
        super();
        this.bluetoothService = bluetoothService;
        // Used only for the permission check in connect.
        mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);
        return;
    }

    /**
     * Start the IP threads and wait until they are running
     */
    private void manageConnectedSocket() {
        // The await below returns only after the latch has been counted down three times, so this
        // count must match the threads that count it down.
        int n = 3;

        // A new latch each session, because a CountDownLatch cannot be reset once it reaches zero.
        bluetoothService.mLatch = new CountDownLatch(n);

        PclLog.d(TAG, "UsbThread: manageConnectedSocket " + "start threads");

        // Start the thread to connect with the given companion
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();

        // Start the thread to manage the output queue
        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();

        // Start the thread to manage the input queue
        bluetoothService.mIpRxThread = bluetoothService.new IpRxThread(bluetoothService.IpRxQueue);
        bluetoothService.mIpRxThread.start();

        try {
            // Blocks this thread, so reading does not begin until the IP threads are running; an
            // interrupt, such as one from cancel, ends the wait early.
            bluetoothService.mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PclLog.d(TAG, "UsbThread: manageConnectedSocket " + "Threads running");
        return;
    }

    /**
     * Stops the Tx, Rx and IP threads in that order, each by cancel followed by polling isAlive
     * every 10 ms. Null or finished threads are skipped, and an interrupt stops waiting on one
     * thread and moves on to the next.
     */
    private void manageDisconnectedSocket() {
        PclLog.d(TAG, "UsbThread: manageDisconnectedSocket " + "stop threads");

        // Cancel any thread currently running a connection
        if (bluetoothService.mIpTxThread != null && bluetoothService.mIpTxThread.isAlive()) {
            PclLog.d(TAG, "UsbThread: manageDisconnectedSocket " + "stop IpTxThread");
            bluetoothService.mIpTxThread.cancel();
            while (bluetoothService.mIpTxThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // Cancel any thread currently running a connection
        if (bluetoothService.mIpRxThread != null && bluetoothService.mIpRxThread.isAlive()) {
            PclLog.d(TAG, "UsbThread: manageDisconnectedSocket " + "stop IpRxThread");
            bluetoothService.mIpRxThread.cancel();
            while (bluetoothService.mIpRxThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        // Cancel any thread currently running a connection
        if (bluetoothService.mIpThread != null && bluetoothService.mIpThread.isAlive()) {
            PclLog.d(TAG, "UsbThread: manageDisconnectedSocket " + "stop IpThread");
            bluetoothService.mIpThread.cancel();
            while (bluetoothService.mIpThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        PclLog.d(TAG, "UsbThread: manageDisconnectedSocket " + "threads stopped");
    }

    /**
     * Returns true only when the device is present, permission is held, openDevice returns a
     * connection, and the serial port exists and opens. When a later step fails, the device is
     * closed again.
     */
    private boolean connect() {
        boolean result;

        mUsbConnected = false;

        UsbDevice device = null;
        PclUtilities.UsbCompanion usbCompanion = mUsbCompanion;
        if (usbCompanion != null) {
            device = usbCompanion.getUsbDevice();
        }
        if (device != null) {

            PclLog.d(TAG, "UsbThread: connect to " + usbCompanion.getName());

            if (mUsbManager.hasPermission(device)) {

                // Kept in a field so closeUsbSerialPort can close it later.
                mUsbDeviceConnection = usbCompanion.openDevice();
                if (mUsbDeviceConnection != null) {

                    // Holding both locks keeps read and write away from the port while it is being
                    // replaced and opened.
                    synchronized (mUsbSerialPortReadLock) {
                        synchronized (mUsbSerialPortWriteLock) {
                            mUsbSerialPort = null;

                            mUsbSerialPort = usbCompanion.getUsbSerialPort();
                            if (mUsbSerialPort != null) {

                                result = true;

                                try {
                                    mUsbSerialPort.open(mUsbDeviceConnection);
                                } catch (IOException e) {
                                    result = false;
                                    if (usbCompanion != null) {
                                        usbCompanion.closeDevice();
                                    }
                                }

                            } else {
                                PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
                                result = false;
                                if (usbCompanion != null) {
                                    usbCompanion.closeDevice();
                                }
                            }
                        }
                    }

                } else {
                    PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
                    result = false;
                }

            } else {
                PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
                result = false;
            }

        } else {
            PclLog.e(TAG, "UsbThread: connect device is null!");
            result = false;
        }

        // mUsbConnected was cleared on entry, so a failed attempt leaves it false.
        if (result) {
            mUsbConnected = true;
        }
        return result;
    }

    // This loop simply waits for inputs,
    // If an exception is thrown, we know the connection was lost
    /**
     * Starts the thread
     */
    public void run() {
        PclLog.d(TAG, "UsbThread: Started");
        mThreadRunning = true;
        IntentFilter intentFilter = null;

        int n;
        // One buffer is reused for every read, so a single read delivers at most 8192 bytes.
        final byte[] bytesReceived = new byte[8192];

        intentFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        bluetoothService.registerReceiver(mUsbReceiver, intentFilter);

        while (mThreadRunning) {
            // Wait one activated companion
            String activatedCompanionName = null;
            boolean companionFound = false;
            // Polls for an activated companion name once a second; an interrupt here is only
            // logged, so only cancel's flag ends the wait.
            do {
                activatedCompanionName = bluetoothService.mPclUtil.getActivatedCompanion();
                if (activatedCompanionName == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (mThreadRunning && (activatedCompanionName == null));

            if (!mThreadRunning) {
                break;
            }

            PclLog.i(TAG, "UsbThread: Activated companion = " + activatedCompanionName);

            while (true) {
                // Update companion device for USB
                PclLog.w(TAG, "UsbThread: getUsbCompanions");
                // The first activated USB companion wins; when none is activated, the thread
                // sleeps 1 s and scans again.
                for (PclUtilities.UsbCompanion companion : bluetoothService.mPclUtil.getUsbCompanions()) {
                    if (companion.isActivated()) {
                        companionFound = true;
                        mUsbCompanion = companion;
                        break;
                    }
                }

                // If the companion is plugged (USB link established), break outside loop
                // (start IP server socket)
                // otherwise wait 1 s and loop
                if (!companionFound) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if ((!mThreadRunning) || companionFound) {
                    break;
                }
            }

            if (!mThreadRunning) {
                break;
            }

            PclLog.w(TAG, "UsbThread: Activated companion is plugged!");

            // On failure it waits 1 s and returns to the top to look for the companion again; an
            // interrupt during that wait ends run.
            if (!connect()) {
                PclLog.e(TAG, "UsbThread: connect failed!");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    PclLog.d(TAG, "UsbThread: Interrupted");
                    break;
                }
            } else {

                // Start the IP threads for this connection
                if (mThreadRunning) {
                    // The IP threads start only after the serial port is open.
                    manageConnectedSocket();
                } else {
                    PclLog.d(TAG, "UsbThread: Cancelled");
                }

                // Keep listening for data
                while (mThreadRunning && mUsbConnected) {
                    Arrays.fill(bytesReceived, (byte) 0);
                    n = -1;
                    synchronized (mUsbSerialPortReadLock) {
                        if (mUsbSerialPort != null) {
                            try {
                                // Waits up to 100 ms; n stays -1 if the port was closed meanwhile,
                                // and any result of 0 or less queues nothing.
                                n = mUsbSerialPort.read(bytesReceived, 100);
                            } catch (IOException e) {
                                PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
                                closeUsbSerialPort();
                                manageDisconnectedSocket();
                            }
                        }
                    }
                    if (n > 0) {
                        try {

                            // Copies exactly n bytes (n = 5 gives a 5-byte array), so the queued
                            // item does not share the reused buffer.
                            byte[] modified = Arrays.copyOf(bytesReceived, n);

                            // BlockingQueue.put waits while the queue has no room.
                            bluetoothService.IpTxQueue.put(modified);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            closeUsbSerialPort();
                            manageDisconnectedSocket();
                        }
                    }
                }

                PclLog.w(TAG, "UsbThread: After Running && Connected");

                // Stops the IP threads again here, because cancel only closes the port.
                manageDisconnectedSocket();

                // A local copy, because the detach receiver may set the field to null at any time.
                PclUtilities.UsbCompanion usbCompanion = mUsbCompanion;
                if (usbCompanion != null) {
                    usbCompanion.closeDevice();
                }
            }
        }

        // Final cleanup once the outer loop exits, whether through cancel or an interrupt.
        closeUsbSerialPort();
        manageDisconnectedSocket();

        bluetoothService.unregisterReceiver(mUsbReceiver);

        PclLog.d(TAG, "UsbThread: Ended");
    }

    /**
     * Write to the connected OutStream.
     * @param buffer  The bytes to write
     */
    public void write(byte[] buffer) {
        // Sends the remaining bytes from offset and moves offset forward by the count the port
        // reports. For example, with 10 bytes, a first write of 6 gives offset 6 and a second
        // chunk of 4. On an IOException the rest is dropped. Holding the write lock keeps the port
        // from being closed mid-write.
        int offset = 0;
        int count = -1;

        synchronized (mUsbSerialPortWriteLock) {

            if (mUsbSerialPort != null) {
                do {
                    try {
                        byte [] bytesFiltered = buffer;
                        ByteBuffer b = ByteBuffer.wrap(bytesFiltered, offset, bytesFiltered.length - offset);
                        byte[] chunk = new byte[b.remaining()];
                        b.get(chunk);
                        count = mUsbSerialPort.write(chunk, 100);
                    } catch (IOException e) {
                        PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
                        return;
                    }
                    offset += count;
                } while (offset < buffer.length);
            }
        }
        return;
    }

    /**
     * Clears the flag so every loop stops, closes the port so the read loop ends, then interrupts
     * to wake sleeps and the latch wait.
     */
    void cancel() {
        PclLog.d(TAG, "UsbThread: Cancelling...");
        mThreadRunning = false;
        closeUsbSerialPort();
        this.interrupt();
        return;
    }

    /**
     * Clears mUsbConnected before taking the locks, then takes them in the same order as connect.
     * The null check means a second call skips the port close. The device connection is closed
     * after the locks are released.
     */
    void closeUsbSerialPort() {
        PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
        mUsbConnected = false;
        synchronized (mUsbSerialPortReadLock) {
            synchronized (mUsbSerialPortWriteLock) {
                if (mUsbSerialPort != null) {
                    try {
                        mUsbSerialPort.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mUsbSerialPort = null;
                }
            }
        }
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
        }
        return;
    }
}
