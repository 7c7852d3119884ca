/*
 * Connects the app's card-terminal abstraction to a payment terminal reached over HTTP through a
 * client object. Purchase and refund first save the request to the TERMINAL_REQUEST table and show
 * "Processing..". They then make a blocking call on an I/O thread and handle the result on the
 * Android main thread. The result becomes a TerminalResponse that dispatchResponseResult stores
 * and announces as a complete or failed event. Purchase and refund set currentOperationUUID and
 * orderUuid, and dispatchResponseResult reads them later, so only one purchase or refund should be
 * in flight at a time. The remaining operations either return 1 without calling the terminal or
 * report through display and print events only.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import com.google.gson.JsonObject;

import java.util.UUID;

import no.obsavik.globalone.integration.worldline.axium.exception.WorldlineException;
import no.obsavik.globalone.integration.worldline.axium.model.Amounts;
import no.obsavik.globalone.integration.worldline.axium.model.PaymentRequest;
import no.obsavik.globalone.integration.worldline.axium.model.PaymentResponse;
import no.obsavik.globalone.integration.worldline.axium.model.ReconciliationRequest;
import no.obsavik.globalone.integration.worldline.axium.model.ReconciliationResponse;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Receipt;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;
import no.obsavik.mobile.pos.hardware.terminal.worldline.WorldlineAxiumClient;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.Currency;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each terminal operation returns 1 as soon as its work is scheduled. The outcome arrives later
 * through EventBus events, not through the return value.
 */
public class WorldlineAxiumTerminal extends CardTerminal {
	/**
	 * Set from getInstance() in the constructor and initialised there with the configured IP and
	 * the two static keys. Every later request goes through its getService().
	 */
	private WorldlineAxiumClient client;
	private final String ipAddress;
	/**
	 * Starts as a time-based UUID so dispatchResponseResult always has a key to stamp. Each
	 * purchase or refund replaces it with its request's uuid before the terminal is called.
	 */
	private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
	/**
	 * The order that a saved receipt is attached to. dispatchResponseResult sets it back to null
	 * after each successful or failed dispatch, so a result with no new purchase or refund saves
	 * no receipt.
	 */
	private String orderUuid = null;

	/**
	 * Passed to client.init in the constructor, together with SECRET_KEY below.
	 */
	private static String INTEGRATION_KEY = "YOUR_INTEGRATION_KEY";
	private static String SECRET_KEY = "YOUR_SECRET_KEY";

	/**
	 * Reads the IP from the config's connection properties. It then calls init on the client
	 * returned by getInstance, so constructing a terminal also reconfigures that client.
	 */
	public WorldlineAxiumTerminal(final CardTerminalConfig config) throws Exception {
		super(config);
		this.terminalType = 13;
		this.ipAddress = config.getConnectionProperties().get(CardTerminalProperty.IP);

		// The client must be initialised before any request method runs, because each request
		// calls client.getService().
		client = WorldlineAxiumClient.getInstance();
		client.init(ipAddress, INTEGRATION_KEY, SECRET_KEY);
	}

	/**
	 * Returns 1 without sending anything to the terminal.
	 */
	@Override
	public int cancel(String operId) throws CardTerminalException {
		return 1;
	}

	/**
	 * Returns 1 without sending anything to the terminal.
	 */
	@Override
	public int deposit(String operId, final TerminalRequest request, final CardData cardData) throws CardTerminalException {
		return 1;
	}

	/**
	 * Reports true without checking the network or the terminal.
	 */
	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public boolean isInBankMode() {
		return false;
	}

	/**
	 * Depends only on MainActivity's connectivity state, not on a call to the terminal.
	 */
	@Override
	public boolean isOpen() throws CardTerminalException {
		return MainActivity.getInstance().isConnected();
	}

	/**
	 * Returns 1 without contacting the terminal.
	 */
	@Override
	public int open() throws CardTerminalException {
		return 1;
	}

