package se.galdavel.epas.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands queued items one at a time, in order, to handle() on a single worker thread.
 */
public abstract class QueueProcessor<T> {
	private final LinkedBlockingQueue<T> mQueue = new LinkedBlockingQueue<>();
	private volatile Thread mThread = null;
	private volatile boolean mRunning = false;

	protected abstract void handle(T item);

	protected abstract void log(String message);

	public boolean enqueue(T item) {
		// LinkedBlockingQueue would throw on null; here a null item just returns false.
		return item != null && mQueue.offer(item);
	}

	/**
	 * Starts the worker unless it already runs; it wakes at least every idleWaitMs to see if it was
	 * stopped.
	 */
	protected synchronized void startThreaded(String name, ThreadGroup group, final long idleWaitMs, int priority) {
		// A second start while the worker runs is ignored.
		if (mThread != null) {
			return;
		}
		mRunning = true;
		mThread = new Thread(group, () -> {
			while (mRunning) {
				try {
					T item = mQueue.poll(idleWaitMs, TimeUnit.MILLISECONDS);
					// Rechecked so that an item polled just as stop was called is dropped.
					if (item != null && mRunning) {
						handle(item);
					}
				} catch (InterruptedException e) {
					// The interrupt from stopThreaded ends the worker.
					break;
				} catch (Exception e) {
					// A failing handle() is logged, and the worker moves on to the next item.
					log(e.toString());
				}
			}
		}, name);
		mThread.setPriority(priority);
		// A daemon thread, so a running worker does not keep the JVM alive.
		mThread.setDaemon(true);
		mThread.start();
	}

	protected synchronized void stopThreaded() {
		mRunning = false;
		if (mThread != null) {
			mThread.interrupt();
			// Cleared so that startThreaded can create a new worker.
			mThread = null;
		}
		// Items still queued are dropped, not handled.
		mQueue.clear();
	}
}
