package se.galdavel.epas.connections.interfaces;

import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.export.Pair;

public interface IEpasClientReversal {
	/**
	 * The result pairs the ApiResult with the parsed TransactionResponse.
	 */
	Pair<ApiDefinitions.ApiResult, TransactionResponse> reversal(String transactionId);
}
