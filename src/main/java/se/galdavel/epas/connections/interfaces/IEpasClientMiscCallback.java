package se.galdavel.epas.connections.interfaces;

import se.galdavel.epas.utils.EpasMessage;

public interface IEpasClientMiscCallback {
	/**
	 * createFromXml parses a loyalty message into an EpasLoyalty, and its generateLoyaltyResponse
	 * builds the reply.
	 */
	void handleLoyaltyRequest(EpasMessage epasMsg);
}
