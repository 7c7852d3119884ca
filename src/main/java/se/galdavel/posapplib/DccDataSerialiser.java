/*
 * Rebuilds DccData from Intent extras under keys with the DCCDATA_ prefix. It returns null unless
 * a non-empty currency code is present, and CardPaymentDataSerialiser stores that null as the card
 * data's DCC part. Numeric fields pass 0 as their defaults.
 */
package se.galdavel.posapplib;

import android.content.Intent;

class DccDataSerialiser extends IntentSerialiser {

    protected static final String PREFIX = "se.galdavel.posapplib.DCCDATA_";
    private static final String CURRENCY_CODE = PREFIX + "CURRENCY_CODE";
    private static final String CONVERTED_AMOUNT = PREFIX + "CONVERTED_AMOUNT";
    /**
     * The key texts "CONVERTED_TIP" and "MARKUP" differ from the setter names. The string here,
     * not the constant's name, must match the sender.
     */
    private static final String CONVERTED_TIP = PREFIX + "CONVERTED_TIP";
    private static final String EXPONENT = PREFIX + "EXPONENT";
    private static final String EXCHANGE_RATE = PREFIX + "EXCHANGE_RATE";
    private static final String RATE_PROVIDER = PREFIX + "RATE_PROVIDER";
    private static final String SOURCE = PREFIX + "SOURCE";
    private static final String TIME_STAMP = PREFIX + "TIME_STAMP";
    private static final String MARKUP = PREFIX + "MARKUP";
    private static final String MARKUP_DESCRIPTION = PREFIX + "MARKUP_DESCRIPTION";
    private static final String CARD_SCHEME = PREFIX + "CARD_SCHEME";
    private static final String MERCHANT_DISCLAIMER = PREFIX + "MERCHANT_DISCLAIMER";
    private static final String CARDHOLDER_DISCLAIMER = PREFIX + "CARDHOLDER_DISCLAIMER";

    protected static DccData readFromIntent(Intent intent) {

        // Stays null both when the currency code is absent and when it is empty, so callers cannot
        // tell those cases apart.
        DccData dccData=null;
        String currencyCode=getString(intent, CURRENCY_CODE);

        // DCC data is only present when a currency code was sent
        if(null!=currencyCode && currencyCode.length()>0) {

            dccData = new DccData();
            dccData.setCurrencyCode(currencyCode);
            // A zero amount, rate or exponent is indistinguishable from one that was never sent,
            // since 0 is also each default.
            dccData.setConvertedAmount(getLong(intent, CONVERTED_AMOUNT, 0));
            dccData.setConvertedTipAmount(getLong(intent, CONVERTED_TIP, 0));
            dccData.setExchangeRate(getDouble(intent, EXCHANGE_RATE, 0));
            dccData.setExponent(getInt(intent, EXPONENT, 0));
            dccData.setRateProvider(getString(intent, RATE_PROVIDER));
            dccData.setSource(getString(intent, SOURCE));
            dccData.setTimeStamp(getDate(intent, TIME_STAMP));
            dccData.setMarkupFormatted(getString(intent, MARKUP));
            dccData.setMarkupDescription(getString(intent, MARKUP_DESCRIPTION));
            dccData.setCardScheme(getString(intent, CARD_SCHEME));
            dccData.setMerchantDisclaimer(getString(intent, MERCHANT_DISCLAIMER));
            dccData.setCardholderDisclaimer(getString(intent, CARDHOLDER_DISCLAIMER));
        }

        return dccData;
    }
}
