// Stand-in for the native side of the Payment SDK's TransactionEvent (a login, logout or session
// event): its fields as the core set them.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.Transaction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.TransactionEvent$CppProxy", isInAndroidSdk = false)
public class ShadowTransactionEvent {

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
    protected String native_getSessionId(long ref) {
        return NativeHeap.get(ref, "sessionId");
    }

    @Implementation
    protected Transaction native_getTransaction(long ref) {
        return NativeHeap.get(ref, "transaction");
    }
}
