/*
 * A gate that lets one waiter through per set(). set() opens it and wakes all waiters under
 * mMonitor, but the first waiter to regain the monitor closes it again, so the others keep waiting
 * for the next set().
 */
package se.galdavel.epas.utils;

public class AutoResetEvent
{
	private final Object mMonitor = new Object();
	private volatile boolean mIsOpen = false;

	public AutoResetEvent(boolean open)
	{
		mIsOpen = open;
	}

	public void waitOne() throws InterruptedException
	{
		synchronized (mMonitor)
		{
			while (mIsOpen == false)
			{
				mMonitor.wait();
			}
			// Closing on the way out releases only one waiter per set().
			mIsOpen = false;
		}
	}

	/**
	 * Returns true if the gate was opened before the timeout, false otherwise, and in both cases
	 * leaves it closed; a timeout of 0 waits until notified, since wait(0) has no time limit.
	 */
	public boolean waitOne(long timeOutValueMs) throws InterruptedException
	{
		synchronized (mMonitor)
		{
			boolean result;
			long startTime = System.currentTimeMillis();
			while (mIsOpen == false)
			{
				mMonitor.wait(timeOutValueMs);
				// stop once the total timeout has elapsed, even on spurious wakeups
				if (System.currentTimeMillis() - startTime >= timeOutValueMs)
					break;
			}
			result = mIsOpen;
			mIsOpen = false;

			return result;
		}
	}

	public void set()
	{
		synchronized (mMonitor)
		{
			mIsOpen = true;
			mMonitor.notifyAll();
		}
	}
	
	public void reset()
	{
		// Runs without the monitor and relies on the volatile field to be seen by waiters.
		mIsOpen = false;
	}
}
