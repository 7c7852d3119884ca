// Stand-in for the native side of the Payment SDK's Transaction (the session transaction): a new
// one, its id, amount and acquirer merchant.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.Decimal;
import com.solralio.payment_sdk.Transaction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.Transaction$CppProxy", isInAndroidSdk = false)
public class ShadowTransaction {

    @Implementation
    protected static Transaction create() {
        return NativeHeap.wrap(Transaction.class);
    }

    @Implementation
    protected String native_getTransactionId(long ref) {
        return NativeHeap.get(ref, "transactionId");
    }

    @Implementation
    protected Decimal native_getAmount(long ref) {
        return NativeHeap.get(ref, "amount");
    }

    @Implementation
    protected String native_getAcquirerMerchantId(long ref) {
        return NativeHeap.get(ref, "acquirerMerchantId");
    }
}
