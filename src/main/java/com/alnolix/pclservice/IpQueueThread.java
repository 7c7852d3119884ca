package com.alnolix.pclservice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Takes buffers from a queue and writes each to its target until cancel(); counts the latch down
 * once it runs.
 */
class IpQueueThread extends Thread {

    interface SendBufferInterface {
        void write(byte[] buffer);
    }

    private final BlockingQueue<byte[]> mQueue;
    private final SendBufferInterface mTarget;
    private final CountDownLatch mLatch;
    private volatile boolean mRunning;

    IpQueueThread(BlockingQueue<byte[]> queue, SendBufferInterface target, CountDownLatch latch) {
        mQueue = queue;
        mTarget = target;
        mLatch = latch;
    }

    @Override
    public void run() {
        mRunning = true;
        // Counted down once per thread, before the first take().
        mLatch.countDown();
        while (mRunning) {
            try {
                // Any exception from write other than an interrupt ends this thread.
                mTarget.write(mQueue.take());
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    void cancel() {
        // The flag alone cannot wake a take() that is blocked. The interrupt does, which ends the
        // loop.
        mRunning = false;
        interrupt();
    }
}
