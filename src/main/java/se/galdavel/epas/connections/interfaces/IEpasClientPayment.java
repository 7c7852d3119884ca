package se.galdavel.epas.connections.interfaces;

import se.galdavel.epas.requests.PurchaseRequest;
import se.galdavel.epas.requests.RefundRequest;
import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.export.Pair;

/**
 * Each call pairs the ApiResult with the parsed TransactionResponse.
 */
public interface IEpasClientPayment {
	Pair<ApiDefinitions.ApiResult, TransactionResponse> purchase(PurchaseRequest request);
	Pair<ApiDefinitions.ApiResult, TransactionResponse> refund(RefundRequest request);
	ApiDefinitions.ApiResult requestTransactionAbort();
}
