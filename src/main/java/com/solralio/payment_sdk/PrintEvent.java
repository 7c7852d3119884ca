package com.solralio.payment_sdk;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Print result event; each proxy getter calls native code anew, nothing is cached in Java.
 */
public abstract class PrintEvent {
    public abstract String getType();

    public abstract int getStatus();

    public abstract String getMessage();

    public abstract HashMap<ReceiptType, Receipt> getReceipts();

    private static final class CppProxy extends PrintEvent {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so every instance wraps a nonzero native handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // Only the first call, explicit or from finalize, frees the native object.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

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
        public String getMessage() {
            return native_getMessage(this.nativeRef);
        }

        private native String native_getMessage(long _nativeRef);

        @Override
        public HashMap<ReceiptType, Receipt> getReceipts() {
            // Keys are ReceiptType values; with CUSTOMER the only constant, the map has at most
            // one non-null key.
            return native_getReceipts(this.nativeRef);
        }

        private native HashMap<ReceiptType, Receipt> native_getReceipts(long _nativeRef);
    }
}
