package se.galdavel.epas.utils;

import java.util.concurrent.TimeUnit;

/**
 * Polls the callback's condition until it holds or the time limit has passed.
 */
public class LimitedTimeCondition {
	private final long mTimeoutMs;
	private final ILimitedTimeConditionCallback mCallback;
	private volatile boolean mClosed = false;

	public LimitedTimeCondition(long timeout, TimeUnit unit, ILimitedTimeConditionCallback callback) {
		mTimeoutMs = unit.toMillis(timeout);
		mCallback = callback;
	}

	/**
	 * The condition is checked at least once, even with a zero timeout. A close() from another
	 * thread makes this return false at the next poll.
	 */
	public boolean waitForConditionToBeMet() throws InterruptedException {
		// Uses the wall clock, so a clock change shortens or stretches the wait.
		long deadline = System.currentTimeMillis() + mTimeoutMs;
		while (!mClosed) {
			if (mCallback.checkCondition()) {
				return true;
			}
			if (System.currentTimeMillis() >= deadline) {
				break;
			}
			// Polling every 10 ms means a true result can come up to about 10 ms after the
			// condition starts to hold.
			Thread.sleep(10);
		}
		return false;
	}

	public void close() {
		mClosed = true;
	}
}
