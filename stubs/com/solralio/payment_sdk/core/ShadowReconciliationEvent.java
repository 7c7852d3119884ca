// Stand-in for the native side of the Payment SDK's ReconciliationEvent (a reconciliation done):
// the report of the closed batch.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.Receipt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.ReconciliationEvent$CppProxy", isInAndroidSdk = false)
public class ShadowReconciliationEvent {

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
    protected Receipt native_getReport(long ref) {
        return NativeHeap.get(ref, "report");
    }
}
