// Stand-in for the native side of the Payment SDK's PaymentCompletedEvent (the end of a payment,
// refund or void): its fields as the core set them.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.Payment;
import com.solralio.payment_sdk.Transaction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.PaymentCompletedEvent$CppProxy", isInAndroidSdk = false)
public class ShadowPaymentCompletedEvent {

    @Implementation
    protected String native_getType(long ref) {
        return NativeHeap.get(ref, "type");
    }

    @Implementation
    protected int native_getStatus(long ref) {
        return NativeHeap.<Integer>get(ref, "status");
    }

    @Implementation
    protected String native_getMessage(long ref) {
        return NativeHeap.get(ref, "message");
    }

    @Implementation
    protected Payment native_getPayment(long ref) {
        return NativeHeap.get(ref, "payment");
    }

    @Implementation
    protected Transaction native_getTransaction(long ref) {
        return NativeHeap.get(ref, "transaction");
    }
}
