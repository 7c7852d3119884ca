/*
 * Queues Action objects and runs them one by one on a worker thread. wrapAction captures the
 * application and both callbacks into a new Action and enqueues it, so setCallbacks must run
 * before any wrapAction, or the action holds null callbacks. runHandlerMonitor starts the worker,
 * which calls handle for each queued item. handle invokes the action while holding this object's
 * monitor and a fair lock, and logs any exception.
 */
package se.galdavel.epas.connections.classes;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import se.galdavel.epas.connections.interfaces.IEpasClientDisplayCallback;
import se.galdavel.epas.connections.interfaces.IEpasClientMiscCallback;
import se.galdavel.epas.services.IClientApp;
import se.galdavel.epas.utils.Action;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.QueueProcessor;
import se.galdavel.epas.utils.Utils;

class EpasClientHandler extends QueueProcessor<Action>
{
	private IEpasClientMiscCallback    mEpasClientMiscCallback;
	private IEpasClientDisplayCallback mEpasClientDisplayCallback;

	/**
	 * A fair ReentrantLock, held with the monitor of this object around each action invocation.
	 */
	private Lock mClientLock = new ReentrantLock(true);
	private IClientApp mApp;
	
	public IClientApp getApp()
	{
		return mApp;
	}

	public void setCallbacks(IEpasClientDisplayCallback epasClientDisplayCallback, IEpasClientMiscCallback epasClientMiscallback)
	{
		mEpasClientDisplayCallback = epasClientDisplayCallback;
		mEpasClientMiscCallback = epasClientMiscallback;
	}
	
	public EpasClientHandler(IClientApp app)
	{
		mApp = app;
	}
	
	public void wrapAction(Utils.ActionType actType, Object... params)
	{
		Action act = new Action(actType, mApp, mEpasClientDisplayCallback, mEpasClientMiscCallback, params);
		
		super.enqueue(act);
	}
	
	public void runHandlerMonitor()
	{
		// Starts the queue worker thread named "Handler thread".
		startThreaded("Handler thread", null, 2000, 5);
	}
	
	@Override
	protected void handle(Action msg)
	{
		// Null queue entries are skipped.
		if (msg != null)
		{
			synchronized (this)
			{
				try
				{
					mClientLock .lock();
					msg.invoke();
				}
				catch (Exception ex)
				{
					Logger.Error("Exception in handler execution: " + ex.toString());
				}
				finally
				{
					mClientLock .unlock();
				}
			}
		}
	}
	
	@Override
	protected void log(String message)
	{
		Logger.Error("Handler monitor error: " + message);
	}
}
