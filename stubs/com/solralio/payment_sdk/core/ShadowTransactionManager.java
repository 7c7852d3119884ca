// Stand-in for the native side of the Payment SDK's TransactionManager: login, logout, sessions and
// the session's transaction, payment, refund, void, print and reprint, handed to its PaymentDevice.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.CommerceListener;
import com.solralio.payment_sdk.CommerceListener2;
import com.solralio.payment_sdk.ContentType;
import com.solralio.payment_sdk.DeliveryMethod;
import com.solralio.payment_sdk.LoginCredentials;
import com.solralio.payment_sdk.Payment;
import com.solralio.payment_sdk.ReceiptType;
import com.solralio.payment_sdk.ReportManager;
import com.solralio.payment_sdk.Status;
import com.solralio.payment_sdk.Transaction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.TransactionManager$CppProxy", isInAndroidSdk = false)
public class ShadowTransactionManager {

    private static PaymentDevice device(long ref) {
        return NativeHeap.get(ref, "device");
    }

    @Implementation
    protected Status native_loginWithCredentials(long ref, LoginCredentials credentials) {
        return device(ref).login();
    }

    @Implementation
    protected Status native_logout(long ref) {
        return device(ref).logout();
    }

    @Implementation
    protected boolean native_startSession(long ref, CommerceListener listener, Transaction transaction) {
        if (listener instanceof CommerceListener2) device(ref).addListener((CommerceListener2) listener);
        return device(ref).startSession(transaction);
    }

    @Implementation
    protected boolean native_startSession2(long ref, Transaction transaction) {
        return device(ref).startSession(transaction);
    }

    @Implementation
    protected boolean native_endSession(long ref) {
        return device(ref).endSession();
    }

    @Implementation
    protected Transaction native_getTransaction(long ref) {
        return device(ref).getSession();
    }

    @Implementation
    protected Status native_startPayment(long ref, Payment payment) {
        return device(ref).pay(payment);
    }

    @Implementation
    protected Status native_processRefund(long ref, Payment payment) {
        return device(ref).refund(payment);
    }

    @Implementation
    protected Status native_processVoid(long ref, Payment payment) {
        return device(ref).voidPayment(payment);
    }

    @Implementation
    protected Status native_reprintReceipt(long ref, Payment payment, ReceiptType destination,
            DeliveryMethod deliveryMethod, String filePrefix) {
        return device(ref).reprint(payment, destination);
    }

    @Implementation
    protected Status native_print(long ref, String message, ContentType contentType, ReceiptType receiptType,
            DeliveryMethod destination, String filePrefix) {
        return device(ref).print(message, receiptType);
    }

    @Implementation
    protected ReportManager native_getReportManager(long ref) {
        return NativeHeap.wrap(ReportManager.class, "device", device(ref));
    }
}