	/**
	 * Fetches the last payment from the terminal and shows its outcome text. When the response
	 * carries a customer receipt, its plain text is posted as a print event, without checking the
	 * receipt's shouldPrint flag.
	 */
	@Override
	public int printLastCardPaymentTransaction(String operId) throws CardTerminalException {
		Observable.create((Subscriber<? super PaymentResponse> subscriber) -> {
			try {
				// execute() blocks until the terminal answers. This is acceptable only because
				// subscribeOn(Schedulers.io()) below moves the whole block off the main thread.
				Response<PaymentResponse> response = client.getService().getLastPayment().execute();
				if (response.isSuccessful() && response.body() != null) {
					// Only the exact string "Approved" counts as success. "Cancelled" and any
					// other outcome become a WorldlineException with code 0, whose message is the
					// outcome string itself.
					if ("Approved".equals(response.body().getTransactionOutcome())) {
						subscriber.onNext(response.body());
						subscriber.onCompleted();
					} else if ("Cancelled".equals(response.body().getTransactionOutcome())) {
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
					} else
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
				} else if (response.code() == 503) {
					subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
				} else {
					// Expects the error body to be JSON with a "description" field, and uses that
					// text as the error message.
					JsonObject jsonObject = Json.fromJson(response.errorBody().string(), JsonObject.class);
					if (jsonObject != null)
						subscriber.onError(new WorldlineException(response.code(), jsonObject.get("description").getAsString()));
				}
			} catch (Exception e) {
				// Network, IO and parsing exceptions all reach onError, so they end up on the
				// terminal display text.
				subscriber.onError(e);
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<PaymentResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Any failure only changes the display text for this operId; no
						// transaction event is posted.
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(e.getMessage()));
					}

					@Override
					public void onNext(PaymentResponse response) {
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(response.getTransactionOutcome()));

						if (response.getReceipt() != null && response.getReceipt().getCustomer() != null)
							EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response).setPrintText(response.getReceipt().getCustomer().getPlain()));
					}
				});
		return 1;
	}

	/**
	 * Asks the terminal for a reconciliation. On "Approved", the outcome is shown and the merchant
	 * copy of the receipt is sent for printing through the app.
	 */
	@Override
	public int reconciliation(String operId) throws CardTerminalException {
		Observable.create((Subscriber<? super ReconciliationResponse> subscriber) -> {
			try {
				ReconciliationRequest request = new ReconciliationRequest();
				// Tells the terminal not to print. The merchant receipt text is posted as a
				// CardTerminalPrintTextEvent further below instead.
				request.setPrintReceipt(Boolean.FALSE);

				Response<ReconciliationResponse> response = client.getService().reconciliation(request).execute();
				if (response.isSuccessful() && response.body() != null) {
					// The outcome rules match printLastCardPaymentTransaction: only "Approved"
					// reaches onNext, and everything else becomes an error message.
					if ("Approved".equals(response.body().getTransactionOutcome())) {
						subscriber.onNext(response.body());
						subscriber.onCompleted();
					} else if ("Cancelled".equals(response.body().getTransactionOutcome())) {
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
					} else
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
				} else if (response.code() == 503) {
					subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
				} else {
					JsonObject jsonObject = Json.fromJson(response.errorBody().string(), JsonObject.class);
					if (jsonObject != null)
						subscriber.onError(new WorldlineException(response.code(), jsonObject.get("description").getAsString()));
				}
			} catch (Exception e) {
				subscriber.onError(e);
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ReconciliationResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// A failed reconciliation only updates the display text; no result event
						// is posted.
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(e.getMessage()));
					}

					@Override
					public void onNext(ReconciliationResponse response) {
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(response.getTransactionOutcome()));

						// Prints the merchant copy here, whereas the last-payment path prints the
						// customer copy.
						if (response.getReceipt() != null && response.getReceipt().getMerchant() != null)
							EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response).setPrintText(response.getReceipt().getMerchant().getPlain()));
					}
				});
		return 1;
	}

	/**
	 * Runs a card payment for the request's total amount. The outcome is passed to
	 * dispatchResponseResult: result 0 with receipt text on approval, result 2 with the error
	 * message otherwise.
	 */
	@Override
	public int purchase(String orderUuid, final TerminalRequest request) throws CardTerminalException {

		// UUID.fromString throws IllegalArgumentException when the request uuid is not a valid
		// UUID. That happens before anything is written or sent.
		this.currentOperationUUID = UUID.fromString(request.getUuid());
		this.orderUuid = orderUuid;

		long id = -1;
		try {
			// SQLiteDatabase.insert returns -1 on failure, and a caught exception also leaves id
			// at -1. Either way the purchase stops with a CardTerminalException before the
			// terminal is charged.
			id = ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("TERMINAL_REQUEST", null, request.asContentValues());
		} catch (Exception e) {
			L.e("Worldline", "purchase -> Error on accessing DB", e);
		}
		if(id < 0)
			throw new CardTerminalException("Error saving request to DB");

		// Shown before the network call starts, so the display updates while the terminal waits
		// for the card.
		EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(request.getUuid())).setDisplayText("Processing.."));

		Observable.create((Subscriber<? super PaymentResponse> subscriber) -> {
			try {
				PaymentRequest paymentRequest = new PaymentRequest();
				Amounts amounts = new Amounts();
				// The base amount is passed on in the same units as
				// TerminalRequest.getTotalAmount(). The currency field gets the enum name, for
				// example "NOK" when the parameter is missing.
				amounts.setBase(request.getTotalAmount());
				amounts.setCurrencySymbol(getCurrency().name());
				paymentRequest.setAmounts(amounts);

				Response<PaymentResponse> response = client.getService().purchase(paymentRequest).execute();
				if (response.isSuccessful() && response.body() != null) {
					// "Approved" is the only outcome that reaches onNext. "Cancelled", "Declined"
					// and any other value all end in onError with code 0 and the outcome as the
					// message.
					if ("Approved".equals(response.body().getTransactionOutcome())) {
						subscriber.onNext(response.body());
						subscriber.onCompleted();
					} else if ("Cancelled".equals(response.body().getTransactionOutcome())) {
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
					} else if ("Declined".equals(response.body().getTransactionOutcome())) {

						// For a declined payment whose customer receipt is flagged to print, the
						// print-on-terminal flag is set and the receipt text is posted. The
						// payment is still reported as an error afterwards.
						if (response.body().getReceipt() != null && response.body().getReceipt().getCustomer() != null && response.body().getReceipt().getCustomer().getShouldPrint()) {
							MainActivity.setPrintReceiptOnTerminal(true);
							EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response.body().getTransactionOutcome()).setPrintText(response.body().getReceipt().getCustomer().getPlain()));
						}
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
					} else
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
				} else if (response.code() == 503) {
					// The 503 check only runs for unsuccessful responses, so a busy terminal never
					// reaches the JSON parsing below.
					subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
				} else {
					// The error body is expected to be JSON with a "description" field; when
					// parsing returns null the HTTP status message is reported instead.
					JsonObject fromJson = Json.fromJson(response.errorBody().string(), JsonObject.class);
					if (fromJson != null)
						subscriber.onError(new WorldlineException(response.code(), fromJson.get("description").getAsString()));
					else
						subscriber.onError(new WorldlineException(response.code(), response.message()));
				}
			} catch (Exception e) {
				// Exceptions thrown by the blocking call end here and become a failed
				// TerminalResponse in onError.
				subscriber.onError(e);
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<PaymentResponse>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Every error path does two things: it updates the display, and it
						// dispatches a TerminalResponse with result 2 and a null print text. That
						// posts a failed event and clears orderUuid without saving a receipt.
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(request.getUuid())).setDisplayText(e.getMessage()));

						TerminalResponse response = new TerminalResponse();
						response.setResult(2);
						response.setResultData(e.getMessage());
						dispatchResponseResult(response, null);
					}

					@Override
					public void onNext(PaymentResponse response) {
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(request.getUuid())).setDisplayText(response.getTransactionOutcome()));

						String cardProductName = response.getCardProductName();
						// The default id is 998, and any name not in the list below keeps it. Each
						// test is a whole-string, case-insensitive match, so the branch order does
						// not change the result. For example, a compound name that starts with
						// another listed name still maps only to its own entry.
						int issuerId = 998;
						// A null card product name keeps the default issuer id.
						if (cardProductName == null)
							issuerId = 998;
						else if (cardProductName.equalsIgnoreCase("VISA"))
							issuerId = 3;
						else if (cardProductName.equalsIgnoreCase("MASTERCARD"))
							issuerId = 4;
						else if (cardProductName.equalsIgnoreCase("BANKAXEPT"))
							issuerId = 1;
						else if (cardProductName.equalsIgnoreCase("AMEX"))
							issuerId = 5;
						else if (cardProductName.equalsIgnoreCase("DINERS"))
							issuerId = 6;
						else if (cardProductName.equalsIgnoreCase("JCB"))
							issuerId = 11;
						else if (cardProductName.equalsIgnoreCase("TRUMF"))
							issuerId = 12;
						else if (cardProductName.equalsIgnoreCase("MAESTRO"))
							issuerId = 14;
						else if (cardProductName.equalsIgnoreCase("MORE AT LINDEX"))
							issuerId = 15;
						else if (cardProductName.equalsIgnoreCase("IKANO"))
							issuerId = 16;
						else if (cardProductName.equalsIgnoreCase("GAVEKORT SENTER"))
							issuerId = 22;
						else if (cardProductName.equalsIgnoreCase("GAVEKORT KJEDE"))
							issuerId = 23;
						else if (cardProductName.equalsIgnoreCase("XPONCARD"))
							issuerId = 27;
						else if (cardProductName.equalsIgnoreCase("MULTICARD"))
							issuerId = 28;
						else if (cardProductName.equalsIgnoreCase("UNIVERSAL PRESENTKORT"))
							issuerId = 29;
						else if (cardProductName.equalsIgnoreCase("RESURS BANK"))
							issuerId = 32;
						else if (cardProductName.equalsIgnoreCase("PAYEX GAVEKORT"))
							issuerId = 52;
						else if (cardProductName.equalsIgnoreCase("GAVEKORT 1"))
							issuerId = 56;
						else if (cardProductName.equalsIgnoreCase("KJEDEKORT 1"))
							issuerId = 70;
						else if (cardProductName.equalsIgnoreCase("COOP MASTERCARD"))
							issuerId = 81;
						else if (cardProductName.equalsIgnoreCase("TRUMF VISA"))
							issuerId = 55;
						else if (cardProductName.equalsIgnoreCase("VISA PREPAID"))
							issuerId = 91;

						// Result 0 marks success; dispatchResponseResult treats any other value as
						// a failure.
						TerminalResponse terminalResponse = new TerminalResponse();
						terminalResponse.setResult(0);
						terminalResponse.setResultData(response.toString());
						terminalResponse.setTimestamp(response.getTimestamp());
						// The terminal's transaction id is stored as the session number.
						terminalResponse.setSessionNumber(response.getTransactionId());
						// intValue() drops any fractional part of the reported total before it
						// goes through Decimal.make(...).toInteger().
						terminalResponse.setTotalAmount(Decimal.make(response.getAmounts().getTotal().intValue()).toInteger());
						terminalResponse.setAcquirerMerchantID(response.getMerchant().getId());
						terminalResponse.setTerminalID(response.getTerminal().getId());
						terminalResponse.setStanAuth(response.getApprovalCode());
						terminalResponse.setTruncatedPan(response.getMaskedPan());
						terminalResponse.setCardIssuerName(cardProductName);
						terminalResponse.setIssuerId(issuerId);

						// Only a customer receipt flagged shouldPrint adds text. Otherwise the
						// string stays empty, and dispatchResponseResult then skips both saving a
						// receipt and the print event.
						StringBuilder printText = new StringBuilder();

						if (response.getReceipt() != null) {
							if (response.getReceipt().getCustomer() != null && response.getReceipt().getCustomer().getShouldPrint())
								printText.append(response.getReceipt().getCustomer().getPlain());
						}

						dispatchResponseResult(terminalResponse, printText.toString());
					}
				});
		return 1;
	}

	/**
	 * Follows the same steps as purchase, but sends the PaymentRequest to the refund endpoint. It
	 * also persists the request first and shares the same fields and dispatch.
	 */
	@Override
	public int refund(String orderUuid, TerminalRequest request) throws CardTerminalException {
		this.currentOperationUUID = UUID.fromString(request.getUuid());
		this.orderUuid = orderUuid;
		long id = -1;
		try {
			// A refund that cannot be saved to TERMINAL_REQUEST is rejected with a
			// CardTerminalException before the terminal is called.
			id = ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("TERMINAL_REQUEST", null, request.asContentValues());
		} catch (Exception e) {
			L.e("Worldline", "refund -> Error on accessing DB", e);
		}
		if(id < 0)
			throw new CardTerminalException("Error saving request to DB");

		EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(request.getUuid())).setDisplayText("Processing.."));

		Observable.create((Subscriber<? super PaymentResponse> subscriber) -> {
			try {
				PaymentRequest paymentRequest = new PaymentRequest();
				Amounts amounts = new Amounts();
				amounts.setBase(request.getTotalAmount());
				amounts.setCurrencySymbol(getCurrency().name());
				paymentRequest.setAmounts(amounts);

				Response<PaymentResponse> response = client.getService().refund(paymentRequest).execute();
				if (response.isSuccessful() && response.body() != null) {
					// Outcome handling matches purchase, including the receipt printed on decline.
					if ("Approved".equals(response.body().getTransactionOutcome())) {
						subscriber.onNext(response.body());
						subscriber.onCompleted();
					} else if ("Cancelled".equals(response.body().getTransactionOutcome())) {
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
					} else if ("Declined".equals(response.body().getTransactionOutcome())) {

						if (response.body().getReceipt() != null && response.body().getReceipt().getCustomer() != null && response.body().getReceipt().getCustomer().getShouldPrint()) {
							MainActivity.setPrintReceiptOnTerminal(true);
							EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response.body().getTransactionOutcome()).setPrintText(response.body().getReceipt().getCustomer().getPlain()));
						}
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
					} else
						subscriber.onError(new WorldlineException(0, response.body().getTransactionOutcome()));
				} else if (response.code() == 503) {
					subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
				} else {
					JsonObject fromJson = Json.fromJson(response.errorBody().string(), JsonObject.class);
					if (fromJson != null)
						subscriber.onError(new WorldlineException(response.code(), fromJson.get("description").getAsString()));
					else
						subscriber.onError(new WorldlineException(response.code(), response.message()));
				}
			} catch (Exception e) {
				subscriber.onError(e);
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<PaymentResponse>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Errors produce a result 2 TerminalResponse, the same as a failed
						// purchase.
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(request.getUuid())).setDisplayText(e.getMessage()));

						TerminalResponse response = new TerminalResponse();
						response.setResult(2);
						response.setResultData(e.getMessage());
						dispatchResponseResult(response, null);
					}

					@Override
					public void onNext(PaymentResponse response) {
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(request.getUuid())).setDisplayText(response.getTransactionOutcome()));

						// Unlike purchase, this branch has no null check on the name before the
						// first equalsIgnoreCase call.
						String cardProductName = response.getCardProductName();
						int issuerId = 998;
						// This is the same name-to-id table as in purchase. Both copies must
						// change together, or purchases and refunds will report different issuer
						// ids for the same card.
						if (cardProductName.equalsIgnoreCase("VISA"))
							issuerId = 3;
						else if (cardProductName.equalsIgnoreCase("MASTERCARD"))
							issuerId = 4;
						else if (cardProductName.equalsIgnoreCase("BANKAXEPT"))
							issuerId = 1;
						else if (cardProductName.equalsIgnoreCase("AMEX"))
							issuerId = 5;
						else if (cardProductName.equalsIgnoreCase("DINERS"))
							issuerId = 6;
						else if (cardProductName.equalsIgnoreCase("JCB"))
							issuerId = 11;
						else if (cardProductName.equalsIgnoreCase("TRUMF"))
							issuerId = 12;
						else if (cardProductName.equalsIgnoreCase("MAESTRO"))
							issuerId = 14;
						else if (cardProductName.equalsIgnoreCase("MORE AT LINDEX"))
							issuerId = 15;
						else if (cardProductName.equalsIgnoreCase("IKANO"))
							issuerId = 16;
						else if (cardProductName.equalsIgnoreCase("GAVEKORT SENTER"))
							issuerId = 22;
						else if (cardProductName.equalsIgnoreCase("GAVEKORT KJEDE"))
							issuerId = 23;
						else if (cardProductName.equalsIgnoreCase("XPONCARD"))
							issuerId = 27;
						else if (cardProductName.equalsIgnoreCase("MULTICARD"))
							issuerId = 28;
						else if (cardProductName.equalsIgnoreCase("UNIVERSAL PRESENTKORT"))
							issuerId = 29;
						else if (cardProductName.equalsIgnoreCase("RESURS BANK"))
							issuerId = 32;
						else if (cardProductName.equalsIgnoreCase("PAYEX GAVEKORT"))
							issuerId = 52;
						else if (cardProductName.equalsIgnoreCase("GAVEKORT 1"))
							issuerId = 56;
						else if (cardProductName.equalsIgnoreCase("KJEDEKORT 1"))
							issuerId = 70;
						else if (cardProductName.equalsIgnoreCase("COOP MASTERCARD"))
							issuerId = 81;
						else if (cardProductName.equalsIgnoreCase("TRUMF VISA"))
							issuerId = 55;
						else if (cardProductName.equalsIgnoreCase("VISA PREPAID"))
							issuerId = 91;

						TerminalResponse terminalResponse = new TerminalResponse();
						terminalResponse.setResult(0);
						terminalResponse.setResultData(response.toString());
						terminalResponse.setTimestamp(response.getTimestamp());
						terminalResponse.setSessionNumber(response.getTransactionId());
						// The total is truncated and converted the same way as in purchase.
						terminalResponse.setTotalAmount(Decimal.make(response.getAmounts().getTotal().intValue()).toInteger());
						terminalResponse.setAcquirerMerchantID(response.getMerchant().getId());
						terminalResponse.setTerminalID(response.getTerminal().getId());
						terminalResponse.setStanAuth(response.getApprovalCode());
						terminalResponse.setTruncatedPan(response.getMaskedPan());
						terminalResponse.setCardIssuerName(cardProductName);
						terminalResponse.setIssuerId(issuerId);

						StringBuilder printText = new StringBuilder();

						// Only a customer receipt flagged shouldPrint becomes print text; an empty
						// string means no receipt is saved.
						if (response.getReceipt() != null) {
							if (response.getReceipt().getCustomer() != null && response.getReceipt().getCustomer().getShouldPrint())
								printText.append(response.getReceipt().getCustomer().getPlain());
						}

						dispatchResponseResult(terminalResponse, printText.toString());
					}
				});
		return 1;
	}

	/**
	 * Returns 1 without sending a reversal to the terminal.
	 */
	@Override
	public int reversal(TerminalRequest request) throws CardTerminalException {
		return 1;
	}

	/**
	 * The body is empty, so no connection check or reconnect takes place.
	 */
	@Override
	public void testConnectionAndReconnectIfLost(String operId) throws CardTerminalException {

	}

	/**
	 * Returns 1 without requesting a report.
	 */
	@Override
	public int xreport(String operId) throws CardTerminalException {
		return 1;
	}

	/**
	 * Returns 1 without requesting a report.
	 */
	@Override
	public int zreport(String operId) throws CardTerminalException {
		return 1;
	}

	/**
	 * Runs on the main thread when called from the purchase and refund observers. It stamps the
	 * response with currentOperationUUID and stores it in TERMINAL_RESPONSE. It then posts a
	 * failed event for any non-zero result. For result 0 it posts a complete event, saving and
	 * printing the receipt first if there is print text.
	 */
	public void dispatchResponseResult(TerminalResponse response, String printText) {
		try {
			if (currentOperationUUID != null) {
				response.setUuid(currentOperationUUID.toString());
				try {
					// A database failure is only logged, so the transaction events below are still
					// posted even when the response row is missing.
					ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("TERMINAL_RESPONSE", null, response.asContentValues());
				} catch (Exception e) {
					L.e("Worldline", "LocalMode -> Error on accessing DB", e);
				}
			}

			// Any non-zero result counts as a failure; for example, the 2 set in the onError
			// handlers above leads here.
			if (response.getResult() != 0) {
				CardTerminalTransactionEvent event = new CardTerminalTransactionFailedEvent(getConfig().getUuid(), response);
				event.setTerminalResponse(response);
				EventBus.getInstance().postSticky(event);
				orderUuid = null;
			} else {
				// isNotBlank is false for null, empty and whitespace-only text. In those cases
				// neither the receipt nor the print event is produced.
				if (StringUtils.isNotBlank(printText)) {
					if (orderUuid != null) {
						// The receipt is saved against the order from the purchase or refund call.
						// It is saved even when that order is no longer in the cart.
						Receipt receipt = DbAPI.saveReceipt(orderUuid, printText);
						Cart cart = Cart.INSTANCE;
						// The receipt is added to the in-memory order only when the cart has an
						// active order with the same uuid as the saved receipt. Otherwise it
						// exists only in the database.
						if (cart.hasActiveOrder() && receipt.getUuid().equals(cart.getOrder().getUuid())) {
							cart.getOrder().addReceipt(receipt);
						}
					}

					EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response).setPrintText(printText));
				}

				CardTerminalTransactionEvent event = new CardTerminalTransactionCompleteEvent(getConfig().getUuid(), response);
				event.setTerminalResponse(response);
				EventBus.getInstance().postSticky(event);
				// Clearing orderUuid here, and in the failure branch above, keeps a later dispatch
				// from attaching a receipt to an order that is already finished.
				orderUuid = null;
			}
		} catch (Exception e) {
			L.e("Worldline", "dispatchEvent error", e);
		}
	}

	/**
	 * Reads the DEFAULT_CURRENCY parameter, with "NOK" as the default, and trims it. When
	 * Currency.fromString returns null, the result is NOK. For example, an unrecognised value
	 * falls back to NOK, while " NOK " trims to "NOK" before parsing.
	 */
	private Currency getCurrency() {
		String value = DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim();
		Currency result = Currency.fromString(value);
		return result == null ? Currency.NOK : result;
	}
}
