/*
 * Defines the payment record as an abstract set of typed getters and setters, backed by one
 * concrete subclass, CppProxy, that keeps no payment fields in Java at all. Callers get an
 * instance through the static create, which returns whatever the native CppProxy.create produces.
 * Each overridden accessor in CppProxy passes the stored native handle, followed by the caller's
 * arguments, to a private native method and returns that method's result unchanged. As a result,
 * all payment state lives on the native side, and a read after a set sees whatever the native
 * object now holds. The handle is handed to nativeDestroy once, either by an explicit
 * _djinni_private_destroy call or by the finalizer, and the accessors do not check whether that
 * has already happened.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class describing main SDK entity - Payment
 */
public abstract class Payment {

    /** Get ID assigned by Payment Server to this payment. */
    abstract public String getPaymentId();
    /** Get local payment id set by {@link com.solralio.payment_sdk.Payment#setLocalPaymentId} */
    abstract public String getLocalPaymentId();
    /** Get reference payment id set by {@link com.solralio.payment_sdk.Payment#setReferencePaymentId} */
    abstract public String getReferencePaymentId();
    /** Get {@link com.solralio.payment_sdk.Payment#setReferenceLocalPaymentId} that has been set as localPaymentId */
    abstract public String getReferenceLocalPaymentId();
    /** Get {@link com.solralio.payment_sdk.Payment#setInvoice} that has been set in payment */
    abstract public String getInvoice();
    /** Get {@link com.solralio.payment_sdk.Payment#setVenue} that has been set in payment */
    abstract public String getVenue();
    /** Get {@link com.solralio.payment_sdk.Payment#setLane} that has been set in payment */
    abstract public String getLane();
    /** Get {@link com.solralio.payment_sdk.Payment#setCashierId} that has been set in payment */
    abstract public String getCashierId();
    /** Get {@link com.solralio.payment_sdk.Payment#setCashierName} that has been set in payment */
    abstract public String getCashierName();
    /** Get {@link com.solralio.payment_sdk.AccountType} for this payment */
    abstract public AccountType getAccountType();
    /** Get {@link com.solralio.payment_sdk.PaymentType} of this payment */
    abstract public PaymentType getPaymentType();
    /** Get payment method */
    abstract public String getPaymentMethod();
    /** Get authorisation method used in payment */
    abstract public AuthorizationMethod getAuthorizationMethod();
    /** Get {@link com.solralio.payment_sdk.AuthorizationResult} of this payment */
    abstract public AuthorizationResult getAuthResult();
    /** Get authorisation code */
    abstract public String getAuthCode();
    /** Get EBTVoucherNum */
    abstract public String getEbtVoucherNum();

    /** Get Host Authorisation code {@link com.solralio.payment_sdk.Payment#setHostAuthCode} that has been set in payment */
    abstract public String getHostAuthCode();
    /** Get response text assigned to Payment */
    abstract public String getAuthResponseText();
    /** Get current list of all allowed {@link com.solralio.payment_sdk.PresentationMethod}'s */
    abstract public ArrayList<PresentationMethod> getRequestedCardPresentationMethods();
    /** Get value saying if card is a stored value card */
    abstract public boolean isStoredValueCard();
    /** Get {@link com.solralio.payment_sdk.CardInformation} of this payment */
    abstract public CardInformation getCardInformation();
    /** Get {@link com.solralio.payment_sdk.StoredValueCardInformation} of this payment */
    abstract public StoredValueCardInformation getStoredValueCardInformation();
    /** Get additional application data embedded in payment */
    abstract public String getAppSpecificData();

    /** Get payment amount */
    abstract public Decimal getPaymentAmount();
    /** Get gratuity amount */
    abstract public Decimal getGratuityAmount();
    /** Get tax amount */
    abstract public Decimal getTaxAmount();
    /** Get cashback amount */
    abstract public Decimal getCashbackAmount();
    /** Get fees amount */
    abstract public Decimal getFeesAmount();
    /** Get redeemed loyalty units */
    abstract public String getRedeemedUnits();
    /** Get map of {@link com.solralio.payment_sdk.Receipt}'s by {@link com.solralio.payment_sdk.ReceiptType} */
    abstract public HashMap<ReceiptType, Receipt> getReceipts();
    /** Get signature data */
    abstract public Image getSignature();
    /** Get timestamp of creation of payment */
    abstract public String getTimestamp();
    /** Check if payment is online */
    abstract public boolean isOnline();
    /** Get acquirer id */
    abstract public String getAcquirerId();
    /** Get name of acquirer */
    abstract public String getAcquirerName();
    /** Get acquirer response code in payment */
    abstract public String getAcquirerResponseCode();
    /** Get Acquirer response message */
    abstract public String getAcquirerResponseMessage();
    /** Get merchant id */
    abstract public String getMerchantId();
    /** Get terminal id */
    abstract public String getTerminalId();
    /** Get totals group id */
    abstract public String getTotalsGroupId();
    /** Get transaction id */
    abstract public String getTransactionId();
    /** Get System Trace Audit Number of transaction */
    abstract public String getSystemTraceAuditNumber();
    /** Get {@link AmountTotals} of this payment */
    abstract public AmountTotals getAmounts();
    /** Get requested {@link AmountTotals} */
    abstract public AmountTotals getRequestedAmounts();
    /** Get {@link MedicalAmounts} */
    abstract public MedicalAmounts getMedicalAmounts();

    /**
     * Get {@link Installment}
     */
    abstract public Installment getInstallment();
    /**
     * Get {@link com.solralio.payment_sdk.MerchantAccount} for this payment
     */
    abstract public MerchantAccount getMerchantAccount();
    /**
     * get TransactionType {@link com.solralio.payment_sdk.TransactionType}
     */
    abstract public TransactionType getTransactionType();
    /**
     * Get reconciliation id
     */
    abstract public String getReconciliationId();
    /**
     * Get list of allowed {@link com.solralio.payment_sdk.PaymentOperation}'s
     */
    abstract public ArrayList<PaymentOperation> getAllowedPaymentOperations();
    /**
     * Get amount available for refund
     */
    abstract public Decimal getAmountAvailableForRefund();
    /**
     * Get maximum completion amount
     */
    abstract public Decimal getMaximumCompletionAmount();
    /**
     * Get amount due
     */
    abstract public Decimal getAmountDue();
    /**
     * Get list of {@link com.solralio.payment_sdk.PaymentOperationHistory} - show what operations were done on this payment
     */
    abstract public ArrayList<PaymentOperationHistory> getOperationsHistory();
    /**
     * Get currency code
     */
    abstract public String getCurrency();
    /** Get {@link com.solralio.payment_sdk.OrderType} from payment */
    abstract public OrderType getOrderType();

