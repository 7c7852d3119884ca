/*
 * Keeps the client connection it is built with, plus the sender that connection supplies, fetched
 * once during construction.
 */
package se.galdavel.epas.connections.classes;

import se.galdavel.epas.connections.interfaces.IAdministrativeOperations;
import se.galdavel.epas.connections.interfaces.IEpasClientConnect;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;

class AdministrativeOperations implements IAdministrativeOperations {
	private IEpasClientConnect mConn;
	private IEpasClientSender mEpasClientSender = null;

	public AdministrativeOperations(IEpasClientConnect conn) {
		mConn = conn;
		mEpasClientSender = conn.getEpasClientSender();
	}

}
