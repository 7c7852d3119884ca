package se.galdavel.epas.connections.classes;

import se.galdavel.epas.connections.interfaces.IEpasClientConnect;
import se.galdavel.epas.connections.interfaces.IEpasClientPropertyUpdates;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;

/**
 * This class will handle messages that are related to updating properties in the
 * payment terminal.
 */
class EpasClientPropertyUpdates implements IEpasClientPropertyUpdates
{
	private IEpasClientSender mEpasClientSender = null;
	private IEpasClientConnect mConn;

	/**
	 * Only stores the connection and its sender; no property update messages are sent or handled
	 * here.
	 */
	public EpasClientPropertyUpdates(IEpasClientConnect conn)
	{
		mConn = conn;
		mEpasClientSender = conn.getEpasClientSender();
	}

}
