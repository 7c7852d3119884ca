// Stand-in for the native side of the Payment SDK's DeviceScannerInterface (the device scanner that
// each SDK instance makes): a new one for the SDK; it scans for no other devices.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.DeviceScannerInterface;
import com.solralio.payment_sdk.PaymentSdkInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.DeviceScannerInterface$CppProxy", isInAndroidSdk = false)
public class ShadowDeviceScannerInterface {

    @Implementation
    protected static DeviceScannerInterface Create(PaymentSdkInterface paymentSdk) {
        return NativeHeap.wrap(DeviceScannerInterface.class, "sdk", paymentSdk);
    }
}
