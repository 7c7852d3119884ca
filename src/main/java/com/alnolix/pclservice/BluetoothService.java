package com.alnolix.pclservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alnolix.pclutilities.PclUtilities;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;

/**
 * The service that bridges the activated terminal, over USB or Bluetooth, to the local client of
 * IpThread: terminal data goes through IpTxQueue to the client, client data through IpRxQueue to
 * the terminal.
 */
public class BluetoothService extends Service {

    /**
     * The standard Bluetooth Serial Port Profile UUID, used for serial links to a Bluetooth
     * device.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Volatile so a change made on a link thread is seen by other threads without locking.
     */
    volatile boolean mBtConnected = false;
    String mBtRemoteAddress = null;
    BluetoothAdapter mBtAdapter;
    PclUtilities mPclUtil;

    /**
     * This and mIpThread must be set before an IpTxThread or IpRxThread is built, because their
     * constructors capture the values at that moment.
     */
    CountDownLatch mLatch;
    IpThread mIpThread = null;
    IpTxThread mIpTxThread = null;
    IpRxThread mIpRxThread = null;
    /**
     * A fair SynchronousQueue: each put waits until the queue thread takes the buffer, so nothing
     * is held back, and waiting writers go in arrival order.
     */
    BlockingQueue<byte[]> IpTxQueue = new SynchronousQueue<byte[]>(true);
    BlockingQueue<byte[]> IpRxQueue = new SynchronousQueue<byte[]>(true);
    Handler mUpdateHandler;

    private BluetoothThread mBtThread = null;
    private UsbThread mUsbThread = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
        mUpdateHandler = new Handler(Looper.getMainLooper());
        mPclUtil = new PclUtilities(this);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        String companion = mPclUtil.getActivatedCompanion();
        // Bluetooth is used only with a valid address and an adapter. A null or non-address
        // companion goes to USB.
        if ((companion == null || !BluetoothAdapter.checkBluetoothAddress(companion)) || mBtAdapter == null) {
            mUsbThread = new UsbThread(this);
            mUsbThread.start();
        } else {
            mBtThread = new BluetoothThread(this);
            mBtThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The intent is then null.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Only one link thread was started, so cancel whichever exists and drop it.
        if (mBtThread != null) {
            mBtThread.cancel();
            mBtThread = null;
        }
        if (mUsbThread != null) {
            mUsbThread.cancel();
            mUsbThread = null;
        }
        super.onDestroy();
    }

    /**
     * The activated companion when it is a Bluetooth address, else null.
     */
    String getBluetoothAddress() {
        String companion = mPclUtil.getActivatedCompanion();
        // Read on each call, so a newly activated companion shows up at once.
        return (companion != null && BluetoothAdapter.checkBluetoothAddress(companion)) ? companion : null;
    }

    class IpTxThread extends IpQueueThread {
        IpTxThread(BlockingQueue<byte[]> queue) {
            super(queue, mIpThread, mLatch);
        }
    }

    class IpRxThread extends IpQueueThread {
        IpRxThread(BlockingQueue<byte[]> queue) {
            super(queue, new SendBufferInterface() {
                @Override
                public void write(byte[] buffer) {
                    // The fields are read on every write. When both are null, the buffer is
                    // dropped.
                    if (mBtThread != null) {
                        mBtThread.write(buffer);
                    } else if (mUsbThread != null) {
                        mUsbThread.write(buffer);
                    }
                }
            }, mLatch);
        }
    }
}