    /** Set payment id */
    abstract public void setPaymentId(String id);
    /** Set local payment id */
    abstract public void setLocalPaymentId(String id);
    /** Get additional acquirer data */
    abstract public String getAdditionalAcquirerData();
    /** Get context data */
    abstract public String getContextData();
    /** Get expiry date  */
    abstract public String getExpiryDate();
    /** Check if force offline mode is set for payment  */
    abstract public Boolean isForceOffline( );
    /** Get sale note */
    abstract public String getSaleNote();
    /** Get customer note */
    abstract public String getCustomerNote();
    /** Get reference timestamp  */
    abstract public String getReferenceTimestamp( );
    /** Get alternative payment id  */
    abstract public String getAlternativePaymentId( );
    /** Get alternative payment ids  */
    abstract public ArrayList<String> getAlternativePaymentIds( );
    /** Human-Readable RRN  */
    abstract public String getRetrievalReferenceNumber( );
    /** Get {@link com.solralio.payment_sdk.StoredValueAction} from payment */
    abstract public StoredValueAction getStoredValueAction();
    /** Flag informing that the transaction contains at least one restricted item. */
    abstract public Boolean getHasRestrictedItem();
    /** Get TerminalData embedded in payment */
    abstract public String getTerminalData();
    /** Get {@link com.solralio.payment_sdk.VasCommands} */
    abstract public VasCommands getVasCommands();
    /** Get TokenParameters to be used by tokenization process */
    abstract public ArrayList<TokenParameters> getRequestedTokenParameters();
    /** Flag informing that the payment is a duplicate */
    abstract public boolean isDuplicate();
    /** Set reference payment id */
    abstract public void setReferencePaymentId(String id);
    /** Set reference local payment id */
    abstract public void setReferenceLocalPaymentId(String id);

    /** Set invoice number in payment */
    abstract public void setInvoice(String invoice);
    /** Set venue data */
    abstract public void setVenue(String venue);
    /** Set lane data */
    abstract public void setLane(String lane);
    /** Set cashierId data */
    abstract public void setCashierId(String cashierId);
    /** Set cashierName data */
    abstract public void setCashierName(String cashierName);
    /** Set requested Payment Type */
    abstract public void setRequestedPaymentType(PaymentType requestedType);
    /** Get requested Payment Type */
    abstract public PaymentType getRequestedPaymentType();
    /** Get DCC objects used to carry data for payment exposing DCC mode */
    abstract public ArrayList<DynamicCurrencyConversion> getDynamicCurrencyConversions();
    /** Set AccountType - modifies type of account used in payment */
    abstract public void setAccountType(AccountType Type);
    /** Set {@link com.solralio.payment_sdk.PaymentType} of payment */
    abstract public void setPaymentType(PaymentType Type);
    /** Set payment method */
    abstract public void setPaymentMethod(String paymentMethod);
    /** Set AuthorizationMethod of payment */
    abstract public void setAuthorizationMethod(AuthorizationMethod Method);
    /** Set {@link com.solralio.payment_sdk.AuthorizationResult} of payment */
    abstract public void setAuthResult(AuthorizationResult Result);
    /** Set AuthCode - modifies AuthCode in payment */
    abstract public void setAuthCode(String AuthCode);
    /** Set EBTVoucherNum - modifies EBTVoucherNum field in payment */
    abstract public void setEbtVoucherNum(String EBTVoucherNum);

    /** Set Host Authorisation Code */
    abstract public void setHostAuthCode(String Code);

    /** Set response text assigned to Payment */
    abstract public void setAuthResponseText(String Text);
    /** Set presentation method replaces list of available {@link com.solralio.payment_sdk.PresentationMethod}'s */
    abstract public void setRequestedCardPresentationMethods(ArrayList<PresentationMethod> Methods);
    /** Set requested TokenizationMethod */
    abstract public void setRequestedTokenizationMethod(TokenizationMethod Method);
    /** Get TokenizationMethod previously set */
    abstract public TokenizationMethod getRequestedTokenizationMethod();
    /** Set card information - {@link com.solralio.payment_sdk.CardInformation} used in payment */
    abstract public void setCardInformation(CardInformation Information);
    /** Set stored value card information - {@link com.solralio.payment_sdk.StoredValueCardInformation} used in payment */
    abstract public void setStoredValueCardInformation(StoredValueCardInformation Information);
    /** Set additional application data */
    abstract public void setAppSpecificData(String Data);
    /** Set redeemed units */
    abstract public void setRedeemedUnits(String Units);
    /** Set Receipt in payment */
    abstract public void setReceipt(Receipt Data);
    /** Set {@link com.solralio.payment_sdk.Image} class containing signature */
    abstract public void setSignature(Image Data);
    /** Set timestamp of payment */
    abstract public void setTimestamp(String Timestamp);
    /** Set if payment is made online */
    abstract public void setOnline(boolean online);
    /** set acquirerId */
    abstract public void setAcquirerId(String acquirerId);
    /** set acquirerName */
    abstract public void setAcquirerName(String acquirerName);
    /** set merchantId */
    abstract public void setMerchantId(String merchantId);
    /** set terminalId */
    abstract public void setTerminalId(String terminalId);
    /** set TerminalData object for embedding to payment */
    abstract public void setTerminalData( String terminalData );
    /** set TotalsGroupId */
    abstract public void setTotalsGroupId(String totalsGroupId);
    /** set requested {@link com.solralio.payment_sdk.AmountTotals} */
    abstract public void setRequestedAmounts(AmountTotals requestedAmounts);
    /** Sets Installment object */
    abstract public void setInstallment(Installment installment);
    /**
     * set {@link com.solralio.payment_sdk.MerchantAccount} for this payment
     */
    abstract public void setMerchantAccount(MerchantAccount merchantAccount);
    /**
     * set TransactionType {@link com.solralio.payment_sdk.TransactionType}
     */
    abstract public void setTransactionType(TransactionType type);
    /**
     * set AdditionalAcquirerData
     */
    abstract public void setAdditionalAcquirerData(String addAcqData);
    /** Set context data */
    abstract public void setContextData(String ContextData);
    /** Sets force Offline mode for Payment Object  */
    abstract public void setForceOffline( Boolean forceOffline );
    /**
     * Set human-readable RRN
     */
    abstract public void setRetrievalReferenceNumber( String value);
    /**
     * Set reconciliationID
     */
    abstract public void setReconciliationId (String id);
    /**
     * Set SaleNote
     */
    abstract public void setSaleNote( String val );
    /**
     * Set customer note
     */
    abstract public void setCustomerNote( String val );

    /** Set reference timestamp  */
    abstract public void setReferenceTimestamp(String val);

