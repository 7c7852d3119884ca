package se.galdavel.posapplib;

import android.content.Intent;

/**
 * Reads transaction results back out of an Intent. Every extra key is prefixed with the library
 * package name to keep it apart from other extras.
 */
class TransactionResponseSerialiser extends IntentSerialiser {

    private static final String SUCCESS = "se.galdavel.posapplib.SUCCESS";
    private static final String ERROR_MESSAGE = "se.galdavel.posapplib.ERROR_MESSAGE";
    private static final String TRANSACTION_TYPE = "se.galdavel.posapplib.TRANSACTION_TYPE";
    private static final String DENIAL_REASON = "se.galdavel.posapplib.DENIAL_REASON";
    private static final String SALE_ID = "se.galdavel.posapplib.SALE_ID";
    private static final String TRANSACTION_ID = "se.galdavel.posapplib.TRANSACTION_ID";
    private static final String CURRENCY_ID = "se.galdavel.posapplib.CURRENCY_ID";
    private static final String TOTAL_AMOUNT = "se.galdavel.posapplib.TOTAL_AMOUNT";
    private static final String CASHBACK_AMOUNT = "se.galdavel.posapplib.CASHBACK_AMOUNT";
    private static final String TIP_AMOUNT = "se.galdavel.posapplib.TIP_AMOUNT";
    private static final String CARDHOLDER_RECEIPT = "se.galdavel.posapplib.CARDHOLDER_RECEIPT";
    private static final String MERCHANT_RECEIPT = "se.galdavel.posapplib.MERCHANT_RECEIPT";
    private static final String PAYMENT_TYPE = "se.galdavel.posapplib.PAYMENT_TYPE";

    /**
     * The response type follows the transaction type; card details are read only for payment type
     * CARD.
     */
    protected static TransactionResponse readFromIntent(Intent intent) {
        TransactionResponse response;
        String type = getString(intent, TRANSACTION_TYPE);
        // Any type other than REFUND or CASH_ADVANCE, a missing type included, yields a purchase
        // response. Only purchases read cashback and tip.
        if ("REFUND".equals(type)) {
            response = new RefundResponse();
        } else if ("CASH_ADVANCE".equals(type)) {
            response = new CashAdvanceResponse();
        } else {
            PurchaseResponse purchaseResponse = new PurchaseResponse();
            // Amounts absent from the intent read as 0, as do currency and total below.
            purchaseResponse.setCashBackAmount(getLong(intent, CASHBACK_AMOUNT, 0));
            purchaseResponse.setTipAmount(getLong(intent, TIP_AMOUNT, 0));
            response = purchaseResponse;
        }
        // A missing SUCCESS extra counts as a failed transaction.
        response.setSuccess(getBool(intent, SUCCESS, false));
        response.setErrorMessage(getString(intent, ERROR_MESSAGE));
        response.setDenialReason(getEnum(intent, DENIAL_REASON, DenialReasons.class));
        response.setSaleId(getString(intent, SALE_ID));
        response.setTransactionId(getString(intent, TRANSACTION_ID));
        response.setCurrencyId(getInt(intent, CURRENCY_ID, 0));
        response.setTotalAmount(getLong(intent, TOTAL_AMOUNT, 0));
        response.setCardholderReceipt(getString(intent, CARDHOLDER_RECEIPT));
        response.setMerchantReceipt(getString(intent, MERCHANT_RECEIPT));
        if ("CARD".equals(getString(intent, PAYMENT_TYPE))) {
            response.setPaymentDetails(CardPaymentDataSerialiser.readFromIntent(intent));
        }
        return response;
    }
}
