package se.galdavel.epas.connections.classes;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import se.galdavel.epas.connections.classes.EpasClientReceipts.AuthorisationChannel;
import se.galdavel.epas.connections.classes.EpasClientReceipts.AuthorisingEntity;
import se.galdavel.epas.connections.classes.EpasClientReceipts.EntryMethod;
import se.galdavel.epas.connections.classes.EpasClientReceipts.ReceiptVersion;
import se.galdavel.epas.connections.classes.EpasClientReceipts.TransactionOutcome;
import se.galdavel.epas.connections.classes.EpasClientReceipts.TransactionType;
import se.galdavel.epas.connections.classes.EpasClientReceipts.VerificationMethod;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.StringLibrary;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.Utils;

/** Helper class to store and format all receipt data.
 */
public class ReceiptData {

    /** Identifiers of translatable text.
     */
    public enum TranslatedTextId {
        OUTCOME,                    //!< Transaction outcome
        DENIAL_REASON,              //!< Reason for denial
        TRANSACTION_TYPE,           //!< Transaction type
        PIN_USED,                   //!< PIN was entered by cardholder
        SIGN,                       //!< Cardholder is required to sign
        CONTACTLESS,                //!< Transaction was completed using Contactless entry
        VERIFIED_BY_DEVICE,         //!< Cardholder verification was performed by device
        REFERENCE_NUMBER,           //!< Reference number
        ORGANISATION_NUMBER,        //!< Organisation number
        CASHIER_ID,                 //!< Cashier no
        CASHIER_SIGNATURE,          //!< Signature of cashier
        CASHIER_NAME,               //!< Name of cashier
        TOTAL,                      //!< Total amount
        VAT_AMOUNT,                 //!< VAT amount
        CASHBACK_AMOUNT,            //!< Cashback amount
        ACQUIRER_FEE,               //!< Acquirer fee
        ACQUIRER_REFERENCE_NUMBER,  //!< Acquirer reference number
        TERMINAL_ID,                //!< Terminal ID
        RECIPIENT_TAG,              //!< Tag indicating if this part of receipt is for cardholder or for merchant
        PAYMENT_CODE,               //!< Payment code
        APPROVAL_MESSAGE,           //!< Approval message (typically 'I approve this payment')
        DEBIT_OR_CREDIT             //!< Indicates if the cardholder's account is subject to a charge or credit
    }

    /**
     * When this is null, the receipt is treated as the merchant copy for the tag and gets neither
     * copy-specific signature block.
     */
    private ReceiptVersion mVersion;

    /**
     * This format is used for every amount on the receipt, for example 12.5 prints as "12.50".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private String mAmountFormatSpecifier = "%.2f";

    private TransactionOutcome mOutcome;
    /** Transaction outcome */
    public void setTransactionOutcome(TransactionOutcome outcome) { mOutcome = outcome; }

    private String mTerminalID = "";
    /** Optional terminal ID */
    public void setTerminalId(String terminalID) { mTerminalID = terminalID; }

    private String mOperatorID = "";
    /** Optional ID of operator */
    public void setOperatorId(String operatorID) { mOperatorID = operatorID; }

    private String mBankAgent = "";
    /** Optional name of bank agent */
    public void setBankAgent(String bankAgent) { mBankAgent = bankAgent; }

    private String mAcquirerReference = "";
    /** Acquirer reference number */
    public void setAcquirerReference(String acquirerReference) { mAcquirerReference = acquirerReference; }

    /** Reference to data object describing transaction */
    public TransactionData              mTransaction = null;
    /** Optional reference to data object describing merchant */
    public MerchantData                 mMerchantDetails = null;
    /** Reference to data object describing result of authorisation */
    public AuthorisationData            mAuthorisation = null;
    /** Optional reference to data object describing card in use (can be omitted) */
    public CardData                     mCard = null;
    /** Optional reference to data object describing EMV related data (only if EMV card was used) */
    public EmvData                      mEMV = null;
    /** Optional reference to data object describing dynamic currency conversion data (only if DCC was used) */
    public DccData                      mDCC = null;

