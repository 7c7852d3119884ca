package com.alnolix.pclservice;

import android.os.Handler;
import android.os.Message;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;

public abstract class ComDriverThread extends ComThread implements IpQueueThread.SendBufferInterface {

    private static final String TAG = "PCLSERVICELIB_2.21.01";

    /**
     * Constant that indicates a Ip has been disconnected
     */
    protected static final int MSG_CLOSE_IP = 4920;

    protected BluetoothService bluetoothService;

    /**
     * Thread used to receive and parse Ip stream received
     */
    IpThread mIpThread = null;
    /**
     * Thread used to consume the Tx queue and pass it to the IpThread
     */
    IpQueueThread mIpTxThread = null;
    /**
     * Thread used to consume and process Rx queue
     */
    IpQueueThread mIpRxThread = null;
    /**
     * Queue consumed by the Tx thread
     */
    BlockingQueue<byte[]> IpTxQueue;
    /**
     * Queue consumed by the Rx thread
     */
    BlockingQueue<byte[]> IpRxQueue;
    CountDownLatch mLatch;

    ComDriverThread(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
        // A fair SynchronousQueue holds no elements: each put blocks until a consumer thread takes
        // it, so producers wait on the Tx/Rx threads and are served in arrival order.
        IpTxQueue = new SynchronousQueue<byte[]>(true);
        IpRxQueue = new SynchronousQueue<byte[]>(true);
    }

    /**
     * Handler bound to the looper of the thread that builds this object; peer disconnect is posted
     * here so close() runs on that thread rather than on the IP thread.
     */
    protected Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_IP:// Ip closed by peer
                    close();
                    break;
                default:
                    break;
            }
            // Passed on to the base Handler for every message, including MSG_CLOSE_IP after
            // close() has run.
            super.handleMessage(msg);
        }
    };

    /**
     * Start the IpThread and TxThread/RxThread to begin managing a Ip connection
     *
     * @throws InterruptedException
     */
    protected void manageConnectedSocket() throws InterruptedException {
        // Start the thread to manage the connection and perform transmissions
        mLatch = new CountDownLatch(3);
        PclLog.d(TAG, "%s: manageConnectedSocket start threads", this.getClass().getSimpleName());
        this.mIpRxThread = new IpQueueThread(IpRxQueue, this, mLatch);
        mIpRxThread.start();
        // Rx thread is started first so that received buffers have a consumer as soon as IpThread
        // begins parsing.
        this.mIpThread = new IpThread(bluetoothService);
        mIpThread.start();
        // Tx queue is drained into mIpThread, so it must be created after mIpThread exists.
        this.mIpTxThread = new IpQueueThread(IpTxQueue, this.mIpThread, mLatch);
        mIpTxThread.start();
        mLatch.await();
        PclLog.d(TAG, "%s: manageConnectedSocket Threads running", this.getClass().getSimpleName());
    }

    /**
     * Manage when Ip has been disconnected
     */
    protected void manageDisconnectedSocket() {
        PclLog.d(TAG, "%s: manageDisconnectedSocket stop threads", this.getClass().getSimpleName());
        if ((this.mIpTxThread != null) && (this.mIpTxThread.isAlive())) {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpTxThread", this.getClass().getSimpleName());
            this.mIpTxThread.cancel();
            while ((isInterrupted() == false) && this.mIpTxThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }
        }
        if ((this.mIpThread != null) && (this.mIpThread.isAlive())) {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpThread", this.getClass().getSimpleName());
            this.mIpThread.cancel();
            while ((isInterrupted() == false) && this.mIpThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }
        }
        if ((this.mIpRxThread != null) && (this.mIpRxThread.isAlive())) {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpRxThread", this.getClass().getSimpleName());
            this.mIpRxThread.cancel();
            while ((isInterrupted() == false) && this.mIpRxThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }
        }
        PclLog.d(TAG, "%s: manageDisconnectedSocket threads stopped", this.getClass().getSimpleName());
    }

    public abstract void close();

}
