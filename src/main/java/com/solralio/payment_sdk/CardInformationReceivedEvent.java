/*
 * Describes an event that delivers card information, with integer status codes, event-type strings
 * and read-only accessors. The private CppProxy forwards each accessor through JNI to a native
 * object identified by a long handle. It has no factory, so its instances reach Java only from
 * native code. getCardInformation hands back a CardInformation proxy with its own handle. The
 * event's native object is released at most once, by destroy or by finalization.
 */
package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Event delivering card information.
 */
public abstract class CardInformationReceivedEvent {
    /**
     * Values to compare with getStatus(). Zero is SUCCESS. The four negatives, -1 to -4, are the
     * timeout, try-again and use-other-reader codes, and the positives 1 and 2 are the
     * card-removal codes. For example, status < 0 selects exactly four of these constants.
     */
    public static final int SUCCESS = 0;

    public static final int TIMEOUT_NO_CARD_DETECTED = -1;

    public static final int CARD_REMOVED = 2;

    public static final int PLEASE_TRY_AGAIN = -2;

    public static final int REMOVE_CARD = 1;

    public static final int USE_CHIP_INSTEAD = -3;

    public static final int USE_MSR_INSTEAD = -4;

    /**
     * "CARD_DATA_EVENT"
     */
    public static final String TYPE_CARD_DATA = "CARD_DATA_EVENT";

    /**
     * "TOKEN_QUERY_EVENT"
     */
    public static final String TYPE_TOKEN_QUERY = "TOKEN_QUERY_EVENT";

    /**
     * Returns the message.
     */
    public abstract String getMessage();

    /**
     * Returns the session identifier.
     */
    public abstract String getSessionId();

    /**
     * Returns the event type.
     */
    public abstract String getType();

    /**
     * Returns the status code.
     */
    public abstract int getStatus();

    /**
     * Returns the object containing the status information.
     */
    public abstract StatusInformation getStatusInformation();

    /**
     * Returns the event identifier.
     */
    public abstract String getEventId();

    /**
     * Returns the invoice identifier.
     */
    public abstract String getInvoiceId();

    /**
     * Returns the transaction object.
     */
    public abstract Transaction getTransaction();

    /**
     * Returns object to respond the transaction event.
     */
    public abstract TransactionEventResponse generateTransactionEventResponse();

    /**
     * Returns card information.
     */
    public abstract CardInformation getCardInformation();

    /** @exclude */
    private static final class CppProxy extends CardInformationReceivedEvent
    {
        /**
         * Handle of the native event. This proxy has no native create(), so every instance is
         * built from native code, and the constructor check below rejects a zero handle.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet flips the flag and reports its old value in one atomic step. When destroy
            // and finalize both run, only the first call reaches nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        @Override
        public String getMessage()
        {
            return native_getMessage(this.nativeRef);
        }
        private native String native_getMessage(long _nativeRef);

        @Override
        public String getSessionId()
        {
            return native_getSessionId(this.nativeRef);
        }
        private native String native_getSessionId(long _nativeRef);

        @Override
        public String getType()
        {
            return native_getType(this.nativeRef);
        }
        private native String native_getType(long _nativeRef);

        @Override
        public int getStatus()
        {
            // Returned as a primitive int, so there is no null case. Compare it with the status
            // constants above.
            return native_getStatus(this.nativeRef);
        }
        private native int native_getStatus(long _nativeRef);

        @Override
        public StatusInformation getStatusInformation()
        {
            return native_getStatusInformation(this.nativeRef);
        }
        private native StatusInformation native_getStatusInformation(long _nativeRef);

        @Override
        public String getEventId()
        {
            return native_getEventId(this.nativeRef);
        }
        private native String native_getEventId(long _nativeRef);

        @Override
        public String getInvoiceId()
        {
            return native_getInvoiceId(this.nativeRef);
        }
        private native String native_getInvoiceId(long _nativeRef);

        @Override
        public Transaction getTransaction()
        {
            return native_getTransaction(this.nativeRef);
        }
        private native Transaction native_getTransaction(long _nativeRef);

        @Override
        public TransactionEventResponse generateTransactionEventResponse()
        {
            // Crosses into native code on every call. The Java proxy caches nothing, so whether
            // repeated calls share one response object is decided natively.
            return native_generateTransactionEventResponse(this.nativeRef);
        }
        private native TransactionEventResponse native_generateTransactionEventResponse(long _nativeRef);

        @Override
        public CardInformation getCardInformation()
        {
            // Returns a CardInformation proxy over its own native object with its own release
            // flag. Destroying this event's proxy does not touch that one on the Java side.
            return native_getCardInformation(this.nativeRef);
        }
        private native CardInformation native_getCardInformation(long _nativeRef);
    }
}
