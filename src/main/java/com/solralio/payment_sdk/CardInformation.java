/*
 * Holds the data read from a payment card: account, balances, PAN pieces, tracks, EMV tags,
 * encrypted data, tokens and brand. The values live in a native object, not in Java fields. The
 * public abstract class declares brand and status string constants, a static create() and paired
 * getters and setters. Its private CppProxy subclass keeps only a long handle to the native object
 * and a release flag, and each override passes that handle to a JNI native method. Instances come
 * from native code, through create() or as values such as
 * CardInformationReceivedEvent.getCardInformation(). The native object is released at most once,
 * either by the destroy method or by the finalizer when the proxy is collected.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains card information.
 */
public abstract class CardInformation {
    /**
     * Card-status strings. == tests reference identity, not text, so match them against another
     * string with equals. The match is case-sensitive.
     */
    public static final String PCI_CARD = "PCI_CARD";
    public static final String NON_PCI_CARD_STATUS = "NON_PCI_CARD";
    /**
     * Payment brand names as display text, with mixed case and spacing ("VISA" but "MasterCard"
     * and "American Express"). Code that matches a brand string against these must use the exact
     * text with a case-sensitive equals.
     */
    public static final String DISCOVER = "Discover";
    public static final String VISA = "VISA";
    public static final String MASTER_CARD = "MasterCard";
    /**
     * UNSET_PAYMENT_BRAND and UNKNOWN_PAYMENT_BRAND are two distinct values. A test for one does
     * not catch the other, so a check that a brand is recognised has to rule out both.
     */
    public static final String UNSET_PAYMENT_BRAND = "";
    public static final String UNKNOWN_PAYMENT_BRAND = "Unknown";
    public static final String JCB = "JCB";
    public static final String AMEX = "American Express";
    public static final String INTERAC = "Interac";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String UPI = "Union Pay International";

    /**
     * Delegates to the native CppProxy.create(), so the object is built on the native side and
     * returned as its Java proxy. Code outside this class cannot call the private CppProxy
     * constructor, so this is how it gets a native-backed instance. If the native library has not
     * been loaded and linked, the call throws UnsatisfiedLinkError instead of returning.
     */
    public static CardInformation create() {
        return CppProxy.create();
    }

    /**
     * Set the financial account reference.
     */
    public abstract void setAccountReference(String accountReference);

    /**
     * Get the financial account reference.
     */
    public abstract String getAccountReference();

    /**
     * Set the financial account type.
     */
    public abstract void setAccountType(AccountType accountType);

    /**
     * Get the financial account type.
     */
    public abstract AccountType getAccountType();

    /**
     * Set the the available balance in the financial account.
     */
    public abstract void setAvailableBalance(Decimal availableBalance);

    /**
     * Set the the previous balance in the financial account.
     */
    public abstract void setPreviousBalance(Decimal previousBalance);

    /**
     * Sets additional user data received from the card.
     */
    public abstract void setBankUserData(String bankUserData);

    /**
     * Set the pan BIN.
     */
    public abstract void setBin(String bin);

    /**
     * Set the card country code.
     */
    public abstract void setCardCountry(String cardCountry);

    /**
     * Set the card currency code.
     */
    public abstract void setCardCurrency(String cardCurrency);

    /**
     * Set the card expiry.
     */
    public abstract void setCardExpiry(String cardExpiry);

    /**
     * Set the card holder name.
     */
    public abstract void setCardHolderName(String cardHolderName);

    /**
     * Set the pan.
     */
    public abstract void setCardPan(String cardPan);

    /**
     * Set the preferred languages of the card holder.
     */
    public abstract void setCardPreferredLanguages(String cardPreferredLanguages);

    /**
     * Set the card status.
     */
    public abstract void setCardStatus(String cardStatus);

    /**
     * Set the card token.
     */
    public abstract void setCardToken(String cardToken);

    /**
     * Set the tokenization method used for obtaining the card token
     */
    public abstract void setCardTokenizationMethod(TokenizationMethod tokenizationMethod);

    /**
     * Set the track 1.
     */
    public abstract void setCardTrack1(String cardTrack1);

