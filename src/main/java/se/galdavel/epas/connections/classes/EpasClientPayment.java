package se.galdavel.epas.connections.classes;

import se.galdavel.epas.connections.interfaces.IEpasClientConnect;
import se.galdavel.epas.connections.interfaces.IEpasClientPayment;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;
import se.galdavel.epas.messages.EpasPayment;
import se.galdavel.epas.requests.PurchaseRequest;
import se.galdavel.epas.requests.RefundRequest;
import se.galdavel.epas.responses.EpasAbort;
import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.Utils;
import se.galdavel.epas.utils.export.Pair;

/**
 * The payment connection class will handle all transaction requests as well as sending out an
 * abort. It implements {@link IEpasClientPayment}.
 */
class EpasClientPayment implements IEpasClientPayment
{
	private IEpasClientSender mEpasClientSender = null;
	private IEpasClientConnect mConn;
	protected ApplicationSettings mSettings;
	/**
	 * Holds the outcome of the most recent purchase or refund call; each call resets it to null
	 * before sending, so it is shared state between calls on the same instance.
	 */
	Pair<ApiDefinitions.ApiResult, Object> result;

	/**
	 * The sender is taken from the connection once here, so all requests from this instance go
	 * through that same sender.
	 */
	public EpasClientPayment(IEpasClientConnect conn, ApplicationSettings settings)
	{
		mConn = conn;
		mSettings = settings;
		mEpasClientSender = conn.getEpasClientSender();
	}

	/**
	 * Sends a purchase request and waits (blocking) for the response.
	 *
	 * @param request Purchase request object containing amount and other related information
	 * @return Result of the request and the parsed transaction response
	 */
	@Override
	public Pair<ApiDefinitions.ApiResult, TransactionResponse> purchase(PurchaseRequest request)
	{
		// Stays null when the request is null or fails validation, so callers get a pair of (null,
		// null) in that case rather than an error code.
		ApiDefinitions.ApiResult queueSuccess = null;
		result = null;
		TransactionResponse purchaseResponse = null;

		// verify mandatory fields from the request
		if (request != null && request.isValid(mConn.getFeatures()) && Utils.verifyMCC(request.merchantCategoryCode)) {
			try {
				// generate the request
				EpasPayment purchaseRequest = EpasPayment.generatePurchaseRequest(request);

				// send the request and wait for the parsed response
				result = mEpasClientSender.sendAndParseResponse(purchaseRequest, Long.MAX_VALUE);
				// Cast assumes the sender parses a purchase reply into a TransactionResponse; any
				// other type throws and is reported as ErrorLibraryFailure below.
				purchaseResponse = (TransactionResponse) result.getValue();
				queueSuccess = result.getKey();
			} catch (Exception ex) {
				String s = "Exception in Purchase: " + ex.getMessage();
				Logger.Error(s);

				// overwrite result
				queueSuccess = ApiDefinitions.ApiResult.ErrorLibraryFailure;
			}
		}
		// The response is null whenever validation failed or an exception occurred before the cast
		// finished.
		return new Pair<>(queueSuccess, purchaseResponse);
	}

	/**
	 * Sends a refund request and waits (blocking) for the response.
	 *
	 * @param request object containing amount and other related information
	 * @return Result of the request and the parsed transaction response
	 */
	@Override
	public Pair<ApiDefinitions.ApiResult, TransactionResponse> refund(RefundRequest request)
	{
		// Stays null when the request is null or fails validation, giving a (null, null) pair to
		// the caller.
		ApiDefinitions.ApiResult queueSuccess = null;
		result = null;
		TransactionResponse refundResponse = null;

		// verify mandatory fields from the request
		if (request != null && request.isValid(mConn.getFeatures()) && Utils.verifyMCC(request.merchantCategoryCode)) {
			try {
				// generate the request
				EpasPayment refundRequest = EpasPayment.generateRefundRequest(request);

				// send the request and wait for the parsed response
				result = mEpasClientSender.sendAndParseResponse(refundRequest, Long.MAX_VALUE);
				// Same cast rule as purchase: a reply that is not a TransactionResponse ends up as
				// ErrorLibraryFailure.
				refundResponse = (TransactionResponse) result.getValue();
				queueSuccess = result.getKey();
			} catch (Exception ex) {
				String s = "Exception in Purchase: " + ex.getMessage();
				Logger.Error(s);

				// overwrite result
				queueSuccess = ApiDefinitions.ApiResult.ErrorLibraryFailure;
			}
		}
		// The response is null whenever validation failed or an exception occurred before the cast
		// finished.
		return new Pair<>(queueSuccess, refundResponse);
	}

	/**
	 * Sends an abort request.
	 *
	 * @return Result of sending the abort message
	 */
	@Override
	public ApiDefinitions.ApiResult requestTransactionAbort()
	{
		// The abort does not wait for a reply, so only the result of queuing the message is
		// returned.
		ApiDefinitions.ApiResult queueSuccess;
		try {
			// generate the request
			EpasAbort abortRequest = EpasAbort.generateAbortRequest();

			// send it without waiting for a reply
			queueSuccess = mEpasClientSender.sendEpasMessage(abortRequest);
		} catch (Exception ex) {
			String s = "Exception in Abort: " + ex.getMessage();
			Logger.Error(s);
			queueSuccess = ApiDefinitions.ApiResult.ErrorLibraryFailure;
		}

		return queueSuccess;
	}

}
