package se.galdavel.epas.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Calls the callback first after dueTime ms and then every period ms until stopped; change()
 * restarts the count.
 */
public class ThreadTimer {
	private final ITimerCallback mCallback;
	private final Object mState;
	/**
	 * Single daemon thread, so callbacks run one at a time and a live timer never keeps the
	 * process from exiting.
	 */
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "Timer thread");
		t.setDaemon(true);
		return t;
	});
	private ScheduledFuture<?> mFuture = null;

	public ThreadTimer(ITimerCallback callback, long dueTime, long period, Object state) {
		mCallback = callback;
		mState = state;
		change(dueTime, period);
	}

	public synchronized void change(long dueTime, long period) {
		// After stop() the executor rejects new tasks, so change() quietly does nothing instead of
		// throwing RejectedExecutionException.
		if (mExecutor.isShutdown()) {
			return;
		}
		if (mFuture != null) {
			// cancel(false) lets a callback that is already running finish; it is not interrupted.
			mFuture.cancel(false);
		}
		// period must be above 0, or scheduleAtFixedRate throws IllegalArgumentException.
		mFuture = mExecutor.scheduleAtFixedRate(() -> {
			try {
				mCallback.onTimer(mState);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, dueTime, period, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		if (mFuture != null) {
			mFuture.cancel(false);
			mFuture = null;
		}
		mExecutor.shutdown();
	}
}