    /**
     * Counterpart of getCurrency and the only abstract member here without its own doc comment. In
     * CppProxy the string goes unchanged, together with the native handle, to native_setCurrency.
     * Any rule about the form of the currency code is therefore applied, if at all, on the native
     * side.
     */
    abstract public void setCurrency (String value);

    /**
     Set orderType field in the payment
     */
    abstract public void setOrderType(OrderType orderType);
    /** Set StoredValueAction */
    abstract public void setStoredValueAction (StoredValueAction val);
    /** Set Dynamic Currency Conversions */
    abstract public void setDynamicCurrencyConversions (ArrayList<DynamicCurrencyConversion> value);
    /**
     * Set hasRestrictedItem
     */
    abstract public void setHasRestrictedItem( Boolean hasRestrictedItem );
    /**
     * Set alternativePaymentId
     */
    abstract public void setAlternativePaymentId( String id );
    /**
     * Set alternativePaymentIds
     */
    abstract public void setAlternativePaymentIds( ArrayList<String> ids );
    /**
     * Set duplicate
     */
    abstract public void setDuplicate( boolean duplicate );
    /** Set Token Parameters */
    abstract public void setRequestedTokenParameters( ArrayList<TokenParameters> tokenParameters );
    /** Sets medical amounts */
    abstract public void setMedicalAmounts(MedicalAmounts medicalAmounts );

    /**
     * Set VAS commands to be sent as part of payment object.
     */
    abstract public void setVasCommands (VasCommands vasCommands );
    /**
     * Add loyalty data
     */
    abstract public void addLoyaltyData(LoyaltyData loyaltyData);

    /**
     * Entry point for obtaining a Payment. It delegates to the static native CppProxy.create and
     * returns that result without a null check. CppProxy's constructor is private, so Java code
     * outside CppProxy cannot build a proxy directly.
     */
    public static Payment create()
    {
        // Payment declares no release method. Code that holds the returned value through the
        // Payment type therefore cannot call _djinni_private_destroy directly. Without that call,
        // nativeDestroy runs only when the garbage collector finalizes the proxy, at a time the
        // program does not control.
        return CppProxy.create();
    }

    /**
     * Concrete Payment that stores nothing but a native handle and a release flag. Each override
     * calls its matching private native method, passing nativeRef first and the caller's arguments
     * after it in the same order. The native result comes back as is, so every read reflects the
     * native object at the moment of the call rather than a Java-side cache.
     */
    private static final class CppProxy extends Payment
    {
        /**
         * Opaque handle naming the native payment object. The constructor guarantees it is
         * nonzero, and because it is final it never changes. Every native_* call and nativeDestroy
         * therefore receive the same value for the life of the proxy, and Java never interprets or
         * alters it.
         */
        private final long nativeRef;
        /**
         * Release flag, false until the first _djinni_private_destroy call. It is an AtomicBoolean
         * because that call can come both from application code and from the finalizer thread, and
         * the flag must let exactly one of them reach nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so within Java only code inside CppProxy can call it. The handle it receives is
         * stored unchanged in nativeRef.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle cannot name a native object, so it is rejected before the field is
            // assigned. For example, new CppProxy(0) throws RuntimeException with the message
            // nativeRef is zero, and the caller receives no proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            // Assigned exactly once. Every later method reads this field rather than taking a
            // handle from its caller, so a proxy can never be pointed at a different native
            // object.
            this.nativeRef = nativeRef;
        }

        /**
         * Static native factory. It takes no handle because no native object exists yet when it is
         * called. Payment.create returns its result directly, so a null produced here would reach
         * the caller of Payment.create.
         */
        public static native Payment create();

        /**
         * Idempotent release. The first call flips destroyed from false to true and passes
         * nativeRef to nativeDestroy, and any later call sees true and does nothing. Trace:
         * application code calls this, the flag becomes true and nativeDestroy runs; the finalizer
         * later calls it again, getAndSet returns true, and nativeDestroy is skipped. No accessor
         * checks the flag, so any call made after release still hands the same nativeRef to native
         * code.
         */
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value and stores true in one atomic step, so when two
            // threads enter together exactly one of them reads false. A separate get followed by a
            // set would let both threads read false and reach nativeDestroy twice.
            boolean destroyed = this.destroyed.getAndSet(true);
            // The local boolean shadows the field of the same name. Only the caller that read
            // false passes the handle to nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Takes the handle as an argument instead of reading the field, in the same pattern as the
         * other native methods. Within this class it is called only from _djinni_private_destroy.
         */
        private native void nativeDestroy(long nativeRef);
        /**
         * Fallback for proxies whose release was never requested explicitly. The garbage collector
         * calls it at most once per object, at an unspecified time. The guard in
         * _djinni_private_destroy turns it into a no-op after an explicit release.
         */
        protected void finalize() throws java.lang.Throwable
        {
            // Release runs before super.finalize, so nativeDestroy is still reached even if a
            // superclass finalizer throws.
            _djinni_private_destroy();
            // Object.finalize does nothing, so this call matters only if the class hierarchy above
            // CppProxy ever defines its own finalizer.
            super.finalize();
        }

        /**
         * Reads the payment id straight from native state on every call. After setPaymentId, the
         * next call returns whatever the native object then holds. A null or empty result is
         * passed through without any default.
         */
        @Override
        public String getPaymentId()
        {
            return native_getPaymentId(this.nativeRef);
        }
        /**
         * JNI binds each native declaration by name and signature. Renaming this method, changing
         * its parameters, or moving the class breaks that binding, and the failure shows up at run
         * time as UnsatisfiedLinkError rather than at compile time.
         */
        private native String native_getPaymentId(long _nativeRef);

        @Override
        public String getLocalPaymentId()
        {
            // Read through its own native method, separate from the one behind getPaymentId. Java
            // keeps no link between the local id and the server id.
            return native_getLocalPaymentId(this.nativeRef);
        }
        private native String native_getLocalPaymentId(long _nativeRef);

        /**
         * getReferencePaymentId and getReferenceLocalPaymentId each call a distinct native getter.
         * Nothing in Java derives either value from the other or from the payment's own ids.
         */
        @Override
        public String getReferencePaymentId()
        {
            return native_getReferencePaymentId(this.nativeRef);
        }
        private native String native_getReferencePaymentId(long _nativeRef);

        @Override
        public String getReferenceLocalPaymentId()
        {
            return native_getReferenceLocalPaymentId(this.nativeRef);
        }
        private native String native_getReferenceLocalPaymentId(long _nativeRef);

        /**
         * Invoice, venue, lane, cashier id and cashier name are five independent string fields,
         * each with its own native getter and setter pair. Java applies no length or format rule
         * to any of them.
         */
        @Override
        public String getInvoice()
        {
            return native_getInvoice(this.nativeRef);
        }
        private native String native_getInvoice(long _nativeRef);

