/*
 * Drives a card payment terminal through the VIM API and prints sales receipts on it. A caller
 * hands in a connected VimApi through login(VimApi). Purchase and refund then store the request
 * locally and start an asynchronous transaction. The listener callbacks turn the terminal's answer
 * into a TerminalResponse, and dispatchResponseResult stores it and posts sticky EventBus events.
 * Reconciliation, X/Z reports and last-receipt reprints forward any text the terminal prints as
 * events. printSalesReceipt fills the shared builder field through several helpers, sizing every
 * column from the printer line length reported at login.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.LanguageType;
import com.solralio.vim.api.common.ReconciliationType;
import com.solralio.vim.api.common.ServiceIdentificationType;
import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.content.ContentText;
import com.solralio.vim.api.common.print.QrCodeErrorCorrectionType;
import com.solralio.vim.api.common.print.QrCodePrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;
import com.solralio.vim.api.common.receipt.ReceiptContent;
import com.solralio.vim.api.common.receipt.ReceiptFormatType;
import com.solralio.vim.api.common.text_formatting.TextAlignment;
import com.solralio.vim.api.common.text_formatting.TextStyle;
import com.solralio.vim.api.common.token.EnrolmentStatusType;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.common.token.TokenRequest;
import com.solralio.vim.api.common.token.TokenResponse;
import com.solralio.vim.api.common.token.TokenType;
import com.solralio.vim.api.device_requests.display.DisplayContent;
import com.solralio.vim.api.device_requests.display.DisplayFormatType;
import com.solralio.vim.api.device_requests.display.DisplayOutput;
import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.device_requests.input.InputRequestType;
import com.solralio.vim.api.device_requests.print.PrintContent;
import com.solralio.vim.api.device_requests.print.PrintFormatType;
import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.api.results.CardInfoResult;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.LogoutResult;
import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.Receipt;
import no.obsavik.mobile.pos.data.Reconciliation;
import no.obsavik.mobile.pos.data.Shop;
import no.obsavik.mobile.pos.data.VatGroup;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.server.SendReconciliationAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.Currency;
import no.obsavik.mobile.pos.util.ReceiptHelper;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

public class VimTerminal extends CardTerminal
{
	/**
	 * Set by login(VimApi) and cleared by close(); most operations test it for null and show a
	 * toast instead of calling the terminal.
	 */
	private VimApi terminalApi = null;

	/**
	 * Becomes true only in the login success callback; close() and setConnected() are the other
	 * writers.
	 */
	private boolean connected = false;
	/**
	 * True from the start of a purchase or refund until its success, failure, timeout or
	 * aborted-input callback runs, or cancel() is called.
	 */
	private boolean inBankMode = false;
	/**
	 * Printer width in characters, taken from the login result; it stays 0 until a login succeeds,
	 * and every receipt column, divider and wrap width is derived from it.
	 */
	private int terminalPrinterLineLength;

	/**
	 * Last text shown from a transaction display request, shared by purchase and refund, so that a
	 * repeated identical message is not posted again.
	 */
	private String lastDisplayMessage = "";

	/**
	 * Identifier of the running purchase or refund, stamped on each TerminalResponse by
	 * dispatchResponseResult; purchase copies it from the request, refund generates a new one.
	 */
	private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
	/**
	 * Order that a successful transaction's receipt is saved against; dispatchResponseResult and
	 * cancel() reset it to null after use.
	 */
	private String orderUuid = null;
    /**
     * Receipt under construction; reassigned at the start of printSalesReceipt and appended to by
     * the divider, line, footer and VAT helpers, which therefore must only run inside that method.
     */
    private PrintParameters.Builder builder;

    /**
     * Passes the config to the base class, sets the terminal type code and registers the config
     * with the VIM terminal factory singleton.
     */
    public VimTerminal(CardTerminalConfig cfg)
	{
		super(cfg);
		terminalType = 4;

		VimTerminalFactory.getInstance().addTerminal(cfg);
	}

	/**
	 * Entry point once the VIM service is bound: keeps the API handle, then runs the parameterless
	 * login that uses it.
	 */
	public void login(VimApi terminalApi)
	{
		this.terminalApi = terminalApi;	// VIM Api software service connected, now login
		login();
	}

	/**
	 * Sends the register's identity and language to the terminal; success is reported only through
	 * the listener, so the method returns before connected is known.
	 */
	public void login()
	{
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return;
		}
		// The serial combines device name, manufacturer and app device id; the only capability
		// announced is a receipt printer.
		LoginParameters loginParameters = new LoginParameters.Builder()
                .ecrId("no.obsavik.mobile.pos")
                .ecrSerial(Build.DEVICE + " " + Build.MANUFACTURER + " " + Utilities.getDeviceId())
				.ecrLanguage(getLanguage())
                .softwareManufacturer("PosMaker")
                .softwareName("aPOS")
                .softwareVersion("1.1.28")
				.addEcrCapability(EcrCapabilitiesType.PrinterReceipt)
				.build();

		// Login is asynchronous; only onSuccess changes fields, so a failure or timeout leaves
		// connected and the printer width as they were.
		terminalApi.login(loginParameters, new LoginResultListener()
		{
			@Override public void onSuccess(LoginResult result)
			{
                result.getTerminalSoftwareManufacturer();
                result.getTerminalSoftwareName();
                result.getTerminalSoftwareVersion();
                result.getTerminalSerialNumber();
				result.getTerminalCapabilities();
				result.getTerminalGlobalStatus();
				// Store the width before anything prints; with the default of 0 the column formats
				// and dividers come out empty or collapse.
				terminalPrinterLineLength = result.getTerminalPrinterLineLength();

			    // Marks the terminal usable and clears any leftover bank mode from an earlier
			    // session.
			    connected = true;
				inBankMode = false;
			}

			@Override public void onFailure(LoginFailureResult result)
			{
				result.getError();
				result.getAdditionalReason();
			}

			// Only logged; connected stays unchanged on timeout.
			@Override public void onTimeout(TimeoutReason timeoutReason)
			{
                L.d(timeoutReason.toString());
			}
		});

	}


	/**
	 * Called from close(); the result is only logged, and close() drops the API handle right after
	 * starting it without waiting for the callbacks.
	 */
	private void logout()
	{
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return;
		}

		LogoutParameters logoutParameters = new LogoutParameters.Builder()
				.ecrId("no.obsavik.mobile.pos")
				.build();
		L.d("Logout init");
		// Logout uses the same register id as login.
		terminalApi.logout(logoutParameters, new LogoutResultListener()
		{
			@Override
			public void onSuccess(LogoutResult result)
			{
                L.d("Logout success = "+result);
			}

			@Override
			public void onFailure(LogoutFailureResult result)
			{
                L.d("Logout failure = "+result);
			}

			@Override
			public void onTimeout(TimeoutReason timeoutReason)
			{

			}
		});
	}

	/**
	 * Common sink for purchase and refund outcomes. It persists the response, then posts a failed
	 * event when the result is non-zero. Otherwise it posts an optional print event followed by a
	 * complete event. printText is the concatenated receipt text, or empty for failures and
	 * timeouts.
	 */
	private void dispatchResponseResult(final TerminalResponse response_result, String printText)
	{
		try
		{
			// Tie the response to the request stored by purchase or refund under the same uuid.
			if (currentOperationUUID != null)
				response_result.setUuid(currentOperationUUID.toString());

            if (currentOperationUUID != null)
            {
                try
                {
                    // A database error here is logged and swallowed, so events are still posted
                    // even when the response row is missing.
                    ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                            .insert("TERMINAL_RESPONSE", null, response_result.asContentValues());
                } catch (Exception e)
                {
                    L.e("VimTerminal","LocalMode -> Error on accessing DB",e);
                }
            }

            CardTerminalTransactionEvent terminalEvent;

			// Result 0 is success; the callbacks in this class set 2 for failures and timeouts.
			if (response_result.getResult() != 0)
			{
				terminalEvent = new CardTerminalTransactionFailedEvent(getConfig().getUuid(), response_result);
	            terminalEvent.setTerminalResponse(response_result);
				EventBus.getInstance().postSticky(terminalEvent);
                // Cleared so that a later transaction cannot attach its receipt to this order.
                orderUuid = null;
			}
			else
			{
				// No print event and no receipt row when the terminal returned no text receipts.
				if (printText.length() > 0)
				{
					// print the receipt on the terminal too when more than one card terminal is configured
                    if (CardTerminalFactory.getInstance().getCardTerminals().size() > 1)
                    {
						// Sends the raw receipt text as one print element; this happens before the
						// text is reformatted below, and the print result is not checked.
						PrintParameters displayParams = new PrintParameters.Builder().ecrId("no.obsavik.mobile.pos")
								.addPrintElement(printText)
								.build();

						terminalApi.startTerminalPrint(displayParams, new PrintResultListener()
						{
							@Override
							public void onFailure(PrintFailureResult printFailureResult)
							{

							}

							@Override
							public void onSuccess(PrintResult printResult)
							{

							}

							@Override
							public void onTimeout(TimeoutReason timeoutReason)
							{

							}
						});
                    }
                    // save the receipt with the order if it can be converted and there is an orderUuid
					if (orderUuid != null && ReceiptHelper.canPrint(printText)) {
						// The reformatted text is what gets stored and also what the print event
						// below carries.
						printText = ReceiptHelper.formatPrint(printText);
						// The receipt row is keyed by the order uuid captured when the transaction
						// started.
						Receipt receipt = DbAPI.saveReceipt(orderUuid, printText);
						Cart cart = Cart.INSTANCE;
						// The saved receipt is added to the cart's active order only when its uuid
						// equals that order's uuid.
						if (cart.hasActiveOrder() && receipt.getUuid().equals(cart.getOrder().getUuid())) {
							cart.getOrder().addReceipt(receipt);
						}
					}
					// Carries the operation uuid so listeners can match the printed text to the
					// request.
					EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response_result).setPrintText(printText).setRequestUuid(currentOperationUUID.toString()));
				}
				// The complete event follows the print event, so listeners receive the receipt
				// text before the completion.
				terminalEvent = new CardTerminalTransactionCompleteEvent(getConfig().getUuid(), response_result);
                terminalEvent.setTerminalResponse(response_result);
				EventBus.getInstance().postSticky(terminalEvent);
                orderUuid = null;
			}
		}
		catch (Exception error)
		{
            // Any exception in the dispatch chain, including a null printText, ends here; the
            // remaining events for that response are then not posted.
            L.e("VimTerminal","dispatchEvent error",error);
		}
	}


	/**
	 * Nothing is opened here; the connection is made through login(VimApi).
	 */
	@Override public int open() throws CardTerminalException
	{
		return 1;
	}

	/**
	 * Logs out and resets connection state; calling it again is harmless because the null check
	 * skips the block.
	 */
	@Override public int close() throws CardTerminalException
	{
		if (terminalApi != null)
        {
			logout();
            // Nulling the handle makes later operations show the not-connected toast instead of
            // using a logged-out API.
            terminalApi = null;
			connected = false;
			inBankMode = false;
		}

		return 1;
	}

    /**
     * Reports the login state rather than any socket state.
     */
    @Override public boolean isOpen() throws CardTerminalException
    {
        return connected;
    }


	/**
	 * Returns 1 at once; the outcome arrives later through the EventBus events posted by
	 * dispatchResponseResult.
	 */
	@Override public int purchase(final String orderUuid, TerminalRequest req) throws CardTerminalException
	{
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return 1;
		}

		// The request must already carry a UUID string; UUID.fromString throws
		// IllegalArgumentException on a malformed one.
		currentOperationUUID = UUID.fromString(req.getUuid());
		inBankMode = true;
		// The orderUuid parameter shadows the field, so the explicit this. is what stores it for
		// dispatchResponseResult.
		this.orderUuid = orderUuid;

		// Stays -1 if the insert throws, which the check below turns into a CardTerminalException;
		// SQLite insert also returns -1 on failure.
		long insertId = -1;
		try
		{	 // insert request into local terminal table (DB)
			insertId = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
					.insert("TERMINAL_REQUEST", null, req.asContentValues());
		}
		catch (Exception error)
		{
			L.e("VimTerminal","purchase -> Error on accessing DB",error);
		}

		if (insertId < 0) throw new CardTerminalException("Error saving request to DB");

		// No card info is passed here, so no VAS data is attached to the response.
		doPurchase(req, null);

		return 1;
	}


	/**
	 * Starts the purchase and handles every callback the terminal can send during it; cardInfo,
	 * when not null, is stored as JSON in the response's VAS field.
	 */
	private void doPurchase(TerminalRequest req, CardInfoResult cardInfo)
	{
		// The request amount is in hundredths, for example 12345 becomes 123.45, kept at two
		// decimals with half-up rounding.
		BigDecimal totalAmount = BigDecimal.valueOf(req.getTotalAmount() / 100.0).setScale(2, RoundingMode.HALF_UP);

		// The request uuid plus the current time form the register's transaction id; a
		// transaction-type token is requested along with the purchase.
		TransactionParameters purchaseParameters = new TransactionParameters.PurchaseBuilder()
				.ecrId("no.obsavik.mobile.pos")
				.ecrTransactionId(new TransactionId(req.getUuid(), new Date()))
				.amount(totalAmount)
				.currency(getCurrency())
				.addTokenRequest(new TokenRequest.Builder().type(TokenType.Transaction).build())
				.build();

		// The listener closes over req and cardInfo and writes this terminal's shared fields from
		// the callback thread.
		terminalApi.startTransaction(purchaseParameters, new TransactionResultListener()
		{
			@Override public void onSuccess(TransactionResult transactionResult)
			{
				// Response timestamps are date-only, using the default locale and time zone.
				DateFormat sdf = new SimpleDateFormat("yyyyMMdd");

				TransactionId terminalTransactionId = transactionResult.getTerminalTransactionId();
				TransactionId acquirerTransactionId = transactionResult.getAcquirerTransactionId();
				String paymentBrand = transactionResult.getPaymentInstrumentData().getCardData().getPaymentBrand();
				List<Token> tokens = transactionResult.getTokens();
				// Tokens are only logged; the token value itself is never written, only whether it
				// is present.
				if (tokens != null)
				{
					for (Token token : tokens)
					{
						TokenType tokenType = token.getType();
						String tokenValue = token.getValue();
						Date tokenExpiry = token.getExpiry();
						String tokenSchemeId = token.getSchemeId();
						EnrolmentStatusType enrolmentStatusType = token.getEnrolmentStatus();
						L.d("tokenType = " + tokenType.name());
						L.d("tokenValue present = " + (tokenValue != null));
						L.d("tokenExpiry = " + tokenExpiry);
						L.d("tokenSchemeId = " + tokenSchemeId);
						L.d("enrolmentStatusType = " + enrolmentStatusType.name());

					}
				}

				// Token responses are logged the same way and are not copied into the
				// TerminalResponse.
				List<TokenResponse> tokenResponses = transactionResult.getTokenResponses();
				if (tokenResponses != null)
				{
					for (TokenResponse tokenResponse : tokenResponses)
					{
						L.d("tokenResponse additionalReason = " + tokenResponse.getAdditionalReason());
						if (tokenResponse.getResult() != null)
						{
							L.d("tokenResponse result = " + tokenResponse.getResult().name());
						}
						if (tokenResponse.getToken() != null)
						{
							Token token = tokenResponse.getToken();
							TokenType tokenType = token.getType();
							String tokenValue = token.getValue();
							Date tokenExpiry = token.getExpiry();
							String tokenSchemeId = token.getSchemeId();
							EnrolmentStatusType enrolmentStatusType = token.getEnrolmentStatus();
							L.d("tokenResponse tokenType = " + tokenType.name());
							L.d("tokenResponse tokenValue present = " + (tokenValue != null));
							L.d("tokenResponse tokenExpiry = " + tokenExpiry);
							L.d("tokenResponse tokenSchemeId = " + tokenSchemeId);
							L.d("tokenResponse enrolmentStatusType = " + enrolmentStatusType.name());

						}
					}
				}

				// Builds the success response from the terminal's ids, the authorized amount and
				// the card brand.
				TerminalResponse terminalResponse = new TerminalResponse();

				terminalResponse.setResult(0);
				terminalResponse.setResultData(transactionResult.toString());

				terminalResponse.setTimestamp(sdf.format(new Date()));
				terminalResponse.setSessionNumber(terminalTransactionId.getId());
				// Converts the authorized amount back to hundredths, so 123.45 is stored as 12345,
				// matching the request's unit.
				terminalResponse.setTotalAmount(Decimal.make(transactionResult.getAuthorizedAmount()).multiply(Decimal.HUNDRED).toInteger());

				terminalResponse.setAcquirerMerchantID(acquirerTransactionId.getId());
				terminalResponse.setCardIssuerName(paymentBrand);

				// Exact case-insensitive match of the card brand name to an issuer code; any brand
				// not listed keeps 998.
				int nCardIssuerType = 998; // Other
				if (paymentBrand.equalsIgnoreCase("VISA")) nCardIssuerType = 3;
				else if (paymentBrand.equalsIgnoreCase("MASTERCARD")) nCardIssuerType = 4;
				else if (paymentBrand.equalsIgnoreCase("BANKAXEPT")) nCardIssuerType = 1;
				else if (paymentBrand.equalsIgnoreCase("AMEX")) nCardIssuerType = 5;
				else if (paymentBrand.equalsIgnoreCase("DINERS")) nCardIssuerType = 6;
				else if (paymentBrand.equalsIgnoreCase("JCB")) nCardIssuerType = 11;
				else if (paymentBrand.equalsIgnoreCase("TRUMF")) nCardIssuerType = 12;
				else if (paymentBrand.equalsIgnoreCase("MAESTRO")) nCardIssuerType = 14;
				else if (paymentBrand.equalsIgnoreCase("MORE AT LINDEX")) nCardIssuerType = 15;
				else if (paymentBrand.equalsIgnoreCase("IKANO")) nCardIssuerType = 16;
				else if (paymentBrand.equalsIgnoreCase("GAVEKORT SENTER")) nCardIssuerType = 22;
				else if (paymentBrand.equalsIgnoreCase("GAVEKORT KJEDE")) nCardIssuerType = 23;
				else if (paymentBrand.equalsIgnoreCase("XPONCARD")) nCardIssuerType = 27;
				else if (paymentBrand.equalsIgnoreCase("MULTICARD")) nCardIssuerType = 28;

				else if (paymentBrand.equalsIgnoreCase("UNIVERSAL PRESENTKORT")) nCardIssuerType = 29;
				else if (paymentBrand.equalsIgnoreCase("RESURS BANK")) nCardIssuerType = 32;
				else if (paymentBrand.equalsIgnoreCase("PAYEX GAVEKORT")) nCardIssuerType = 52;
				else if (paymentBrand.equalsIgnoreCase("GAVEKORT 1")) nCardIssuerType = 56;
				else if (paymentBrand.equalsIgnoreCase("KJEDEKORT 1")) nCardIssuerType = 70;
				else if (paymentBrand.equalsIgnoreCase("COOP MASTERCARD")) nCardIssuerType = 81;
				else if (paymentBrand.equalsIgnoreCase("TRUMF VISA")) nCardIssuerType = 55;
				else if (paymentBrand.equalsIgnoreCase("VISA PREPAID")) nCardIssuerType = 91;

				terminalResponse.setIssuerId(nCardIssuerType);

				// Concatenates the plain text of all text-format receipts with no separator; other
				// formats are skipped.
				StringBuilder sb = new StringBuilder();

				for (com.solralio.vim.api.common.receipt.Receipt receipt : transactionResult.getReceipts())
				{
					receipt.getDocumentType();
					receipt.isSignatureRequired();
					ReceiptContent content = receipt.getContent();

					if (content.getFormat() == ReceiptFormatType.Text)
					{
						String textString = content.getText().getPlainText();
                        sb.append(textString);
					}
				}

				// Attach card info when given; purchase passes null, so this only applies to other
				// callers of doPurchase.
				if (cardInfo != null) terminalResponse.setVas(Json.toJson(cardInfo));

				// Dispatch runs before bank mode is cleared, so event listeners still see
				// isInBankMode() as true.
				dispatchResponseResult(terminalResponse, sb.toString());
				inBankMode = false;
			}

			@Override public void onFailure(TransactionFailureResult transactionFailureResult)
			{
				L.d("purchase onFailure = " + Json.toJson(transactionFailureResult));
				TerminalResponse terminalResponse = new TerminalResponse();
				// The additional reason becomes the result text; failures carry no receipt text.
				terminalResponse.setResult(2);
				terminalResponse.setResultData(transactionFailureResult.getAdditionalReason());

				FailureErrorType errorType = transactionFailureResult.getError();
				// The error enum's ordinal is stored, so reordering FailureErrorType would change
				// stored values.
				if (errorType != null) terminalResponse.setRejectionSource(errorType.ordinal());
				dispatchResponseResult(terminalResponse, "");
				inBankMode = false;
			}

			// Only text-format outputs are posted, and only when the text differs from the last
			// one shown; for example "Insert card" shown twice in a row posts one event.
			@Override public void onDisplayRequest(DisplayRequestData displayRequestData)
			{
				List<DisplayOutput> displayOutputs = displayRequestData.getDisplayOutput();

				for (DisplayOutput displayOutput : displayOutputs)
				{
					displayOutput.getDeviceType();
					DisplayContent content = displayOutput.getContent();

					if (content.getFormat() == DisplayFormatType.Text)
					{
						String textString = content.getText().getPlainText();

						if (!lastDisplayMessage.equals(textString))
						{
							lastDisplayMessage = textString;

							EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(),displayOutput).setDisplayText(textString));
						}
					}
				}
			}


			// Runs unattended: a confirmation prompt is answered with Yes automatically.
			@Override public void onInputRequest(InputRequestData inputRequestData, InputReceiver inputReceiver)
			{
				// The CPOS is asking for an input
				InputRequestType inputType = inputRequestData.getInputType();

				if (inputType == InputRequestType.Confirmation)
				{
					// Request user confirmation
					inputReceiver.inputConfirmation(ConfirmType.Yes);
				}
				else
				{
					// Cancel any other input request
					inputReceiver.inputCancel();
				}
			}

			// The terminal withdrew its prompt; clear bank mode and close the dialog without a
			// TerminalResponse.
			@Override public void onInputRequestAborted(InputRequestAbortedData inputRequestAbortedData)
			{
				inBankMode = false;
				MainActivity.getInstance().hideBankTerminalDialog();
			}

			// Text print requests are forwarded as events; success is reported to the terminal for
			// every format, including those not forwarded.
			@Override public void onPrintRequest(PrintRequestData printRequestData, PrintReceiver printReceiver)
			{
				PrintContent content = printRequestData.getContent();
				if (content.getFormat() == PrintFormatType.Text)
				{
					ContentText text = content.getText();
					String textString = text.getPlainText();

                    EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), printRequestData).setPrintText(textString));
				}

				// Report print success
				printReceiver.printSuccess();
			}

			// A timeout is dispatched as a failure with the timeout reason as its text.
			@Override public void onTimeout(TimeoutReason timeoutReason)
			{
				TerminalResponse terminalResponse = new TerminalResponse();
				terminalResponse.setResult(2);
				terminalResponse.setResultData(timeoutReason.toString());
				dispatchResponseResult(terminalResponse, "");
				inBankMode = false;
			}
		});
	}


	/**
	 * Starts an acquirer reconciliation and returns 1 at once; the terminal's printed report is
	 * stored and sent on from the print callback.
	 */
	@Override public int reconciliation(String orderUuid) throws CardTerminalException
    {
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return 1;
		}

		ReconciliationParameters reconcliationParameters = new ReconciliationParameters.Builder()
				.ecrId("no.obsavik.mobile.pos")
				.reconciliationType(ReconciliationType.AcquirerReconciliation)
				.build();

        // The progress text is posted before the reconciliation starts, carrying the order uuid in
        // the event.
        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(),orderUuid).setDisplayText("Avstemming.."));

		// Failure and timeout callbacks do nothing, so the dialog only closes on success.
		terminalApi.startReconciliation(reconcliationParameters, new ReconciliationResultListener()
		{
			@Override public void onSuccess(ReconciliationResult result)
			{
				MainActivity.getInstance().hideBankTerminalDialog();
			}

			// Unlike the transaction listeners, repeats are not filtered here; every non-empty
			// text output is posted.
			@Override public void onDisplayRequest(DisplayRequestData displayRequestData)
			{
				List<DisplayOutput> displayOutputs = displayRequestData.getDisplayOutput();

				for (DisplayOutput displayOutput : displayOutputs)
				{
					if (displayOutput.getContent() != null && displayOutput.getContent().getText() != null
							&& !TextUtils.isEmpty(displayOutput.getContent().getText().getPlainText()))
					{
						EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(),displayRequestData).setDisplayText(displayOutput.getContent().getText().getPlainText()));
					}
				}
			}

			// Reconciliation never answers prompts; every input request is cancelled.
			@Override public void onInputRequest(InputRequestData inputRequestData, InputReceiver inputReceiver)
			{
				inputReceiver.inputCancel();
			}

			@Override public void onInputRequestAborted(InputRequestAbortedData inputRequestAbortedData)
			{

			}

			// Each text printout is forwarded, saved as a reconciliation row for this terminal's
			// config, reloaded by shop and sent in the background.
			@Override public void onPrintRequest(PrintRequestData printRequestData, PrintReceiver printReceiver)
			{
				PrintContent content = printRequestData.getContent();
				if (content.getFormat() == PrintFormatType.Text)
				{
					ContentText text = content.getText();
					String textString = text.getPlainText();
					EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), printRequestData).setPrintText(textString));

					// save to DB
					String reconUuid = DbAPI.saveReconciliation(getConfig().getUuid(), textString);
					// The reload uses the shop id from the current account.
					Reconciliation reconciliation = DbAPI.getReconciliation(AccountManager.INSTANCE.getAccount().getShopId(), reconUuid);
					new SendReconciliationAsync().execute(reconciliation);
			}

				printReceiver.printSuccess();
			}

			@Override public void onFailure(ReconciliationFailureResult result)
			{

			}

			@Override public void onTimeout(TimeoutReason timeoutReason)
			{

			}
		});
        return 1;
    }

	/**
	 * Asks the terminal to print its last receipt; the text reaches the app only through the print
	 * callback.
	 */
	@Override public int printLastCardPaymentTransaction(String orderUuid) throws CardTerminalException
	{
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return 1;
		}

		// Admin requests pick their job by service identification; X and Z reports use the same
		// pattern.
		AdminParameters printParameters = new AdminParameters.Builder()
				.ecrId("no.obsavik.mobile.pos")
				.serviceIdentification(ServiceIdentificationType.PrintLastReceipt)
				.build();

		// Success hides the bank dialog; failure and timeout leave it open.
		terminalApi.startAdmin(printParameters, new AdminResultListener()
		{
			@Override public void onSuccess(AdminResult result)
			{
				MainActivity.getInstance().hideBankTerminalDialog();
			}

			@Override public void onFailure(AdminFailureResult result)
			{

			}

			@Override public void onDisplayRequest(DisplayRequestData displayRequestData)
			{

			}

			@Override public void onInputRequest(InputRequestData inputRequestData, InputReceiver inputReceiver)
			{

			}

			@Override public void onInputRequestAborted(InputRequestAbortedData inputRequestAbortedData)
			{

			}

			// Text print requests become print events; printSuccess is sent for every request so
			// the terminal can finish.
			@Override public void onPrintRequest(PrintRequestData printRequestData, PrintReceiver printReceiver)
			{
				PrintContent content = printRequestData.getContent();
				if (content.getFormat() == PrintFormatType.Text)
				{
					ContentText text = content.getText();
					String textString = text.getPlainText();
					EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), printRequestData).setPrintText(textString));
				}

				printReceiver.printSuccess();
			}

			@Override public void onTimeout(TimeoutReason timeoutReason)
			{

			}
		});
		return 1;
	}

	/**
	 * Requests an abort and resets local state immediately, without waiting for the terminal's own
	 * failure callback.
	 */
	@Override public int cancel(String uuid) throws CardTerminalException
	{
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return 1;
		}

		AbortParameters abortParameters = new AbortParameters.Builder()
				.ecrId("no.obsavik.mobile.pos")
				.build();
		// The abort call takes no listener; a running transaction may still deliver its failure
		// callback afterwards.
		terminalApi.abort(abortParameters);

		// Clearing orderUuid here means a late success callback saves no receipt to the order.
		inBankMode = false;
		orderUuid = null;
		MainActivity.getInstance().hideBankTerminalDialog();

		return 1;
	}

	/**
	 * Prints the terminal's X report; its text is forwarded the same way as in the other admin
	 * requests.
	 */
	@Override public int xreport(String uuid) throws CardTerminalException
	{
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return 1;
		}

		// Same admin call as the Z report except for the service identification.
		AdminParameters  adminParameters = new AdminParameters.Builder()
				.ecrId("no.obsavik.mobile.pos")
				.serviceIdentification(ServiceIdentificationType.PrintXReport)
				.build();
		terminalApi.startAdmin(adminParameters, new AdminResultListener()
		{
			@Override public void onSuccess(AdminResult result)
			{
				MainActivity.getInstance().hideBankTerminalDialog();
			}

			@Override public void onFailure(AdminFailureResult result)
			{

			}

			@Override public void onDisplayRequest(DisplayRequestData displayRequestData)
			{

			}

			@Override public void onInputRequest(InputRequestData inputRequestData, InputReceiver inputReceiver)
			{

			}

			@Override public void onInputRequestAborted(InputRequestAbortedData inputRequestAbortedData)
			{

			}

			@Override public void onPrintRequest(PrintRequestData printRequestData, PrintReceiver printReceiver)
			{
				PrintContent content = printRequestData.getContent();
				if (content.getFormat() == PrintFormatType.Text)
				{
					ContentText text = content.getText();
					String textString = text.getPlainText();
					EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), printRequestData).setPrintText(textString));
				}

				printReceiver.printSuccess();
			}

			@Override public void onTimeout(TimeoutReason timeoutReason)
			{

			}
		});
		return 1;
	}


	/**
	 * Prints the terminal's Z report through an admin request; its text is forwarded as print
	 * events.
	 */
	@Override
	public int zreport(String uuid) throws CardTerminalException
	{
		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return 1;
		}

		// Only the service identification differs from xreport.
		AdminParameters  adminParameters = new AdminParameters.Builder()
				.ecrId("no.obsavik.mobile.pos")
				.serviceIdentification(ServiceIdentificationType.PrintZReport)
				.build();

		terminalApi.startAdmin(adminParameters, new AdminResultListener()
		{
			@Override public void onSuccess(AdminResult result)
			{
				MainActivity.getInstance().hideBankTerminalDialog();
			}

			@Override public void onFailure(AdminFailureResult result)
			{

			}

			@Override public void onDisplayRequest(DisplayRequestData displayRequestData)
			{

			}

			@Override public void onInputRequest(InputRequestData inputRequestData, InputReceiver inputReceiver)
			{

			}

			@Override public void onInputRequestAborted(InputRequestAbortedData inputRequestAbortedData)
			{

			}

			@Override public void onPrintRequest(PrintRequestData printRequestData, PrintReceiver printReceiver)
			{

				PrintContent content = printRequestData.getContent();
				if (content.getFormat() == PrintFormatType.Text)
				{
					ContentText text = content.getText();
					String textString = text.getPlainText();
					EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), printRequestData).setPrintText(textString));
				}

				printReceiver.printSuccess();
			}

			@Override public void onTimeout(TimeoutReason timeoutReason)
			{

			}
		});
		return 1;
	}

	@Override public int reversal(TerminalRequest req) throws CardTerminalException
	{
		return 1;
	}

	/**
	 * Works like purchase but creates its own operation uuid and answers the terminal's password
	 * prompt.
	 */
	@Override public int refund(String orderUuid, TerminalRequest req) throws CardTerminalException
	{

		if (terminalApi == null)
		{
			Toast.makeText(MainActivity.getInstance(),"Terminal not connected",Toast.LENGTH_SHORT).show();
			return 1;
		}

		// The new uuid replaces any uuid the caller put in the request, so the stored request, the
		// transaction id and the response all share it.
		currentOperationUUID = UUIDUtil.getTimeBasedUUID();
		req.setUuid(currentOperationUUID.toString());	// create unique ID for this operation

		// Bank mode is set before the database insert below, which can still throw.
		inBankMode = true;
		this.orderUuid = orderUuid;

		long insertId = -1;
		try
		{
			insertId = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
					.insert("TERMINAL_REQUEST", null, req.asContentValues());	// store a copy of the request in local DB
		}
		catch (Exception error)
		{
			L.e("VimTerminal","refund -> Error on accessing DB",error);
		}
		if (insertId < 0) throw new CardTerminalException("Error saving request to DB");	// abort if not stored

		// Same hundredths-to-decimal conversion as doPurchase, for example 5000 becomes 50.00.
		BigDecimal totalAmount = BigDecimal.valueOf(req.getTotalAmount() / 100.0).setScale(2, RoundingMode.HALF_UP);

		// No token request is added to refunds.
		TransactionParameters refundParameters = new TransactionParameters.RefundBuilder()
				.ecrId("no.obsavik.mobile.pos")
				.ecrTransactionId(new TransactionId(req.getUuid(), new Date()))
				.amount(totalAmount)
				.currency(getCurrency())
				.build();

		// Same callback structure as the purchase listener, with a different failure text and
		// password handling.
		terminalApi.startTransaction(refundParameters, new TransactionResultListener()
		{
			@Override public void onSuccess(TransactionResult transactionResult)
			{
				DateFormat sdf = new SimpleDateFormat("yyyyMMdd");

				TransactionId terminalTransactionId = transactionResult.getTerminalTransactionId();
				TransactionId acquirerTransactionId = transactionResult.getAcquirerTransactionId();
				// Upper-cased here; the brand comparisons below ignore case anyway, so the mapping
				// matches the purchase path, but the stored issuer name is upper case.
				String paymentBrand = transactionResult.getPaymentInstrumentData().getCardData().getPaymentBrand().toUpperCase();

				TerminalResponse terminalResponse = new TerminalResponse();

				terminalResponse.setResult(0);
				terminalResponse.setResultData(transactionResult.toString());

				terminalResponse.setTimestamp(sdf.format(new Date()));
				terminalResponse.setSessionNumber(terminalTransactionId.getId());
				// Authorized amount back in hundredths, as in purchase; no VAS data is set on
				// refunds.
				terminalResponse.setTotalAmount(Decimal.make(transactionResult.getAuthorizedAmount()).multiply(Decimal.HUNDRED).toInteger());
				terminalResponse.setAcquirerMerchantID(acquirerTransactionId.getId());
				terminalResponse.setCardIssuerName(paymentBrand);

				int nCardIssuerType = 998; // Other
				if (paymentBrand.equalsIgnoreCase("VISA")) nCardIssuerType = 3;
				else if (paymentBrand.equalsIgnoreCase("MASTERCARD")) nCardIssuerType = 4;
				else if (paymentBrand.equalsIgnoreCase("BANKAXEPT")) nCardIssuerType = 1;
				else if (paymentBrand.equalsIgnoreCase("AMEX")) nCardIssuerType = 5;
				else if (paymentBrand.equalsIgnoreCase("DINERS")) nCardIssuerType = 6;
				else if (paymentBrand.equalsIgnoreCase("JCB")) nCardIssuerType = 11;
				else if (paymentBrand.equalsIgnoreCase("TRUMF")) nCardIssuerType = 12;
				else if (paymentBrand.equalsIgnoreCase("MAESTRO")) nCardIssuerType = 14;
				else if (paymentBrand.equalsIgnoreCase("MORE AT LINDEX")) nCardIssuerType = 15;
				else if (paymentBrand.equalsIgnoreCase("IKANO")) nCardIssuerType = 16;
				else if (paymentBrand.equalsIgnoreCase("GAVEKORT SENTER")) nCardIssuerType = 22;
				else if (paymentBrand.equalsIgnoreCase("GAVEKORT KJEDE")) nCardIssuerType = 23;
				else if (paymentBrand.equalsIgnoreCase("XPONCARD")) nCardIssuerType = 27;
				else if (paymentBrand.equalsIgnoreCase("MULTICARD")) nCardIssuerType = 28;

				else if (paymentBrand.equalsIgnoreCase("UNIVERSAL PRESENTKORT")) nCardIssuerType = 29;
				else if (paymentBrand.equalsIgnoreCase("RESURS BANK")) nCardIssuerType = 32;
				else if (paymentBrand.equalsIgnoreCase("PAYEX GAVEKORT")) nCardIssuerType = 52;
				else if (paymentBrand.equalsIgnoreCase("GAVEKORT 1")) nCardIssuerType = 56;
				else if (paymentBrand.equalsIgnoreCase("KJEDEKORT 1")) nCardIssuerType = 70;
				else if (paymentBrand.equalsIgnoreCase("COOP MASTERCARD")) nCardIssuerType = 81;
				else if (paymentBrand.equalsIgnoreCase("TRUMF VISA")) nCardIssuerType = 55;
				else if (paymentBrand.equalsIgnoreCase("VISA PREPAID")) nCardIssuerType = 91;

				terminalResponse.setIssuerId(nCardIssuerType);

				StringBuilder sb = new StringBuilder();

				for (com.solralio.vim.api.common.receipt.Receipt receipt : transactionResult.getReceipts())
				{
					receipt.getDocumentType();
					receipt.isSignatureRequired();
					ReceiptContent content = receipt.getContent();

					if (content.getFormat() == ReceiptFormatType.Text)
					{
						String textString = content.getText().getPlainText();
						sb.append(textString);
					}
				}

				// Passes the concatenated text receipts so a refund receipt is saved to the order
				// like a purchase receipt.
				dispatchResponseResult(terminalResponse, sb.toString());
				inBankMode = false;
			}

			@Override public void onFailure(TransactionFailureResult transactionFailureResult)
			{
				TerminalResponse terminalResponse = new TerminalResponse();
				terminalResponse.setResult(2);
				// The whole failure result's string form is stored, whereas purchase stores only
				// the additional reason.
				terminalResponse.setResultData(transactionFailureResult.toString());
				FailureErrorType errorType = transactionFailureResult.getError();
				if (errorType != null) terminalResponse.setRejectionSource(errorType.ordinal());
				dispatchResponseResult(terminalResponse, "");
				inBankMode = false;
			}

			// Same de-duplication against the shared lastDisplayMessage as in purchase.
			@Override public void onDisplayRequest(DisplayRequestData displayRequestData)
			{
				List<DisplayOutput> displayOutputs = displayRequestData.getDisplayOutput();

				for (DisplayOutput displayOutput : displayOutputs)
				{
					displayOutput.getDeviceType();
					DisplayContent content = displayOutput.getContent();

					if (content.getFormat() == DisplayFormatType.Text)
					{
						String textString = content.getText().getPlainText();

						if (!lastDisplayMessage.equals(textString))
						{
							lastDisplayMessage = textString;

							EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(),displayOutput).setDisplayText(textString));
						}
					}
				}
			}

			@Override public void onInputRequest(InputRequestData inputRequestData, InputReceiver inputReceiver)
			{
				// The CPOS is asking for an input
				InputRequestType inputType = inputRequestData.getInputType();

				if (inputType == InputRequestType.Password)
				{
					// Answer the password prompt with the refund password setting, 1234 where none is set
					inputReceiver.inputText(DbAPI.Parameters.getString("VIM_REFUND_PASSWORD", "1234"));
				}
				else
				{
					// Cancel any other input request
					inputReceiver.inputCancel();
				}
			}

			// Ends bank mode and hides the dialog without dispatching a response.
			@Override public void onInputRequestAborted(InputRequestAbortedData inputRequestAbortedData)
			{
				inBankMode = false;
				MainActivity.getInstance().hideBankTerminalDialog();
			}

			@Override public void onPrintRequest(PrintRequestData printRequestData, PrintReceiver printReceiver)
			{
				PrintContent content = printRequestData.getContent();
				if (content.getFormat() == PrintFormatType.Text)
				{
					ContentText text = content.getText();
					String textString = text.getPlainText();

					EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), printRequestData).setPrintText(textString));
				}

				// Report print success
				printReceiver.printSuccess();
			}

			// Same timeout handling as purchase: a failure response carrying the reason text.
			@Override public void onTimeout(TimeoutReason timeoutReason)
			{
				TerminalResponse terminalResponse = new TerminalResponse();
				terminalResponse.setResult(2);
				terminalResponse.setResultData(timeoutReason.toString());
				dispatchResponseResult(terminalResponse, "");
				inBankMode = false;
			}
		});

		return 1;
	}

    /**
     * isConnected and isOpen both read the same flag; bank mode is true while a purchase or refund
     * is waiting for its result.
     */
    @Override public boolean isConnected()  {	return connected; }
    @Override public boolean isInBankMode() {	return inBankMode; }

    /**
     * Lets outside code override the connected flag, for example when the service binding is lost.
     */
    public void setConnected(boolean connected) { this.connected = connected; }

	@Override public void testConnectionAndReconnectIfLost(String orderUuid) throws CardTerminalException	{	}

	/**
	 * Reads the configured currency code, defaulting to NOK, and maps it to the VIM currency enum.
	 */
	private CurrencyType getCurrency() {

        // Currency.fromString can return null for an unknown code; that case falls back to NOK
        // below.
        Currency currencyEnum = Currency.fromString(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim());
        CurrencyType currency;
        if (currencyEnum == null) {
            currency = CurrencyType.NOK;
        } else {
            // The app and VIM enums must use identical constant names; Enum.valueOf throws
            // IllegalArgumentException otherwise.
            currency = CurrencyType.valueOf(currencyEnum.name());
        }
        return currency;
    }

	/**
	 * Maps the configured ISO 639-1 code, for example "en", to the VIM language; a blank or
	 * unknown code gives Norwegian.
	 */
	private LanguageType getLanguage() {
		String default_language = DbAPI.Parameters.getString("DEFAULT_LANGUAGE", "no").trim();
		if (StringUtils.isBlank(default_language)) {
			return LanguageType.Norwegian;
		}
		// Case-insensitive comparison against each language's two-letter code; the first match
		// wins.
		for(LanguageType l : LanguageType.values()) {
			if (l.getISO639_1_Language().equalsIgnoreCase(default_language)) {
				return l;
			}
		}
		return LanguageType.Norwegian;
	}

    /**
     * Builds the whole sales receipt in the builder field and sends it to the terminal printer in
     * one job. It uses terminalApi without a null check and reads the printer width set at login.
     * orderCopy adds a bold KOPI header.
     */
    public void printSalesReceipt(Order order, boolean orderCopy) {

        // The shop supplies the name, phone, org number and id printed on the receipt and in the
        // QR value.
        Shop shop = AppConfig.getState().getShop();

        //Print standard receipt text
        Date d = order.getDate() != null ? order.getDate() : new Date();
        String receiptDate = "Dato: " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);
        String receiptTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(d);
        // Orders with remote id 0 print their alternative id; others print their local id.
        String orderNumber = order.getRemoteId() == 0 ? order.getAlternativeId() : String.valueOf(order.getId());

        // A fresh builder per receipt; the helper methods below all append to this field.
        builder = new PrintParameters.Builder();
        builder.ecrId("no.obsavik.mobile.pos");

        if(orderCopy) {

            builder.addPrintElement(new TextPrintElement.Builder()
                    .textAlignment(TextAlignment.Centered)
                    .textStyle(TextStyle.Bold)
                    .text("KOPI")
                    .build()
            );
        }
        builder.addPrintElement(new TextPrintElement.Builder()
                .textAlignment(TextAlignment.Centered)
                .textStyle(TextStyle.Bold)
                .text(shop.getName())
                .build()
        );
        builder.addPrintElement("");

        builder.addPrintElement(new TextPrintElement.Builder()
                .textAlignment(TextAlignment.Centered)
                .text("SALGSKVITTERING")
                .build()
        );
        builder.addPrintElement( "" );

        // Date left-aligned and time right-aligned across the printer width by formatStartEnd.
        builder.addPrintElement(formatStartEnd(receiptDate, receiptTime));
        builder.addPrintElement("Butikk: " + order.getShopId() + " " + shop.getName());
        builder.addPrintElement(formatStartEnd("Tlf: " + shop.getPhone(), "Seller: " + order.getSalesPersonId()));
        builder.addPrintElement("No: " + orderNumber);
        builder.addPrintElement("Org: "+shop.getOrgNo()+"MVA");

        // print customer information
        Customer customer = order.getCustomer();
        // A customer record prints only when its id is non-empty; the free-text name is used only
        // when no customer record exists.
        if (customer != null)
        {
            if (!TextUtils.isEmpty(customer.getId()))
            {
                builder.addPrintElement ("Kunde: " + customer.getId() + " " + customer.getName());
            }

        }
        else if (!TextUtils.isEmpty(order.getCustomerFirstName()) || !TextUtils.isEmpty(order.getCustomerLastName()))
        {
            // Missing name parts print as empty strings, so a first name alone gives "Kunde: Ann "
            // with a trailing space.
            builder.addPrintElement (  "Kunde: " + (TextUtils.isEmpty(order.getCustomerFirstName()) ? "" : order.getCustomerFirstName()) + " " + (TextUtils.isEmpty(order.getCustomerLastName()) ? "" : order.getCustomerLastName()) );
            if (!TextUtils.isEmpty(order.getCustomerMobile()) )
            {
                builder.addPrintElement ("Kunde Tlf: " + order.getCustomerMobile());
            }
        }

        // print table number
        if (order.getTable() > 0)
        {
            builder.addPrintElement ( "Bord: " + order.getTable() + " Avdeling: " + order.getArea() );
        }

        // print device id
        builder.addPrintElement("Enhet: "+Utilities.getDeviceId());
        if (!TextUtils.isEmpty(order.getOurRef()))
        {
            builder.addPrintElement(  "Vår ref: " + order.getOurRef() );
        }
        if (!TextUtils.isEmpty(order.getTheirRef()))
        {
            builder.addPrintElement(  "Deres ref: " + order.getTheirRef() );
        }


        // print Delivery date
        Calendar aCalendar = Calendar.getInstance();
        // Delivery and pickup dates are printed, and BETALT considered, only when they lie more
        // than 30 minutes after now.
        aCalendar.add(Calendar.MINUTE, 30);
        Date thirtyMinutes = aCalendar.getTime();
        if (order.getDeliveryInfo() != null)
        {
            builder.addPrintElement( "" );

            // Four-space indent for the delivery detail lines.
            String leftPaddingTab = String.format("%4s", " ");
			String deliveryCity = order.getDeliveryInfo().getDeliveryCity();
			// The zip is appended only when a city exists, for example "Oslo 0150"; a zip alone is
			// not printed.
			if (!TextUtils.isEmpty(deliveryCity)) {
				deliveryCity += " " + order.getDeliveryInfo().getDeliveryZip();
			}

            if (order.getDeliveryInfo().getShippingMethod() != null)
            {
                String shipping = "Frakt metode: " + order.getDeliveryInfo().getShippingMethod().getName();
                builder.addPrintElement(shipping.toUpperCase());
            }

            // A delivery without a date prints no date, and printIsPaidOrNot returns false for it.
            Date dt = order.getDeliveryInfo().getDeliveryDate();
            if (dt != null)
            {
                String orderDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(dt);
                String orderTime = new SimpleDateFormat("HH:mm", Locale.US).format(dt);
                // only print delivery date if it's after 30 min.
                if (dt.after(thirtyMinutes)) {
                    builder.addPrintElement(new TextPrintElement.Builder()
                            .textStyle(TextStyle.Bold)
                            .textAlignment(TextAlignment.Centered)
                            .text("Leveringsdato:".toUpperCase())
                            .build());
                    builder.addPrintElement(new TextPrintElement.Builder()
                            .textStyle(TextStyle.Bold)
                            .textAlignment(TextAlignment.Centered)
                            .text(orderDate + " " + orderTime)
                            .build());
                }
            }

            // BETALT prints only for a delivery date beyond the 30 minutes with at least one
            // non-invoice payment.
            if (printIsPaidOrNot(dt, thirtyMinutes, order.getPayments())) {
                builder.addPrintElement(new TextPrintElement.Builder()
                        .textStyle(TextStyle.Bold)
                        .textAlignment(TextAlignment.Centered)
                        .text("BETALT")
                        .build());
            }

            if (!TextUtils.isEmpty(order.getDeliveryInfo().getDeliveryAddress()))
            {
                builder.addPrintElement("Leveringsinfo:".toUpperCase());
                builder.addPrintElement((leftPaddingTab + order.getDeliveryInfo().getDeliveryAddress()).toUpperCase());
            }
			if (!TextUtils.isEmpty(deliveryCity)) {
				builder.addPrintElement((leftPaddingTab + deliveryCity).toUpperCase());
			}
            if (!TextUtils.isEmpty(order.getDeliveryInfo().getDeliveryPhone()))
            {
                builder.addPrintElement((leftPaddingTab + order.getDeliveryInfo().getDeliveryPhone()).toUpperCase());
            }
            if (!TextUtils.isEmpty(order.getDeliveryInfo().getDeliveryName()))
            {
                builder.addPrintElement((leftPaddingTab + order.getDeliveryInfo().getDeliveryName()).toUpperCase());
            }
        }

        builder.addPrintElement( "" );

        // print Pickup/Avhent date
        Date pd = order.getPickupDate();
        // Pickup dates follow the same 30-minute rule as delivery dates.
        if (pd != null)
        {
            String orderDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(pd);
            String orderTime = new SimpleDateFormat("HH:mm", Locale.US).format(pd);
            // only print pickup date if it's after 30 min.
            if (pd.after(thirtyMinutes)) {
                builder.addPrintElement(new TextPrintElement.Builder()
                        .textStyle(TextStyle.Bold)
                        .textAlignment(TextAlignment.Centered)
                        .text("Pickup date:".toUpperCase())
                        .build());
                builder.addPrintElement(new TextPrintElement.Builder()
                        .textStyle(TextStyle.Bold)
                        .textAlignment(TextAlignment.Centered)
                        .text(orderDate + " " + orderTime)
                        .build());
            }
        }

        // check for payments if order is paid and print "BETALT" if so
        if (printIsPaidOrNot(pd, thirtyMinutes, order.getPayments())) {
            builder.addPrintElement(new TextPrintElement.Builder()
                    .textStyle(TextStyle.Bold)
                    .textAlignment(TextAlignment.Centered)
                    .text("BETALT")
                    .build());
        }

        AccountManager account = AccountManager.INSTANCE;
        // Optional account-wide header text from the account manager, preceded by a blank line.
        if (!TextUtils.isEmpty(account.getSavedReceiptHeader()))
        {
            builder.addPrintElement( "" );
            builder.addPrintElement( account.getSavedReceiptHeader() );
        }

        builder.addPrintElement( "" );
        addDivider();

        // prepare the order lines
        List<OrderLine> lines = order.getLines();
        // Each order line is printed, then its components with a non-zero total; formatAndAddLine
        // also skips lines that are not printable.
        for (OrderLine line : lines)
        {
            formatAndAddLine (line, true, true, true, false);
            List<OrderLine> components = line.getComponents();
            if(components != null)
            {
                for (OrderLine lc : components)
                {
                    // Zero-total components are skipped here, but their amounts still count in the
                    // VAT block.
                    if (!lc.getLineTotal().isZero())
                    {
                        formatAndAddLine(lc, true, true, true, false);
                    }
                }
            }
        }

        addDivider();

        // Orders with a cleaning number print their note later in bold instead of here.
        if (order.getCleaningNumber() == 0) {
            if (!TextUtils.isEmpty(order.getNote())) {
                // The note is wrapped to the printer width and closed with a dashed line.
                for (String singleLine : wrap(order.getNote(), terminalPrinterLineLength))
                    builder.addPrintElement(singleLine);

                String line = repeat("-", terminalPrinterLineLength);
                builder.addPrintElement(line);
            }
        }

        // print totals
        formatReceiptFooter(order);
        //print receipts...
        if (order.getReceipts() != null && !order.getReceipts().isEmpty()) {
            // Stored payment receipts follow the totals, after a divider.
            builder.addPrintElement("");
            addDivider();
            // The first receipt starts the buffer and later ones are appended after a CRLF, so the
            // joined text has no trailing separator.
            StringBuilder allReceipt = new StringBuilder();
            boolean firstReceipt = true;
            for (Receipt aReceipt : order.getReceipts()) {
                if (firstReceipt) {
                    allReceipt = new StringBuilder(aReceipt.getContent());
                    firstReceipt = false;
                } else {
                    allReceipt.append("\r\n").append(aReceipt.getContent());
                }
            }
            // All stored receipts go out as one print element.
            builder.addPrintElement( allReceipt.toString() );
        }
        // print deposit due date
        if (order.getDepositDue() != null) {
            // A deposit due date prints a centered notice with its expiry date.
            builder.addPrintElement(new TextPrintElement.Builder()
                    .textAlignment(TextAlignment.Centered)
                    .text("Deponering")
                    .build());
            builder.addPrintElement(new TextPrintElement.Builder()
                    .textAlignment(TextAlignment.Centered)
                    .text("Gyldig til: " + new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                            .format(order.getDepositDue()))
                    .build());
        }

        // print qr-code with order number
        builder.addPrintElement(new QrCodePrintElement.Builder()
                .errorCorrection(QrCodeErrorCorrectionType.Medium)
                .value("1O1" + shop.getId() + order.getId())
                .build());

        // print order number as text
        builder.addPrintElement(new TextPrintElement.Builder()
                .textAlignment(TextAlignment.Centered)
                .text("1O1"+shop.getId()+order.getId())
                .build()
        );

        // The same prefixed shop and order id string is printed above as a QR code and as text.
        builder.addPrintElement( "" );
        builder.addPrintElement( "" );

        // print room number if present (hotel implementation)
        if (containsHotelPayment(order) && order.getRoom() != null && order.getRoom().length() > 0)
        {
            // The room line uses the customer record's name when present, otherwise the free-text
            // first and last names.
            String lastName = "";
            if (order.getCustomer() != null)
            {
                lastName = order.getCustomer().getName();
            }
            else
            {
                if (TextUtils.isEmpty(order.getCustomerFirstName()) && TextUtils.isEmpty(order.getCustomerFirstName()))
                {
                    lastName = "";
                }
                else
                {
                    lastName = order.getCustomerFirstName()+" "+order.getCustomerLastName();
                }
            }
			// Printed only when a hotel payment exists and the order has a non-empty room.
			builder.addPrintElement(new TextPrintElement.Builder()
                    .textAlignment(TextAlignment.Centered)
                    .text("Rom: " + order.getRoom() + " " + lastName)
                    .build());

            builder.addPrintElement( "" );
            builder.addPrintElement( "" );
        }

        AccountManager acct = AccountManager.INSTANCE;
        // Optional account-wide footer text followed by two blank lines.
        if (!TextUtils.isEmpty(acct.getSavedReceiptFooter()))
        {
            builder.addPrintElement(acct.getSavedReceiptFooter());
            builder.addPrintElement( "" );
            builder.addPrintElement( "" );
        }

        // take the queue id and clean no and print it if present
        if (order.getCleaningNumber() > 0) {
            // For orders with a cleaning number, the note and the number are printed bold and
            // centered.
            if (order.hasNote()) {
                builder.addPrintElement(new TextPrintElement.Builder()
                        .textAlignment(TextAlignment.Centered)
                        .textStyle(TextStyle.Bold)
                        .text(String.valueOf(order.getNote()))
                        .build());
            }

            builder.addPrintElement(new TextPrintElement.Builder()
                    .textAlignment(TextAlignment.Centered)
                    .textStyle(TextStyle.Bold)
                    .text(String.valueOf(order.getCleaningNumber()))
                    .build());
            builder.addPrintElement( "" );
            builder.addPrintElement( "" );
        }
        // A positive queue number prints a bold "Queue" title with the number below it.
        if (order.getQueueNumber() > 0) {
            // set the queue number string
            builder.addPrintElement(new TextPrintElement.Builder()
                    .textAlignment(TextAlignment.Centered)
                    .textStyle(TextStyle.Bold)
                    .text("Queue")
                    .build());


            builder.addPrintElement(new TextPrintElement.Builder()
                    .textAlignment(TextAlignment.Centered)
                    .textStyle(TextStyle.Bold)
                    .text(String.valueOf(order.getQueueNumber()))
                    .build());

            builder.addPrintElement("");
            builder.addPrintElement("");
        }
        // empty lines before cutting of receipt
        builder.addPrintElement( "" );
        builder.addPrintElement( "" );

        // Print results are not checked; a failed print reports nothing to the caller.
        terminalApi.startTerminalPrint(builder.build(), new PrintResultListener() {
			@Override
			public void onFailure(PrintFailureResult printFailureResult) {

			}

			@Override
			public void onSuccess(PrintResult printResult) {

			}

			@Override
			public void onTimeout(TimeoutReason timeoutReason) {

			}
		});
    }

    /**
     * True only when the date is non-null, lies after the threshold, and at least one payment is
     * not an invoice; an order paid by invoice alone never prints BETALT.
     */
    protected boolean printIsPaidOrNot(Date pd, Date thirtyMinutes, List<Payment> orderPayments) {
        if (pd != null && pd.after(thirtyMinutes)) {
            if (orderPayments != null) {
                for (Payment payment : orderPayments) {
                    if (payment.getType() != Payment.PaymentType.INVOICE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * adds a line to the string builder with the defined line length and ----- format
     */
    private void addDivider() {
        // With a line length of 0 this adds an empty line.
        String line = repeat("-", terminalPrinterLineLength);
        builder.addPrintElement( line );
    }

    /**
     * adds a line to the string builder with the defined line length and mixed format
     */
    protected void addDividerHalfRight() {
        // Indent by one third of the width, then underscores to the end; at 42 characters, 14
        // spaces and 28 underscores.
        int tabStops = terminalPrinterLineLength/3;
        String line = repeat(" ",tabStops)+repeat("_",terminalPrinterLineLength-tabStops);
        builder.addPrintElement( line );
    }

    /**
     * Formats as "quantity | text | total" and adds a printer line.
     *
     * @param line            OrderLine bean
     * @param includeQuantity true for including the quantity of the order line
     * @param includeDiscount true for including discount details
     * @param includeTotal    true for including the total amount for the order line
     * @param includeLineDescription true for including the product description
     */
    private void formatAndAddLine(OrderLine line , boolean includeQuantity, boolean includeDiscount, boolean includeTotal, boolean includeLineDescription)
    {
        // Non-printable lines print nothing, but their totals may be folded into their parent's
        // total below.
        if(line.isPrintable())
        {
            // The shown total includes every non-printable component, so hidden add-ons appear in
            // the parent's price.
            Decimal lineTotal = line.getLineTotal();
            if(line.getComponents() != null)
            {
                for(OrderLine component : line.getComponents())
                {
                    if(!component.isPrintable())
                    {
                        lineTotal = lineTotal.add(component.getLineTotal());
                    }
                }
            }

            // Columns are 9 characters for quantity and 9 for total, or 16 for discount plus
            // total; at 42 characters the text column is 24, or 17 with a discount.
            int maxLength1 = terminalPrinterLineLength - 9/*qty*/ - 9/*total*/;
            int maxLength2 = terminalPrinterLineLength - 9/*qty*/ - 16/*discount and total*/;

            // Without a total, the text column takes over the 9 total characters.
            String simpleLineFormat = includeTotal ?
                    "%-" + 9 + "s%-" + (maxLength1) + "s%" + 9 + "s" :
                    "%-" + 9 + "s%-" + (maxLength1 + 9) + "s";
            String discountLineFormat = "%-" + 9 + "s%-" + (maxLength2) + "s%" + 16 + "s";
            // Quantity uses Decimal's own toString format.
            String qtyStr = includeQuantity ? line.getQuantity().toString() : "";

            // A discount prints only when requested and its amount is set and non-zero.
            boolean hasDiscount = includeDiscount
                    && line.getDiscountAmount() != null
                    && !line.getDiscountAmount().isEqual(Decimal.ZERO);

            // width of the text column
            int textLength = hasDiscount ? maxLength2 : maxLength1;

            // multiline rendering
            List<String> lines = wrap(line.getText(), textLength);
            // Only the first wrapped row carries quantity and amounts; continuation rows leave
            // those columns blank.
            for(int i = 0; i < lines.size(); i++)
            {
                String formattedLine;
                if(i == 0) {
                    if (hasDiscount)
                    {
                        // A percent discount prints as a negated whole percent, for example 10 as
                        // "-10%"; an amount discount prints its negated amount; the line total
                        // follows after a space.
                        String discountString = (line.getDiscount().getType() == Discount.TYPE_PERCENT ?
                                line.getDiscount().getPercent().multiply(Decimal.make(-1.0)).toInteger() + "%" :
                                line.getDiscount().getAmount().multiply(Decimal.make(-1.0)).toString())
                                + " " + lineTotal.toString();
                        formattedLine = String.format(discountLineFormat, qtyStr, lines.get(i), discountString);
                    }
                    else
                    {
                        formattedLine = includeTotal ?
                                String.format(simpleLineFormat, qtyStr, lines.get(i), lineTotal.toString()) :
                                String.format(simpleLineFormat, qtyStr, lines.get(i));
                    }
                }
                else
                {
                    // Continuation rows pass an empty total; String.format ignores the extra
                    // argument when the format has no total column.
                    formattedLine = includeTotal ?
                            String.format(simpleLineFormat, "", lines.get(i), "") :
                            String.format(simpleLineFormat, "", lines.get(i));
                }
                builder.addPrintElement(formattedLine);
            }
            // Descriptions are wrapped in parentheses at the text width; the receipt code above
            // always passes false.
            if (includeLineDescription && line.getProduct().getDescription() != null && line.getProduct().getDescription().trim().length() > 0) {
                lines = wrap("(" + line.getProduct().getDescription().trim() + ")", textLength);
                for(int i = 0; i < lines.size(); i++) {
                    String formattedLine;
                    formattedLine = includeTotal ?
                            String.format(simpleLineFormat, "", lines.get(i), "") :
                            String.format(simpleLineFormat, "", lines.get(i));
                    builder.addPrintElement(formattedLine);
                }
            }
            // print line note if present
            if (!TextUtils.isEmpty(line.getNote()))
            {
                // Notes wrap at the no-discount width and print upper-cased under the line.
                lines = wrap(line.getNote(), maxLength1);
                for (int i = 0; i < lines.size(); i++) {
                    String formattedLine = String.format(simpleLineFormat, "", lines.get(i).toUpperCase(), "");
                    builder.addPrintElement(formattedLine);
                }
            }
        }
    }

    /**
     * generates totals block for the printer receipt
     * @param order     order bean containing payments, discount, totals...
     */
    private void formatReceiptFooter(Order order)
    {
        // The discount total counts each line's discount and, only for lines with a non-null
        // discount, their components' discounts.
        Decimal discountTotal = Decimal.ZERO;
		List<OrderLine> lines = order.getLines();
		for (OrderLine line : lines)
        {
            if (line.getDiscountAmount()!= null)
            {
                discountTotal = discountTotal.add(line.getDiscountAmount());
                List<OrderLine> components = line.getComponents();
                if (components != null)
                {
                    for (OrderLine c : components) {
                        discountTotal = discountTotal.add(c.getDiscountAmount());
                    }
                }
            }
		}

		// The total discount is printed negated, and only when it is non-zero.
		if(!discountTotal.isZero())
		{
			builder.addPrintElement( formatStartEnd("Total rabatt: ",discountTotal.multiply(Decimal.make(-1.0)).toString()) );
			addDivider();
		}

		String total = "Total: ";

		// Bold total from order.getAmount(false), with label and amount at opposite edges.
		builder.addPrintElement(new TextPrintElement.Builder()
				.textStyle(TextStyle.Bold)
				.text(formatStartEnd(total, order.getAmount(false).toString()))
				.build()
		);
		// Separates the total from the per-payment rows.
		addDividerHalfRight();

		// One row per payment: type name on the left, amount on the right; getPayments must not be
		// null here.
		for (Payment billPayment : order.getPayments())
		{
            builder.addPrintElement(formatStartEnd(getPaymentTypeString(billPayment), getPaymentAmountString(billPayment)));
		}
		builder.addPrintElement("");

		// Change is printed before the VAT summary.
		formatChangeBlock(order);
		formatVATBlock(order);
        builder.addPrintElement( "" );
	}

    /**
     * formats VAT footer information
     */
	private void formatVATBlock(Order order)
	{
        builder.addPrintElement(MainActivity.getInstance().getString(R.string.specify_vat));

        // Two equal columns of a third of the width; the third takes the remainder, so 32 gives
        // "%-10s%10s%12s".
        int vatColumnLength = terminalPrinterLineLength / 3;
        String vatCellFormat = "%-"+vatColumnLength+"s%"+vatColumnLength+"s%"+(terminalPrinterLineLength-vatColumnLength*2)+"s";

        builder.addPrintElement(String.format(vatCellFormat,
                MainActivity.getInstance().getString(R.string.vat_rate),
                "Varekjøp",
                MainActivity.getInstance().getString(R.string.vat)
        ));

        // Groups arrive sorted by rate, and the net and VAT sums are totalled across them for the
        // summary row.
        Collection<VatGroup> vatGroups = calculateVATForOrderLines(order);
        Decimal sumWithoutVat = Decimal.ZERO;
        Decimal sumVat = Decimal.ZERO;
        for(VatGroup vg : vatGroups)
        {
            sumWithoutVat = sumWithoutVat.add(vg.getSumWithoutVat());
            sumVat = sumVat.add(vg.getSumVat());

            String vatRateStr = vg.getVatPercent().toString()+"%";
            String sumWithoutVatStr = vg.getSumWithoutVat().toString();
            String sumVatStr = vg.getSumVat().toString();

            builder.addPrintElement(String.format(vatCellFormat, vatRateStr, sumWithoutVatStr, sumVatStr));
        }
        // Single rule under the last two columns before the totals, a double rule after them.
        builder.addPrintElement(repeat(" ", vatColumnLength) + repeat("-", terminalPrinterLineLength-vatColumnLength));
        builder.addPrintElement(String.format(vatCellFormat,
                MainActivity.getInstance().getString(R.string.total_vat),
                sumWithoutVat.toString(),
                sumVat.toString()
        ));
        builder.addPrintElement(repeat(" ", vatColumnLength) + repeat("=", terminalPrinterLineLength-vatColumnLength));
	}

    /**
     * creates VAT groups for all order lines and sums the amount without VAT and the VAT for each group
     * @param order     order bean containing the lines
     * @return          VAT groups sorted by VAT percent
     */
    private Collection<VatGroup> calculateVATForOrderLines(Order order) {

        // Keyed by the VAT percent as a double, so lines with the same rate share one group.
        HashMap<Double, VatGroup> vatGroups = new HashMap<>();

        List<OrderLine> lines = order.getLines();
        for (OrderLine line : lines)
        {
            // Components are added whether printable or zero-total, unlike the printed lines.
            updateVatGroups(line, vatGroups);
            List<OrderLine> components = line.getComponents();
            if (components != null) {
                for (OrderLine component : components) {
                    updateVatGroups(component, vatGroups);
                }
            }
        }

        ArrayList<VatGroup> values = new ArrayList<>(vatGroups.values());
        // Ascending by VAT percent, so for example 12% prints before 25%.
        Collections.sort(values, (vatGroup, vatGroup1) -> vatGroup.getVatPercent().compareTo(vatGroup1.getVatPercent()));
        return values;
    }

    private void updateVatGroups(OrderLine line, HashMap<Double, VatGroup> vatGroups) {
                // The net amount is the line total minus its VAT; for example a total of 125 with
                // VAT 25 adds 100 net and 25 VAT to the group for that rate.
                updateVatGroups(line.getLineTotal().subtract(line.getVatAmount()), line.getVatPercent().toDouble(), line.getVatAmount(), vatGroups);
    }

    private void updateVatGroups(Decimal sumWithoutVat, double vatPercent, Decimal vatAmount, HashMap<Double, VatGroup> vatGroups) {

        // Creates the group the first time a rate is seen, then hands both amounts to the group's
        // add.
        VatGroup vatGroup = vatGroups.get(vatPercent);
        if (vatGroup == null)
        {
            vatGroup = new VatGroup();
            vatGroup.setVatPercent(vatPercent);
            vatGroups.put(vatPercent, vatGroup);
        }

        vatGroup.add(sumWithoutVat, vatAmount);
    }

    /**
     * formats change amount
     */
	private void formatChangeBlock(Order order)
	{
        // Only a positive change amount is printed.
        if (order.getChange() != null && order.getChange().isPositive())
        {
            builder.addPrintElement(formatStartEnd(MainActivity.getInstance().getString(R.string.change), order.getChange().toString()));
        }
	}

    /**
     * True as soon as any payment is of hotel type; a null payment list gives false.
     */
    protected boolean containsHotelPayment(Order order) {
        if (order.getPayments()!=null) {
            for (Payment aPayment : order.getPayments()) {
                if (aPayment.getType() == Payment.PaymentType.HOTEL)
                    return true;
            }
        }
        return false;
    }

    /**
	 * helper method translating the payment code to a payment string.
	 * @param p			payment object
	 * @return	the payment string, "Unknown payment type" if code is unknown
	 */
    protected String getPaymentTypeString(Payment p) {
        // Gift card, SK gift card and SK coupon all share one label.
        switch (p.getType()) {
            case CASH:
                return MainActivity.getInstance().getString(R.string.cash);
            case CARD:
                return MainActivity.getInstance().getString(R.string.card);
            case GIFT_CARD:
            case SK_GIFTCARD:
            case SK_COUPON:
                return MainActivity.getInstance().getString(R.string.gift_card);
            case TIP:
                return MainActivity.getInstance().getString(R.string.tip);
            case INVOICE:
                return MainActivity.getInstance().getString(R.string.invoice);
            case EXTERNAL_GIFTCARD:
                return MainActivity.getInstance().getString(R.string.external_giftcard);
            case BONUS:
                return MainActivity.getInstance().getString(R.string.bonus);
            case CHEQUE:
                return MainActivity.getInstance().getString(R.string.cheque);
            case CASHBACK:
                return MainActivity.getInstance().getString(R.string.cashback);
            case CURRENCY:
                // Currency payments add the currency id in parentheses after the label.
                return MainActivity.getInstance().getString(R.string.currency) + " (" + p.getCurrencyId() + ")";
            case VIPPS:
                return MainActivity.getInstance().getString(R.string.vipps);
            case SWISH:
                return MainActivity.getInstance().getString(R.string.swish);
            case HOTEL:
                return MainActivity.getInstance().getString(R.string.hotel);
            case KLARNA:
                return "Klarna";
            case MANUAL_CARD:
                return "Manual Card";
			case CUSTOM:
				// Custom payments print their own type name, or "-" when none is set.
				return p.getTypeName() != null ? p.getTypeName() : "-";
            default:
                return "Unknown payment type";
        }
	}

    /**
	 * helper method formatting the payment amount, where currency payments have the foreign currency amount
	 * @param p				payment object
	 * @return				the amount as string
	 */
    protected String getPaymentAmountString(Payment p) {
        String amount;

        // Currency payments show the foreign amount; all others show the amount.
        if (p.getType() == Payment.PaymentType.CURRENCY)
            amount = p.getAmountInCurrency().toString();
        else
            amount = p.getAmount().toString();
        return amount;
    }

    /**
     * <p> formats text with leading and trailing values</p>
     * <p>  example <br>
     *        Text Column One    | End Part
     *        Text Column Other  | Text Right Aligned
     *    </p>
     * @param startColumnValue  text to display at beginning
     * @param endColumnValue    text to display at the end
     * @return string with leading and trailing values displayed at text sides.
     */
    protected String formatStartEnd(String startColumnValue, String endColumnValue) {

        try
        {
            // Null or empty values become empty strings so the length checks below do not throw.
            if(TextUtils.isEmpty(startColumnValue)) startColumnValue = "";
            if(TextUtils.isEmpty(endColumnValue)) endColumnValue = "";
            // find size requirements for both columns
            int startLength = (int) Math.ceil(terminalPrinterLineLength / 2f);
            // Each column starts as half the width rounded up; at 32 characters, 16 and 16.
            int endLength = startLength;
            // adjust column length
            if(startColumnValue.length() > startLength && endColumnValue.length() < startLength)
            {
                // A long start and short end: the end column shrinks to its text, for example 20
                // and 5 characters at 32 give 27 and 5.
                endLength = endColumnValue.length();
                startLength = terminalPrinterLineLength - endLength;
            }
            else if(startColumnValue.length() < startLength && endColumnValue.length() > startLength)
            {
                // The mirror case: a short start gives its spare width to the end column.
                startLength = startColumnValue.length();
                endLength = terminalPrinterLineLength - startLength;
            }
            // Rounding up can overshoot odd widths; at 33, 17 and 17 exceed the width by 1, so the
            // end column drops to 16.
            if(startLength + endLength > terminalPrinterLineLength)
            {
                // The excess is taken from the end column first, then the start column.
                int maxExceeded = startLength + endLength - terminalPrinterLineLength;
                if(endLength > maxExceeded)
                    endLength = endLength - maxExceeded;
                else if(startLength > maxExceeded)
                    startLength = startLength - maxExceeded;
            }

            // A zero-width column is left out of the pattern; String.format does not truncate, so
            // values longer than their column still overflow the line.
            String lineFormat;
            if (startLength > 0 && endLength > 0)
                lineFormat = "%-" + startLength + "s%" + endLength + "s";
            else if (startLength == 0)
                lineFormat = "%-" + endLength + "s";
            else if (endLength == 0)
                lineFormat = "%-" + startLength + "s";
            else
                lineFormat = "";

            // Any formatting exception falls through to the catch, and the method then returns an
            // empty string.
            return String.format(lineFormat, startColumnValue, endColumnValue);
        }
        catch (Exception e)
        {
        }

        return "";
    }

    /**
     * Builds the repeated string by doubling copies inside one char array.
     */
    protected static String repeat(String text, int times) {
        // A count of 0 returns "" and a count of 1 returns the text unchanged.
        if (times <= 1)
            return times == 0 ? "" : text;

        int len = text.length();
        // The product is computed in long so an int overflow is detected instead of silently
        // wrapping.
        long longSize = (long) len * (long) times;
        int size = (int) longSize;
        if ((long) size != longSize)
            throw new ArrayIndexOutOfBoundsException(
                    "Required array size too large: " + longSize);

        char[] array = new char[size];
        // Seed the array with one copy of the text.
        text.getChars(0, len, array, 0);
        int n;
        // Each pass doubles the filled prefix; for "-" five times, the filled part grows 1, 2, 4.
        for (n = len; n < size - n; n <<= 1)
            System.arraycopy(array, 0, array, n, n);
        // Copies the remaining tail; in the example, one more character fills index 4.
        System.arraycopy(array, 0, array, n, size - n);
        return new String(array);
    }

    /**
     * Public wrap keeps overlong words whole instead of cutting them.
     */
    protected List<String> wrap(String text, int limit) {
        return wrap(text, limit, false);
    }

    /**
     * Returns display lines no wider than limit where spaces allow; null text gives an empty list.
     */
    private List<String> wrap(String text, int limit, boolean splitLongLines) {
        List<String> wrappedLines = new ArrayList<>();
        if(text == null) return wrappedLines;

        // Existing line breaks are kept; each segment is wrapped on its own.
        String[] lines = text.split("\n");	// If text contains line breaks
        for (String line:lines) {
            // Short segments are kept untrimmed, including empty ones.
            if (line.length() <=  limit) {
                wrappedLines.add(line);
                continue;
            }

            // Greedy word wrap; at limit 10, "alpha beta gamma" becomes "alpha beta" and "gamma".
            if (line.contains(" ")) {
                // do split words
                String[] words = line.split(" ");
                String nextLine = "";
                for (String word : words) {
                    // Words are joined with a leading space, which the trim on output removes.
                    if (nextLine.length() + word.length() <= limit) {
                        nextLine = nextLine + " " + word;
                    } else {
                        // The full line is emitted and the word that did not fit starts the next
                        // one.
                        wrappedLines.add(nextLine.trim());
                        nextLine = word;
                    }
                }

                // Flush the last partial line.
                if(!TextUtils.isEmpty(nextLine))
                    wrappedLines.add(nextLine.trim());
                continue;
            }

            // A segment without spaces is cut into fixed pieces only when requested.
            if (splitLongLines) {
                wrappedLines = splitEqually(line, limit);
                continue;
            }
            // Otherwise a segment without spaces stays whole even past the limit.
            wrappedLines.add(line.trim());
        }
        return wrappedLines;
    }

    /**
     * Split line text
     * @param text		text to split
     * @param size		size in chars
     * @return			the parts of the text
     */
    private List<String> splitEqually(String text, int size) {
        // Capacity is the number of pieces, the length divided by size rounded up.
        List<String> ret = new ArrayList<>((text.length() + size - 1) / size);
        // Fixed-size pieces with a shorter last one; "abcdefg" at size 3 gives "abc", "def" and
        // "g".
        for (int start = 0; start < text.length(); start += size) {
            ret.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return ret;
    }
}
