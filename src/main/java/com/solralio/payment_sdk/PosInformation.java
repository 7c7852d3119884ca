package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Device and application details held on the native side; each setter forwards its value
 * unchanged, and load and store go through a PlatformContextInterface.
 */
public abstract class PosInformation {
    public abstract void load(PlatformContextInterface platformContext);

    public abstract void store(PlatformContextInterface platformContext);

    public abstract void setApplicationName(String applicationName);

    public abstract void setApplicationVersion(String applicationVersion);

    public abstract void setApplicationCertificationCode(String applicationCertificationCode);

    public abstract void setDeviceManufacturer(String deviceManufacturer);

    public abstract void setDeviceModel(String deviceModel);

    public abstract void setDeviceOsName(String deviceOsName);

    public abstract void setDeviceOsVersion(String deviceOsVersion);

    public abstract void setDeviceSerialNumber(String deviceSerialNumber);

    /**
     * Memory and screen sizes are passed as strings, not numbers, so callers format them before
     * setting.
     */
    public abstract void setFreeMemory(String freeMemory);

    public abstract void setTotalMemory(String totalMemory);

    public abstract void setScreenHeight(String screenHeight);

    public abstract void setScreenWidth(String screenWidth);

    /**
     * The only boolean field; every other setter takes a String.
     */
    public abstract void setBluetoothSupported(boolean bluetoothSupported);

    /**
     * The proxy constructor is private, so this native factory is how an instance is obtained.
     */
    public static PosInformation create() {
        return CppProxy.create();
    }

    private static final class CppProxy extends PosInformation {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so every instance wraps a nonzero native handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // Only the first call, explicit or from finalize, frees the native object; repeats do
            // nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native PosInformation create();

        @Override
        public void load(PlatformContextInterface platformContext) {
            // The context goes to native code as is, with no null check on the Java side.
            native_load(this.nativeRef, platformContext);
        }

        private native void native_load(long _nativeRef, PlatformContextInterface platformContext);

        @Override
        public void store(PlatformContextInterface platformContext) {
            // store takes the same context type as load, so one implementation serves both
            // directions.
            native_store(this.nativeRef, platformContext);
        }

        private native void native_store(long _nativeRef, PlatformContextInterface platformContext);

        @Override
        public void setApplicationName(String applicationName) {
            // Like every setter here, the value passes through with no validation or null check in
            // Java.
            native_setApplicationName(this.nativeRef, applicationName);
        }

        private native void native_setApplicationName(long _nativeRef, String applicationName);

        @Override
        public void setApplicationVersion(String applicationVersion) {
            native_setApplicationVersion(this.nativeRef, applicationVersion);
        }

        private native void native_setApplicationVersion(long _nativeRef, String applicationVersion);

        @Override
        public void setApplicationCertificationCode(String applicationCertificationCode) {
            native_setApplicationCertificationCode(this.nativeRef, applicationCertificationCode);
        }

        private native void native_setApplicationCertificationCode(long _nativeRef, String applicationCertificationCode);

        @Override
        public void setDeviceManufacturer(String deviceManufacturer) {
            native_setDeviceManufacturer(this.nativeRef, deviceManufacturer);
        }

        private native void native_setDeviceManufacturer(long _nativeRef, String deviceManufacturer);

        @Override
        public void setDeviceModel(String deviceModel) {
            native_setDeviceModel(this.nativeRef, deviceModel);
        }

        private native void native_setDeviceModel(long _nativeRef, String deviceModel);

        @Override
        public void setDeviceOsName(String deviceOsName) {
            native_setDeviceOsName(this.nativeRef, deviceOsName);
        }

        private native void native_setDeviceOsName(long _nativeRef, String deviceOsName);

        @Override
        public void setDeviceOsVersion(String deviceOsVersion) {
            native_setDeviceOsVersion(this.nativeRef, deviceOsVersion);
        }

        private native void native_setDeviceOsVersion(long _nativeRef, String deviceOsVersion);

        @Override
        public void setDeviceSerialNumber(String deviceSerialNumber) {
            native_setDeviceSerialNumber(this.nativeRef, deviceSerialNumber);
        }

        private native void native_setDeviceSerialNumber(long _nativeRef, String deviceSerialNumber);

        @Override
        public void setFreeMemory(String freeMemory) {
            native_setFreeMemory(this.nativeRef, freeMemory);
        }

        private native void native_setFreeMemory(long _nativeRef, String freeMemory);

        @Override
        public void setTotalMemory(String totalMemory) {
            native_setTotalMemory(this.nativeRef, totalMemory);
        }

        private native void native_setTotalMemory(long _nativeRef, String totalMemory);

        @Override
        public void setScreenHeight(String screenHeight) {
            native_setScreenHeight(this.nativeRef, screenHeight);
        }

        private native void native_setScreenHeight(long _nativeRef, String screenHeight);

        @Override
        public void setScreenWidth(String screenWidth) {
            native_setScreenWidth(this.nativeRef, screenWidth);
        }

        private native void native_setScreenWidth(long _nativeRef, String screenWidth);

        @Override
        public void setBluetoothSupported(boolean bluetoothSupported) {
            native_setBluetoothSupported(this.nativeRef, bluetoothSupported);
        }

        private native void native_setBluetoothSupported(long _nativeRef, boolean bluetoothSupported);
    }
}