    /**
     * Set the track 2.
     */
    public abstract void setCardTrack2(String cardTrack2);

    /**
     * Set the track 3.
     */
    public abstract void setCardTrack3(String cardTrack3);

    /**
     * Set the card Verification Value
     */
    public abstract void setCvv2(String cvv2);

    /**
     * Set emv tags.
     */
    public abstract void setEmvTags(HashMap<String, String> emvTags);

    /**
     * Set encrypted pan.
     */
    public abstract void setEncryptedPan(String encryptedPan);

    /**
     * Set encrypted PAN key serial number.
     */
    public abstract void setEncryptedPanKsn(String encryptedPanKsn);

    /**
     * Set the encrypted tracks.
     */
    public abstract void setEncryptedTracks(String encryptedTracks);

    /**
     * Set the encrypted tracks key serial number.
     */
    public abstract void setEncryptedTracksKsn(String encryptedTracksKsn);

    /**
     * Set the issuer ID.
     */
    public abstract void setIssuerId(String issuerId);

    /**
     * Set first two digits of the account number.
     */
    public abstract void setPanFirst2(String panFirst2);

    /**
     * Set PAN handle.
     */
    public abstract void setPanHandle(String panHandle);

    /**
     * Set last four digits of the account number.
     */
    public abstract void setPanLast4(String panLast4);

    /**
     * Set card brand/provider.
     */
    public abstract void setPaymentBrand(String paymentBrand);

    /**
     * Set the presentation method.
     */
    public abstract void setPresentationMethod(PresentationMethod presentationMethod);

    /**
     * Set VAS data.
     */
    public abstract void setVasData(String vasData);

    /**
     * Sets the full VAS response.
     */
    public abstract void setFullVasResponse(String fullVasResponse);

    /**
     * Sets the card brand code of an integrated processor
     */
    public abstract void setProcessorCardNetwork(String processorCardNetwork);

    /**
     * Sets VCL crypto information.
     */
    public abstract void setVclCryptoInformation(HashMap<String, String> cryptoInformation);

    /**
     * Sets tokens.
     */
    public abstract void setTokens(ArrayList<Token> token);

    /**
     * Get available card balance.
     */
    public abstract Decimal getAvailableBalance();

    /**
     * Get previous card balance.
     */
    public abstract Decimal getPreviousBalance();

    /**
     * Get additional data received from the card.
     */
    public abstract String getBankUserData();

    /**
     * Get pan BIN.
     */
    public abstract String getBin();

    /**
     * Get country code for the card.
     */
    public abstract String getCardCountry();

    /**
     * Get currency code for the card.
     */
    public abstract String getCardCurrency();

    /**
     * Get expiration date for the card.
     */
    public abstract String getCardExpiry();

    /**
     * Get card holder name.
     */
    public abstract String getCardHolderName();

    /**
     * Get card pan.
     */
    public abstract String getCardPan();

    /**
     * Get preferred languages of the card holder.
     */
    public abstract String getCardPreferredLanguages();

    /**
     * Get card status.
     */
    public abstract String getCardStatus();

    /**
     * Get card token.
     */
    public abstract String getCardToken();

    /**
     * Get tokenization method used for obtaining the card token.
     */
    public abstract TokenizationMethod getCardTokenizationMethod();

    /**
     * Get track 1.
     */
    public abstract String getCardTrack1();

    /**
     * Get track 2.
     */
    public abstract String getCardTrack2();

    /**
     * Get track 3.
     */
    public abstract String getCardTrack3();

    /**
     * Get the card Verification Value
     */
    public abstract String getCvv2();

    /**
     * Get cvv2 result.
     */
    public abstract Cvv2Result getCvv2Code();

    /**
     * Get EMV tags.
     */
    public abstract HashMap<String, String> getEmvTags();

    /**
     * Get encrypted PAN.
     */
    public abstract String getEncryptedPan();

    /**
     * Get encrypted PAN key serial number.
     */
    public abstract String getEncryptedPanKsn();

    /**
     * Encrypted tracks.
     */
    public abstract String getEncryptedTracks();

