/*
 * Base for the client facade. The constructor checks and stores the app and passes it to Logger.
 * complete() then builds the connection, payment, property-update, administrative and reversal
 * components in one go. All of them share one connection and the current mSettings reference, so
 * settings should be assigned before complete() runs. After that, clientConnectionInitialized is
 * set, and subclasses test it before delegating any call.
 */
package se.galdavel.epas.connections.classes;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import se.galdavel.epas.connections.interfaces.IAdministrativeOperations;
import se.galdavel.epas.connections.interfaces.IEpasClient;
import se.galdavel.epas.connections.interfaces.IEpasClientConnect;
import se.galdavel.epas.connections.interfaces.IEpasClientPayment;
import se.galdavel.epas.connections.interfaces.IEpasClientPropertyUpdates;
import se.galdavel.epas.connections.interfaces.IEpasClientReversal;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.services.IClientApp;
import se.galdavel.epas.utils.Logger;

abstract class BaseEpasClient implements IEpasClient {
	private IClientApp mApp;

    /**
     * A fair lock hands the connection lock to waiting threads in arrival order. It is passed into
     * the connection component, so every caller shares it.
     */
    protected final Lock mConnLock = new ReentrantLock(true);
	protected IEpasClientConnect mEpasClientConnect = null;
	protected boolean clientConnectionInitialized = false;
	protected IEpasClientPayment mEpasClientPayment = null;
	protected IEpasClientPropertyUpdates mEpasClientPropertyUpdates = null;
	protected IAdministrativeOperations mAdministrativeOperations = null;
	protected IEpasClientReversal mEpasClientReversal = null;
	protected ApplicationSettings mSettings = null;

	/**
	 * Guards complete() so that a second call neither rebuilds the components nor starts another
	 * handler monitor.
	 */
	private boolean mIsInitCompleted = false;

	protected BaseEpasClient(IClientApp app) {
		if (app == null) {
			throw new IllegalArgumentException("A non-null IClientApp reference must be provided");
		}
		mApp = app;
		Logger.setApp(app);
	}

	public void complete() {
		if (!mIsInitCompleted) {
			EpasClientHandler handler = new EpasClientHandler(mApp);
			mEpasClientConnect = new EpasClientConnect(mConnLock, mSettings, handler);
			mEpasClientPayment = new EpasClientPayment((EpasClientConnect) mEpasClientConnect, mSettings);
			mEpasClientPropertyUpdates = new EpasClientPropertyUpdates(mEpasClientConnect);
			mAdministrativeOperations = new AdministrativeOperations(mEpasClientConnect);
			mEpasClientReversal = new EpasClientReversal(mEpasClientConnect, mSettings);
			// The monitor starts only after every component exists. Both flags are set last.
			handler.runHandlerMonitor();
			mIsInitCompleted = true;
			clientConnectionInitialized = true;
		}
	}
}
