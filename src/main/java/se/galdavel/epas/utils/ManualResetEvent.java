package se.galdavel.epas.utils;

/**
 * A gate that stays open after set() until reset(), letting every waiter through.
 */
public class ManualResetEvent
{
	private final Object mMonitor = new Object();
	private volatile boolean mIsOpen = false;

	public ManualResetEvent(boolean open)
	{
		mIsOpen = open;
	}

	/**
	 * Returns true if the event was set within the timeout.
	 */
	public boolean waitOne(long timeOutValueMs)
	{
		synchronized (mMonitor)
		{
			long deadline = System.currentTimeMillis() + timeOutValueMs;
			// A huge timeout such as Long.MAX_VALUE overflows to a negative deadline, which is
			// turned into a wait without limit.
			if (deadline < 0)
				deadline = Long.MAX_VALUE;
			try
			{
				// The loop handles spurious wakeups and recomputes the remaining time after each
				// one.
				while (!mIsOpen)
				{
					long remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0)
						break;
					mMonitor.wait(remaining);
				}
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag and returns the current state instead of throwing.
				Thread.currentThread().interrupt();
			}
			return mIsOpen;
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
		synchronized (mMonitor)
		{
			// No notify is needed here, because waiters only wake up for an open gate.
			mIsOpen = false;
		}
	}
}
