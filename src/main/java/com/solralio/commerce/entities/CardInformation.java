package com.solralio.commerce.entities;

import android.text.TextUtils;
import android.util.Log;

import com.solralio.commerce.Util;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information about the card which was used in the transaction.
 *
 */
public class CardInformation extends CpToJson {
    /**
     * Joins and splits the preferred-languages value, so a JSON array ["en","fr"] is stored as
     * "en,fr".
     */
    public static final String LANGUAGES_SEPARATOR = ",";
    public static final String AMEX = "American Express";
    public static final String MASTER_CARD = "MasterCard";
    public static final String VISA = "VISA";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String INTERAC = "Interac";
    public static final String PCI_CARD = "PCI_CARD";
    public static final String NON_PCI_CARD_STATUS = "NON_PCI_CARD";
    public static final String UNKNOWN_PAYMENT_BRAND = "Unknown";
    public static final String UNSET_PAYMENT_BRAND = "";
    private static final String TAG = CardInformation.class.getSimpleName();

    /**
     * Every getter and setter reads or writes this component, so it holds the only copy of the
     * state.
     */
    private com.solralio.payment_sdk.CardInformation mPsdkComponent;

    /**
     * Creates an empty entity.
     */
    public CardInformation() {
        setPsdkComp(com.solralio.payment_sdk.CardInformation.create());
    }

    /**
     * Creates an entity from the specified instance.
     * @param srcCardInformation The entity to use as the source.
     */
    public CardInformation(CardInformation srcCardInformation) {
        // Uses the source's component object itself, so later changes through either wrapper show
        // up in both.
        setPsdkComp(srcCardInformation.getPsdkComp());
    }

    /**
     * Creates an entity from the specified component.
     * @param cardInformation The component to use as the initial state.
     */
    public CardInformation(com.solralio.payment_sdk.CardInformation cardInformation) {
        // Wraps the given component without copying it, so changes made here also reach the
        // caller's component.
        setPsdkComp(cardInformation);
    }

    /**
     * Sets the backing component.
     * @param cardInformation The component to use as the backing store for the state.
     */
    private void setPsdkComp(com.solralio.payment_sdk.CardInformation cardInformation) {
        mPsdkComponent = cardInformation;
    }

    /**
     * Gets the backing component.
     * @return The backing component which represents this object.
     */
    private com.solralio.payment_sdk.CardInformation getPsdkComp() {
        return mPsdkComponent;
    }

    /**
     * Gets the backing component.
     * @return The backing component which represents this object.
     */
    public com.solralio.payment_sdk.CardInformation getPsdkComp_CardInformation() {
        return mPsdkComponent;
    }

    /**
     * Gets the presentation method by which the card was presented to the system.
     * @return The {@code PresentationMethod} property value.
     */
    public PresentationMethod getPresentationMethod() {
        return PresentationMethod.convertFromPaymentSdk(getPsdkComp().getPresentationMethod());
    }

    /**
     * Gets the expected currency of the card to be used.
     * @return The {@code String} property value.
     */
    public String getCardCurrency() {
        return getPsdkComp().getCardCurrency();
    }

    /**
     * Gets the expected country of the card to be used.
     * @return The {@code String} property value.
     */
    public String getCardCountry() {
        return getPsdkComp().getCardCountry();
    }

    /**
     * Gets the preferred language of the card to be used.
     * @return The {@code String} property value.
     */
    public String getCardPreferredLanguages() {
        return getPsdkComp().getCardPreferredLanguages();
    }

    /**
     * Gets the card's token (PAN, FastToken, for example).
     * @return The {@code String} property value.
     */
    public String getCardToken() {
        return getPsdkComp().getCardToken();
    }

    /**
     * Gets the method by which the buyer desires the token created from the PAN to be tokenized.
     * @return The {@code TokenizationMethod} property value.
     */
    public TokenizationMethod getCardTokenizationMethod() {
        return TokenizationMethod.convertFromPaymentSdk(getPsdkComp().getCardTokenizationMethod());
    }

    /**
     * Gets the user data held by the issuing card brand bank.
     * @return The {@code String} property value.
     */
    public String getBankUserData() {
        return getPsdkComp().getBankUserData();
    }

    /**
     * Gets a string to mask the full card PAN without revealing it.
     * @return The {@code String} property value.
     */
    public String getPanHandle() {
        return getPsdkComp().getPanHandle();
    }

