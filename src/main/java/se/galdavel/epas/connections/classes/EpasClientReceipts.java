package se.galdavel.epas.connections.classes;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import se.galdavel.epas.responses.SimpleResponse;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.Utils;
import se.galdavel.epas.utils.export.Pair;

/**
 * This class will handle messages that are related to printing out something in the device.
 */
public class EpasClientReceipts
{
	// App scheduler is kept to send messages back to the main app
	private EpasClientHandler mAppScheduler = null;

	/**
	 * Constructor that takes in the app scheduler used to dispatch print actions.
	 *
	 * @param appScheduler Callback to main app
	 */
	public EpasClientReceipts(EpasClientHandler appScheduler)
	{
		// All parsed print output is handed to this scheduler, which must not be null once a print
		// request arrives.
		mAppScheduler = appScheduler;
	}

	/**
	 * Handles an EPAS print request. A plain text message is dispatched as a report,
	 * otherwise the receipt data is parsed and dispatched as a receipt.
	 *
	 * @param m the print request message
	 */
	public void handlePrintRequest(EpasMessage m)
	{
		// Used only as the outer instance for creating the inner data objects below; the receipt
		// that is dispatched is built in data.
		ReceiptData receipt = new ReceiptData();

		if (m != null) {
			// Only REQUEST messages are printed; responses and other types are ignored without
			// logging.
			if (m.mMsgType == EpasDefinitions.MessageType.REQUEST) {
				// If message is available we will print it in plain text
				if (m.elementExists("Message")) {
					String message = m.elementValue("Message");
					// An empty or missing message text produces no print action at all.
					if (StringUtils.isNoneEmpty(message)) {
						mAppScheduler.wrapAction(Utils.ActionType.PRINT_REPORT, message);
					}
				} else {
					// Any document qualifier other than CashierReceipt is treated as a cardholder
					// receipt.
					ReceiptData data = new ReceiptData();

					// determine the receipt version based on the document qualifier in the print output
					if (m.elementIs("PrintOutput.DocumentQualifier", "CashierReceipt")) {
						data.setVersion(ReceiptVersion.MERCHANT);
					} else {
						data.setVersion(ReceiptVersion.CARDHOLDER);
					}

					// parse the transaction status to an enum
					String status = m.elementValue("Transaction.Status");
					// Any status other than AUTHORISED or CANCELLED, including an unknown one, is
					// treated as a decline.
					if (status.equalsIgnoreCase("AUTHORISED")) {
						data.setTransactionOutcome(TransactionOutcome.APPROVED);
					} else if (status.equalsIgnoreCase("CANCELLED")) {
						data.setTransactionOutcome(TransactionOutcome.CANCELLED);
					} else {
						data.setTransactionOutcome(TransactionOutcome.DECLINED);
					}

					// assign the name of the bank / acquirer agent
					data.setBankAgent(m.elementValue("BankAgentName"));

					// copy the acquirer reference
					data.setAcquirerReference(m.elementValue("AcquirerReference"));

					// assign the terminal and operator id
					data.setTerminalId(m.elementValue("TerminalId"));
					data.setOperatorId(m.elementValue("OperatorId"));

					// handle the denial reason if included
					String denialReason = m.elementValue("Transaction.DenialReason");
					if (StringUtils.isNoneEmpty(denialReason)) {
						data.mTranslations.put(ReceiptData.TranslatedTextId.DENIAL_REASON, denialReason);
					}

					// handle the transaction information
					if (m.containerExists("TransactionData")) {
						// Inner classes need an enclosing ReceiptData instance, which the receipt
						// object provides.
						data.mTransaction = receipt.new TransactionData();

						// copy the transaction type
						String txnType = m.elementValue("TransactionData.Type");
						// Transaction types not listed below keep the UNKNOWN value.
						data.mTransaction.mTxnType = TransactionType.UNKNOWN;
						if (txnType.equalsIgnoreCase("Debit")) {
							data.mTransaction.mTxnType = TransactionType.PURCHASE;
						} else if (txnType.equalsIgnoreCase("Credit")) {
							data.mTransaction.mTxnType = TransactionType.REFUND;
						} else if (txnType.equalsIgnoreCase("CashAdvance")) {
							data.mTransaction.mTxnType = TransactionType.CASH_ADVANCE;
						} else if (txnType.equalsIgnoreCase("ReverseDebit")) {
							data.mTransaction.mTxnType = TransactionType.PURCHASE_REVERSAL;
						} else if (txnType.equalsIgnoreCase("ReverseCredit")) {
							data.mTransaction.mTxnType = TransactionType.REFUND_REVERSAL;
						}

						// copy the currency code of the transaction
						data.mTransaction.mIsoCurrencyCode = m.elementValue("TransactionData.CurrencyCode");

						// copy the transaction date / time
						OffsetDateTime dt = OffsetDateTime.now();
						// The pattern expects one fractional second digit and an offset, e.g.
						// 2000-01-31T12:00:00.5+01:00; on failure the current time is used so the
						// receipt still prints.
						try {
							dt = OffsetDateTime.parse(
									m.elementValue("TransactionData.DateTime"),
									DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx")
							);
						} catch (Exception ex) {
							Logger.Error("Unable to parse transaction date / time from EPAS print request: " + ex.toString());
							dt = OffsetDateTime.now();
						}
						data.mTransaction.mTimestamp = dt;

						// copy the transaction reference
						data.mTransaction.mReference = m.elementValue("TransactionData.ReferenceNumber");

						// copy the transaction net amount
						data.mTransaction.mNetAmount = m.parseAmount("TransactionData.Amount");

						// copy the transaction vat
						data.mTransaction.mVat = m.parseAmount("TransactionData.Vat");

						// copy the transaction cashback
						data.mTransaction.mCashback = m.parseAmount("TransactionData.CashBack");

						// copy the transaction tip amount
						data.mTransaction.mTip = m.parseAmount("TransactionData.Gratuity");

						// copy the transaction cash advance charge amount
						data.mTransaction.mAdditionalCharges = m.parseAmount("TransactionData.CashAdvanceCharge");

						// copy the transaction total amount
						data.mTransaction.mTotal = m.parseAmount("TransactionData.Total");

						// copy the transaction alternative payment method
						data.mTransaction.mAlternativePaymentMethod = m.elementValue("ExtAuth.Name");
					}

					// handle merchant specific information
					if (m.containerExists("MerchantData")) {
						data.mMerchantDetails = receipt.new MerchantData();
						data.mMerchantDetails.mName = m.elementValue("MerchantData.Name");
						data.mMerchantDetails.mAddress = m.elementValue("MerchantData.Address");
						data.mMerchantDetails.mCity = m.elementValue("MerchantData.City");
						data.mMerchantDetails.mZip = m.elementValue("MerchantData.ZipCode");
						data.mMerchantDetails.mPhoneNumber = m.elementValue("MerchantData.PhoneNumber");
						data.mMerchantDetails.mOrganisationNumber = m.elementValue("MerchantData.OrganisationNumber");
					}

					// handle the authorisation data
					char posEntryMode = 0;
					if (m.containerExists("AuthorisationData")) {
						data.mAuthorisation = receipt.new AuthorisationData();

						data.mAuthorisation.mApprovalCode = m.elementValue("AuthorisationData.ApprovalCode");
						data.mAuthorisation.mResponseCode = m.elementValue("AuthorisationData.ResponseCode");
						data.mAuthorisation.mFinancialInstitution = m.elementValue("AuthorisationData.FinancialInstitution");
						data.mAuthorisation.mVerifiedByDevice = "true".equalsIgnoreCase(m.elementValue("AuthorisationData.VerifiedByDevice"));

						try {
							// The lookups return null for a character that is not in the matching
							// enum, so these fields may be null.
							data.mAuthorisation.mResponder = AuthorisingEntity.getEnumByConstantValue(m.elementChar("AuthorisationData.Responder"));
							data.mAuthorisation.mChannel = AuthorisationChannel.getEnumByConstantValue(m.elementChar("AuthorisationData.Channel"));
							data.mAuthorisation.mCardholderVerificationMethod = VerificationMethod.getEnumByConstantValue(m.elementChar("AuthorisationData.IdMethod"));
							// Read last in this block, so an exception in an earlier lookup leaves
							// posEntryMode at zero.
							posEntryMode = m.elementChar("AuthorisationData.PosEntryMode");
						} catch (Exception ex) {
							Logger.Error("Failed to parse authorisation data elements: " + ex.getMessage());
						}
					}

					// handle the card data
					if (m.containerExists("CardData")) {
						data.mCard = receipt.new CardData();

						data.mCard.mCardName = m.elementValue("CardData.Name");
						data.mCard.mMaskedCardNumber = m.elementValue("CardData.MaskedPan");

						// Must run after the authorisation block, since posEntryMode is only set
						// there.
						if (posEntryMode == 0) {
							data.mCard.mCardPresentation = EntryMethod.UNKNOWN;
						} else {
							// A character not in EntryMethod yields null here rather than UNKNOWN.
							data.mCard.mCardPresentation = EntryMethod.getEnumByConstantValue(posEntryMode);
						}

						data.mCard.mPaymentCode = m.elementValue("CardData.PaymentCode");
					}

					// handle emv information for contactless / chip
					if (m.containerExists("EmvData")) {
						data.mEMV = receipt.new EmvData();

						data.mEMV.mApplicationId = m.elementValue("EmvData.ApplicationId");
						data.mEMV.mTerminalVerificationResults = m.elementValue("EmvData.Tvr");
						data.mEMV.mTransactionStatusIndicator = m.elementValue("EmvData.Tsi");
					}

					// handle dcc information
					if (m.containerExists("DCC")) {
						data.mDCC = receipt.new DccData();

						// copy the dcc provider
						data.mDCC.mProvider = m.elementValue("DCC.Provider");

						// copy the dcc conversion rate
						Pair<Boolean, Double> res = SimpleResponse.parseAmount(m.elementValue("DCC.Rate"));
						// On a failed parse the rate keeps its previous value and only an error is
						// logged.
						if (res.getKey()) {
							data.mDCC.mRate = res.getValue();
						} else {
							Logger.Error("Unable to parse DCC conversion rate from EPAS print request");
						}

						// copy the dcc rate source
						data.mDCC.mSource = m.elementValue("DCC.Source");

						// copy the dcc rate conversion date / time
						try {
							// Parsed with the ISO local format, so no offset is expected; on
							// failure the current time is used.
							data.mDCC.mRateTimestamp = LocalDateTime.parse(m.elementValue("DCC.DateTime"));
						} catch (Exception ex) {
							Logger.Error("Unable to parse DCC conversion date / time from EPAS print request: " + ex.toString());
							data.mDCC.mRateTimestamp = LocalDateTime.now();
						}

						// copy the dcc amount in the converted currency
						res = SimpleResponse.parseAmount(m.elementValue("DCC.Amount"));
						if (res.getKey()) {
							data.mDCC.mAmount = res.getValue();
						} else {
							Logger.Error("Unable to parse DCC converted amount from EPAS print request");
						}

						// copy the dcc iso currency number (usd = 840 etc)
						try {
							data.mDCC.mIsoCurrencyNumber = Integer.parseInt(m.elementValue("DCC.CurrencyNum"));
						} catch (Exception ex) {
							Logger.Error(ex.toString() + " Unable to parse DCC currency number from EPAS print request");
						}

						// copy the iso currency alpha code string
						data.mDCC.mIsoCurrencyCode = m.elementValue("DCC.CurrencyCode");

						// copy the dcc exponent
						try {
							data.mDCC.mExponent = Integer.parseInt(m.elementValue("DCC.Exponent"));
						} catch (Exception ex) {
							Logger.Error(ex.toString() + " Unable to parse DCC exponent from EPAS print request");
						}

						// copy the dcc markup amount
						res = SimpleResponse.parseAmount(m.elementValue("DCC.MarkUp"));
						if (res.getKey()) {
							data.mDCC.mMarkUp = res.getValue();
						} else {
							Logger.Error("Unable to parse DCC conversion markup from EPAS print request");
						}

						// copy the dcc markup description
						data.mDCC.mMarkUpDescription = m.elementValue("DCC.MarkUpDescription");

						// copy the dcc converted tip amount
						res = SimpleResponse.parseAmount(m.elementValue("DCC.Gratuity"));
						if (res.getKey()) {
							data.mDCC.mTip = res.getValue();
						} else {
							Logger.Error("Unable to parse DCC converted tip amount from EPAS print request");
						}

						// copy the dcc card scheme information
						data.mDCC.mCardScheme = m.elementValue("DCC.Scheme");

						// copy the dcc disclaimer
						data.mDCC.mDisclaimer = m.elementValue("DCC.Disclaimer");
					}

					// Dispatched even when optional sections are absent, so those fields may be
					// null for the receiver.
					mAppScheduler.wrapAction(Utils.ActionType.PRINT_RECEIPT, data);
				}
			}
		}
	}

