package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ReportManager {
    public abstract Status reconcileWithAcquirers(ArrayList<String> acquirers);

    private static final class CppProxy extends ReportManager {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle throws here, so nativeRef is always nonzero.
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
        public Status reconcileWithAcquirers(ArrayList<String> acquirers) {
            // The acquirer list is passed unchanged to native code; the outcome comes back as the
            // returned Status.
            return native_reconcileWithAcquirers(this.nativeRef, acquirers);
        }

        private native Status native_reconcileWithAcquirers(long _nativeRef, ArrayList<String> acquirers);
    }
}