    /**
     * Gets the last 4 digits of the card number.
     * @return The {@code String} property value.
     */
    public String getPanLast4() {
        return getPsdkComp().getPanLast4();
    }

    /**
     * Gets the first 2 digits of the card number.
     * @return The {@code String} property value.
     */
    public String getPanFirst2() {
        return getPsdkComp().getPanFirst2();
    }

    /**
     * Gets the EMV tags.
     * @return The {@code HashMap<String, String>} property value.
     */
    public HashMap<String, String> getEmvTags() {
        return getPsdkComp().getEmvTags();
    }

    /**
     * Gets identifying information for the card brand (Visa, Mastercard, etc).
     * @return The {@code String} property value.
     */
    public String getBin() {
        return getPsdkComp().getBin();
    }

    /**
     * Gets an encrypted string containing an encrypted version of the track data which was read.
     * @return The {@code String} property value.
     */
    public String getEncryptedTracks() {
        return getPsdkComp().getEncryptedTracks();
    }

    /**
     * Gets the Key Serial Number used for encrypting the track data.
     * @return The {@code String} property value.
     */
    public String getEncryptedTracksKsn() {
        return getPsdkComp().getEncryptedTracksKsn();
    }

    /**
     * Gets an encrypted string containing an encrypted version of the PAN which was read.
     * @return The {@code String} property value.
     */
    public String getEncryptedPan() {
        return getPsdkComp().getEncryptedPan();
    }

    /**
     * Gets the Key Serial Number used for encrypting the PAN.
     * @return The {@code String} property value.
     */
    public String getEncryptedPanKsn() {
        return getPsdkComp().getEncryptedPanKsn();
    }

    /**
     * Gets the full name of the card holder.
     * @return The {@code String} property value.
     */
    public String getCardHolderName() {
        return getPsdkComp().getCardHolderName();
    }

    /**
     * Gets the track 1 data of the card which was read.
     * @return The {@code String} property value.
     */
    public String getCardTrack1() {
        return getPsdkComp().getCardTrack1();
    }

    /**
     * Gets the track 2 data of the card which was read.
     * @return The {@code String} property value.
     */
    public String getCardTrack2() {
        return getPsdkComp().getCardTrack2();
    }

    /**
     * Gets the track 3 data of the card which was read.
     * @return The {@code String} property value.
     */
    public String getCardTrack3() {
        return getPsdkComp().getCardTrack3();
    }

    /**
     * Gets the PAN of the card which was read.
     * @return The {@code String} property value.
     */
    public String getCardPan() {
        return getPsdkComp().getCardPan();
    }

    /**
     * Gets the expiry date of the card.
     * @return The {@code String} property value.
     */
    public String getCardExpiry() {
        return getPsdkComp().getCardExpiry();
    }

    /**
     * Gets the card status.
     * @return The {@code String} property value.
     */
    public String getCardStatus() {
        return getPsdkComp().getCardStatus();
    }

    /**
     * @return The payment brand.
     */
    public String getPaymentBrand() {
        return getPsdkComp().getPaymentBrand();
    }

    /**
     * @return The available balance of the payment card.
     */
    public BigDecimal getAvailableBalance() {
        return Util.getAsBigDecimal(getPsdkComp().getAvailableBalance());
    }

    /**
     * @return account reference
     */
    public String getAccountReference() {
        return getPsdkComp().getAccountReference();
    }

    /**
     * @return The issuer ID information.
     */
    public String getIssuerId() {
        return getPsdkComp().getIssuerId();
    }

    /**
     * Sets the expected currency of the card to be used.
     * @param value The new value for the {@code CardCurrency} property.
     */
    public void setCardCurrency(String value) {
        getPsdkComp().setCardCurrency(value);
    }

    /**
     * Sets the expected county of the card to be used.
     * @param value The new value for the {@code CardCountry} property.
     */
    public void setCardCountry(String value) {
        getPsdkComp().setCardCountry(value);
    }

    /**
     * Sets the preferred language of the card to be used.
     * @param value The new value for the {@code CardPreferredLanguages} property.
     */
    public void setCardPreferredLanguages(String value) {
        getPsdkComp().setCardPreferredLanguages(value);
    }

    /**
     * Sets the card holder name.
     * @param value The new value for the {@code CardHolderName} property.
     */
    public void setCardHolderName(String value) {
        getPsdkComp().setCardHolderName(value);
    }

