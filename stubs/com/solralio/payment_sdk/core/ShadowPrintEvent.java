// Stand-in for the native side of the Payment SDK's PrintEvent (a print or reprint done): the
// receipts printed.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.Receipt;
import com.solralio.payment_sdk.ReceiptType;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.PrintEvent$CppProxy", isInAndroidSdk = false)
public class ShadowPrintEvent {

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
    protected HashMap<ReceiptType, Receipt> native_getReceipts(long ref) {
        return NativeHeap.get(ref, "receipts");
    }
}