        @Override
        public String getVenue()
        {
            return native_getVenue(this.nativeRef);
        }
        private native String native_getVenue(long _nativeRef);

        @Override
        public String getLane()
        {
            return native_getLane(this.nativeRef);
        }
        private native String native_getLane(long _nativeRef);

        @Override
        public String getCashierId()
        {
            return native_getCashierId(this.nativeRef);
        }
        private native String native_getCashierId(long _nativeRef);

        @Override
        public String getCashierName()
        {
            return native_getCashierName(this.nativeRef);
        }
        private native String native_getCashierName(long _nativeRef);

        /**
         * Enum values cross the JNI boundary as Java objects. This method adds no null check, and
         * a switch on a null AccountType throws NullPointerException, so callers that switch on
         * the result must guard for null first.
         */
        @Override
        public AccountType getAccountType()
        {
            return native_getAccountType(this.nativeRef);
        }
        private native AccountType native_getAccountType(long _nativeRef);

        /**
         * Reads the payment type. setRequestedPaymentType writes through a different native
         * method, read back by getRequestedPaymentType, and Java treats the two values as
         * unrelated.
         */
        @Override
        public PaymentType getPaymentType()
        {
            return native_getPaymentType(this.nativeRef);
        }
        private native PaymentType native_getPaymentType(long _nativeRef);

        /**
         * Payment method is a free-form string, unlike the enum-typed payment type. Java passes
         * the string through with no validation against any list of known methods.
         */
        @Override
        public String getPaymentMethod()
        {
            return native_getPaymentMethod(this.nativeRef);
        }
        private native String native_getPaymentMethod(long _nativeRef);

        @Override
        public AuthorizationMethod getAuthorizationMethod()
        {
            return native_getAuthorizationMethod(this.nativeRef);
        }
        private native AuthorizationMethod native_getAuthorizationMethod(long _nativeRef);

        /**
         * Authorization result, auth code, host auth code and response text are each read by a
         * separate native call. No Java code checks that they agree with one another.
         */
        @Override
        public AuthorizationResult getAuthResult()
        {
            return native_getAuthResult(this.nativeRef);
        }
        private native AuthorizationResult native_getAuthResult(long _nativeRef);

        @Override
        public String getAuthCode()
        {
            return native_getAuthCode(this.nativeRef);
        }
        private native String native_getAuthCode(long _nativeRef);

        /**
         * Read with its own native getter and written by setEbtVoucherNum. The value stays a
         * String, so any numeric meaning is left to the caller.
         */
        @Override
        public String getEbtVoucherNum()
        {
            return native_getEbtVoucherNum(this.nativeRef);
        }
        private native String native_getEbtVoucherNum(long _nativeRef);

        @Override
        public String getHostAuthCode()
        {
            return native_getHostAuthCode(this.nativeRef);
        }
        private native String native_getHostAuthCode(long _nativeRef);

        @Override
        public String getAuthResponseText()
        {
            return native_getAuthResponseText(this.nativeRef);
        }
        private native String native_getAuthResponseText(long _nativeRef);

        /**
         * Returns the list produced by native code, and Java does not keep it. To change the
         * allowed methods, a caller passes a complete list to setRequestedCardPresentationMethods,
         * which the abstract declaration documents as replacing the current list.
         */
        @Override
        public ArrayList<PresentationMethod> getRequestedCardPresentationMethods()
        {
            return native_getRequestedCardPresentationMethods(this.nativeRef);
        }
        private native ArrayList<PresentationMethod> native_getRequestedCardPresentationMethods(long _nativeRef);

        /**
         * Primitive boolean, so the native result always arrives as true or false and never as
         * null, unlike isForceOffline and getHasRestrictedItem. Payment declares no matching
         * setter.
         */
        @Override
        public boolean isStoredValueCard()
        {
            return native_isStoredValueCard(this.nativeRef);
        }
        private native boolean native_isStoredValueCard(long _nativeRef);

        /**
         * Card information and stored value card information are separate objects with separate
         * native getters and setters. Setting one through Java does not pass through the other's
         * native methods.
         */
        @Override
        public CardInformation getCardInformation()
        {
            return native_getCardInformation(this.nativeRef);
        }
        private native CardInformation native_getCardInformation(long _nativeRef);

        @Override
        public StoredValueCardInformation getStoredValueCardInformation()
        {
            return native_getStoredValueCardInformation(this.nativeRef);
        }
        private native StoredValueCardInformation native_getStoredValueCardInformation(long _nativeRef);

        @Override
        public String getAppSpecificData()
        {
            return native_getAppSpecificData(this.nativeRef);
        }
        private native String native_getAppSpecificData(long _nativeRef);

        /**
         * None of the five amounts from here through getFeesAmount has a setter in Payment, so
         * Java callers can only read them. Requested amounts are instead written as one
         * AmountTotals through setRequestedAmounts.
         */
        @Override
        public Decimal getPaymentAmount()
        {
            return native_getPaymentAmount(this.nativeRef);
        }
        private native Decimal native_getPaymentAmount(long _nativeRef);

        @Override
        public Decimal getGratuityAmount()
        {
            return native_getGratuityAmount(this.nativeRef);
        }
        private native Decimal native_getGratuityAmount(long _nativeRef);

        @Override
        public Decimal getTaxAmount()
        {
            return native_getTaxAmount(this.nativeRef);
        }
        private native Decimal native_getTaxAmount(long _nativeRef);

        @Override
        public Decimal getCashbackAmount()
        {
            return native_getCashbackAmount(this.nativeRef);
        }
        private native Decimal native_getCashbackAmount(long _nativeRef);

        @Override
        public Decimal getFeesAmount()
        {
            return native_getFeesAmount(this.nativeRef);
        }
        private native Decimal native_getFeesAmount(long _nativeRef);

        /**
         * Loyalty units come back as a String, not a Decimal, so any numeric handling is up to the
         * caller. setRedeemedUnits takes the same string form.
         */
        @Override
        public String getRedeemedUnits()
        {
            return native_getRedeemedUnits(this.nativeRef);
        }
        private native String native_getRedeemedUnits(long _nativeRef);

        /**
         * Returned as a HashMap keyed by ReceiptType, so the result holds at most one Receipt per
         * type. setReceipt takes a single Receipt with no key argument, so the type it is stored
         * under is decided on the native side.
         */
        @Override
        public HashMap<ReceiptType, Receipt> getReceipts()
        {
            return native_getReceipts(this.nativeRef);
        }
        private native HashMap<ReceiptType, Receipt> native_getReceipts(long _nativeRef);

