// Stand-in for the native side of the Payment SDK's AmountTotals (the amounts of a payment): the
// total asked for.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.Decimal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.AmountTotals$CppProxy", isInAndroidSdk = false)
public class ShadowAmountTotals {

    @Implementation
    protected void native_setTotal(long ref, Decimal total) {
        NativeHeap.fields(ref).put("total", total);
    }
}
