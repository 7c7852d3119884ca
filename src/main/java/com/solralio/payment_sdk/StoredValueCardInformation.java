/*
 * Holds the data read from a stored value card as a mutable record of fields, each read by a
 * getter and written by a matching setter, with three values that can be read but not set. Callers
 * get instances only through the static create and createWith factories, which hand the work to
 * static native methods on the nested CppProxy. CppProxy keeps no field values in Java: every
 * accessor passes its saved native handle to a matching native method, so all state lives on the
 * native side. That native object is released once, either by an explicit _djinni_private_destroy
 * call or when the proxy is finalized.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents the information we obtained from the stored value card.
 */
public abstract class StoredValueCardInformation {
    /**
     * Each getter from here to getTokens returns one field of the card record; in the proxy each
     * read is a fresh native call, so reading a value twice reaches native code twice.
     */
    public abstract String getAccountReference();

    public abstract AccountType getAccountType();

    /**
     * Balances use the SDK's Decimal type instead of a Java double or BigDecimal, and that type
     * crosses the native boundary in both directions through the proxy.
     */
    public abstract Decimal getAvailableBalance();

    /**
     * A separate field with its own setter, setPreviousBalance; nothing in this class computes it
     * from the available balance.
     */
    public abstract Decimal getPreviousBalance();

    public abstract String getBankUserData();

    public abstract String getBin();

    public abstract String getBarcode();

    public abstract String getCardCountry();

    public abstract String getCardCurrency();

    public abstract String getCardExpiry();

    public abstract String getCardHolderName();

    public abstract String getCardPan();

    public abstract String getCardPreferredLanguages();

    public abstract String getCardStatus();

    /**
     * The token string is a separate field from getTokens further down, which returns a list of
     * Token objects, and from getCardTokenizationMethod just below.
     */
    public abstract String getCardToken();

    public abstract TokenizationMethod getCardTokenizationMethod();

    public abstract String getCardTrack1();

    public abstract String getCardTrack2();

    public abstract String getCardTrack3();

    public abstract CardType getCardType();

    public abstract String getCvv2();

    /**
     * Read-only through this class: no setter is declared for it, unlike getCvv2 just above, whose
     * String value can be written with setCvv2.
     */
    public abstract Cvv2Result getCvv2Code();

    public abstract EbtType getEbtType();

    /**
     * The declared type is HashMap rather than Map, so overrides and callers must use that
     * concrete class.
     */
    public abstract HashMap<String, String> getEmvTags();

    public abstract String getEncryptedPan();

    public abstract String getEncryptedPanKsn();

    public abstract String getEncryptedTracks();

    public abstract String getEncryptedTracksKsn();

    public abstract String getIssuerId();

    public abstract String getPanFirst2();

    public abstract String getPanHandle();

    public abstract String getPanLast4();

    public abstract String getPaymentBrand();

    public abstract String getPinCode();

    public abstract PresentationMethod getPresentationMethod();

    public abstract String getProvider();

    public abstract String getVasData();

    public abstract String getFullVasResponse();

    public abstract String getProcessorCardNetwork();

    /**
     * Another String-to-String map; like getEmvTags, it can only be replaced as a whole through
     * its setter.
     */
    public abstract HashMap<String, String> getVclCryptoInformation();

    /**
     * Returns an ArrayList of Token objects; setTokens is the only way this class offers to change
     * it.
     */
    public abstract ArrayList<Token> getTokens();

    /**
     * Balance available until the available SNAP FOOD limit
     * @return The balance available until the available SNAP FOOD of the account.
     */
    public abstract Decimal getAvailableFoodSnapBalance();

    /**
     * Balance available until the available CASH BENEFITS limit
     * @return The balance available until the available CASH BENEFITS of the account.
     */
    public abstract Decimal getAvailableCashBenefitsBalance();

    /**
     * The setters mirror the getters above, except that getCvv2Code, getAvailableFoodSnapBalance
     * and getAvailableCashBenefitsBalance have no setter. Each setter returns void, so a caller
     * cannot tell from the call whether the value was accepted.
     */
    public abstract void setAccountReference(String value);

    public abstract void setAccountType(AccountType value);

