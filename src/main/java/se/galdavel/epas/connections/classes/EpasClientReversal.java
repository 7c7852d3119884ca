/*
 * Turns a reversal parameter string into a reversal request, sends it through the connection's
 * sender and returns the result code with the parsed transaction response. Any exception while
 * building, sending or casting becomes ErrorLibraryFailure.
 */
package se.galdavel.epas.connections.classes;

import se.galdavel.epas.connections.interfaces.IEpasClientConnect;
import se.galdavel.epas.connections.interfaces.IEpasClientReversal;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;
import se.galdavel.epas.messages.EpasReversal;
import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.export.Pair;

class EpasClientReversal implements IEpasClientReversal {
	private IEpasClientConnect mConn;
	private IEpasClientSender 	mEpasClientSender = null;
	protected ApplicationSettings mSettings;
	
	public EpasClientReversal(IEpasClientConnect conn, ApplicationSettings settings) {
		this.mConn = conn;
		this.mSettings = settings;
		// The sender is taken from the connection once, at construction, and reused for every
		// reversal.
		mEpasClientSender = conn.getEpasClientSender();
	}
	
	@Override
	public Pair<ApiDefinitions.ApiResult, TransactionResponse> reversal(String reversalInputParameters)
	{
		// An empty input skips sending and returns a pair whose key and value are both null, not
		// an error code.
		Pair<ApiDefinitions.ApiResult, TransactionResponse> returnedInfo = new Pair<>(null, null);
		if (!reversalInputParameters.isEmpty() ) {
			try
			{
				EpasReversal rr = EpasReversal.generateReversalRequest(reversalInputParameters);
				// Long.MAX_VALUE makes the wait for the terminal's reply effectively unbounded; a
				// timeout of 0 would send without waiting.
				Pair<ApiDefinitions.ApiResult, Object> response = mEpasClientSender.sendAndParseResponse(rr, Long.MAX_VALUE);
				// If the parsed value is not a TransactionResponse the cast throws and the catch
				// reports ErrorLibraryFailure; a null value, as on failure results, passes through
				// the cast.
				returnedInfo = new Pair<>(response.getKey(), (TransactionResponse) response.getValue());
			}
			catch (Exception e)
			{
				Logger.Error("Exception in Reversal: " + e.getMessage());
				returnedInfo = new Pair<>( ApiDefinitions.ApiResult.ErrorLibraryFailure, null);
			}
		}
		return returnedInfo;
	}
}