    /**
     * Get encrypted tracks key serial number.
     */
    public abstract String getEncryptedTracksKsn();

    /**
     * Get the issuer ID.
     */
    public abstract String getIssuerId();

    /**
     * Get first two digits of the PAN.
     */
    public abstract String getPanFirst2();

    /**
     * Get PAN handle.
     */
    public abstract String getPanHandle();

    /**
     * Get last four digits of the PAN.
     */
    public abstract String getPanLast4();

    /**
     * Get card brand/provider.
     */
    public abstract String getPaymentBrand();

    /**
     * Get card issuer name.
     */
    public abstract String getCardIssuerName();

    /**
     * Get the presentation method.
     */
    public abstract PresentationMethod getPresentationMethod();

    /**
     * Get VAS data.
     */
    public abstract String getVasData();

    /**
     * Get the full VAS response.
     */
    public abstract String getFullVasResponse();

    /**
     * Get the card brand code of an integrated processor.
     */
    public abstract String getProcessorCardNetwork();

    /**
     * Returns VCL crypto information.
     */
    public abstract HashMap<String, String> getVclCryptoInformation();

    /**
     * Returns the list of tokens.
     */
    public abstract ArrayList<Token> getTokens();

    /**
     * Returns whether the PIN entry has been bypassed.
     */
    public abstract Boolean getPinBypassed();

    /** @exclude */
    private static final class CppProxy extends CardInformation
    {
        /**
         * Handle of the native object this proxy stands for. It is final, so one proxy stays bound
         * to one native object for its whole life, and it is the first argument of every native
         * call below.
         */
        private final long nativeRef;
        /**
         * Release flag. It starts false and is flipped atomically on the first destroy, so
         * nativeDestroy runs at most once even when several threads or the finalizer race to
         * release.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle names no native object. Failing here with a RuntimeException stops a
            // proxy from existing that would pass 0 into every later native call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object. Trace: on the first call getAndSet(true) returns false, so
         * nativeDestroy runs. A later call, for example from finalize, sees getAndSet return true
         * and skips, so the handle is never released twice. The getters and setters do not read
         * this flag.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Runs when the garbage collector finds the proxy unreachable, at a time the JVM chooses.
         * A caller that never calls destroy still gets the native object released here. If destroy
         * already ran, the flag makes this step do nothing.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            // Reached only if the destroy step returns normally. An exception from nativeDestroy
            // skips it, and the JVM ignores exceptions thrown out of a finalizer.
            super.finalize();
        }

        /**
         * Implemented in native code and the only factory in this proxy. Its result is typed as
         * the abstract class, not as CppProxy.
         */
        public static native CardInformation create();
        /**
         * Takes the handle explicitly. Being an instance method, it also gets this proxy as its
         * JNI receiver.
         */
        private native void nativeDestroy(long nativeRef);

        @Override
        public String getAccountReference()
        {
            // Like every override below, this keeps no Java-side copy. Each call crosses into
            // native code with nativeRef, so two successive calls return whatever the native
            // object holds at each moment.
            return native_getAccountReference(this.nativeRef);
        }
        /**
         * Each public method has a private native twin whose first parameter is the handle.
         * Keeping the twin private means callers outside the proxy never supply a handle
         * themselves.
         */
        private native String native_getAccountReference(long _nativeRef);

        @Override
        public AccountType getAccountType()
        {
            // The enum value is produced on the native side. The Java side does no mapping or
            // checking of what it receives.
            return native_getAccountType(this.nativeRef);
        }
        private native AccountType native_getAccountType(long _nativeRef);

        @Override
        public Decimal getAvailableBalance()
        {
            // The available and previous balances are separate native values with separate getter
            // and setter pairs. Reading one has no effect on the other here.
            return native_getAvailableBalance(this.nativeRef);
        }
        private native Decimal native_getAvailableBalance(long _nativeRef);

        @Override
        public Decimal getPreviousBalance()
        {
            return native_getPreviousBalance(this.nativeRef);
        }
        private native Decimal native_getPreviousBalance(long _nativeRef);

        @Override
        public String getBankUserData()
        {
            return native_getBankUserData(this.nativeRef);
        }
        private native String native_getBankUserData(long _nativeRef);

