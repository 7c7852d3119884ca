/*
 * Exposes a stored value card event as a read-only view of a native object. The abstract class
 * declares event type constants and getters, and the private CppProxy answers every getter by
 * passing its nativeRef handle to a matching native method. The constants name success and failure
 * outcomes for balance retrieval, activation, reload and unload, plus a success outcome for
 * deactivation. No setters or factories are declared, and the native object is freed once, through
 * _djinni_private_destroy or finalization.
 */
package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Carries informations on an event specific to the Stored Value Card operations.
 */
public abstract class StoredValueCardEvent {
    /** The stored value card balance has been retrieved */
    public static final String STORED_VALUE_CARD_BALANCE_RETRIEVED = "STORED_VALUE_CARD_BALANCE_RETRIEVED";
    /** The stored value card activation has been successful */
    public static final String STORED_VALUE_CARD_ACTIVATED = "STORED_VALUE_CARD_ACTIVATED";
    /** The stored value card deactivation has been successful */
    public static final String STORED_VALUE_CARD_DEACTIVATED = "STORED_VALUE_CARD_DEACTIVATED";
    /** The stored value card reload was successful */
    public static final String STORED_VALUE_CARD_RELOADED = "STORED_VALUE_CARD_RELOADED";
    /** The stored value card unload was successful */
    public static final String STORED_VALUE_CARD_UNLOADED = "STORED_VALUE_CARD_UNLOADED";
    /** The stored value card balance retrieval failed */
    public static final String STORED_VALUE_CARD_BALANCE_RETRIEVAL_FAILED = "STORED_VALUE_CARD_BALANCE_RETRIEVAL_FAILED";
    /** The stored value card activation has failed */
    public static final String STORED_VALUE_CARD_ACTIVATION_FAILED = "STORED_VALUE_CARD_ACTIVATION_FAILED";
    /** The stored value card reload has failed*/
    public static final String STORED_VALUE_CARD_RELOAD_FAILED = "STORED_VALUE_CARD_RELOAD_FAILED";
    /** The stored value card unload has failed*/
    public static final String STORED_VALUE_CARD_UNLOAD_FAILED = "STORED_VALUE_CARD_UNLOAD_FAILED";

    public abstract String getMessage();

    public abstract String getSessionId();

    public abstract String getType();

    /**
     * Status is a primitive int, so unlike the object-returning getters it can never be null.
     */
    public abstract int getStatus();

    public abstract StatusInformation getStatusInformation();

    public abstract String getEventId();

    public abstract String getInvoiceId();

    public abstract Transaction getTransaction();

    /**
     * Routed to native code like the getters; the Java side keeps no result, so each call makes a
     * fresh native call.
     */
    public abstract TransactionEventResponse generateTransactionEventResponse();

    public abstract Payment getPayment();

    public abstract StoredValueCardInformation getStoredValueCardInformation();

    public abstract Decimal getAvailableBalance();

    public abstract Decimal getPreviousBalance();

    public abstract Decimal getCashbackAmount();

    public abstract CardInformation getCardInformation();

    public abstract AuthorizationResult getAuthResult();

    /**
     * Every getter forwards nativeRef to a private native_ method and returns the result
     * unchanged; no value is cached in Java, so repeated calls re-query the native object.
     */
    private static final class CppProxy extends StoredValueCardEvent {
        /**
         * Ensures the native object is released at most once, whether destroy is called
         * explicitly, by finalize, or from several threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Rejects a zero handle, since a proxy without a native object could not answer any
            // getter.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // Only the first caller flips the flag from false and reaches nativeDestroy; later
            // calls return without effect, and the getters do not check the flag, so the event
            // must not be read after this call.
            if (!destroyed.getAndSet(true))
                nativeDestroy(nativeRef);
        }

        protected void finalize() throws Throwable {
            // Lets garbage collection release the native object when no explicit destroy happened,
            // then continues the superclass finalization.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public String getMessage() {
            return native_getMessage(this.nativeRef);
        }

        private native String native_getMessage(long _nativeRef);

        @Override
        public String getSessionId() {
            return native_getSessionId(this.nativeRef);
        }

        private native String native_getSessionId(long _nativeRef);

        @Override
        public String getType() {
            return native_getType(this.nativeRef);
        }

        private native String native_getType(long _nativeRef);

        @Override
        public int getStatus() {
            return native_getStatus(this.nativeRef);
        }

        private native int native_getStatus(long _nativeRef);

        @Override
        public StatusInformation getStatusInformation() {
            return native_getStatusInformation(this.nativeRef);
        }

        private native StatusInformation native_getStatusInformation(long _nativeRef);

        @Override
        public String getEventId() {
            return native_getEventId(this.nativeRef);
        }

        private native String native_getEventId(long _nativeRef);

        @Override
        public String getInvoiceId() {
            return native_getInvoiceId(this.nativeRef);
        }

        private native String native_getInvoiceId(long _nativeRef);

        @Override
        public Transaction getTransaction() {
            return native_getTransaction(this.nativeRef);
        }

        private native Transaction native_getTransaction(long _nativeRef);

        @Override
        public TransactionEventResponse generateTransactionEventResponse() {
            return native_generateTransactionEventResponse(this.nativeRef);
        }

        private native TransactionEventResponse native_generateTransactionEventResponse(long _nativeRef);

        @Override
        public Payment getPayment() {
            return native_getPayment(this.nativeRef);
        }

        private native Payment native_getPayment(long _nativeRef);

        @Override
        public StoredValueCardInformation getStoredValueCardInformation() {
            return native_getStoredValueCardInformation(this.nativeRef);
        }

        private native StoredValueCardInformation native_getStoredValueCardInformation(long _nativeRef);

        @Override
        public Decimal getAvailableBalance() {
            return native_getAvailableBalance(this.nativeRef);
        }

        private native Decimal native_getAvailableBalance(long _nativeRef);

        @Override
        public Decimal getPreviousBalance() {
            return native_getPreviousBalance(this.nativeRef);
        }

        private native Decimal native_getPreviousBalance(long _nativeRef);

        @Override
        public Decimal getCashbackAmount() {
            return native_getCashbackAmount(this.nativeRef);
        }

        private native Decimal native_getCashbackAmount(long _nativeRef);

        @Override
        public CardInformation getCardInformation() {
            return native_getCardInformation(this.nativeRef);
        }

        private native CardInformation native_getCardInformation(long _nativeRef);

        @Override
        public AuthorizationResult getAuthResult() {
            return native_getAuthResult(this.nativeRef);
        }

        private native AuthorizationResult native_getAuthResult(long _nativeRef);

        /**
         * Releases the native object; called only from _djinni_private_destroy in the shown code,
         * which limits it to one call per proxy.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