        @Override
        public Image getSignature()
        {
            return native_getSignature(this.nativeRef);
        }
        private native Image native_getSignature(long _nativeRef);

        @Override
        public String getTimestamp()
        {
            return native_getTimestamp(this.nativeRef);
        }
        private native String native_getTimestamp(long _nativeRef);

        /**
         * Primitive boolean paired with setOnline(boolean). Unlike the force-offline flag it can
         * never carry null, so Java sees no unset state for it.
         */
        @Override
        public boolean isOnline()
        {
            return native_isOnline(this.nativeRef);
        }
        private native boolean native_isOnline(long _nativeRef);

        @Override
        public String getAcquirerId()
        {
            return native_getAcquirerId(this.nativeRef);
        }
        private native String native_getAcquirerId(long _nativeRef);

        @Override
        public String getAcquirerName()
        {
            return native_getAcquirerName(this.nativeRef);
        }
        private native String native_getAcquirerName(long _nativeRef);

        /**
         * Acquirer response code and message have no setters in Payment, while acquirer id and
         * name do. The response fields are therefore read-only from Java.
         */
        @Override
        public String getAcquirerResponseCode()
        {
            return native_getAcquirerResponseCode(this.nativeRef);
        }
        private native String native_getAcquirerResponseCode(long _nativeRef);

        @Override
        public String getAcquirerResponseMessage()
        {
            return native_getAcquirerResponseMessage(this.nativeRef);
        }
        private native String native_getAcquirerResponseMessage(long _nativeRef);

        /**
         * Merchant id and terminal id are plain strings read and written through their own native
         * methods. Java never combines them with the MerchantAccount object returned by
         * getMerchantAccount.
         */
        @Override
        public String getMerchantId()
        {
            return native_getMerchantId(this.nativeRef);
        }
        private native String native_getMerchantId(long _nativeRef);

        @Override
        public String getTerminalId()
        {
            return native_getTerminalId(this.nativeRef);
        }
        private native String native_getTerminalId(long _nativeRef);

        @Override
        public String getTotalsGroupId()
        {
            return native_getTotalsGroupId(this.nativeRef);
        }
        private native String native_getTotalsGroupId(long _nativeRef);

        /**
         * Transaction id and system trace audit number are read-only from Java, because Payment
         * declares no setter for either. They reflect only what native code has stored.
         */
        @Override
        public String getTransactionId()
        {
            return native_getTransactionId(this.nativeRef);
        }
        private native String native_getTransactionId(long _nativeRef);

        @Override
        public String getSystemTraceAuditNumber()
        {
            return native_getSystemTraceAuditNumber(this.nativeRef);
        }
        private native String native_getSystemTraceAuditNumber(long _nativeRef);

        /**
         * Reads the actual totals, which come from a different native method than
         * getRequestedAmounts. setRequestedAmounts writes only the requested side, and no Java
         * code copies one into the other.
         */
        @Override
        public AmountTotals getAmounts()
        {
            return native_getAmounts(this.nativeRef);
        }
        private native AmountTotals native_getAmounts(long _nativeRef);

        @Override
        public AmountTotals getRequestedAmounts()
        {
            return native_getRequestedAmounts(this.nativeRef);
        }
        private native AmountTotals native_getRequestedAmounts(long _nativeRef);

        /**
         * Medical amounts are read and written as one object, through native_getMedicalAmounts and
         * setMedicalAmounts. Java does no per-field merging.
         */
        @Override
        public MedicalAmounts getMedicalAmounts()
        {
            return native_getMedicalAmounts(this.nativeRef);
        }

        private native MedicalAmounts native_getMedicalAmounts(long _nativeRef);

        @Override
        public Installment getInstallment()
        {
            return native_getInstallment(this.nativeRef);
        }
        private native Installment native_getInstallment(long _nativeRef);

        @Override
        public MerchantAccount getMerchantAccount()
        {
                return native_getMerchantAccount(this.nativeRef);
        }
        private native MerchantAccount native_getMerchantAccount(long _nativeRef);

        /**
         * Transaction type is an enum with a setter of its own. It is independent of
         * getPaymentType and getOrderType at the Java level.
         */
        @Override
        public TransactionType getTransactionType()
        {
                return native_getTransactionType(this.nativeRef);
        }
        private native TransactionType native_getTransactionType(long _nativeRef);

        @Override
        public String getReconciliationId()
        {
                return native_getReconciliationId(this.nativeRef);
        }
        private native String native_getReconciliationId(long _nativeRef);
        /**
         * The list of allowed operations has no setter and is fetched from native code on each
         * call. Re-read it after any change to the payment instead of relying on a list obtained
         * earlier.
         */
        @Override
        public ArrayList<PaymentOperation> getAllowedPaymentOperations()
        {
                return native_getAllowedPaymentOperations(this.nativeRef);
        }
        private native ArrayList<PaymentOperation> native_getAllowedPaymentOperations(long _nativeRef);

        /**
         * This amount, the maximum completion amount and the amount due come from three separate
         * native calls, and none of them has a setter. Java does no arithmetic linking them to the
         * payment amount.
         */
        @Override
        public Decimal getAmountAvailableForRefund()
        {
                return native_getAmountAvailableForRefund(this.nativeRef);
        }
        private native Decimal native_getAmountAvailableForRefund(long _nativeRef);
        @Override
        public Decimal getMaximumCompletionAmount()
        {
                return native_getMaximumCompletionAmount(this.nativeRef);
        }
        private native Decimal native_getMaximumCompletionAmount(long _nativeRef);
        @Override
        public Decimal getAmountDue()
        {
                return native_getAmountDue(this.nativeRef);
        }
        private native Decimal native_getAmountDue(long _nativeRef);
        /**
         * Returns the recorded operations as a list built by native code. Its order and contents
         * are set on that side, and Java neither sorts nor filters them.
         */
        @Override
        public ArrayList<PaymentOperationHistory> getOperationsHistory()
        {
                return native_getOperationsHistory(this.nativeRef);
        }
        private native ArrayList<PaymentOperationHistory> native_getOperationsHistory(long _nativeRef);
         @Override
        public String getCurrency()
        {
                return native_getCurrency(this.nativeRef);
        }
        private native String native_getCurrency(long _nativeRef);

        @Override
        public OrderType getOrderType()
        {
            return native_getOrderType(this.nativeRef);
        }
        private native OrderType native_getOrderType(long _nativeRef);

