package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LoginCredentials {
    /**
     * All four strings go to native code unchecked, so null or empty values are not filtered in
     * Java.
     */
    public static LoginCredentials createWith2(String userId, String password, String shiftNumber, String merchantId) {
        return CppProxy.createWith2(userId, password, shiftNumber, merchantId);
    }

    private static final class CppProxy extends LoginCredentials {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Guarded by getAndSet so the native release runs at most once.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native LoginCredentials createWith2(String userId, String password, String shiftNumber, String merchantId);
    }
}