	public enum ReceiptVersion
	{MERCHANT, CARDHOLDER}

	public enum TransactionOutcome
	{APPROVED, DECLINED, CANCELLED}

	public enum TransactionType
	{UNKNOWN, PURCHASE, REFUND, CASH_ADVANCE, PURCHASE_REVERSAL, REFUND_REVERSAL}

	public enum AuthorisingEntity
	{
		DPC0('0'),
		LOCAL_DEVICE('1'),
		DPC3('3'),
		DPC4('4'),
		CARD_ISSUER('5'),
		INTERCHANGE_INTERFACE('6'),
		INTERCHANGE_VISA_EPSS('7'),
		MERCHANT('9'),
		MANUAL_ENTRY('M'),
		DECLINED_BEFORE_AUTH('-');

		/**
		 * Built once when the enum loads; each constant character must be unique or a later
		 * constant would replace an earlier one.
		 */
		private static final Map<Character, AuthorisingEntity> mLookup = new HashMap<Character, AuthorisingEntity>();
		static {
			for (AuthorisingEntity a : AuthorisingEntity.values()) {
				mLookup.put(a.value, a);
			}
		}
		public final char value;
		AuthorisingEntity(char value)
		{
			this.value = value;
		}
		public static AuthorisingEntity getEnumByConstantValue(char value)
		{
			// Returns null for a character that has no constant.
			return mLookup.get(value);
		}
	}

