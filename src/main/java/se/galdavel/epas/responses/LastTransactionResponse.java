/*
 * Parses the reply to a last-transaction query into plain data objects for display and receipts.
 * The constructor reads the approval flag, authorized amount and reference, then fills each nested
 * data object only when its container exists in the message, so mTransaction, mMerchantDetails,
 * mCard, mEMV and mDCC stay null when their section is absent. Fields that fail to parse are
 * logged and keep their default, or fall back to the current time for timestamps. toString gives a
 * one-line summary for logging.
 */
package se.galdavel.epas.responses;

import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.export.Pair;

public class LastTransactionResponse extends SimpleResponse {

    public enum TransactionType {
        UNKNOWN,
        PURCHASE,
        REFUND,
        CASH_ADVANCE,
        PURCHASE_REVERSAL,
        REFUND_REVERSAL
    }

    /**
     * Inner (non-static) classes, so each instance belongs to a LastTransactionResponse; string
     * fields start as "" until the constructor overwrites them.
     */
    public class MerchantData {
        public String mName = "";
        public String mAddress = "";
        public String mCity = "";
        public String mZip = "";
        public String mPhoneNumber = "";
        public String mOrganisationNumber = "";
    }

    public class CardData {
        public String mMerchantPAN = "";
        public String mCustomerPAN = "";
        public String mCardName = "";
    }

    public class EmvData {
        public String mApplicationId = "";
        public String mTerminalVerificationResults = "";
        public String mTransactionStatusIndicator = "";
    }

    public class DccData {
        public String mProvider = "";
        public String mSource = "";
        public double mRate;
        /**
         * Set by the constructor either to the parsed DCC time or, when parsing fails, to the
         * local time at parsing.
         */
        public LocalDateTime mRateTimestamp = null;
        public double mAmount;
        /**
         * Stays 0 when the currency number cannot be parsed.
         */
        public int mIsoCurrencyNumber;
        public String mIsoCurrencyCode = "";
        /**
         * Stays 0 when the exponent cannot be parsed.
         */
        public int mExponent;
        public double mMarkUp;
        public String mMarkUpDescription = "";
        public double mTip;
        public String mCardScheme = "";
        public String mCustomerDisclaimer = "";
        public String mMerchantDisclaimer = "";
    }

    public class TransactionData {
        public TransactionType mTxnType = TransactionType.UNKNOWN;
        public OffsetDateTime mTimestamp = null;
        public String mReference = "";
        public double mNetAmount;
        public String mIsoCurrencyCode = "";
        public double mVat;
        public double mCashback;
        public double mTip;
        public double mAdditionalCharges;
        public String mAlternativePaymentMethod = "";
    }

    private boolean mApproved;
    private String mTransactionReference;
    /**
     * Zero both when no amount was given and when the parsed amount is not positive; toString
     * omits the amount in that case.
     */
    private double authorizedAmount;
    /**
     * Null unless the message contains a MerchantReceipt element.
     */
    public String mMerchantReceipt;
    public String mCustomerReceipt;

    public CardData mCard = null;
    public EmvData mEMV = null;
    public DccData mDCC = null;
    public TransactionData mTransaction = null;
    public MerchantData mMerchantDetails = null;