    /** Map of translations overriding the default texts */
    public Map<TranslatedTextId, String>    mTranslations = new EnumMap<TranslatedTextId, String> (TranslatedTextId.class);
    /** Optional language code for cardholder */
    public String                           mCardholderLanguage = "";

    /** Constructor */
    public ReceiptData() {
    }

    /** Set receipt layout version */
    public void setVersion (ReceiptVersion version) { mVersion = version; }
    /** Get receipt layout version */
    public ReceiptVersion getVersion () { return mVersion; }

    /** String identifying combination of payment card presentation, cardholder authentication and authorisation */
    public String codeString() {
        // Any null part along the chain makes this return null instead of throwing. In
        // generateSimpleReceipt that null is appended as the text "null".
        String result = null;
        try {
            StringBuilder transactionData = new StringBuilder();

            // Get card entry method
            transactionData.append(mCard.mCardPresentation.value);

            // Get cardholder verification method
            if (StringUtils.isNoneEmpty(mTransaction.mAlternativePaymentMethod)) {
                // Treat Alternative Payment Methods as if no verification of cardholder was made
                transactionData.append(VerificationMethod.NO_VERIFICATION.value);
            }
            else {
                // Verification only adds to the code when no alternative payment method is set.
                // Alternative payment methods always count as NO_VERIFICATION.
                VerificationMethod cvm = mAuthorisation.mCardholderVerificationMethod;

                // CONSUMER_DEVICE is written with the same code as PIN_OFFLINE, so the two cannot
                // be told apart in this string.
                if (cvm == VerificationMethod.CONSUMER_DEVICE) {
                    // Treat all CONSUMER DEVICE as PIN OFFLINE
                    cvm = VerificationMethod.PIN_OFFLINE;

                }

                transactionData.append(cvm.value);
            }

            // The entry method, verification method and channel values are joined with no
            // separator. Only the last four fields are separated by single spaces.
            transactionData.append(mAuthorisation.mChannel.value)
                .append(" ")
                .append(mAuthorisation.mResponder.value)
                .append(" ")
                .append(mAuthorisation.mResponseCode)
                .append(" ")
                .append(mAuthorisation.mFinancialInstitution)
                .append(" ")
                .append(mAuthorisation.mApprovalCode);

            result = transactionData.toString();
        }
        catch (Exception ignore) {
            // Return null in case of exception in any of the gets above.
        }
        return result;
    }