	public enum AuthorisationChannel
	{
		ONLINE('1'),
		OFFLINE('2'),
		PHONE('4'),
		NONE('5'),
		DECLINED_BEFORE_AUTH('-');

		/**
		 * Built once when the enum loads; each character maps to one constant.
		 */
		private static final Map<Character, AuthorisationChannel> mLookup = new HashMap<Character, AuthorisationChannel>();
		static {
			for (AuthorisationChannel a : AuthorisationChannel.values()) {
				mLookup.put(a.value, a);
			}
		}
		public final char value;
		AuthorisationChannel(char value)
		{
			this.value = value;
		}
		public static AuthorisationChannel getEnumByConstantValue(char value)
		{
			// Returns null for a character that has no constant.
			return mLookup.get(value);
		}
	}

	public enum VerificationMethod
	{
		SIGNATURE('@'),
		PIN_ONLINE('A'),
		PIN_OFFLINE('a'),
		NO_VERIFICATION('-'),
		NO_CVM('/'),
		CVM_FAILED(' '),
		COMBINED('b'),
		CONSUMER_DEVICE('%');

		/**
		 * Built once when the enum loads; the space character is a valid key for CVM_FAILED.
		 */
		private static final Map<Character, VerificationMethod> mLookup = new HashMap<Character, VerificationMethod>();
		static {
			for (VerificationMethod a : VerificationMethod.values()) {
				mLookup.put(a.value, a);
			}
		}
		public final char value;
		VerificationMethod(char value)
		{
			this.value = value;
		}
		public static VerificationMethod getEnumByConstantValue(char value)
		{
			// Returns null for a character that has no constant.
			return mLookup.get(value);
		}
	}

	public enum EntryMethod
	{
		CHIP_INSERTED('C'),
		SWIPED('D'),
		MANUAL('T'),
		CONTACTLESS('K'),
		UNKNOWN('?');

		/**
		 * Built once when the enum loads; UNKNOWN is only returned for the '?' character.
		 */
		private static final Map<Character, EntryMethod> mLookup = new HashMap<Character, EntryMethod>();
		static {
			for (EntryMethod a : EntryMethod.values()) {
				mLookup.put(a.value, a);
			}
		}
		public final char value;
		EntryMethod(char value)
		{
			this.value = value;
		}
		public static EntryMethod getEnumByConstantValue(char value)
		{
			// Returns null for a character that has no constant.
			return mLookup.get(value);
		}
	}
}
