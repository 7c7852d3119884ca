package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Accessibility and training mode controls of the payment SDK. Each call on the proxy goes to
 * native code.
 */
public abstract class AccessibilityManager {
    public abstract void enableAccessibilityMode();

    public abstract void enableAssistanceMode();

    public abstract void enableColorSelectionMode();

    public abstract void enableVoice();

    public abstract void returnToStandardMode();

    public abstract void startShortTraining();

    public abstract void startExplorationTraining();

    public abstract void startDoubleTapTraining();

    public abstract void startEdgesTraining();

    public abstract void startNavigationTraining();

    public abstract void startSubmitDigitTraining();

    public abstract void startEnterPinTraining();

    /**
     * The constructor is private, so no Java code outside this class can create one. It wraps one
     * native object through nativeRef.
     */
    private static final class CppProxy extends AccessibilityManager {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle points at nothing, so it is refused at once.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // getAndSet lets only the first caller release the native object, whether an explicit
            // destroy or finalize gets there first.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native object if destroy was never called. When this runs is up to the
         * garbage collector.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void enableAccessibilityMode() {
            // Every method forwards to native code with the handle.
            native_enableAccessibilityMode(this.nativeRef);
        }

        private native void native_enableAccessibilityMode(long _nativeRef);

        @Override
        public void enableAssistanceMode() {
            native_enableAssistanceMode(this.nativeRef);
        }

        private native void native_enableAssistanceMode(long _nativeRef);

        @Override
        public void enableColorSelectionMode() {
            native_enableColorSelectionMode(this.nativeRef);
        }

        private native void native_enableColorSelectionMode(long _nativeRef);

        @Override
        public void enableVoice() {
            native_enableVoice(this.nativeRef);
        }

        private native void native_enableVoice(long _nativeRef);

        @Override
        public void returnToStandardMode() {
            native_returnToStandardMode(this.nativeRef);
        }

        private native void native_returnToStandardMode(long _nativeRef);

        @Override
        public void startShortTraining() {
            native_startShortTraining(this.nativeRef);
        }

        private native void native_startShortTraining(long _nativeRef);

        @Override
        public void startExplorationTraining() {
            native_startExplorationTraining(this.nativeRef);
        }

        private native void native_startExplorationTraining(long _nativeRef);

        @Override
        public void startDoubleTapTraining() {
            native_startDoubleTapTraining(this.nativeRef);
        }

        private native void native_startDoubleTapTraining(long _nativeRef);

        @Override
        public void startEdgesTraining() {
            native_startEdgesTraining(this.nativeRef);
        }

        private native void native_startEdgesTraining(long _nativeRef);

        @Override
        public void startNavigationTraining() {
            native_startNavigationTraining(this.nativeRef);
        }

        private native void native_startNavigationTraining(long _nativeRef);

        @Override
        public void startSubmitDigitTraining() {
            native_startSubmitDigitTraining(this.nativeRef);
        }

        private native void native_startSubmitDigitTraining(long _nativeRef);

        @Override
        public void startEnterPinTraining() {
            native_startEnterPinTraining(this.nativeRef);
        }

        private native void native_startEnterPinTraining(long _nativeRef);
    }
}
