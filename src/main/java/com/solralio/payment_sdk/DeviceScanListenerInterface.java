package com.solralio.payment_sdk;

/**
 * Java implements these callbacks; StartScan hands the implementation to native code.
 */
public abstract class DeviceScanListenerInterface {
    public abstract void scanStarted();

    public abstract void deviceFound(String id, PsdkDeviceInformation info);

    public abstract void deviceLost(String id);

    public abstract void scanEnded(int errCode, String errText);
}