        @Override
        public String getBin()
        {
            return native_getBin(this.nativeRef);
        }
        private native String native_getBin(long _nativeRef);

        @Override
        public String getCardCountry()
        {
            return native_getCardCountry(this.nativeRef);
        }
        private native String native_getCardCountry(long _nativeRef);

        @Override
        public String getCardCurrency()
        {
            return native_getCardCurrency(this.nativeRef);
        }
        private native String native_getCardCurrency(long _nativeRef);

        @Override
        public String getCardExpiry()
        {
            return native_getCardExpiry(this.nativeRef);
        }
        private native String native_getCardExpiry(long _nativeRef);

        @Override
        public String getCardHolderName()
        {
            return native_getCardHolderName(this.nativeRef);
        }
        private native String native_getCardHolderName(long _nativeRef);

        @Override
        public String getCardPan()
        {
            // The full PAN, BIN, first-two value, last-four value, PAN handle and encrypted PAN
            // are each a separate native call. None is computed from another in Java, so any link
            // between them depends on the native object.
            return native_getCardPan(this.nativeRef);
        }
        private native String native_getCardPan(long _nativeRef);

        @Override
        public String getCardPreferredLanguages()
        {
            return native_getCardPreferredLanguages(this.nativeRef);
        }
        private native String native_getCardPreferredLanguages(long _nativeRef);

        @Override
        public String getCardStatus()
        {
            return native_getCardStatus(this.nativeRef);
        }
        private native String native_getCardStatus(long _nativeRef);

        @Override
        public String getCardToken()
        {
            return native_getCardToken(this.nativeRef);
        }
        private native String native_getCardToken(long _nativeRef);

        @Override
        public TokenizationMethod getCardTokenizationMethod()
        {
            // Returns the method recorded alongside the card token. Token and method are stored by
            // two separate setters, so a token set without a method leaves the method as it was.
            return native_getCardTokenizationMethod(this.nativeRef);
        }
        private native TokenizationMethod native_getCardTokenizationMethod(long _nativeRef);

        @Override
        public String getCardTrack1()
        {
            // Tracks 1, 2 and 3 are three independent string slots, each with its own native
            // getter. Reading one tells nothing about the others.
            return native_getCardTrack1(this.nativeRef);
        }
        private native String native_getCardTrack1(long _nativeRef);

        @Override
        public String getCardTrack2()
        {
            return native_getCardTrack2(this.nativeRef);
        }
        private native String native_getCardTrack2(long _nativeRef);

        @Override
        public String getCardTrack3()
        {
            return native_getCardTrack3(this.nativeRef);
        }
        private native String native_getCardTrack3(long _nativeRef);

        @Override
        public String getCvv2()
        {
            // Returns the CVV2 value as text. It is a different value from getCvv2Code, which
            // reports a result rather than the digits.
            return native_getCvv2(this.nativeRef);
        }
        private native String native_getCvv2(long _nativeRef);

        @Override
        public Cvv2Result getCvv2Code()
        {
            // Returns a Cvv2Result and has no setter in this class, so its value can only
            // originate on the native side.
            return native_getCvv2Code(this.nativeRef);
        }
        private native Cvv2Result native_getCvv2Code(long _nativeRef);

        @Override
        public HashMap<String, String> getEmvTags()
        {
            // String-to-string map from native code. HashMap.get returns null for a missing tag,
            // so check for null or use containsKey before using a value.
            return native_getEmvTags(this.nativeRef);
        }
        private native HashMap<String, String> native_getEmvTags(long _nativeRef);

        @Override
        public String getEncryptedPan()
        {
            return native_getEncryptedPan(this.nativeRef);
        }
        private native String native_getEncryptedPan(long _nativeRef);

        @Override
        public String getEncryptedPanKsn()
        {
            // The encrypted PAN and its key serial number are read by two calls. Neither returns
            // the other, so code passing encrypted data on has to read both.
            return native_getEncryptedPanKsn(this.nativeRef);
        }
        private native String native_getEncryptedPanKsn(long _nativeRef);

