package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The message-name constants are public API for callers and may have no reference inside this
 * class.
 */
@SuppressWarnings("unused")
public abstract class TransactionEvent {
    /**
     * Main SDK message name returned within the TransactionEvent after direct launch SDK.
     */
    public static final String TRANSACTION_REQUEST = "TRANSACTION_REQUEST";

    /**
     * Main SDK message name returned within the TransactionEvent after an SDK has started a transaction.
     */
    public static final String TRANSACTION_STARTED = "TRANSACTION_STARTED";

    /**
     * Main SDK message name returned within the TransactionEvent after an SDK has started a payment transaction.
     */
    public static final String TRANSACTION_PAYMENT_STARTED = "TRANSACTION_PAYMENT_STARTED";

    /**
     * Main SDK message name returned within the TransactionEvent when an SDK has notified the merchant about an ongoing transaction.
     * The merchant must generate a TransactionEventResponse to the Client and signal that the merchant has acknowledged
     * the notification and the SDK may continue.
     */
    public static final String TRANSACTION_NOTIFICATION = "TRANSACTION_NOTIFICATION";

    /**
     * Main SDK message name returned within the TransactionEvent when an  SDK has notified the merchant that a transaction
     * requires additional service from an online server.
     */
    public static final String TRANSACTION_PAYMENT_REQUIRES_ONLINE_AUTHORIZATION = "TRANSACTION_PAYMENT_REQUIRES_ONLINE_AUTHORIZATION";

    /**
     * Main SDK message name returned within the TransactionEvent when an SDK has completed a transaction.
     */
    public static final String TRANSACTION_PAYMENT_COMPLETED = "TRANSACTION_PAYMENT_COMPLETED";

    /**
     * Main SDK message name returned within the TransactionEvent if a transaction failed during processing.
     */
    public static final String TRANSACTION_FAILED = "TRANSACTION_FAILED";

    /**
     * Main SDK message name returned within the TransactionEvent if an SDK could not process the received request because of any errors.
     */
    public static final String TRANSACTION_ERROR = "TRANSACTION_ERROR";

    /**
     * Main SDK message name returned within the TransactionEvent if an SDK ends the transaction as a result of any reason.
     */
    public static final String TRANSACTION_ENDED = "TRANSACTION_ENDED";

    /**
     * Main SDK message name returned within the TransactionEvent if transaction receipt was printed.
     */
    public static final String RECEIPT_PRINTED = "RECEIPT_PRINTED";

    /**
     * Main SDK message name returned within the TransactionEvent if transaction receipt was reprinted.
     */
    public static final String RECEIPT_REPRINTED = "RECEIPT_REPRINTED";

    /**
     * Main SDK message name returned from the Login function if login completed.
     */
    public static final String LOGIN_COMPLETED = "LOGIN_COMPLETED";
    /**
     * Main SDK message name returned from the Logout function if logout completed.
     */
    public static final String LOGOUT_COMPLETED = "LOGOUT_COMPLETED";


    /**
     * Main SDK message name returned from the transaction result function after the result was based on a response from the backend system.
     * The result then needs to be displayed and the merchant must acknowledge that by generating a transaction "DISPLAY_RESULT" response to the SDK.
     */
    public static final String DISPLAY_RESULT = "DISPLAY_RESULT";

    /**
     * Each event carries a message name, expected to match one of the constants above.
     */
    public abstract String getMessage();

    public abstract String getSessionId();

    public abstract String getType();

    /**
     * The status is a plain int from native code. Its meaning is defined by the native side and by
     * getStatusInformation.
     */
    public abstract int getStatus();

    public abstract StatusInformation getStatusInformation();

    public abstract String getEventId();

    public abstract String getInvoiceId();

    public abstract Transaction getTransaction();

    /**
     * Produces a response bound to this event. Notification and display-result events require the
     * merchant to send such a response before the SDK continues.
     */
    public abstract TransactionEventResponse generateTransactionEventResponse();

    /**
     * Every accessor reads from the native event through nativeRef; nothing is cached in Java.
     */
    private static final class CppProxy extends TransactionEvent {
        private final long nativeRef;
        /**
         * Atomic because the finalizer thread and application threads may both try to release the
         * native object.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            // The handle is stored only after the zero check, so a proxy never exists with an
            // empty handle.
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Frees the native event early. Repeated calls are harmless because of the flag.
         */
        public void _djinni_private_destroy() {
            // getAndSet makes release happen at most once, even if explicit destroy and the
            // finalizer run concurrently.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            // Finalization reuses the guarded release, so an event destroyed by hand is not freed
            // twice.
            _djinni_private_destroy();
            // The superclass finalizer is still invoked after the native release.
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
            // A new response object comes from native code on each call. It is not cached here.
            return native_generateTransactionEventResponse(this.nativeRef);
        }

        private native TransactionEventResponse native_generateTransactionEventResponse(long _nativeRef);
    }
}
