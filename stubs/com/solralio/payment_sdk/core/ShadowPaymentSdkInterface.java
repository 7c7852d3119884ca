// Stand-in for the native side of the Payment SDK's PaymentSdkInterface (the SDK instance): a new
// one with its PaymentDevice, its initialisation (the device connects), listeners, device
// information and transaction manager.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.CommerceListener2;
import com.solralio.payment_sdk.PaymentSdkInterface;
import com.solralio.payment_sdk.PlatformContextInterface;
import com.solralio.payment_sdk.PsdkDeviceInformation;
import com.solralio.payment_sdk.TransactionManager;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.PaymentSdkInterface$CppProxy", isInAndroidSdk = false)
public class ShadowPaymentSdkInterface {

    private static PaymentDevice device(long ref) {
        return NativeHeap.get(ref, "device");
    }

    @Implementation
    protected static PaymentSdkInterface create(PlatformContextInterface context) {
        PaymentDevice device = new PaymentDevice();
        return NativeHeap.wrap(PaymentSdkInterface.class, "device", device,
                "transactionManager", NativeHeap.wrap(TransactionManager.class, "device", device));
    }

    @Implementation
    protected void native_initializeFromValues(long ref, CommerceListener2 listener, HashMap<String, String> values) {
        device(ref).initialize(listener, values);
    }

    @Implementation
    protected void native_addListener(long ref, CommerceListener2 listener) {
        device(ref).addListener(listener);
    }

    @Implementation
    protected void native_removeListener(long ref, CommerceListener2 listener) {
        device(ref).removeListener(listener);
    }

    @Implementation
    protected PsdkDeviceInformation native_getDeviceInformation(long ref) {
        return device(ref).getInformation();
    }

    @Implementation
    protected TransactionManager native_getTransactionManager(long ref) {
        return NativeHeap.get(ref, "transactionManager");
    }
}