        /**
         * Setters return nothing and report no outcome. A Java exception raised by the native call
         * propagates to the caller unchanged when the call returns.
         */
        @Override
        public void setPaymentId(String id)
        {
            native_setPaymentId(this.nativeRef,id);
        }
        private  native void native_setPaymentId(long _nativeRef, String id);
        @Override
        public String getAdditionalAcquirerData( )
            {
                return native_getAdditionalAcquirerData(this.nativeRef);
            }
        private  native String native_getAdditionalAcquirerData(long _nativeRef);
        @Override
        public String getContextData( )
        {
                return native_getContextData(this.nativeRef);
        }
        private  native String native_getContextData(long _nativeRef);
        /**
         * Expiry date is read-only from Java and returned as a String without parsing, so its
         * format is whatever native code stores.
         */
        @Override
        public String getExpiryDate( )
        {
                return native_getExpiryDate(this.nativeRef);
        }
        private  native String native_getExpiryDate(long _nativeRef);
        /**
         * Returns a boxed Boolean, so a null from native code reaches the caller. Writing if
         * (payment.isForceOffline()) unboxes the value and throws NullPointerException in that
         * case; Boolean.TRUE.equals avoids this.
         */
        @Override
        public Boolean isForceOffline( )
        {
                return native_isForceOffline(this.nativeRef);
        }
        private  native Boolean native_isForceOffline(long _nativeRef);
        @Override
        public String getSaleNote( )
        {
                return native_getSaleNote(this.nativeRef);
        }
        private  native String native_getSaleNote(long _nativeRef);
        @Override
        public String getCustomerNote( )
        {
                return native_getCustomerNote(this.nativeRef);
        }
        private  native String native_getCustomerNote(long _nativeRef);

        @Override
        public String getReferenceTimestamp( )
        {
                return native_getReferenceTimestamp(this.nativeRef);
        }
        private  native String native_getReferenceTimestamp(long _nativeRef);


        /**
         * The single alternative id and the list of alternative ids use separate native getters
         * and setters. Setting one in Java does not update the other through any Java code.
         */
        @Override
        public String getAlternativePaymentId( )
        {
                return native_getAlternativePaymentId(this.nativeRef);
        }
        private  native String native_getAlternativePaymentId(long _nativeRef);
        @Override
        public  ArrayList<String> getAlternativePaymentIds( )
        {
                return native_getAlternativePaymentIds(this.nativeRef);
        }
        private  native  ArrayList<String> native_getAlternativePaymentIds(long _nativeRef);

        @Override
        public void setLocalPaymentId(String id)
        {
            native_setLocalPaymentId(this.nativeRef,id);
        }
        private  native void native_setLocalPaymentId(long _nativeRef, String id);
        /**
         * Retrieval reference number is stored as a String, so any leading zeros survive as the
         * native side returns them.
         */
        @Override
        public String getRetrievalReferenceNumber( )
        {
            return native_getRetrievalReferenceNumber(this.nativeRef);
        }
        private  native String native_getRetrievalReferenceNumber(long _nativeRef);
        @Override
        public StoredValueAction getStoredValueAction()
        {
                return native_getStoredValueAction(this.nativeRef);
        }
        private native StoredValueAction native_getStoredValueAction(long _nativeRef);

        /**
         * Boxed Boolean like isForceOffline, so a null result is possible and must be handled
         * before unboxing.
         */
        @Override
        public Boolean getHasRestrictedItem()
        {
            return native_getHasRestrictedItem(this.nativeRef);
        }
        private native Boolean native_getHasRestrictedItem(long _nativeRef);

        /**
         * Terminal data is an opaque string, carried in both directions without Java parsing it.
         */
        @Override
        public String getTerminalData()
        {
            return native_getTerminalData(this.nativeRef);
        }
        private native String native_getTerminalData(long _nativeRef);
        @Override
        public VasCommands getVasCommands()
        {
            return native_getVasCommands(this.nativeRef);
        }
        private native VasCommands native_getVasCommands(long _nativeRef);

        /**
         * Token parameters are a list, while the tokenization method is a single enum set
         * separately. Each travels to native code through its own call.
         */
        @Override
        public ArrayList<TokenParameters> getRequestedTokenParameters( )
        {
            return native_getRequestedTokenParameters(this.nativeRef);
        }
        private  native ArrayList<TokenParameters> native_getRequestedTokenParameters(long _nativeRef);

        /**
         * Primitive boolean paired with setDuplicate(boolean), so neither direction can carry
         * null.
         */
        @Override
        public boolean isDuplicate( )
        {
            return native_isDuplicate(this.nativeRef);
        }
        private  native boolean native_isDuplicate(long _nativeRef);

        /**
         * Writes only the reference payment id. The reference local id is set through its own
         * method right below.
         */
        @Override
        public void setReferencePaymentId(String id) {
            native_setReferencePaymentId(this.nativeRef,id);
        }
        private  native void native_setReferencePaymentId(long _nativeRef, String id);

        @Override
        public void setReferenceLocalPaymentId(String id) {
            native_setReferenceLocalPaymentId(this.nativeRef,id);
        }
        private  native void native_setReferenceLocalPaymentId(long _nativeRef, String id);

        @Override
        public void setInvoice(String invoice)
        {
            native_setInvoice(this.nativeRef,invoice);
        }
        private  native void native_setInvoice(long _nativeRef, String invoice);

        @Override
        public void setVenue(String venue)
            {
                native_setVenue(this.nativeRef,venue);
            }
        private  native void native_setVenue(long _nativeRef, String venue);

        @Override
        public void setLane(String lane)
        {
                native_setLane(this.nativeRef,lane);
            }
        private  native void native_setLane(long _nativeRef, String lane);

        @Override
        public void setCashierId(String cashierId)
        {
            native_setCashierId(this.nativeRef,cashierId);
        }
        private  native void native_setCashierId(long _nativeRef, String cashierId);

        @Override
        public void setCashierName(String cashierName)
        {
            native_setCashierName(this.nativeRef,cashierName);
        }
        private  native void native_setCashierName(long _nativeRef, String cashierName);

        /**
         * Writes the requested type, a native field separate from the one set by setPaymentType.
         * Java checks neither value against the other.
         */
        @Override
        public void setRequestedPaymentType( PaymentType requestedType )
        {
            native_setRequestedPaymentType(this.nativeRef,requestedType);
        }
        private  native void native_setRequestedPaymentType(long _nativeRef, PaymentType requestedType);

        @Override
        public PaymentType getRequestedPaymentType()
        {
            return native_getRequestedPaymentType(this.nativeRef);
        }
        private  native PaymentType native_getRequestedPaymentType(long _nativeRef);

        @Override
        public ArrayList<DynamicCurrencyConversion> getDynamicCurrencyConversions()
        {
                return native_getDynamicCurrencyConversions(this.nativeRef);
        }
        private  native ArrayList<DynamicCurrencyConversion> native_getDynamicCurrencyConversions(long _nativeRef);


