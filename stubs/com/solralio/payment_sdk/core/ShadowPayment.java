// Stand-in for the native side of the Payment SDK's Payment (a payment, refund or void): a new one
// with its requested amounts, the reference to a booked payment, and what the device filled in.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.AmountTotals;
import com.solralio.payment_sdk.AuthorizationResult;
import com.solralio.payment_sdk.CardInformation;
import com.solralio.payment_sdk.Decimal;
import com.solralio.payment_sdk.Payment;
import com.solralio.payment_sdk.Receipt;
import com.solralio.payment_sdk.ReceiptType;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.Payment$CppProxy", isInAndroidSdk = false)
public class ShadowPayment {

    @Implementation
    protected static Payment create() {
        return NativeHeap.wrap(Payment.class, "requestedAmounts", NativeHeap.wrap(AmountTotals.class));
    }

    @Implementation
    protected void native_setReferencePaymentId(long ref, String id) {
        NativeHeap.fields(ref).put("referencePaymentId", id);
    }

    @Implementation
    protected AmountTotals native_getRequestedAmounts(long ref) {
        return NativeHeap.get(ref, "requestedAmounts");
    }

    @Implementation
    protected String native_getPaymentId(long ref) {
        return NativeHeap.get(ref, "paymentId");
    }

    @Implementation
    protected AuthorizationResult native_getAuthResult(long ref) {
        return NativeHeap.get(ref, "authResult");
    }

    @Implementation
    protected String native_getAuthCode(long ref) {
        return NativeHeap.get(ref, "authCode");
    }

    @Implementation
    protected String native_getAuthResponseText(long ref) {
        return NativeHeap.get(ref, "authResponseText");
    }

    @Implementation
    protected Decimal native_getPaymentAmount(long ref) {
        return NativeHeap.get(ref, "paymentAmount");
    }

    @Implementation
    protected String native_getTransactionId(long ref) {
        return NativeHeap.get(ref, "transactionId");
    }

    @Implementation
    protected CardInformation native_getCardInformation(long ref) {
        return NativeHeap.get(ref, "cardInformation");
    }

    @Implementation
    protected HashMap<ReceiptType, Receipt> native_getReceipts(long ref) {
        return NativeHeap.get(ref, "receipts");
    }
}