    /**
     * Sets the card track 1 data.
     * @param value The new value for the {@code CardTrack1} property.
     */
    public void setCardTrack1(String value) {
        getPsdkComp().setCardTrack1(value);
    }

    /**
     * Sets the card track 2 data.
     * @param value The new value for the {@code CardTrack2} property.
     */
    public void setCardTrack2(String value) {
        getPsdkComp().setCardTrack2(value);
    }

    /**
     * Sets the card track 3 data.
     * @param value The new value for the {@code CardTrack3} property.
     */
    public void setCardTrack3(String value) {
        getPsdkComp().setCardTrack3(value);
    }

    /**
     * Sets the PAN of the card which was read.
     * @param value The new value for the {@code CardPan} property.
     */
    public void setCardPan(String value) {
        getPsdkComp().setCardPan(value);
    }

    /**
     * Sets the expiration information of the card.
     * @param value The new value for the {@code CardExpiry} property.
     */
    public void setCardExpiry(String value) {
        getPsdkComp().setCardExpiry(value);
    }

    /**
     * @param value The new value for the {@code CardStatus} property.
     */
    public void setCardStatus(String value) {
        getPsdkComp().setCardStatus(value);
    }

    /**
     * Sets the presentation method of the card (swiped, manual entry).
     * @param value The new value for the {@code CardPresentationMethod} property.
     */
    public void setPresentationMethod(PresentationMethod value) {
        getPsdkComp().setPresentationMethod(PresentationMethod.convertToPaymentSdk(value));
    }

    /**
     * Sets the string to use to mask the card PAN without revealing it.
     * @param value The new value for {@code PanHandle} property.
     */
    public void setPanHandle(String value) {
        getPsdkComp().setPanHandle(value);
    }

    /**
     * Sets the last four digits of the card PAN.
     * @param value The new value for {@code PanLast4} property.
     */
    public void setPanLast4(String value) {
        getPsdkComp().setPanLast4(value);
    }

    /**
     * Sets the first two digits of the card PAN.
     *
     * @param pan The new value for {@code PanFirst2} property.
     */
    public void setPanFirst2(String pan) {
        getPsdkComp().setPanFirst2(pan);
    }

    /**
     * @param value The new value for {@code EmvTags} property.
     */
    public void setEmvTags(HashMap<String, String> value) {
        getPsdkComp().setEmvTags(value);
    }

    /**
     * Sets the BIN of the card.
     * @param value The new value for {@code Bin} property.
     */
    public void setBin(String value) {
        getPsdkComp().setBin(value);
    }

    /**
     * Sets a string containing an encrypted version of the track data which was read.
     * @param value The new value for {@code EncryptedTracks} property.
     */
    public void setEncryptedTracks(String value) {
        getPsdkComp().setEncryptedTracks(value);
    }

    /**
     * Sets the key serial number used for encrypting the track data.
     * @param value The new value for the {@code EncryptedTracksKsn} property.
     */
    public void setEncryptedTracksKsn(String value) {
        getPsdkComp().setEncryptedTracksKsn(value);
    }

    /**
     * Sets a string containing an encrypted version of the PAN which was read.
     * @param value The new value for the {@code EncryptedPan} property.
     */
    public void setEncryptedPan(String value) {
        getPsdkComp().setEncryptedPan(value);
    }

    /**
     * Sets the key serial number used for the encrypted PAN.
     * @param value The new value for the {@code EncryptedPanKsn} property.
     */
    public void setEncryptedPanKsn(String value) {
        getPsdkComp().setEncryptedPanKsn(value);
    }

    /**
     * Sets the payment brand.
     * @param value The new value for the {@code PaymentBrand} property.
     */
    public void setPaymentBrand(String value) {
        getPsdkComp().setPaymentBrand(value);
    }

    /**
     * Sets the card's token (PAN, FastToken, for example).
     * @param value The new value for the {@code CardToken} property.
     */
    public void setCardToken(String value) {
        getPsdkComp().setCardToken(value);
    }

    /**
     * Sets the tokenization method desired for the PAN to turn into the card token.
     * @param value The new value for the {@code CardTokenizationMethod} property.
     */
    public void setCardTokenizationMethod(TokenizationMethod value) {
        getPsdkComp().setCardTokenizationMethod(TokenizationMethod.convertToPaymentSdk(value));
    }

    /**
     * Sets the user data held by the issuing card brand bank.
     * @param value The new value for the {@code BankUserData} property.
     */
    public void setBankUserData(String value) {
        getPsdkComp().setBankUserData(value);
    }