    /**
     * Sets only the available balance; the separate previous-balance field has its own setter just
     * below.
     */
    public abstract void setAvailableBalance(Decimal value);

    public abstract void setPreviousBalance(Decimal value);

    public abstract void setBankUserData(String value);

    /**
     * Declared before setBin although getBin comes before getBarcode; the order of abstract
     * declarations has no effect on behavior.
     */
    public abstract void setBarcode(String value);

    public abstract void setBin(String value);

    public abstract void setCardCountry(String value);

    public abstract void setCardCurrency(String value);

    public abstract void setCardExpiry(String value);

    public abstract void setCardHolderName(String value);

    public abstract void setCardPan(String value);

    public abstract void setCardPreferredLanguages(String value);

    public abstract void setCardStatus(String value);

    public abstract void setCardToken(String value);

    public abstract void setCardTokenizationMethod(TokenizationMethod value);

    public abstract void setCardTrack1(String value);

    public abstract void setCardTrack2(String value);

    public abstract void setCardTrack3(String value);

    public abstract void setCardType(CardType value);

    public abstract void setCvv2(String value);

    public abstract void setEbtType(EbtType value);

    /**
     * Takes a whole map; this class has no method to add or remove a single tag, so changing one
     * tag means passing a full map.
     */
    public abstract void setEmvTags(HashMap<String, String> value);

    public abstract void setEncryptedPan(String value);

    public abstract void setEncryptedPanKsn(String value);

    public abstract void setEncryptedTracks(String value);

    public abstract void setEncryptedTracksKsn(String value);

    public abstract void setIssuerId(String value);

    public abstract void setPanFirst2(String value);

    public abstract void setPanHandle(String value);

    public abstract void setPanLast4(String value);

    public abstract void setPaymentBrand(String value);

    public abstract void setPinCode(String value);

    public abstract void setPresentationMethod(PresentationMethod value);

    public abstract void setProvider(String value);

    public abstract void setVasData(String value);

    public abstract void setFullVasResponse(String value);

    /**
     * The parameter name differs from the one in the proxy's override; Java matches overrides by
     * signature, so the name has no effect.
     */
    public abstract void setProcessorCardNetwork(String processorCardNetwork);

    public abstract void setVclCryptoInformation(HashMap<String, String> value);

    /**
     * The list is replaced as a whole; the class offers no method to append one Token.
     */
    public abstract void setTokens(ArrayList<Token> value);

    /**
     * Factory with no inputs. It delegates to the static native CppProxy.create, and because no
     * Java code here calls the private CppProxy constructor, the returned object is built by
     * native code.
     */
    public static StoredValueCardInformation create() {
        return CppProxy.create();
    }

    /**
     * Same path as create, but the native factory also receives a CardInformation to build the
     * record from. Passing null is not checked here, so what happens then is decided by the native
     * side.
     */
    public static StoredValueCardInformation createWith(CardInformation params) {
        return CppProxy.createWith(params);
    }

    /**
     * Implements every abstract method by forwarding to native code with the handle it was built
     * with. It is private and final, so nothing outside this class can create or subclass it.
     */
    private static final class CppProxy extends StoredValueCardInformation
    {
        /**
         * Handle to the native object. It is final and set once in the constructor, and it is
         * passed as the first argument of every native_ method so the native side can find the
         * record.
         */
        private final long nativeRef;
        /**
         * Becomes true the first time the native object is released. Using getAndSet makes the
         * test and the update one atomic step, so an explicit destroy racing finalize on another
         * thread cannot release the object twice.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would name no native object, so the constructor throws. No proxy can
            // exist without a native object behind it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object named by the handle; in this class it is only reached through
         * _djinni_private_destroy.
         */
        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet(true) returns the old value, so only the first caller sees false and calls
            // nativeDestroy. For example, if code calls this method explicitly, the flag goes from
            // false to true and the object is freed; when finalize later calls it again, getAndSet
            // returns true and the release is skipped.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Releases the native object when the garbage collector finalizes an unreleased proxy;
            // if an explicit destroy already ran, the flag turns this call into a no-op.
            _djinni_private_destroy();
            // Called after the release so the parent class's finalization still runs, even though
            // the destroy step came first.
            super.finalize();
        }

