/*
 * Rebuilds a CardPaymentData from the extras of a received Intent, reading each scalar field under
 * its own key and handing the nested authorisation, EMV and DCC structures to their own
 * serialisers, which read the same Intent. Only reading is defined here; the typed getters come
 * from IntentSerialiser.
 */
package se.galdavel.posapplib;

import android.content.Intent;

class CardPaymentDataSerialiser extends IntentSerialiser {

    /**
     * Every key starts with this prefix, which keeps card fields apart from the DCCDATA_ keys that
     * DccDataSerialiser reads from the same Intent.
     */
    protected static final String PREFIX = "se.galdavel.posapplib.CARDDATA_";
    private static final String APPROVAL_CODE = PREFIX + "APPROVAL_CODE";
    private static final String AUTHORING_ENTITY = PREFIX + "AUTHORING_ENTITY";
    private static final String AUTHORISATION_METHOD = PREFIX + "AUTHORISATION_METHOD";
    private static final String CARD_NAME = PREFIX + "CARD_NAME";
    private static final String CARD_EXPIRY_DATE = PREFIX + "CARD_EXPIRY_DATE";
    private static final String DEBIT_CREDIT_SELECTION = PREFIX + "DEBIT_CREDIT_SELECTION";
    private static final String CONTACTLESS = PREFIX + "CONTACTLESS";
    /**
     * Only the key text must match the sender: this constant carries "CARDHOLDER_PAN", so it can
     * be renamed but the string cannot change.
     */
    private static final String CARDHOLDER_OBSCURED_PAN = PREFIX + "CARDHOLDER_PAN";
    private static final String MERCHANT_OBSCURED_PAN = PREFIX + "MERCHANT_PAN";
    private static final String VERIFICATION_METHOD = PREFIX + "VERIFICATION_METHOD";
    private static final String ACQUIRER_NAME = PREFIX + "ACQUIRER_NAME";
    private static final String ACQUIRER_REFERENCE = PREFIX + "ACQUIRER_REFERENCE";
    private static final String POS_ENTRY_MODE = PREFIX + "POS_ENTRY_MODE";
    private static final String CARD_NUMBER_ALIAS = PREFIX + "CARD_NUMBER_ALIAS";
    private static final String LOYALTY_ID = PREFIX + "LOYALTY_ID";

    protected static CardPaymentData readFromIntent(Intent intent) {
        CardPaymentData cardPaymentData = new CardPaymentData();

        cardPaymentData.setApprovalCode(getString(intent, APPROVAL_CODE));
        cardPaymentData.setAuthorisationMethod(getEnum(intent, AUTHORISATION_METHOD, AuthorisationMethod.class));
        cardPaymentData.setAuthorisingEntity(getEnum(intent, AUTHORING_ENTITY, AuthorisingEntity.class));
        cardPaymentData.setCardExpiryDate(getString(intent, CARD_EXPIRY_DATE));
        cardPaymentData.setCardName(getString(intent, CARD_NAME));
        // Passes false as the default, unlike the other fields, which have no default.
        cardPaymentData.setIsContactless(getBool(intent, CONTACTLESS, false));
        cardPaymentData.setCardholderObscuredPan(getString(intent, CARDHOLDER_OBSCURED_PAN));
        cardPaymentData.setMerchantObscuredPan(getString(intent, MERCHANT_OBSCURED_PAN));
        cardPaymentData.setVerificationMethod(getEnum(intent, VERIFICATION_METHOD, VerificationMethod.class));
        cardPaymentData.setAcquirerName(getString(intent,ACQUIRER_NAME));
        cardPaymentData.setAcquirerReference(getString(intent,ACQUIRER_REFERENCE));
        cardPaymentData.setPosEntryMode(getEnum(intent,POS_ENTRY_MODE,PosEntryModes.class));
        cardPaymentData.setDebitCreditSelection(getEnum(intent, DEBIT_CREDIT_SELECTION, DebitCreditSelection.class));
        cardPaymentData.setCardNumberAlias(getString(intent,CARD_NUMBER_ALIAS));
        cardPaymentData.setLoyaltyId(getString(intent, LOYALTY_ID));
        // The nested readers run last. DccDataSerialiser returns null when no currency code is
        // present, so getDccData can be null for a transaction without currency conversion.
        cardPaymentData.setAuthorisationData(AuthorisationDataSerialiser.readFromIntent(intent));
        cardPaymentData.setEmvData(EmvDataSerialiser.readFromIntent(intent));
        cardPaymentData.setDccData(DccDataSerialiser.readFromIntent(intent));

        return cardPaymentData;
    }

}
