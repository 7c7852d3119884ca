// Stand-in for the native side of the Payment SDK's Receipt (a receipt or report): its type and
// text.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.ReceiptType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.Receipt$CppProxy", isInAndroidSdk = false)
public class ShadowReceipt {

    @Implementation
    protected String native_getAsPlainText(long ref) {
        return NativeHeap.get(ref, "text");
    }

    @Implementation
    protected ReceiptType native_getReceiptType(long ref) {
        return NativeHeap.get(ref, "receiptType");
    }
}