    /**
     * @param value new value of available balance
     */
    public void setAvailableBalance(BigDecimal value) {
        getPsdkComp().setAvailableBalance(Util.getAsDecimal(value));
    }

    /**
     * @param accountReference new value of account reference
     */
    public void setAccountReference(String accountReference) {
        getPsdkComp().setAccountReference(accountReference);
    }

    /**
     * @param issuerId The new value for the {@code IssuerId} property.
     */
    public void setIssuerId(String issuerId) {
        getPsdkComp().setIssuerId(issuerId);
    }

    /**
     * Returns an empty object; writeToJson is the method that writes the card fields.
     */
    @Override
    public JSONObject buildToCpJson() {
        JSONObject cardInformationJson = new JSONObject();
        return cardInformationJson;
    }

    /**
     * Fills the target, or this object when the target is null, from the JSON. Absent keys leave
     * the existing values unchanged, so the same target can be filled from several partial
     * messages.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <CPEntityType extends CpToJson> CPEntityType buildFromCpJson(JSONObject cpJson,
                                                                           CPEntityType targetCpEntity) {
        CardInformation target = this;
        if (targetCpEntity != null) {
            target = (CardInformation) targetCpEntity;
        }

        // The six keys read here are only applied together after one check that at least one of
        // them is present.
        JSONArray preferredLangs = cpJson.optJSONArray("Card_Preferred_Languages");
        String panHandle = cpJson.optString("PAN_Handle", null);
        String panLast4 = cpJson.optString("PAN_Last4", null);
        String cardPan = cpJson.optString("Card_PAN", null);
        String cardCurrency = cpJson.optString("Card_Currency", null);
        String cardCountry = cpJson.optString("Card_Country", null);
        // Each value below is also checked on its own, so a present key never sets a missing
        // neighbour to null.
        if (preferredLangs != null || panHandle != null || panLast4 != null
                || cardPan != null || cardCurrency != null || cardCountry != null) {

            if (panHandle != null) {
                target.setPanHandle(panHandle);
            }
            if (panLast4 != null) {
                target.setPanLast4(panLast4);
            }
            if (cardPan != null) {
                target.setCardPan(cardPan);
            }
            if (cardCurrency != null) {
                target.setCardCurrency(cardCurrency);
            }
            if (cardCountry != null) {
                target.setCardCountry(cardCountry);
            }

            // An empty array is skipped and leaves the stored languages unchanged.
            if (preferredLangs != null && preferredLangs.length() > 0) {
                try {
                    // Each element is read as a string and joined with LANGUAGES_SEPARATOR, so
                    // ["en","fr"] becomes "en,fr".
                    int len = preferredLangs.length();
                    String[] temp = new String[len];
                    for (int i = 0; i < len; i++) {
                        temp[i] = preferredLangs.getString(i);
                    }
                    //Append all values as comma separated string
                    target.setCardPreferredLanguages(TextUtils.join(LANGUAGES_SEPARATOR, temp));
                } catch (JSONException e) {
                    // On a parse failure the stored languages stay as they were and the rest of
                    // the message is still read.
                    Log.w(TAG, "Exception parsing preferred languages. " + e.getMessage());
                }
            }
        }

        // "CTLS" is the wire name for CTLS_CARD. Any other value must equal an enum constant name
        // exactly, including case, or the presentation method is left unchanged.
        String cardType = cpJson.optString("Card_Type", null);
        if (cardType != null) {
            // writeToJson writes "CTLS" for CTLS_CARD, so the two methods must keep this mapping
            // in step.
            if ("CTLS".equals(cardType)) {
                target.setPresentationMethod(PresentationMethod.CTLS_CARD);
            } else {
                PresentationMethod[] values = PresentationMethod.values();
                for (PresentationMethod value : values) {
                    if (value.name().equals(cardType)) {
                        target.setPresentationMethod(value);
                    }
                }
            }
        }

        String bin = cpJson.optString("BIN", null);
        if (bin != null) {
            target.setBin(bin);
        }

        String cardHolderName = cpJson.optString("Card_Holder_Name", null);
        if (cardHolderName != null) {
            target.setCardHolderName(cardHolderName);
        }

        String cardTrack1 = cpJson.optString("Card_Track1", null);
        if (cardTrack1 != null) {
            target.setCardTrack1(cardTrack1);
        }
        String cardTrack2 = cpJson.optString("Card_Track2", null);
        if (cardTrack2 != null) {
            target.setCardTrack2(cardTrack2);
        }
        String cardTrack3 = cpJson.optString("Card_Track3", null);
        if (cardTrack3 != null) {
            target.setCardTrack3(cardTrack3);
        }

        String cardExpiry = cpJson.optString("Card_Expiry", null);
        if (cardExpiry != null) {
            target.setCardExpiry(cardExpiry);
        }

        String cardStatus = cpJson.optString("Card_Status", null);
        if(cardStatus != null) {
            target.setCardStatus(cardStatus);
        }

        String encryptedPan = cpJson.optString("Encrypted_PAN", null);
        if (encryptedPan != null) {
            target.setEncryptedPan(encryptedPan);
        }

        String encryptedPanKsn = cpJson.optString("Encrypted_PAN_KSN", null);
        if (encryptedPanKsn != null) {
            target.setEncryptedPanKsn(encryptedPanKsn);
        }


        String cardToken = cpJson.optString("Card_Token", null);
        if (cardToken != null) {
            target.setCardToken(cardToken);
        }
        return (CPEntityType) target;
    }

    /**
     * Fill the fields of the JSONObject from the CardInformation
     */
    public void writeToJson(JSONObject result) throws JSONException {
        // The stored value is split on "," here, which must match LANGUAGES_SEPARATOR for a round
        // trip; "en,fr" becomes ["en","fr"].
        String preferredLangs = getCardPreferredLanguages();
        if (preferredLangs != null){
            String[] preferredLangsArray = TextUtils.split(preferredLangs, ",");
            JSONArray jsonArray = new JSONArray(preferredLangsArray);
            result.put("Card_Preferred_Languages", jsonArray);
        }
        // putOpt skips null values, so missing fields produce no key.
        result.putOpt("PAN_Handle", getPanHandle());
        result.putOpt("PAN_Last4", getPanLast4());
        result.putOpt("Card_Currency", getCardCurrency());
        result.putOpt("Card_Country", getCardCountry());
        result.putOpt("Encrypted_PAN", getEncryptedPan());
        // With put, a null value removes any existing mapping for the key instead of writing JSON
        // null.
        result.put("Encrypted_PAN_KSN", getEncryptedPanKsn());
        result.put("Card_Status",getCardStatus());
        result.put("Card_Expiry", getCardExpiry());
        result.putOpt("Card_Track1", getCardTrack1());
        result.putOpt("Card_Track2", getCardTrack2());
        result.putOpt("Card_Track3", getCardTrack3());
        result.putOpt("Card_Holder_Name", getCardHolderName());
        result.put("Card_PAN", getCardPan());
        result.putOpt("Card_Token", getCardToken());
        // CTLS_CARD is written as "CTLS" to match the parsing in buildFromCpJson; a null method
        // writes no Card_Type.
        PresentationMethod presentationMethod = getPresentationMethod();
        if(presentationMethod == PresentationMethod.CTLS_CARD) {
            result.putOpt("Card_Type", "CTLS");
        }
        else if(presentationMethod != null){
            result.putOpt("Card_Type", presentationMethod.name());
        }
        result.putOpt("BIN",getBin());
    }

