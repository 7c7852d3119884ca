package se.galdavel.posapplib;

import android.content.Intent;

class TransactionRequestSerialiser extends IntentSerialiser {

    private static final String TRANSACTION_TYPE = "se.galdavel.posapplib.TRANSACTION_TYPE";
    private static final String CURRENCY_ID = "se.galdavel.posapplib.CURRENCY_ID";
    private static final String AMOUNT = "se.galdavel.posapplib.AMOUNT";
    private static final String SALE_ID = "se.galdavel.posapplib.SALE_ID";
    private static final String DISABLED_FEATURES = "se.galdavel.posapplib.DISABLED_FEATURES";

    /**
     * Disabled features are written as a comma separated list of names, e.g. "TIP,DCC".
     */
    protected static void writeToIntent(TransactionRequest request, Intent intent) {
        String type;
        // RefundRequest is checked first; any other subclass, PurchaseRequest included, is sent as
        // PURCHASE.
        if (request instanceof RefundRequest) {
            type = "REFUND";
        } else if (request instanceof CashAdvanceRequest) {
            type = "CASH_ADVANCE";
        } else {
            type = "PURCHASE";
        }
        put(intent, TRANSACTION_TYPE, type);
        // The currency id goes as an int extra and the amount as a long extra, matching the
        // readers' types.
        put(intent, CURRENCY_ID, request.getCurrencyId());
        put(intent, AMOUNT, request.getAmount());
        // A null sale id is still put, as a null String extra.
        put(intent, SALE_ID, request.getSaleId());

        StringBuilder features = new StringBuilder();
        if (request.getDisabledFeatures() != null) {
            for (PaymentFeatures feature : request.getDisabledFeatures()) {
                if (features.length() > 0) {
                    features.append(',');
                }
                features.append(feature.name());
            }
        }
        // Always written, as an empty string when nothing is disabled; {TIP, DCC} gives "TIP,DCC".
        put(intent, DISABLED_FEATURES, features.toString());
    }
}