        @Override
        public String getAccountReference()
        {
            // Every getter in the proxy has this shape: pass nativeRef to a private native method
            // with the same name and a native_ prefix, then return its result unchanged, with no
            // caching, null check or conversion in Java.
            return native_getAccountReference(this.nativeRef);
        }
        /**
         * The handle is passed as a long argument instead of being read from the field on the
         * native side, so the native method only sees this value.
         */
        private native String native_getAccountReference(long _nativeRef);

        @Override
        public AccountType getAccountType()
        {
            // Enum values such as AccountType come straight from the native call; which constant
            // is returned, or whether it is null, is decided there.
            return native_getAccountType(this.nativeRef);
        }
        private native AccountType native_getAccountType(long _nativeRef);

        @Override
        public Decimal getAvailableBalance()
        {
            // The Decimal object is built by the native call on each read.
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
        public String getBarcode()
        {
            return native_getBarcode(this.nativeRef);
        }
        private native String native_getBarcode(long _nativeRef);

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
            // Same forwarding as the other getters.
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
            return native_getCardTokenizationMethod(this.nativeRef);
        }
        private native TokenizationMethod native_getCardTokenizationMethod(long _nativeRef);

        @Override
        public String getCardTrack1()
        {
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
        public CardType getCardType()
        {
            return native_getCardType(this.nativeRef);
        }
        private native CardType native_getCardType(long _nativeRef);

        @Override
        public String getCvv2()
        {
            return native_getCvv2(this.nativeRef);
        }
        private native String native_getCvv2(long _nativeRef);

        @Override
        public Cvv2Result getCvv2Code()
        {
            // Has a native getter but no native setter in this proxy, which matches the missing
            // abstract setter.
            return native_getCvv2Code(this.nativeRef);
        }
        private native Cvv2Result native_getCvv2Code(long _nativeRef);

        @Override
        public EbtType getEbtType()
        {
            return native_getEbtType(this.nativeRef);
        }
        private native EbtType native_getEbtType(long _nativeRef);

        @Override
        public HashMap<String, String> getEmvTags()
        {
            // The map comes from the native call with no wrapping in Java.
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
        public String getPinCode()
        {
            return native_getPinCode(this.nativeRef);
        }
        private native String native_getPinCode(long _nativeRef);

        @Override
        public PresentationMethod getPresentationMethod()
        {
            return native_getPresentationMethod(this.nativeRef);
        }
        private native PresentationMethod native_getPresentationMethod(long _nativeRef);

        @Override
        public String getProvider()
        {
            return native_getProvider(this.nativeRef);
        }
        private native String native_getProvider(long _nativeRef);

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
            return native_getVclCryptoInformation(this.nativeRef);
        }
        private native HashMap<String, String> native_getVclCryptoInformation(long _nativeRef);

        @Override
        public ArrayList<Token> getTokens()
        {
            // The list comes from the native call with no wrapping in Java; its contents are not
            // checked here.
            return native_getTokens(this.nativeRef);
        }
        private native ArrayList<Token> native_getTokens(long _nativeRef);

        @Override
        public Decimal getAvailableFoodSnapBalance()
        {
            // Forwarded like the other getters. This balance and the cash benefits balance below
            // have no native_set method in the proxy, so they can be read through this class but
            // not written.
            return native_getAvailableFoodSnapBalance(this.nativeRef);
        }
        private native Decimal native_getAvailableFoodSnapBalance(long _nativeRef);

        @Override
        public Decimal getAvailableCashBenefitsBalance()
        {
            // The second of the three read-only values; like the food balance above, it appears
            // only in a getter.
            return native_getAvailableCashBenefitsBalance(this.nativeRef);
        }
        private native Decimal native_getAvailableCashBenefitsBalance(long _nativeRef);

        @Override
        public void setAccountReference(String value)
        {
            // Every setter in the proxy has this shape: pass nativeRef and the new value to a
            // native_set method with the matching name and return. Any checking or storing happens
            // there, and Java does not test the value for null first.
            native_setAccountReference(this.nativeRef, value);
        }
        private native void native_setAccountReference(long _nativeRef, String value);

        @Override
        public void setAccountType(AccountType value)
        {
            native_setAccountType(this.nativeRef, value);
        }
        private native void native_setAccountType(long _nativeRef, AccountType value);

        @Override
        public void setAvailableBalance(Decimal value)
        {
            // Only the available balance is sent; the previous balance changes only through its
            // own setter.
            native_setAvailableBalance(this.nativeRef, value);
        }
        private native void native_setAvailableBalance(long _nativeRef, Decimal value);

        @Override
        public void setPreviousBalance(Decimal value)
        {
            native_setPreviousBalance(this.nativeRef, value);
        }
        private native void native_setPreviousBalance(long _nativeRef, Decimal value);

        @Override
        public void setBankUserData(String value)
        {
            native_setBankUserData(this.nativeRef, value);
        }
        private native void native_setBankUserData(long _nativeRef, String value);

        @Override
        public void setBin(String value)
        {
            native_setBin(this.nativeRef, value);
        }
        private native void native_setBin(long _nativeRef, String value);

        @Override
        public void setBarcode(String value)
        {
            // Placed before setBin here as well, following the order of the abstract declarations.
            native_setBarcode(this.nativeRef, value);
        }
        private native void native_setBarcode(long _nativeRef, String value);

        @Override
        public void setCardCountry(String value)
        {
            native_setCardCountry(this.nativeRef, value);
        }
        private native void native_setCardCountry(long _nativeRef, String value);

        @Override
        public void setCardCurrency(String value)
        {
            native_setCardCurrency(this.nativeRef, value);
        }
        private native void native_setCardCurrency(long _nativeRef, String value);

        @Override
        public void setCardExpiry(String value)
        {
            native_setCardExpiry(this.nativeRef, value);
        }
        private native void native_setCardExpiry(long _nativeRef, String value);

        @Override
        public void setCardHolderName(String value)
        {
            native_setCardHolderName(this.nativeRef, value);
        }
        private native void native_setCardHolderName(long _nativeRef, String value);

        @Override
        public void setCardPan(String value)
        {
            // Same forwarding as the other setters; the value goes to native code as given.
            native_setCardPan(this.nativeRef, value);
        }
        private native void native_setCardPan(long _nativeRef, String value);

        @Override
        public void setCardPreferredLanguages(String value)
        {
            native_setCardPreferredLanguages(this.nativeRef, value);
        }
        private native void native_setCardPreferredLanguages(long _nativeRef, String value);

        @Override
        public void setCardStatus(String value)
        {
            native_setCardStatus(this.nativeRef, value);
        }
        private native void native_setCardStatus(long _nativeRef, String value);

        @Override
        public void setCardToken(String value)
        {
            native_setCardToken(this.nativeRef, value);
        }
        private native void native_setCardToken(long _nativeRef, String value);

        @Override
        public void setCardTokenizationMethod(TokenizationMethod value)
        {
            native_setCardTokenizationMethod(this.nativeRef, value);
        }
        private native void native_setCardTokenizationMethod(long _nativeRef, TokenizationMethod value);

        @Override
        public void setCardTrack1(String value)
        {
            native_setCardTrack1(this.nativeRef, value);
        }
        private native void native_setCardTrack1(long _nativeRef, String value);

        @Override
        public void setCardTrack2(String value)
        {
            native_setCardTrack2(this.nativeRef, value);
        }
        private native void native_setCardTrack2(long _nativeRef, String value);

        @Override
        public void setCardTrack3(String value)
        {
            native_setCardTrack3(this.nativeRef, value);
        }
        private native void native_setCardTrack3(long _nativeRef, String value);

        @Override
        public void setCardType(CardType value)
        {
            native_setCardType(this.nativeRef, value);
        }
        private native void native_setCardType(long _nativeRef, CardType value);

        @Override
        public void setCvv2(String value)
        {
            native_setCvv2(this.nativeRef, value);
        }
        private native void native_setCvv2(long _nativeRef, String value);

        @Override
        public void setEbtType(EbtType value)
        {
            native_setEbtType(this.nativeRef, value);
        }
        private native void native_setEbtType(long _nativeRef, EbtType value);

        @Override
        public void setEmvTags(HashMap<String, String> value)
        {
            // The whole map is sent in one native call.
            native_setEmvTags(this.nativeRef, value);
        }
        private native void native_setEmvTags(long _nativeRef, HashMap<String, String> value);

        @Override
        public void setEncryptedPan(String value)
        {
            native_setEncryptedPan(this.nativeRef, value);
        }
        private native void native_setEncryptedPan(long _nativeRef, String value);

        @Override
        public void setEncryptedPanKsn(String value)
        {
            native_setEncryptedPanKsn(this.nativeRef, value);
        }
        private native void native_setEncryptedPanKsn(long _nativeRef, String value);

        @Override
        public void setEncryptedTracks(String value)
        {
            native_setEncryptedTracks(this.nativeRef, value);
        }
        private native void native_setEncryptedTracks(long _nativeRef, String value);

        @Override
        public void setEncryptedTracksKsn(String value)
        {
            native_setEncryptedTracksKsn(this.nativeRef, value);
        }
        private native void native_setEncryptedTracksKsn(long _nativeRef, String value);

        @Override
        public void setIssuerId(String value)
        {
            native_setIssuerId(this.nativeRef, value);
        }
        private native void native_setIssuerId(long _nativeRef, String value);

        @Override
        public void setPanFirst2(String value)
        {
            native_setPanFirst2(this.nativeRef, value);
        }
        private native void native_setPanFirst2(long _nativeRef, String value);

        @Override
        public void setPanHandle(String value)
        {
            native_setPanHandle(this.nativeRef, value);
        }
        private native void native_setPanHandle(long _nativeRef, String value);

        @Override
        public void setPanLast4(String value)
        {
            native_setPanLast4(this.nativeRef, value);
        }
        private native void native_setPanLast4(long _nativeRef, String value);

        @Override
        public void setPaymentBrand(String value)
        {
            native_setPaymentBrand(this.nativeRef, value);
        }
        private native void native_setPaymentBrand(long _nativeRef, String value);

        @Override
        public void setPinCode(String value)
        {
            native_setPinCode(this.nativeRef, value);
        }
        private native void native_setPinCode(long _nativeRef, String value);

        @Override
        public void setPresentationMethod(PresentationMethod value)
        {
            native_setPresentationMethod(this.nativeRef, value);
        }
        private native void native_setPresentationMethod(long _nativeRef, PresentationMethod value);

        @Override
        public void setProvider(String value)
        {
            native_setProvider(this.nativeRef, value);
        }
        private native void native_setProvider(long _nativeRef, String value);

        @Override
        public void setVasData(String value)
        {
            native_setVasData(this.nativeRef, value);
        }
        private native void native_setVasData(long _nativeRef, String value);

        @Override
        public void setFullVasResponse(String value)
        {
            native_setFullVasResponse(this.nativeRef, value);
        }
        private native void native_setFullVasResponse(long _nativeRef, String value);

        @Override
        public void setProcessorCardNetwork(String value) {
            // Same forwarding as the other setters; only the brace placement differs.
            native_setProcessorCardNetwork(this.nativeRef, value);
        }
        private native void native_setProcessorCardNetwork(long _nativeRef, String value);

        @Override
        public void setVclCryptoInformation(HashMap<String, String> value)
        {
            // Like setEmvTags, the whole map goes to native code in a single call.
            native_setVclCryptoInformation(this.nativeRef, value);
        }
        private native void native_setVclCryptoInformation(long _nativeRef, HashMap<String, String> value);

        @Override
        public void setTokens(ArrayList<Token> value)
        {
            // The full list is sent in one native call, replacing the stored list as the getter
            // will next report it.
            native_setTokens(this.nativeRef, value);
        }
        private native void native_setTokens(long _nativeRef, ArrayList<Token> value);

        /**
         * Static native factory behind the public create; keeping it on the private proxy means
         * callers only see the plain Java method.
         */
        public static native StoredValueCardInformation create();

        /**
         * Static native factory behind createWith; the CardInformation argument goes to native
         * code without any check in Java.
         */
        public static native StoredValueCardInformation createWith(CardInformation params);
    }
}
