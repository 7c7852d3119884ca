package se.galdavel.posapplib;

import android.content.Intent;

import java.util.Currency;

class TerminalStatusSerialiser extends IntentSerialiser {

    private static final String MERCHANT_CURRENCY = "se.galdavel.posapplib.MERCHANT_CURRENCY";

    /**
     * The merchant info stays null unless a valid ISO 4217 currency code is present.
     */
    protected static TerminalStatus readFromIntent(Intent intent) {
        // A status is always returned, never null, even when the intent holds nothing.
        TerminalStatus status = new TerminalStatus();
        String currencyCode = getString(intent, MERCHANT_CURRENCY);
        if (currencyCode != null && currencyCode.length() > 0) {
            try {
                MerchantInfo merchantInfo = new MerchantInfo();
                // getInstance takes an alphabetic code such as "NOK" and throws
                // IllegalArgumentException for an unknown one; a bad code only leaves the merchant
                // info null.
                merchantInfo.setCurrency(Currency.getInstance(currencyCode));
                status.setMerchantInfo(merchantInfo);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return status;
    }
}
