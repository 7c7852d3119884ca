package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Read-only view of the accessibility and training states. Each query asks native code afresh, and
 * nothing is cached in Java.
 */
public abstract class AccessibilityModeStatus {
    public abstract boolean isAccessibilityModeActive();

    public abstract boolean isAssistanceModeActive();

    public abstract boolean isColorSelectionActive();

    public abstract boolean isVoiceActivationEnabled();

    public abstract boolean isShortTrainingActive();

    public abstract boolean isExplorationTrainingActive();

    public abstract boolean isDoubleTapTrainingActive();

    public abstract boolean isEdgesTrainingActive();

    public abstract boolean isNavigationTrainingActive();

    public abstract boolean isSubmitDigitTrainingActive();

    public abstract boolean isEnterPinTrainingActive();

    /**
     * A private proxy around one native object, which other Java code cannot construct.
     */
    private static final class CppProxy extends AccessibilityModeStatus {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Zero is refused, so no proxy ever holds an empty handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // The release runs at most once, even if finalize and an explicit destroy race.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Last-resort release whose timing the garbage collector decides. An explicit destroy
         * frees the native object sooner.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public boolean isAccessibilityModeActive() {
            return native_isAccessibilityModeActive(this.nativeRef);
        }

        private native boolean native_isAccessibilityModeActive(long _nativeRef);

        @Override
        public boolean isAssistanceModeActive() {
            return native_isAssistanceModeActive(this.nativeRef);
        }

        private native boolean native_isAssistanceModeActive(long _nativeRef);

        @Override
        public boolean isColorSelectionActive() {
            return native_isColorSelectionActive(this.nativeRef);
        }

        private native boolean native_isColorSelectionActive(long _nativeRef);

        @Override
        public boolean isVoiceActivationEnabled() {
            return native_isVoiceActivationEnabled(this.nativeRef);
        }

        private native boolean native_isVoiceActivationEnabled(long _nativeRef);

        @Override
        public boolean isShortTrainingActive() {
            return native_isShortTrainingActive(this.nativeRef);
        }

        private native boolean native_isShortTrainingActive(long _nativeRef);

        @Override
        public boolean isExplorationTrainingActive() {
            return native_isExplorationTrainingActive(this.nativeRef);
        }

        private native boolean native_isExplorationTrainingActive(long _nativeRef);

        @Override
        public boolean isDoubleTapTrainingActive() {
            return native_isDoubleTapTrainingActive(this.nativeRef);
        }

        private native boolean native_isDoubleTapTrainingActive(long _nativeRef);

        @Override
        public boolean isEdgesTrainingActive() {
            return native_isEdgesTrainingActive(this.nativeRef);
        }

        private native boolean native_isEdgesTrainingActive(long _nativeRef);

        @Override
        public boolean isNavigationTrainingActive() {
            return native_isNavigationTrainingActive(this.nativeRef);
        }

        private native boolean native_isNavigationTrainingActive(long _nativeRef);

        @Override
        public boolean isSubmitDigitTrainingActive() {
            return native_isSubmitDigitTrainingActive(this.nativeRef);
        }

        private native boolean native_isSubmitDigitTrainingActive(long _nativeRef);

        @Override
        public boolean isEnterPinTrainingActive() {
            return native_isEnterPinTrainingActive(this.nativeRef);
        }

        private native boolean native_isEnterPinTrainingActive(long _nativeRef);
    }
}