        @Override
        public String getEncryptedTracks()
        {
            return native_getEncryptedTracks(this.nativeRef);
        }
        private native String native_getEncryptedTracks(long _nativeRef);

        @Override
        public String getEncryptedTracksKsn()
        {
            return native_getEncryptedTracksKsn(this.nativeRef);
        }
        private native String native_getEncryptedTracksKsn(long _nativeRef);

        @Override
        public String getIssuerId()
        {
            return native_getIssuerId(this.nativeRef);
        }
        private native String native_getIssuerId(long _nativeRef);

        @Override
        public String getPanFirst2()
        {
            return native_getPanFirst2(this.nativeRef);
        }
        private native String native_getPanFirst2(long _nativeRef);

        @Override
        public String getPanHandle()
        {
            return native_getPanHandle(this.nativeRef);
        }
        private native String native_getPanHandle(long _nativeRef);

        @Override
        public String getPanLast4()
        {
            return native_getPanLast4(this.nativeRef);
        }
        private native String native_getPanLast4(long _nativeRef);

        @Override
        public String getPaymentBrand()
        {
            return native_getPaymentBrand(this.nativeRef);
        }
        private native String native_getPaymentBrand(long _nativeRef);

        @Override
        public PresentationMethod getPresentationMethod()
        {
            // Enum chosen on the native side. The Java proxy does not derive it from the track,
            // EMV or other fields.
            return native_getPresentationMethod(this.nativeRef);
        }
        private native PresentationMethod native_getPresentationMethod(long _nativeRef);

        @Override
        public String getCardIssuerName()
        {
            // Read-only: setCardIssuerName does not exist, so this value is filled only from the
            // native side.
            return native_getCardIssuerName(this.nativeRef);
        }
        private native String native_getCardIssuerName(long _nativeRef);

        @Override
        public String getVasData()
        {
            return native_getVasData(this.nativeRef);
        }
        private native String native_getVasData(long _nativeRef);

        @Override
        public String getFullVasResponse()
        {
            return native_getFullVasResponse(this.nativeRef);
        }
        private native String native_getFullVasResponse(long _nativeRef);

        @Override
        public String getProcessorCardNetwork()
        {
            return native_getProcessorCardNetwork(this.nativeRef);
        }
        private native String native_getProcessorCardNetwork(long _nativeRef);

        @Override
        public HashMap<String, String> getVclCryptoInformation()
        {
            // Another string map. Like getEmvTags, a key that is not present yields null from get.
            return native_getVclCryptoInformation(this.nativeRef);
        }
        private native HashMap<String, String> native_getVclCryptoInformation(long _nativeRef);

        @Override
        public ArrayList<Token> getTokens()
        {
            // Returns the tokens as an ArrayList of Token. An empty list and a null result are
            // different cases for the caller to handle.
            return native_getTokens(this.nativeRef);
        }
        private native ArrayList<Token> native_getTokens(long _nativeRef);

        @Override
        public Boolean getPinBypassed()
        {
            // A boxed Boolean with no matching setter. Assigning it to a primitive boolean unboxes
            // it, which throws NullPointerException when the native side returns null.
            return native_getPinBypassed(this.nativeRef);
        }
        private native Boolean native_getPinBypassed(long _nativeRef);

        @Override
        public void setAccountReference(String account_reference)
        {
            // Setters mirror the getters. Each passes the handle and the new value straight to
            // native code, with no null or format check in Java, so a null argument reaches the
            // native side unchanged.
            native_setAccountReference(this.nativeRef, account_reference);
        }
        private native void native_setAccountReference(long _nativeRef, String account_reference);

        @Override
        public void setAccountType(AccountType account_type)
        {
            // The enum argument is passed through unchecked. A null enum reaches native code as
            // null.
            native_setAccountType(this.nativeRef, account_type);
        }
        private native void native_setAccountType(long _nativeRef, AccountType account_type);

        @Override
        public void setAvailableBalance(Decimal available_balance)
        {
            // The balances are the only setters that take a Decimal. Sign and scale are not
            // checked on the Java side.
            native_setAvailableBalance(this.nativeRef, available_balance);
        }
        private native void native_setAvailableBalance(long _nativeRef, Decimal available_balance);