        /**
         * The Java parameter Type and the native parameter accountType are the same value. No enum
         * validation happens here, null included.
         */
        @Override
        public void setAccountType(AccountType Type)
        {
            native_setAccountType(this.nativeRef,Type);
        }
        private  native void native_setAccountType(long _nativeRef, AccountType accountType);

        @Override
        public void setPaymentType(PaymentType Type)
        {
            native_setPaymentType(this.nativeRef,Type);
        }
        /**
         * The native parameter is named requestedType, but this declaration is reached only from
         * setPaymentType. setRequestedPaymentType uses native_setRequestedPaymentType instead.
         */
        private  native void native_setPaymentType(long _nativeRef, PaymentType requestedType);

        @Override
        public void setPaymentMethod(String paymentMethodId)
        {
            native_setPaymentMethod(this.nativeRef,paymentMethodId);
        }
        /**
         * The Java override names its argument paymentMethodId and this declaration names it
         * paymentMethodName, but the same string is passed through unchanged.
         */
        private  native void native_setPaymentMethod(long _nativeRef, String paymentMethodName);

        @Override
        public void setAuthorizationMethod( AuthorizationMethod Method)
        {
            native_setAuthorizationMethod(this.nativeRef,Method);
        }
        private  native void native_setAuthorizationMethod(long _nativeRef, AuthorizationMethod Method);

        /**
         * The parameter is named Response here and Result in the abstract declaration; the value
         * passed is the same AuthorizationResult.
         */
        @Override
        public void setAuthResult(AuthorizationResult Response)
        {
            native_setAuthResult(this.nativeRef,Response);
        }
        private  native void native_setAuthResult(long _nativeRef, AuthorizationResult Response);

        @Override
        public void setAuthCode(String AuthCode)
        {
            native_setAuthCode(this.nativeRef,AuthCode);
        }
        private  native void native_setAuthCode(long _nativeRef, String AuthCode);

        @Override
        public void setEbtVoucherNum(String EBTVoucherNum)
        {
            native_setEbtVoucherNum(this.nativeRef,EBTVoucherNum);
        }
        private  native void native_setEbtVoucherNum(long _nativeRef, String EBTVoucherNum);

        @Override
        public void setHostAuthCode(String Code)
            {
                native_setHostAuthCode(this.nativeRef,Code);
            }
        private  native void native_setHostAuthCode(long _nativeRef, String Code);

        @Override
        public void setAuthResponseText(String text)
        {
            native_setAuthResponseText(this.nativeRef,text);
        }
        private  native void native_setAuthResponseText(long _nativeRef, String text);

        /**
         * The whole list is handed to native code in one call, and there is no per-entry add or
         * remove. Callers must build the complete set of allowed methods before calling.
         */
        @Override
        public void setRequestedCardPresentationMethods(ArrayList<PresentationMethod> Methods)
        {
            native_setRequestedCardPresentationMethods(this.nativeRef,Methods);
        }
        private  native void native_setRequestedCardPresentationMethods(long _nativeRef, ArrayList<PresentationMethod> Methods);

        @Override
        public void setRequestedTokenizationMethod(TokenizationMethod Method)
        {
            native_setRequestedTokenizationMethod(this.nativeRef,Method);
        }
        private  native void native_setRequestedTokenizationMethod(long _nativeRef, TokenizationMethod Method);

        @Override
        public TokenizationMethod getRequestedTokenizationMethod()
        {
            return native_getRequestedTokenizationMethod(this.nativeRef);
        }
        private  native TokenizationMethod native_getRequestedTokenizationMethod(long _nativeRef);

        @Override
        public void setCardInformation(CardInformation Information)
        {
            native_setCardInformation(this.nativeRef,Information);
        }
        private  native void native_setCardInformation(long _nativeRef, CardInformation Information);

        @Override
        public void setStoredValueCardInformation(StoredValueCardInformation Information)
        {
            native_setStoredValueCardInformation(this.nativeRef,Information);
        }
        private  native void native_setStoredValueCardInformation(long _nativeRef, StoredValueCardInformation Information);

        @Override
        public void setAppSpecificData(String Data)
        {
            native_setAppSpecificData(this.nativeRef,Data);
        }
        private  native void native_setAppSpecificData(long _nativeRef, String Data);

        @Override
        public void setRedeemedUnits(String Units)
        {
            native_setRedeemedUnits(this.nativeRef,Units);
        }
        private  native void native_setRedeemedUnits(long _nativeRef, String Units);

        /**
         * Takes one Receipt per call. Storing receipts of several types means calling it once for
         * each.
         */
        @Override
        public void setReceipt(Receipt Data)
        {
            native_setReceipt(this.nativeRef,Data);
        }
        private  native void native_setReceipt(long _nativeRef, Receipt Data);

        @Override
        public void setSignature(Image Data)
        {
            native_setSignature(this.nativeRef,Data);
        }
        private  native void native_setSignature(long _nativeRef, Image Data);

        @Override
        public void setTimestamp(String Timestamp)
        {
            native_setTimestamp(this.nativeRef,Timestamp);
        }
        private  native void native_setTimestamp(long _nativeRef, String Timestamp);

        /**
         * Primitive boolean, so unlike setForceOffline this setter cannot receive null.
         */
        @Override
        public void setOnline(boolean Online)
        {
            native_setOnline(this.nativeRef,Online);
        }
        private  native void native_setOnline(long _nativeRef, boolean Online);

        @Override
        public void setAcquirerId(String acquirerId)
        {
            native_setAcquirerId(this.nativeRef,acquirerId);
        }
        private  native void native_setAcquirerId(long _nativeRef, String acquirerId);

        @Override
        public void setAcquirerName(String acquirerName)
        {
            native_setAcquirerName(this.nativeRef,acquirerName);
        }
        private  native void native_setAcquirerName(long _nativeRef, String acquirerName);

        @Override
        public void setMerchantId(String MerchantId)
        {
            native_setMerchantId(this.nativeRef,MerchantId);
        }
        private  native void native_setMerchantId(long _nativeRef, String MerchantId);

        @Override
        public void setTerminalId(String TerminalId)
        {
            native_setTerminalId(this.nativeRef,TerminalId);
        }
        private  native void native_setTerminalId(long _nativeRef, String TerminalId);

        @Override
        public void setTerminalData(String terminalData)
            {
                native_setTerminalData(this.nativeRef,terminalData);
        }
        private  native void native_setTerminalData(long _nativeRef, String terminalData);

        @Override
        public void setTotalsGroupId(String TotalsGroupId)
        {
            native_setTotalsGroupId(this.nativeRef,TotalsGroupId);
        }
        private  native void native_setTotalsGroupId(long _nativeRef, String TotalsGroupId);