    /**
     * Mirrors the payment SDK enum one-to-one; a new constant needs a case in both converters, or
     * it falls back to MAG_STRIPE.
     */
    public enum PresentationMethod {
        MAG_STRIPE, CHIP, CTLS_CARD, CTLS_PHONE, CTLS_MAG_STRIPE, KEYED, MANUAL, RFID, SCANNED, FILE, CHIP_SYNCHRONOUS;

        /**
         * A null value stays null, so an unset method is not turned into MAG_STRIPE.
         */
        public static com.solralio.payment_sdk.PresentationMethod convertToPaymentSdk(PresentationMethod value) {
            if(value == null) {
                return null;
            }

            switch (value) {
                case MAG_STRIPE:
                    return com.solralio.payment_sdk.PresentationMethod.MAG_STRIPE;
                case CHIP:
                    return com.solralio.payment_sdk.PresentationMethod.CHIP;
                case CTLS_CARD:
                    return com.solralio.payment_sdk.PresentationMethod.CTLS_CARD;
                case CTLS_PHONE:
                    return com.solralio.payment_sdk.PresentationMethod.CTLS_PHONE;
                case CTLS_MAG_STRIPE:
                    return com.solralio.payment_sdk.PresentationMethod.CTLS_MAG_STRIPE;
                case KEYED:
                    return com.solralio.payment_sdk.PresentationMethod.KEYED;
                case MANUAL:
                    return com.solralio.payment_sdk.PresentationMethod.MANUAL;
                case RFID:
                    return com.solralio.payment_sdk.PresentationMethod.RFID;
                case SCANNED:
                    return com.solralio.payment_sdk.PresentationMethod.SCANNED;
                case FILE:
                    return com.solralio.payment_sdk.PresentationMethod.FILE;
                case CHIP_SYNCHRONOUS:
                    return com.solralio.payment_sdk.PresentationMethod.CHIP_SYNCHRONOUS;
                // Reached only by constants without their own case.
                default:
                    return com.solralio.payment_sdk.PresentationMethod.MAG_STRIPE;
            }
        }