        @Override
        public void setPreviousBalance(Decimal previous_balance)
        {
            native_setPreviousBalance(this.nativeRef, previous_balance);
        }
        private native void native_setPreviousBalance(long _nativeRef, Decimal previous_balance);

        @Override
        public void setBankUserData(String bankUserData)
        {
            native_setBankUserData(this.nativeRef, bankUserData);
        }
        private native void native_setBankUserData(long _nativeRef, String bankUserData);

        @Override
        public void setBin(String bin)
        {
            native_setBin(this.nativeRef, bin);
        }
        private native void native_setBin(long _nativeRef, String bin);

        @Override
        public void setCardCountry(String card_country)
        {
            native_setCardCountry(this.nativeRef, card_country);
        }
        private native void native_setCardCountry(long _nativeRef, String card_country);

        @Override
        public void setCardCurrency(String card_currency)
        {
            native_setCardCurrency(this.nativeRef, card_currency);
        }
        private native void native_setCardCurrency(long _nativeRef, String card_currency);

        @Override
        public void setCardExpiry(String card_expiry)
        {
            // The expiry is a plain String. No date format is imposed here.
            native_setCardExpiry(this.nativeRef, card_expiry);
        }
        private native void native_setCardExpiry(long _nativeRef, String card_expiry);

        @Override
        public void setCardHolderName(String card_holder_name)
        {
            native_setCardHolderName(this.nativeRef, card_holder_name);
        }
        private native void native_setCardHolderName(long _nativeRef, String card_holder_name);

        @Override
        public void setCardPan(String card_pan)
        {
            native_setCardPan(this.nativeRef, card_pan);
        }
        private native void native_setCardPan(long _nativeRef, String card_pan);

        @Override
        public void setCardPreferredLanguages(String card_preferred_languages)
        {
            native_setCardPreferredLanguages(this.nativeRef, card_preferred_languages);
        }
        private native void native_setCardPreferredLanguages(long _nativeRef, String card_preferred_languages);

        @Override
        public void setCardStatus(String card_status)
        {
            native_setCardStatus(this.nativeRef, card_status);
        }
        private native void native_setCardStatus(long _nativeRef, String card_status);

        @Override
        public void setCardToken(String card_token)
        {
            native_setCardToken(this.nativeRef, card_token);
        }
        private native void native_setCardToken(long _nativeRef, String card_token);

        @Override
        public void setCardTokenizationMethod(TokenizationMethod tokenizationMethod)
        {
            native_setCardTokenizationMethod(this.nativeRef, tokenizationMethod);
        }
        private native void native_setCardTokenizationMethod(long _nativeRef, TokenizationMethod tokenizationMethod);

        @Override
        public void setCardTrack1(String card_track1)
        {
            // Writes only track 1. Tracks 2 and 3 are set by their own calls.
            native_setCardTrack1(this.nativeRef, card_track1);
        }
        private native void native_setCardTrack1(long _nativeRef, String card_track1);

        @Override
        public void setCardTrack2(String card_track2)
        {
            native_setCardTrack2(this.nativeRef, card_track2);
        }
        private native void native_setCardTrack2(long _nativeRef, String card_track2);

        @Override
        public void setCardTrack3(String card_track3)
        {
            native_setCardTrack3(this.nativeRef, card_track3);
        }
        private native void native_setCardTrack3(long _nativeRef, String card_track3);

        @Override
        public void setCvv2(String cvv2)
        {
            // Stores the CVV2 text only. It does not set getCvv2Code, which has no setter here.
            native_setCvv2(this.nativeRef, cvv2);
        }
        private native void native_setCvv2(long _nativeRef, String cvv2);

        @Override
        public void setEmvTags(HashMap<String, String> emv_tags)
        {
            // Hands over the whole map in one call. The proxy has no per-tag add or remove, so to
            // change one tag, read the map, edit it and set it back.
            native_setEmvTags(this.nativeRef, emv_tags);
        }
        private native void native_setEmvTags(long _nativeRef, HashMap<String, String> emv_tags);

