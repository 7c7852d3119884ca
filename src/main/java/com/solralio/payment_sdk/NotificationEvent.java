package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Read-only view of a notification plus a factory for the response that acknowledges it. The only
 * implementation shown forwards every call to a native object.
 */
public abstract class NotificationEvent {

    /**
     * Fixed type tag for this event class; getType reports the type of each instance separately.
     */
    public static final String TYPE = "NOTIFICATION_EVENT";

    /** /brief message describing the status of the notification */
    public abstract String getMessage();

    /** /brief session id of the notification */
    public abstract String getSessionId();

    /** /brief the Notification Event type */
    public abstract String getType();

    /** /brief status of the notification */
    public abstract int getStatus();

    /**
     * Structured counterpart of getStatus and getMessage.
     */
    public abstract StatusInformation getStatusInformation();

    /** /brief eventId for the event */
    public abstract String getEventId();

    /** /brief Invoice ID for the transaction */
    public abstract String getInvoiceId();

    /** /brief Transaction information */
    public abstract Transaction getTransaction();

    /**
     * @brief method to generate TransactionEventResponse object used for acknowledging the notification events
     * @return TransactionEventResponse
     **/
    public abstract TransactionEventResponse generateTransactionEventResponse();

    /**
     * @brief gets Notification Type of the NotificationEvent
     * @return NotificationType
     * */
    public abstract NotificationType getNotificationType();

    /**
     * @brief gets Internal Data of the NotificationEvent
     * @return the internal data payload within the notification
     **/
    public abstract String getInternalData();

    /** /brief get Current Saf Totals */
    public abstract ArrayList<SafTotals> getCurrentSafTotals();

    /** Java side of a native NotificationEvent, released once when destroyed or finalized. */
    private static final class CppProxy extends NotificationEvent {
        /**
         * Guards the native release so it runs at most once, even when an explicit destroy and
         * finalize both occur or race across threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * A zero handle is rejected here, so every native_ call below receives a nonzero
         * reference.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object. It is idempotent because getAndSet lets only the first
         * caller through. After it runs, the getters still pass the released handle, so they must
         * not be called.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        /**
         * Fallback release for proxies that were never destroyed explicitly; its timing depends on
         * garbage collection.
         */
        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public String getMessage() {
            return native_getMessage(nativeRef);
        }

        @Override
        public String getSessionId() {
            return native_getSessionId(nativeRef);
        }

        @Override
        public String getType() {
            return native_getType(nativeRef);
        }

        @Override
        public int getStatus() {
            return native_getStatus(nativeRef);
        }

        @Override
        public StatusInformation getStatusInformation() {
            return native_getStatusInformation(nativeRef);
        }

        @Override
        public String getEventId() {
            return native_getEventId(nativeRef);
        }

        @Override
        public String getInvoiceId() {
            return native_getInvoiceId(nativeRef);
        }

        @Override
        public Transaction getTransaction() {
            return native_getTransaction(nativeRef);
        }

        @Override
        public TransactionEventResponse generateTransactionEventResponse() {
            // The response comes from the native side, built from this event's own data.
            return native_generateTransactionEventResponse(nativeRef);
        }

        @Override
        public NotificationType getNotificationType() {
            return native_getNotificationType(nativeRef);
        }

        @Override
        public String getInternalData() {
            return native_getInternalData(nativeRef);
        }

        @Override
        public ArrayList<SafTotals> getCurrentSafTotals() {
            return native_getCurrentSafTotals(nativeRef);
        }

        private native void nativeDestroy(long nativeRef);

        private native TransactionEventResponse native_generateTransactionEventResponse(long nativeRef);

        private native ArrayList<SafTotals> native_getCurrentSafTotals(long nativeRef);

        private native String native_getEventId(long nativeRef);

        private native String native_getInternalData(long nativeRef);

        private native String native_getInvoiceId(long nativeRef);

        private native String native_getMessage(long nativeRef);

        private native NotificationType native_getNotificationType(long nativeRef);

        private native String native_getSessionId(long nativeRef);

        private native int native_getStatus(long nativeRef);

        private native StatusInformation native_getStatusInformation(long nativeRef);

        private native Transaction native_getTransaction(long nativeRef);

        private native String native_getType(long nativeRef);
    }
}