        /**
         * Looks up the payment SDK constant by exact, case-sensitive name. Null or unknown names
         * both yield MAG_STRIPE, and no exception reaches the caller.
         */
        public static com.solralio.payment_sdk.PresentationMethod stringToEnumMapping(String presentationMethod) {
            if (presentationMethod != null) {
                try {
                    return Enum.valueOf(com.solralio.payment_sdk.PresentationMethod.class, presentationMethod);
                } catch (IllegalArgumentException iae) {
                }
            }

            // default catch all
            return com.solralio.payment_sdk.PresentationMethod.MAG_STRIPE;
        }

        /**
         * A null value stays null, so getPresentationMethod returns null when none is set.
         */
        public static PresentationMethod convertFromPaymentSdk(com.solralio.payment_sdk.PresentationMethod value) {
            if (value == null) {
                return null;
            }

            switch (value) {
                case MAG_STRIPE:
                    return PresentationMethod.MAG_STRIPE;
                case CHIP:
                    return PresentationMethod.CHIP;
                case CTLS_CARD:
                    return PresentationMethod.CTLS_CARD;
                case CTLS_PHONE:
                    return PresentationMethod.CTLS_PHONE;
                case CTLS_MAG_STRIPE:
                    return PresentationMethod.CTLS_MAG_STRIPE;
                case KEYED:
                    return PresentationMethod.KEYED;
                case MANUAL:
                    return PresentationMethod.MANUAL;
                case RFID:
                    return PresentationMethod.RFID;
                case SCANNED:
                    return PresentationMethod.SCANNED;
                case FILE:
                    return PresentationMethod.FILE;
                case CHIP_SYNCHRONOUS:
                    return PresentationMethod.CHIP_SYNCHRONOUS;
                default:
                    return PresentationMethod.MAG_STRIPE;
            }
        }
    }

    public enum TokenizationMethod {
        PANTOKEN, FASTTOKEN, CUSTOM, DEFAULT, NONE;

        /**
         * A null value maps to NONE, while convertFromPaymentSdk maps null to null, so a null set
         * through setCardTokenizationMethod reads back as NONE.
         */
        public static com.solralio.payment_sdk.TokenizationMethod convertToPaymentSdk(TokenizationMethod value) {
            if (value == null) {
                return com.solralio.payment_sdk.TokenizationMethod.NONE;
            }

            switch (value) {
                case PANTOKEN:
                    return com.solralio.payment_sdk.TokenizationMethod.PANTOKEN;
                case FASTTOKEN:
                    return com.solralio.payment_sdk.TokenizationMethod.FASTTOKEN;
                case CUSTOM:
                    return com.solralio.payment_sdk.TokenizationMethod.CUSTOM;
                case DEFAULT:
                    return com.solralio.payment_sdk.TokenizationMethod.DEFAULT;
                default:
                    return com.solralio.payment_sdk.TokenizationMethod.NONE;
            }
        }

        /**
         * Any payment SDK constant without its own case is reported as NONE.
         */
        public static TokenizationMethod convertFromPaymentSdk(com.solralio.payment_sdk.TokenizationMethod value) {
            if (value == null) {
                return null;
            }

            switch (value) {
                case PANTOKEN:
                    return TokenizationMethod.PANTOKEN;
                case FASTTOKEN:
                    return TokenizationMethod.FASTTOKEN;
                case CUSTOM:
                    return TokenizationMethod.CUSTOM;
                case DEFAULT:
                    return TokenizationMethod.DEFAULT;
                default:
                    return TokenizationMethod.NONE;
            }
        }
    }
}
