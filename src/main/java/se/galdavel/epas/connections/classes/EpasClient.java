/*
 * Public entry point of the client. Each operation checks clientConnectionInitialized, which
 * complete() sets. If it is set, the call goes to the connection, payment or reversal component.
 * If not, it returns ErrorNotConnected, paired with a null response where a Pair is expected. The
 * purchase and refund convenience overloads build a request object and call the request-taking
 * overload, which repeats the check. setParameter creates the shared settings object on first use,
 * and complete() hands it to the components.
 */
package se.galdavel.epas.connections.classes;

import se.galdavel.epas.requests.PurchaseRequest;
import se.galdavel.epas.requests.RefundRequest;
import se.galdavel.epas.responses.LoginResponse;
import se.galdavel.epas.responses.LogoutResponse;
import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.services.IClientApp;
import se.galdavel.epas.utils.export.Pair;

/**
 * Implement all public epas client operations
 */
public class EpasClient extends BaseEpasClient {


	public EpasClient(IClientApp app) {
		super(app);
	}

	/**
	 * Creates ApplicationSettings on the first call, passing this client. Later calls reuse that
	 * instance and return whatever its setParameter returns.
	 */
	public ApplicationSettings setParameter(ApiDefinitions.AppParamIds paramId, Object param) {
		if (mSettings == null) {
			mSettings = new ApplicationSettings(this);
		}
		return mSettings.setParameter(paramId, param);
	}

	public ApiDefinitions.ApiResult connectNetwork(ApiDefinitions.TerminalNetworkConnection connectionType, Object... param) {
		return mEpasClientConnect.connectNetwork(connectionType, param);
	}

	public ApiDefinitions.ApiResult disconnect() {
		if (clientConnectionInitialized) {
			return mEpasClientConnect.disconnect();
		} else {
			return ApiDefinitions.ApiResult.ErrorNotConnected;
		}
	}

	public Pair<ApiDefinitions.ApiResult, LoginResponse> login(ApiDefinitions.TerminalEnvironment terminalEnvironment) {
		if (clientConnectionInitialized) {
			return mEpasClientConnect.login(terminalEnvironment);
		} else {
			// On this path the response half of the pair is null, so callers must check the result
			// before reading the response.
			return new Pair(ApiDefinitions.ApiResult.ErrorNotConnected, null);
		}
	}

	public  Pair<ApiDefinitions.ApiResult, LogoutResponse> logout() {
		if (clientConnectionInitialized) {
			return  mEpasClientConnect.logout();
		} else {
			return new Pair(ApiDefinitions.ApiResult.ErrorNotConnected, null);
		}
	}

	/**
	 * Copies only PurchaseAmount and CashbackAmount into a new PurchaseRequest; its other fields
	 * keep their defaults. It then goes through the request overload.
	 */
	public Pair<ApiDefinitions.ApiResult, TransactionResponse> purchase(ApiDefinitions.PurchaseTransactionAmounts amounts) {
		if (clientConnectionInitialized) {
			PurchaseRequest purchase = new PurchaseRequest();
			purchase.amount = amounts.PurchaseAmount;
			purchase.cashbackAmount = amounts.CashbackAmount;
			return purchase(purchase);
		} else {
			return new Pair(ApiDefinitions.ApiResult.ErrorNotConnected, null);
		}
	}

	public Pair<ApiDefinitions.ApiResult, TransactionResponse> purchase(PurchaseRequest request) {
		if (clientConnectionInitialized) {
			return mEpasClientPayment.purchase(request);
		} else {
			return new Pair(ApiDefinitions.ApiResult.ErrorNotConnected, null);
		}
	}

	/**
	 * For example, refund(25.0) builds a RefundRequest whose amount is 25.0 and passes it to
	 * refund(RefundRequest).
	 */
	public Pair<ApiDefinitions.ApiResult, TransactionResponse> refund(double amount) {
		if (clientConnectionInitialized) {
			RefundRequest request = new RefundRequest();
			request.amount = amount;
			return refund(request);
		} else {
			return new Pair(ApiDefinitions.ApiResult.ErrorNotConnected, null);
		}
	}

	public Pair<ApiDefinitions.ApiResult, TransactionResponse> refund(RefundRequest request) {
		if (clientConnectionInitialized) {
			return mEpasClientPayment.refund(request);
		} else {
			return new Pair(ApiDefinitions.ApiResult.ErrorNotConnected, null);
		}
	}

	/**
	 * The transaction id goes unchanged to the reversal component, which is separate from the
	 * payment component.
	 */
	public Pair<ApiDefinitions.ApiResult, TransactionResponse> reversal(String transId) {
		if (clientConnectionInitialized) {
			return mEpasClientReversal.reversal(transId);
		} else {
			return new Pair(ApiDefinitions.ApiResult.ErrorNotConnected, null);
		}
	}

	/**
	 * The abort is routed through the payment component that runs purchases and refunds. Unlike
	 * the transaction calls, this one returns a bare result with no Pair.
	 */
	public ApiDefinitions.ApiResult requestTransactionAbort() {
		if (clientConnectionInitialized) {
			return mEpasClientPayment.requestTransactionAbort();
		} else {
			return ApiDefinitions.ApiResult.ErrorNotConnected;
		}
	}
}
