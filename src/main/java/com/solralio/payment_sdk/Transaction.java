package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Transaction {
    public abstract String getTransactionId();

    public abstract Decimal getAmount();

    public abstract String getAcquirerMerchantId();

    /**
     * Returns a native-backed proxy; the construction itself happens in native code.
     */
    public static Transaction create() {
        return CppProxy.create();
    }

    private static final class CppProxy extends Transaction {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected, so every native getter receives a live reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // getAndSet lets only the first of an explicit destroy or the finalizer free the
            // native object.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native Transaction create();

        @Override
        public String getTransactionId() {
            return native_getTransactionId(this.nativeRef);
        }

        private native String native_getTransactionId(long _nativeRef);

        @Override
        public Decimal getAmount() {
            // The amount comes back as a Decimal built natively on every call, not a stored field.
            return native_getAmount(this.nativeRef);
        }

        private native Decimal native_getAmount(long _nativeRef);

        @Override
        public String getAcquirerMerchantId() {
            return native_getAcquirerMerchantId(this.nativeRef);
        }

        private native String native_getAcquirerMerchantId(long _nativeRef);
    }
}