    public LastTransactionResponse(EpasMessage epasMessage) {
        super(epasMessage);

        mApproved = epasMessage.mResponseResult;

        // parseAmount returns a pair whose value is the parsed amount; any value that is not above
        // zero is stored as 0, e.g. -5.00 becomes 0.
        if (parseAmount(epasMessage.elementValue("Transaction.AuthorizedAmount")).getValue() > 0)
            authorizedAmount = parseAmount(epasMessage.elementValue("Transaction.AuthorizedAmount")).getValue();
        else
            authorizedAmount = 0;

        // Read outside the Transaction check, so the summary reference is taken even when no
        // Transaction container exists.
        mTransactionReference = epasMessage.elementValue("Transaction.TransactionID");

        if (epasMessage.containerExists("Transaction")) {
            mTransaction = new TransactionData();

            String transactionType = epasMessage.elementValue("Transaction.Type");
            mTransaction.mTxnType = TransactionType.UNKNOWN;
            // The match ignores case, e.g. "debit" gives PURCHASE; an empty or unrecognised type
            // keeps UNKNOWN.
            if (StringUtils.isNoneEmpty(transactionType))
                if (transactionType.equalsIgnoreCase("Debit"))
                    mTransaction.mTxnType = TransactionType.PURCHASE;
                else if (transactionType.equalsIgnoreCase("Credit"))
                    mTransaction.mTxnType = TransactionType.REFUND;
                else if (transactionType.equalsIgnoreCase("CashAdvance"))
                    mTransaction.mTxnType = TransactionType.CASH_ADVANCE;
                else if (transactionType.equalsIgnoreCase("ReverseDebit"))
                    mTransaction.mTxnType = TransactionType.PURCHASE_REVERSAL;
                else if (transactionType.equalsIgnoreCase("ReverseCredit"))
                    mTransaction.mTxnType = TransactionType.REFUND_REVERSAL;

            mTransaction.mIsoCurrencyCode = epasMessage.elementValue("Transaction.CurrencyCode");

            OffsetDateTime tranOffsetTime;
            try {
                // The pattern takes exactly one fractional-second digit and an offset written like
                // +01:00; any other shape, or a missing element, drops to the fallback below.
                tranOffsetTime = OffsetDateTime.parse(epasMessage.elementValue("Transaction.TimeStamp"), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx"));
            } catch (Exception ex) {
                Logger.Error("Unable to parse transaction date / time from EPAS print request: " + ex.toString());
                // The fallback uses the current time, so the timestamp is never null but then
                // shows when the reply was parsed, not when the transaction ran.
                tranOffsetTime = OffsetDateTime.now();
            }

            mTransaction.mTimestamp = tranOffsetTime;
            mTransaction.mReference = epasMessage.elementValue("Transaction.TransactionID");
            // These use the message's own parseAmount, which takes an element path and returns a
            // double directly, unlike the pair-returning parseAmount applied to element text
            // elsewhere.
            mTransaction.mNetAmount = epasMessage.parseAmount("Transaction.AuthorizedAmount");

            mTransaction.mVat = epasMessage.parseAmount("Transaction.VATAmount");
            mTransaction.mCashback = epasMessage.parseAmount("Transaction.CashBackAmount");
            mTransaction.mTip = epasMessage.parseAmount("Transaction.GratuityAmount");
            mTransaction.mAdditionalCharges = epasMessage.parseAmount("Transaction.CashAdvanceChargeAmount");
        }

        if (epasMessage.containerExists("MerchantData")) {
            mMerchantDetails = new MerchantData();

            mMerchantDetails.mName = epasMessage.elementValue("MerchantData.Name");

            mMerchantDetails.mAddress = epasMessage.elementValue("MerchantData.Address");
            mMerchantDetails.mCity = epasMessage.elementValue("MerchantData.City");
            mMerchantDetails.mZip = epasMessage.elementValue("MerchantData.ZipCode");
            mMerchantDetails.mPhoneNumber = epasMessage.elementValue("MerchantData.PhoneNumber");

            mMerchantDetails.mOrganisationNumber = epasMessage.elementValue("MerchantData.OrganisationNumber");
        }

        if (epasMessage.containerExists("Card")) {
            mCard = new CardData();

            mCard.mCardName = epasMessage.elementValue("Card.Name");
            mCard.mMerchantPAN = epasMessage.elementValue("Card.MerchantPAN");
            mCard.mCustomerPAN = epasMessage.elementValue("Card.CustomerPAN");
        }

        if (epasMessage.containerExists("EMV")) {
            mEMV = new EmvData();

            mEMV.mApplicationId = epasMessage.elementValue("EMV.AID");
            mEMV.mTerminalVerificationResults = epasMessage.elementValue("EMV.TVR");
            mEMV.mTransactionStatusIndicator = epasMessage.elementValue("EMV.TSI");
        }

        if (epasMessage.containerExists("DCC")) {
            mDCC = new DccData();

            mDCC.mProvider = epasMessage.elementValue("DCC.Provider");

            // Each DCC number is parsed on its own; a failure is logged and leaves that field at 0
            // while the rest are still read.
            Pair<Boolean, Double> dccRate = parseAmount(epasMessage.elementValue("DCC.Rate"));
            if (dccRate.getKey()) {
                mDCC.mRate = dccRate.getValue();
            } else {
                Logger.Error("Unable to parse DCC conversion rate from EPAS print request");
            }

            mDCC.mSource = epasMessage.elementValue("DCC.Source");
            try {
                // LocalDateTime.parse uses the ISO local date-time format, so a value carrying an
                // offset fails and falls back to the current local time.
                mDCC.mRateTimestamp = LocalDateTime.parse(epasMessage.elementValue("DCC.DateTime"));
            } catch (Exception ex) {
                Logger.Error("Unable to parse DCC conversion date / time from EPAS print request: " + ex.toString());
                mDCC.mRateTimestamp = LocalDateTime.now();
            }

            Pair<Boolean, Double> dccAmount = parseAmount(epasMessage.elementValue("DCC.Amount"));
            if (dccAmount.getKey()) {
                mDCC.mAmount = dccAmount.getValue();
            } else {
                Logger.Error("Unable to parse DCC converted amount from EPAS print request");
            }

            try {
                // Integer.parseInt throws for a null or non-numeric value; the catch logs it and
                // leaves the currency number at 0.
                mDCC.mIsoCurrencyNumber = Integer.parseInt(epasMessage.elementValue("DCC.CurrencyNum"));
            } catch (Exception ex) {
                Logger.Error(ex.toString() + " Unable to parse DCC currency number from EPAS print request");
            }

            mDCC.mIsoCurrencyCode = epasMessage.elementValue("DCC.CurrencyCode");

            try {
                mDCC.mExponent = Integer.parseInt(epasMessage.elementValue("DCC.Exponent"));
            } catch (Exception ex) {
                Logger.Error(ex.toString() + " Unable to parse DCC exponent from EPAS print request");
            }

            Pair<Boolean, Double> dccMarkUp = parseAmount(epasMessage.elementValue("DCC.MarkUp"));
            if (dccMarkUp.getKey()) {
                mDCC.mMarkUp = dccMarkUp.getValue();
            } else {
                Logger.Error("Unable to parse DCC conversion markup from EPAS print request");
            }

            mDCC.mMarkUpDescription = epasMessage.elementValue("DCC.MarkUpDescription");

            // The tip is read from the DCC.GratuityAmount element.
            Pair<Boolean, Double> dccTip = parseAmount(epasMessage.elementValue("DCC.GratuityAmount"));
            if (dccTip.getKey()) {
                mDCC.mTip = dccTip.getValue();
            } else {
                Logger.Error("Unable to parse DCC converted tip amount from EPAS print request");
            }

            mDCC.mCardScheme = epasMessage.elementValue("DCC.Scheme");
            mDCC.mCustomerDisclaimer = epasMessage.elementValue("DCC.CustomerDisclaimer");
            mDCC.mMerchantDisclaimer = epasMessage.elementValue("DCC.MerchantDisclaimer");
        }

        // The receipt texts are copied only when their elements exist, so either receipt can
        // remain null.
        if (epasMessage.elementExists("MerchantReceipt")) {
            mMerchantReceipt = epasMessage.elementValue("MerchantReceipt");
        }

        if (epasMessage.elementExists("CustomerReceipt")) {
            mCustomerReceipt = epasMessage.elementValue("CustomerReceipt");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(mApproved ? "Transaction approved" : "Transaction declined");

        // A declined reply reads like "Transaction declined, ref=R1, amount=12.50, err=condition,
        // info=text"; each part after the first appears only when its value is set.
        if (mTransactionReference != null && !mTransactionReference.isEmpty())
            sb.append(", ref=" + mTransactionReference);

        if (authorizedAmount != 0)
            sb.append(", amount=" + (new DecimalFormat("0.00##")).format(authorizedAmount));

        if (!mApproved) {
            if (mErrorCondition != ApiDefinitions.ErrorConditions.None)
                sb.append(", err=" + mErrorCondition.toString());

            if (mAdditionalInformation != null && !mAdditionalInformation.isEmpty())
                sb.append(", info=" + mAdditionalInformation);
        }
        return sb.toString();
    }
}
