package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AmountTotals {
    /**
     * The total is passed to native code, and nothing on the Java side keeps it.
     */
    public abstract void setTotal(Decimal total);

    private static final class CppProxy extends AmountTotals {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setTotal(Decimal total) {
            // The Decimal is handed to native code as is, and nothing here checks it for null.
            native_setTotal(this.nativeRef, total);
        }

        private native void native_setTotal(long _nativeRef, Decimal total);
    }
}
