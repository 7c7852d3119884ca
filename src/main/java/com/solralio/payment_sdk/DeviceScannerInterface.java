package com.solralio.payment_sdk;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DeviceScannerInterface {
    /**
     * Listener and configuration are handed to native code unchanged; neither is checked for null
     * here.
     */
    public abstract void StartScan(DeviceScanListenerInterface listener, HashMap<String, String> configuration);

    public abstract void EndScan();

    /**
     * Static factory for a native-backed scanner built from the given SDK instance.
     */
    public static DeviceScannerInterface Create(PaymentSdkInterface paymentSdk) {
        return CppProxy.Create(paymentSdk);
    }

    private static final class CppProxy extends DeviceScannerInterface {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle, which StartScan and EndScan would otherwise pass on.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * Releases once only, whether called directly or from finalize.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native DeviceScannerInterface Create(PaymentSdkInterface paymentSdk);

        @Override
        public void StartScan(DeviceScanListenerInterface listener, HashMap<String, String> configuration) {
            native_StartScan(this.nativeRef, listener, configuration);
        }

        private native void native_StartScan(long _nativeRef, DeviceScanListenerInterface listener, HashMap<String, String> configuration);

        @Override
        public void EndScan() {
            native_EndScan(this.nativeRef);
        }

        private native void native_EndScan(long _nativeRef);
    }
}
