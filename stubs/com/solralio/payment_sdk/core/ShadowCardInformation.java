// Stand-in for the native side of the Payment SDK's CardInformation (the card read): its brand and
// last four digits.
package com.solralio.payment_sdk.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.CardInformation$CppProxy", isInAndroidSdk = false)
public class ShadowCardInformation {

    @Implementation
    protected String native_getPaymentBrand(long ref) {
        return NativeHeap.get(ref, "paymentBrand");
    }

    @Implementation
    protected String native_getPanLast4(long ref) {
        return NativeHeap.get(ref, "panLast4");
    }
}