    /**
     * Get a translation of text referred by given Id.
     * @param [in] id Text Id for the requested text or a few dedicated texts
     * @param [in] suffix Optional suffix string added directly after text (typically a separator, like ":")
     */
    public String getTranslatedText (TranslatedTextId id, String suffix) {
        String resultText = null;
        // If the map has been set to null, no defaults are looked up either and the method returns
        // null, not an empty string.
        if (mTranslations != null) {
            if (mTranslations.containsKey(id)) {
                resultText = mTranslations.get(id);
            }

            // A translation that is mapped but empty counts as missing, so the built-in default
            // text is used in its place, the same as for an id with no entry at all.
            if (!StringUtils.isNoneEmpty(resultText))
            {
                // Get default text
                switch (id) {
                    case ACQUIRER_FEE:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_acquirer_fee);
                        break;
                    case ACQUIRER_REFERENCE_NUMBER:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_acquirer);
                        break;
                    case APPROVAL_MESSAGE:
                        // A REFUND uses the credit wording. Every other type, or no transaction
                        // data, uses the debit wording.
                        if (mTransaction != null && mTransaction.mTxnType == TransactionType.REFUND) {
                            resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_credit_authorisation);
                        }
                        else {
                            resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_debit_authorisation);
                        }
                        break;
                    case CASHBACK_AMOUNT:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_cash_back);
                        break;
                    case CASHIER_ID:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_cashier_no);
                        break;
                    case CASHIER_NAME:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_cashier_name);
                        break;
                    case CASHIER_SIGNATURE:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_cashier_signature);
                        break;
                    case CONTACTLESS:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_contactless);
                        break;
                    case DENIAL_REASON:
                    // These ids only print text when the caller supplies a translation, because
                    // their default is empty.
                    case DEBIT_OR_CREDIT:
                        // no default translation
                        resultText = "";
                        break;
                    case ORGANISATION_NUMBER:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_organisation);
                        break;
                    case OUTCOME:
                        // An approval counts as online unless authorisation data is present with a
                        // channel other than ONLINE. With no authorisation data, the online
                        // wording is used.
                        if (mOutcome == TransactionOutcome.APPROVED) {
                            resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_approved_online);
                            if (mAuthorisation != null && mAuthorisation.mChannel != AuthorisationChannel.ONLINE) {
                                resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_approved_offline);
                            }
                        }
                        else if (mOutcome == TransactionOutcome.CANCELLED)  {
                            resultText =  StringLibrary.merchTxt (StringLibrary.StringId.receipt_cancelled);
                        }
                        else {
                            resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_declined_online);
                            if (mAuthorisation != null && mAuthorisation.mChannel != AuthorisationChannel.ONLINE) {
                                resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_declined_offline);
                            }
                        }
                        break;
                    case PAYMENT_CODE:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_payment_code);
                        break;
                    case PIN_USED:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_pin_used);
                        break;
                    case RECIPIENT_TAG:
                        // Any version other than CARDHOLDER, including null, gets the merchant
                        // copy tag.
                        if (mVersion == ReceiptVersion.CARDHOLDER) {
                            resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_CARDHOLDERCOPY);
                        }
                        else {
                            resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_MERCHANTCOPY);
                        }
                        break;
                    case REFERENCE_NUMBER:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_ref_no);
                        break;
                    case SIGN:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_sign);
                        break;
                    case TERMINAL_ID:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_terminal);
                        break;
                    case TOTAL:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_total);
                        break;
                    case TRANSACTION_TYPE:
                        // Transaction types not listed below, such as UNKNOWN, give an empty text,
                        // so appendLine leaves the transaction type line out.
                        resultText = "";
                        if (mTransaction != null) {
                            if (mTransaction.mTxnType == TransactionType.PURCHASE_REVERSAL) {
                                resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_purchase) + " " + StringLibrary.merchTxt (StringLibrary.StringId.receipt_reversal);
                            }
                            else if (mTransaction.mTxnType == TransactionType.REFUND_REVERSAL) {
                                resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_return) + " " + StringLibrary.merchTxt (StringLibrary.StringId.receipt_reversal);
                            }
                            else if (mTransaction.mTxnType == TransactionType.PURCHASE) {
                                resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_purchase);
                            }
                            else if (mTransaction.mTxnType == TransactionType.REFUND) {
                                resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_return);
                            }
                            else if (mTransaction.mTxnType == TransactionType.CASH_ADVANCE) {
                                resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_cashadvance);
                            }
                        }
                        break;
                    case VAT_AMOUNT:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_vat);
                        break;
                    case VERIFIED_BY_DEVICE:
                        resultText = StringLibrary.merchTxt (StringLibrary.StringId.receipt_VerifiedByDevice);
                        break;
                    // This is reached only if an enum value is added without a case here. It logs
                    // an error and returns an empty text rather than failing.
                    default:
                        resultText = "";
                        Logger.Error("GetTranslatedText has no case for a default translation of text ID " + id.toString());
                        break;
                }
            }

            // The suffix is only added to a non-empty text, so a label with no text never turns
            // into a lone ":" on the receipt.
            if (StringUtils.isNoneEmpty(resultText) && StringUtils.isNoneEmpty(suffix)) {
                resultText += suffix;
            }
        }
        return resultText;
    }

    /**
     * Generate receipt text following a general receipt layout format.
     * Optional fields or parts are included when available.
     */
    public String generateSimpleReceipt(int lineLength) {

        StringBuilder receiptText = new StringBuilder();

        // Header
        if (mMerchantDetails != null) {
            // merchantSummary ends every line it writes with its own newline, so the added newline
            // leaves a blank line after the header.
            receiptText.append(mMerchantDetails.merchantSummary());
        }
        receiptText.append(EpasDefinitions.NEW_LINE);

        // Bank Agent
        appendLine (receiptText, mBankAgent, null, " ");

        // Acquirer Reference
        appendLine (receiptText, mAcquirerReference, getTranslatedText (TranslatedTextId.ACQUIRER_REFERENCE_NUMBER, null), ": ");

        // Terminal ID
        appendLine (receiptText, mTerminalID, getTranslatedText (TranslatedTextId.TERMINAL_ID, null), ": ");

        // Operator ID
        appendLine (receiptText, mOperatorID, getTranslatedText (TranslatedTextId.CASHIER_ID, null), ": ");

        // Transaction data
        if (mTransaction != null) {

            String dateStr = null;
            String timeStr = null;

            if (mTransaction.mTimestamp != null) {
                // The timestamp is printed in its own offset, with no time zone conversion.
                DateTimeFormatter dtfDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                DateTimeFormatter dtfTime = DateTimeFormatter.ofPattern("HH:mm");

                dateStr = mTransaction.mTimestamp.format(dtfDate);
                timeStr = mTransaction.mTimestamp.format(dtfTime);
            }

            // The date and time line is printed only when a timestamp exists, because both strings
            // stay null otherwise.
            if (StringUtils.isNoneEmpty(dateStr) && StringUtils.isNoneEmpty(timeStr)) {
                // Date & Time on one line
                String dateAndTimeStr = spaceString (dateStr, timeStr, lineLength);
                appendLine (receiptText, dateAndTimeStr, null, " ");
            }

            // Transaction Type
            appendLine (receiptText, getTranslatedText (TranslatedTextId.TRANSACTION_TYPE, null), null, " ");
            // The currency and the net amount share one line, with the currency on the left and
            // the amount on the right.
            receiptText.append(spaceString(mTransaction.mIsoCurrencyCode, String.format (mAmountFormatSpecifier, mTransaction.mNetAmount), lineLength));
            receiptText.append(EpasDefinitions.NEW_LINE);

            // VAT Amount
            if (mTransaction.mVat > 0.0) {
                receiptText.append(spaceString(
                        getTranslatedText (TranslatedTextId.VAT_AMOUNT, ":"),
                        String.format (mAmountFormatSpecifier, mTransaction.mVat),
                        lineLength)
                );
                receiptText.append(EpasDefinitions.NEW_LINE);
            }

            // Cashback
            if (mTransaction.mCashback > 0.0) {
                receiptText.append(spaceString(
                        getTranslatedText (TranslatedTextId.CASHBACK_AMOUNT, ":"),
                        String.format (mAmountFormatSpecifier, mTransaction.mCashback),
                        lineLength)
                );
                receiptText.append(EpasDefinitions.NEW_LINE);
            }

            // Additional Charges
            if (mTransaction.mAdditionalCharges > 0.0) {
                receiptText.append(spaceString(
                        getTranslatedText(TranslatedTextId.ACQUIRER_FEE, ":"),
                        String.format(mAmountFormatSpecifier, mTransaction.mAdditionalCharges),
                        lineLength)
                );
                receiptText.append(EpasDefinitions.NEW_LINE);
            }

            // Total Amount
            receiptText.append(spaceString(
                    getTranslatedText(TranslatedTextId.TOTAL, ":"),
                    String.format(mAmountFormatSpecifier, mTransaction.mTotal),
                    lineLength)
            );
            receiptText.append(EpasDefinitions.NEW_LINE);

        }

        receiptText.append(EpasDefinitions.NEW_LINE);

        // Card Data
        if (mCard != null) {

            // Masked Card Number
            receiptText.append(mCard.mMaskedCardNumber);
            receiptText.append(EpasDefinitions.NEW_LINE);
            receiptText.append(EpasDefinitions.NEW_LINE);

            // Card Name
            receiptText.append(mCard.mCardName);
            receiptText.append(EpasDefinitions.NEW_LINE);

            // Contactless
            if (mTransaction != null &&
                    !StringUtils.isNoneEmpty(mTransaction.mAlternativePaymentMethod) &&
                    mCard.mCardPresentation == EntryMethod.CONTACTLESS) {
                receiptText.append(getTranslatedText (TranslatedTextId.CONTACTLESS, null));
                receiptText.append(EpasDefinitions.NEW_LINE);
            }

            if (StringUtils.isNoneEmpty(mCard.mPaymentCode)) {
                receiptText.append (getTranslatedText(TranslatedTextId.PAYMENT_CODE, null) + ": " + mCard.mPaymentCode);
                receiptText.append(EpasDefinitions.NEW_LINE);
            }
        }

        String debitOrCredit = getTranslatedText (TranslatedTextId.DEBIT_OR_CREDIT, null);
        if (StringUtils.isNoneEmpty(debitOrCredit)) {
            // Debit Or Credit
            receiptText.append(debitOrCredit);
            receiptText.append(EpasDefinitions.NEW_LINE);
        }

        // Outcome centred
        receiptText.append(centreString(getTranslatedText(TranslatedTextId.OUTCOME, null), lineLength));
        receiptText.append(EpasDefinitions.NEW_LINE);

        if (mOutcome == TransactionOutcome.DECLINED) {
            receiptText.append(centreString(getTranslatedText(TranslatedTextId.DENIAL_REASON, null), lineLength));
            receiptText.append(EpasDefinitions.NEW_LINE);
        }

        if (mAuthorisation != null) {

            // Verified by device or PIN used
            if (mAuthorisation.mVerifiedByDevice) {
                // The device verification line takes priority, so a device-verified transaction
                // never also prints the PIN line.
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(getTranslatedText (TranslatedTextId.VERIFIED_BY_DEVICE, null));
                receiptText.append(EpasDefinitions.NEW_LINE);
            } else if (mAuthorisation.pinUsed()) {
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(getTranslatedText (TranslatedTextId.PIN_USED, null));
                receiptText.append(EpasDefinitions.NEW_LINE);
            }

            // Signature line if required
            if (mAuthorisation.signatureRequired()) {
                // The approval text and signature line go only on an approved merchant copy. The
                // cardholder copy never gets a signature line.
                if (mVersion == ReceiptVersion.MERCHANT && mOutcome == TransactionOutcome.APPROVED) {
                    // Approval text incl. extra line breaks before signature
                    String approveMessage = getTranslatedText (TranslatedTextId.APPROVAL_MESSAGE, null);

                    // A null result from autoSplit is skipped here, so the signature block is
                    // still printed without approval text.
                    List<String> lines = Utils.autoSplit(approveMessage, lineLength);
                    if (lines != null) {
                        for (String msgLine : lines) {
                            receiptText.append(msgLine);
                            receiptText.append(EpasDefinitions.NEW_LINE);
                        }
                    }

                    // NB hardcoded number of line breaks
                    receiptText.append(EpasDefinitions.NEW_LINE);
                    receiptText.append(EpasDefinitions.NEW_LINE);
                    receiptText.append(EpasDefinitions.NEW_LINE);
                    receiptText.append(EpasDefinitions.NEW_LINE);

                    // Signature line "Sign _____"
                    String signatureLine = padString(getTranslatedText (TranslatedTextId.SIGN, null), '_', lineLength);
                    receiptText.append(signatureLine);

                    receiptText.append(EpasDefinitions.NEW_LINE);
                }
            }

            // Special handling of Refund for Cardholder version
            if (mTransaction != null && mTransaction.mTxnType == TransactionType.REFUND && mVersion == ReceiptVersion.CARDHOLDER && mOutcome == TransactionOutcome.APPROVED) {
                // NB hardcoded number of line breaks
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(EpasDefinitions.NEW_LINE);
                // new char[n] is filled with '\0'. Replacing it gives a row of lineLength
                // underscores, used as the cashier's signature line.
                receiptText.append(new String(new char[lineLength]).replace('\0', '_'));
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(getTranslatedText (TranslatedTextId.CASHIER_SIGNATURE, null));

                // NB hardcoded number of line breaks
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(EpasDefinitions.NEW_LINE);
                // This is a second full-width underscore line for the cashier's name, below the
                // signature.
                receiptText.append(new String(new char[lineLength]).replace('\0', '_'));
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(getTranslatedText (TranslatedTextId.CASHIER_NAME, null));
                receiptText.append(EpasDefinitions.NEW_LINE);
            }

            receiptText.append(EpasDefinitions.NEW_LINE);
            receiptText.append(codeString());
            receiptText.append(EpasDefinitions.NEW_LINE);
        }

        // Reference Number
        receiptText.append(EpasDefinitions.NEW_LINE);

        receiptText.append(prefixString(
                mTransaction != null ? mTransaction.mReference : "",
                getTranslatedText(TranslatedTextId.REFERENCE_NUMBER, null),
                ":")
        );
        receiptText.append(EpasDefinitions.NEW_LINE);

        if (mEMV != null) {
            receiptText.append(EpasDefinitions.NEW_LINE);
            receiptText.append(mEMV.compactReceiptText());
        }

        if (mDCC != null && StringUtils.isNoneEmpty(mDCC.mDisclaimer)){
            receiptText.append(EpasDefinitions.NEW_LINE);

            // Disclaimer is not hard split on newlines, but each newline needs to be at least one separate line
            List<String> disclaimerLines = new ArrayList<>();
            // Splitting on single CR or LF characters makes CRLF produce an empty piece. The
            // filter drops empty pieces, so blank lines in the disclaimer are not printed.
            String[] explicitLines = Arrays.stream(mDCC.mDisclaimer.split("[\n\r]")).filter(line -> line != null && line.length() > 0).toArray(String[]::new);
            for (String explicit : explicitLines) {
                // Each explicit line is wrapped to lineLength on its own, so a wrapped line never
                // joins text across an original line break.
                disclaimerLines.addAll(Utils.autoSplit(explicit, lineLength));
            }

            for (String line : disclaimerLines) {
                receiptText.append(line);
                receiptText.append(EpasDefinitions.NEW_LINE);
            }
            if (StringUtils.isNoneEmpty(mDCC.mMarkUpDescription)) {
                receiptText.append(EpasDefinitions.NEW_LINE);
                receiptText.append(mDCC.mMarkUpDescription);
                receiptText.append(EpasDefinitions.NEW_LINE);
            }
        }

        // Receipt tag
        receiptText.append(EpasDefinitions.NEW_LINE);
        receiptText.append(centreString(
                getTranslatedText (TranslatedTextId.RECIPIENT_TAG, null),
                lineLength
        ));
        receiptText.append(EpasDefinitions.NEW_LINE);

        return receiptText.toString();
    }

    // Simpler append of optional line (skip if data is null / empty)
    private void appendLine(StringBuilder receiptText, String value, String prefix, String prefixSeparation) {
        if (StringUtils.isNoneEmpty(value)) {
            if (StringUtils.isNoneEmpty(prefix)) {
                receiptText.append(prefix);
                receiptText.append(prefixSeparation);
            }
            receiptText.append(value);
            receiptText.append(EpasDefinitions.NEW_LINE);
        }
    }

    // Create output line with text from strings aligned against left and right edge
    private String spaceString(String leftString, String rightString, int fullLength) {
        // leftString must not be null, because the StringBuilder constructor would throw. An empty
        // rightString returns the left text with no padding.
        StringBuilder result = new StringBuilder(leftString);
        if (StringUtils.isNoneEmpty(rightString)) {
            // If the two texts together fill or exceed fullLength, no spacing is added and the
            // line may run past the width. For example, with a width of 32, "SEK" and "100.00" get
            // 23 spaces between them.
            int availableSpace = fullLength - result.length() - rightString.length();
            if (availableSpace > 0) {
                result.append(String.format("%" + availableSpace + "s", ""));
            }
            result.append(rightString);
        }
        return result.toString();
    }

    // Create output line with text from string centered on line
    private String centreString(String string, int fullLength) {
        StringBuilder result = new StringBuilder();
        // An empty or null text gives an empty string, so only the following newline is printed.
        if (StringUtils.isNoneEmpty(string)) {
            int remainingSpace = fullLength - string.length();
            if (remainingSpace > 0) {
                // Odd leftover space is rounded down, so the text sits one column left of centre.
                // For example, "APPROVED" (8) on a width of 31 gets 11 leading spaces. No trailing
                // padding is added.
                result.append(String.format("%" + (remainingSpace / 2) + "s", ""));
            }
            result.append(string);
        }
        return result.toString();
    }

    // Create output line with text from strings aligned with prefix to the left of rightData, followed by new line feed.
    private String prefixString(String rightData, String prefix, String prefixSeparation) {
        StringBuilder result = new StringBuilder();
        // An empty reference gives an empty string, with no label and no newline.
        if (StringUtils.isNoneEmpty(rightData)) {
            if (StringUtils.isNoneEmpty(prefix)) {
                result.append(prefix);
                result.append(prefixSeparation);
            }
            result.append(rightData);
            result.append(EpasDefinitions.NEW_LINE);
        }
        return result.toString();
    }

    // Append a space and pad the text with the given character up to full length (empty text stays empty)
    private String padString(String string, char padCharacter, int fullLength) {
        StringBuilder result = new StringBuilder(string);
        // An empty label stays empty, so no bare underscore line is printed.
        if (result.length() > 0) {
            result.append(" ");
            // The added space counts toward fullLength. For example, "Sign" on a width of 10
            // becomes "Sign _____".
            int numPadChars = fullLength - result.length();
            if (numPadChars > 0) {
                result.append(new String(new char[numPadChars]).replace('\0', padCharacter));
            }
        }
        return result.toString();
    }

    // Models a card payment transaction
    public class TransactionData {
        public TransactionType          mTxnType = TransactionType.UNKNOWN;     //!< Transaction type
        public OffsetDateTime           mTimestamp = null;                      //!< Optional date and time of transaction
        public String                   mReference = "";                        //!< Reference identifying transaction in terminal
        public String                   mIsoCurrencyCode = "";                  //!< Currency code (as ISO 4217)
        public double                   mNetAmount;                             //!< Net amount
        public double                   mVat;                                   //!< VAT included in transaction amount
        public double                   mCashback;                              //!< Amount of cash withdrawn (if any) as included in transaction amount
        public double                   mTip;                                   //!< Typically the Tip amount, part of the additional charges (if any)
        public double                   mAdditionalCharges;                     //!< Amount of other additional charges (if any, e.g. Tip and card fees)
        public double                   mTotal;                                 //!< Total amount charged on card
        public String                   mAlternativePaymentMethod = "";         //!< Alternative payment method used in transaction

        public TransactionData() {
        }
    }

    // Models a merchant
    public class MerchantData {
        public String                   mName = "";             //!< Name of merchant
        public String                   mAddress = "";          //!< Street address of merchant
        public String                   mCity = "";             //!< City part of merchant address
        public String                   mZip = "";              //!< Zip code part of merchant address
        public String                   mPhoneNumber = "";      //!< Phone number of merchant
        public String                   mOrganisationNumber = "";   //!< Optional number identifying merchant

        public String merchantSummary () {
            StringBuilder merchDetails = new StringBuilder();

            if (StringUtils.isNoneEmpty(mName)) {
                merchDetails.append(mName);
                merchDetails.append(EpasDefinitions.NEW_LINE);
            }
            if (StringUtils.isNoneEmpty(mAddress)) {
                merchDetails.append(mAddress);
                merchDetails.append(EpasDefinitions.NEW_LINE);
            }
            // Line containing Zip code and City name
            String cityZip = (mZip + " " + mCity).trim();
            if (StringUtils.isNoneEmpty(cityZip)) {
                merchDetails.append(cityZip);
                merchDetails.append(EpasDefinitions.NEW_LINE);
            }
            if (StringUtils.isNoneEmpty(mPhoneNumber)) {
                merchDetails.append(mPhoneNumber);
                merchDetails.append(EpasDefinitions.NEW_LINE);
            }

            return merchDetails.toString();
        }

        public MerchantData() {
        }

    }

    // Models a card
    public class CardData {
        public String                   mMaskedCardNumber = "";   //!< Masked Card number received from terminal
        public String                   mCardName = "";           //!< Optional name associated with card
        public EntryMethod              mCardPresentation = EntryMethod.UNKNOWN;        //!< Enum indicating entry method used for card
        public String                   mPaymentCode = "";        //!< Optional short code identifying card and transaction

        public CardData() {
        }
    }

    // Models an authorisation
    public class AuthorisationData {
        public VerificationMethod                   mCardholderVerificationMethod = VerificationMethod.NO_VERIFICATION;
        public AuthorisationChannel                 mChannel = AuthorisationChannel.NONE;
        public AuthorisingEntity                    mResponder = AuthorisingEntity.MANUAL_ENTRY;
        public String                               mResponseCode = "";
        public String                               mFinancialInstitution = "";
        public String                               mApprovalCode = "";
        public boolean                              mVerifiedByDevice = false;

        /** Helper method to indicate if cardholder verification was performed by PIN */
        public boolean pinUsed() {
            // COMBINED counts as PIN use here and also as needing a signature in
            // signatureRequired.
            return (mCardholderVerificationMethod == VerificationMethod.PIN_OFFLINE || mCardholderVerificationMethod == VerificationMethod.PIN_ONLINE || mCardholderVerificationMethod == VerificationMethod.COMBINED);
        }

        /** Helper method to indicate if cardholder verification was performed by Signature */
        public boolean signatureRequired() {
            return (mCardholderVerificationMethod == VerificationMethod.SIGNATURE || mCardholderVerificationMethod == VerificationMethod.COMBINED);
        }

        public AuthorisationData() {
        }
    }

    public class EmvData {
        public String                               mApplicationId = "";  // Application ID
        public String                               mTerminalVerificationResults = ""; // TVR
        public String                               mTransactionStatusIndicator = "";
        /**
         * Fields are printed as they are, so empty values still give the "AID:" and "TVR / TSI:"
         * labels.
         */
        public String compactReceiptText() {
            return
                "AID: " + mApplicationId + EpasDefinitions.NEW_LINE +
                "TVR / TSI: " + mTerminalVerificationResults + " / " + mTransactionStatusIndicator + EpasDefinitions.NEW_LINE;
        }

        public EmvData() {
        }
    }

    public class DccData {
        public String                   mProvider = "";
        public String                   mSource = "";
        public LocalDateTime            mRateTimestamp = null;
        public double                   mRate;
        public double                   mAmount;
        public String                   mIsoCurrencyCode = "";
        public int                      mIsoCurrencyNumber;
        public int                      mExponent;
        public double                   mMarkUp;
        public String                   mMarkUpDescription = "";
        public String                   mCardScheme = "";
        public String                   mDisclaimer = "";
        public double                   mTip;

        public DccData() {
        }
    }
}