        /**
         * Sets the requested totals as one object. The actual totals read by getAmounts cannot be
         * written from Java.
         */
        @Override
        public void setRequestedAmounts(AmountTotals requestedAmounts)
        {
            native_setRequestedAmounts(this.nativeRef,requestedAmounts);
        }
        private  native void native_setRequestedAmounts(long _nativeRef, AmountTotals requestedAmounts);

        @Override
        public void setInstallment(Installment installment)
        {
                native_setInstallment(this.nativeRef,installment);
        }
        private  native void native_setInstallment(long _nativeRef, Installment installment);

        @Override
        public void setMerchantAccount (MerchantAccount merchantAccount)
            {
                native_setMerchantAccount(this.nativeRef,merchantAccount);
            }
        private  native void native_setMerchantAccount(long _nativeRef, MerchantAccount merchantAccount);

        @Override
        public void setTransactionType( TransactionType type)
            {
                native_setTransactionType(this.nativeRef,type);
            }
        private  native void native_setTransactionType(long _nativeRef, TransactionType type);

        @Override
        public void setAdditionalAcquirerData( String addAcqData)
            {
                native_setAdditionalAcquirerData(this.nativeRef,addAcqData);
            }
        private  native void native_setAdditionalAcquirerData(long _nativeRef, String addAcqData);

        @Override
        public void setContextData(String ContextData)
            {
                native_setContextData(this.nativeRef,ContextData);
            }
        private  native void native_setContextData(long _nativeRef, String ContextData);

        /**
         * Accepts null, unlike setOnline. A null passed here reaches native code as a null
         * reference, and what that means is decided there.
         */
        @Override
        public void setForceOffline(Boolean forceOffline)
            {
                native_setForceOffline(this.nativeRef,forceOffline);
            }
        private  native void native_setForceOffline(long _nativeRef, Boolean forceOffline);
        @Override
        public void setRetrievalReferenceNumber(String value)
            {
                native_setRetrievalReferenceNumber(this.nativeRef,value);
            }
        private  native void native_setRetrievalReferenceNumber(long _nativeRef, String value);

        @Override
        public void setReconciliationId(String id)
                {
                        native_setReconciliationId(this.nativeRef,id);
                }
        private  native void native_setReconciliationId(long _nativeRef, String id);

        @Override
        public void setSaleNote(String val)
        {
                native_setSaleNote(this.nativeRef,val);
        }
        private  native void native_setSaleNote(long _nativeRef, String val);
        @Override
        public void setCustomerNote(String val)
        {
                native_setCustomerNote(this.nativeRef,val);
        }
        private  native void native_setCustomerNote(long _nativeRef, String val);

        @Override
        public void setReferenceTimestamp(String value)
        {
                native_setReferenceTimestamp(this.nativeRef,value);
        }
        private  native void native_setReferenceTimestamp(long _nativeRef, String value);

        /**
         * Passes the currency string through untouched. Java neither upper-cases nor validates it.
         */
        @Override
        public void setCurrency(String value)
        {
            native_setCurrency(this.nativeRef,value);
        }
        private  native void native_setCurrency(long _nativeRef, String value);

        @Override
        public void setOrderType( OrderType orderType)
        {
                native_setOrderType(this.nativeRef,orderType);
        }
        private  native void native_setOrderType(long _nativeRef, OrderType orderType);

        @Override
        public void setStoredValueAction (StoredValueAction val)
        {
                native_setStoredValueAction(this.nativeRef,val);
        }
        private native void native_setStoredValueAction(long _nativeRef, StoredValueAction val);

        /**
         * Sends the whole conversion list in one call, and there is no per-entry add. Callers
         * assemble the complete list first.
         */
        @Override
        public void setDynamicCurrencyConversions (ArrayList<DynamicCurrencyConversion> val)
        {
                native_setDynamicCurrencyConversions(this.nativeRef,val);
        }
        private  native void native_setDynamicCurrencyConversions(long _nativeRef, ArrayList<DynamicCurrencyConversion> val);

        @Override
        public void setHasRestrictedItem(Boolean hasRestrictedItem)
        {
                native_setHasRestrictedItem(this.nativeRef,hasRestrictedItem);
        }
        private  native void native_setHasRestrictedItem(long _nativeRef, Boolean hasRestrictedItem);

        @Override
        public void setAlternativePaymentId(String id)
        {
                native_setAlternativePaymentId(this.nativeRef,id);
        }
        private  native void native_setAlternativePaymentId(long _nativeRef, String id);

        /**
         * Sends the list of alternative ids as a whole. The single alternative id set by
         * setAlternativePaymentId goes through a different native method.
         */
        @Override
        public void setAlternativePaymentIds(ArrayList<String> ids)
        {
                native_setAlternativePaymentIds(this.nativeRef,ids);
        }
        private  native void native_setAlternativePaymentIds(long _nativeRef, ArrayList<String> ids);

        /**
         * Primitive boolean, the write side of isDuplicate.
         */
        @Override
        public void setDuplicate(boolean duplicate)
        {
            native_setDuplicate(this.nativeRef,duplicate);
        }
        private  native void native_setDuplicate(long _nativeRef, boolean duplicate);

        @Override
        public void setRequestedTokenParameters(ArrayList<TokenParameters> tokenParameters)
        {
            native_setRequestedTokenParameters(this.nativeRef,tokenParameters);
        }
        private  native void native_setRequestedTokenParameters(long _nativeRef, ArrayList<TokenParameters> tokenParameters);

        /**
         * Sends the medical amounts object as one unit, matching getMedicalAmounts.
         */
        @Override
        public void setMedicalAmounts(MedicalAmounts medicalAmounts)
        {
                native_setMedicalAmounts(this.nativeRef, medicalAmounts);
        }
        private native void native_setMedicalAmounts(long _nativeRef, MedicalAmounts medicalAmounts);

        @Override
        public void setVasCommands(VasCommands vasCommands)
        {
                native_setVasCommands(this.nativeRef, vasCommands);
        }
        private  native void native_setVasCommands(long _nativeRef, VasCommands vasCommands);

        /**
         * The only mutator named add rather than set. No getter in Payment returns loyalty data,
         * so this value flows one way into the native object.
         */
        @Override
        public void addLoyaltyData(LoyaltyData loyaltyData)
        {
                native_addLoyaltyData(this.nativeRef, loyaltyData);
        }
        /**
         * Like every other native declaration here, it takes the handle first. A new accessor
         * therefore needs a Java override, a private native declaration in this shape, and a
         * native implementation bound under the matching JNI name.
         */
        private  native void native_addLoyaltyData(long _nativeRef, LoyaltyData loyaltyData);
    }
}