        @Override
        public void setEncryptedPan(String encrypted_pan)
        {
            native_setEncryptedPan(this.nativeRef, encrypted_pan);
        }
        private native void native_setEncryptedPan(long _nativeRef, String encrypted_pan);

        @Override
        public void setEncryptedPanKsn(String encrypted_pan_ksn)
        {
            // Sets the key serial number separately from the encrypted PAN, so the pair read back
            // describes one encryption only if both setters were called with matching values.
            native_setEncryptedPanKsn(this.nativeRef, encrypted_pan_ksn);
        }
        private native void native_setEncryptedPanKsn(long _nativeRef, String encrypted_pan_ksn);

        @Override
        public void setEncryptedTracks(String encrypted_tracks)
        {
            native_setEncryptedTracks(this.nativeRef, encrypted_tracks);
        }
        private native void native_setEncryptedTracks(long _nativeRef, String encrypted_tracks);

        @Override
        public void setEncryptedTracksKsn(String encrypted_tracks_ksn)
        {
            native_setEncryptedTracksKsn(this.nativeRef, encrypted_tracks_ksn);
        }
        private native void native_setEncryptedTracksKsn(long _nativeRef, String encrypted_tracks_ksn);

        @Override
        public void setIssuerId(String issuerId)
        {
            native_setIssuerId(this.nativeRef, issuerId);
        }
        private native void native_setIssuerId(long _nativeRef, String issuerId);

        @Override
        public void setPanFirst2(String pan_first2)
        {
            native_setPanFirst2(this.nativeRef, pan_first2);
        }
        private native void native_setPanFirst2(long _nativeRef, String pan_first2);

        @Override
        public void setPanHandle(String panHandle)
        {
            native_setPanHandle(this.nativeRef, panHandle);
        }
        private native void native_setPanHandle(long _nativeRef, String panHandle);

        @Override
        public void setPanLast4(String panLast4)
        {
            native_setPanLast4(this.nativeRef, panLast4);
        }
        private native void native_setPanLast4(long _nativeRef, String panLast4);

        @Override
        public void setPaymentBrand(String payment_brand)
        {
            // Takes any String. Nothing here restricts it to the brand constants above, so a value
            // such as "Visa" is accepted even though VISA is "VISA".
            native_setPaymentBrand(this.nativeRef, payment_brand);
        }
        private native void native_setPaymentBrand(long _nativeRef, String payment_brand);

        @Override
        public void setPresentationMethod(PresentationMethod presentationMethod)
        {
            native_setPresentationMethod(this.nativeRef, presentationMethod);
        }
        private native void native_setPresentationMethod(long _nativeRef, PresentationMethod presentationMethod);

        @Override
        public void setVasData(String vasData)
        {
            native_setVasData(this.nativeRef, vasData);
        }
        private native void native_setVasData(long _nativeRef, String vasData);

        @Override
        public void setFullVasResponse(String fullVasResponse)
        {
            // The VAS data and the full VAS response are two separate strings. Setting one leaves
            // the other untouched.
            native_setFullVasResponse(this.nativeRef, fullVasResponse);
        }
        private native void native_setFullVasResponse(long _nativeRef, String fullVasResponse);

        @Override
        public void setProcessorCardNetwork(String processorCardNetwork)
        {
            native_setProcessorCardNetwork(this.nativeRef, processorCardNetwork);
        }
        private native void native_setProcessorCardNetwork(long _nativeRef, String processorCardNetwork);

        @Override
        public void setVclCryptoInformation(HashMap<String, String> cryptoInformation)
        {
            // Replaces the VCL crypto map in one call, as setEmvTags does for the EMV map.
            native_setVclCryptoInformation(this.nativeRef, cryptoInformation);
        }
        private native void native_setVclCryptoInformation(long _nativeRef, HashMap<String, String> cryptoInformation);

        @Override
        public void setTokens(ArrayList<Token> token)
        {
            // Replaces the whole token list in one call. There is no method here to append a
            // single Token.
            native_setTokens(this.nativeRef, token);
        }
        private native void native_setTokens(long _nativeRef, ArrayList<Token> token);
    }
}
