/*
 * Robolectric tests that drive PaymentSdk and read back what its listener receives. Each test gets
 * a fresh SDK from setUp(). The listener puts every event into a blocking queue, and next() takes
 * events in order. next() fails when the next event has another type or none comes within ten
 * seconds. inSession() connects, logs in and starts a session, waiting for the event of each step
 * before the next. The tests then check payments, a refund, a void, reprinting and reconciliation
 * totals.
 */
package com.solralio.payment_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.solralio.peripherals.Peripheral;
import com.solralio.peripherals.Scanner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's jobs as an app runs them, on the stand-in for its native core and payment device:
 * create and connect, a session with payments, a refund, a void and a reprint, a reconciliation.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {

    /**
     * The queue is shared between the listener's callbacks and the test thread;
     * LinkedBlockingQueue is safe for that.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final CommerceListenerAdapter listener = new CommerceListenerAdapter() {
        @Override public void handleStatus(Status status) { events.add(status); }
        @Override public void handleTransactionEvent(TransactionEvent event) { events.add(event); }
        @Override public void handlePaymentCompletedEvent(PaymentCompletedEvent event) { events.add(event); }
        @Override public void handlePrintEvent(PrintEvent event) { events.add(event); }
        @Override public void handleReconciliationEvent(ReconciliationEvent event) { events.add(event); }
    };
    private PaymentSdk sdk;

    @Before
    public void setUp() {
        sdk = PaymentSdk.create(RuntimeEnvironment.getApplication());
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // poll gives null after ten seconds, and isInstance(null) is false, so a missing event
        // fails with "got null".
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("expected " + type.getSimpleName() + ", got " + event, type.isInstance(event));
        return type.cast(event);
    }

    private TransactionManager inSession() throws InterruptedException {
        HashMap<String, String> values = new HashMap<>();
        values.put(PsdkDeviceInformation.DEVICE_CONNECTION_TYPE_KEY, "tcpip");
        values.put(PsdkDeviceInformation.DEVICE_ADDRESS_KEY, "127.0.0.1");
        sdk.initializeFromValues(listener, values);
        // Status 0 means the connection succeeded; the login and the session start below each wait
        // for their own event before going on.
        assertEquals(0, next(Status.class).getStatus());
        TransactionManager manager = sdk.getTransactionManager();
        assertEquals(0, manager.loginWithCredentials(LoginCredentials.createWith2("clerk", "pw", "1", "M-1")).getStatus());
        assertEquals("LOGIN_COMPLETED", next(TransactionEvent.class).getType());
        assertTrue(manager.startSession2(Transaction.create()));
        assertEquals("SESSION_STARTED", next(TransactionEvent.class).getType());
        return manager;
    }

    private static Payment payment(String amount, String reference) {
        Payment payment = Payment.create();
        payment.getRequestedAmounts().setTotal(Decimal.valueOf(new BigDecimal(amount)));
        // The reference is the id of an earlier payment, which a refund is made against.
        if (reference != null) payment.setReferencePaymentId(reference);
        return payment;
    }

    @Test
    public void createdSdkConnectsToItsDeviceAndDescribesIt() throws InterruptedException {
        // Device information is null until initialisation.
        assertNull(sdk.getDeviceInformation());
        HashMap<String, String> values = new HashMap<>();
        values.put(PsdkDeviceInformation.DEVICE_CONNECTION_TYPE_KEY, "tcpip");
        values.put(PsdkDeviceInformation.DEVICE_ADDRESS_KEY, "127.0.0.1");
        sdk.initializeFromValues(listener, values);

        Status status = next(Status.class);
        assertEquals(0, status.getStatus());
        assertEquals("Connected to 127.0.0.1", status.getMessage());
        PsdkDeviceInformation device = sdk.getDeviceInformation();
        assertEquals("tcpip", device.getConnectionType());
        assertEquals("127.0.0.1", device.getAddress());
        assertEquals(PaymentDeviceState.CONNECTED, device.getState());
        assertEquals(RuntimeEnvironment.getApplication(), PaymentSdkBase.getContext());
    }

    @Test
    public void sessionPaysRefundsVoidsAndReprints() throws InterruptedException {
        TransactionManager manager = inSession();

        Payment paid = payment("125.00", null);
        assertEquals(0, manager.startPayment(paid).getStatus());
        PaymentCompletedEvent completed = next(PaymentCompletedEvent.class);
        assertEquals(0, completed.getStatus());
        assertEquals(AuthorizationResult.AUTHORIZED, completed.getPayment().getAuthResult());
        assertEquals(new BigDecimal("125.00"), completed.getTransaction().getAmount().toBigDecimal());
        // The receipt is read from the Payment object passed in, so startPayment() fills in
        // receipts on the caller's object.
        assertTrue(paid.getReceipts().get(ReceiptType.CUSTOMER).getAsPlainText().contains("AMOUNT 125.00"));

        // 900.00 is declined: status 1 and no authorisation result.
        manager.startPayment(payment("900.00", null));
        PaymentCompletedEvent declined = next(PaymentCompletedEvent.class);
        assertEquals(1, declined.getStatus());
        assertNull(declined.getPayment().getAuthResult());

        // A 200.00 refund against the 125.00 payment fails with status 1, while 25.00 succeeds.
        manager.processRefund(payment("200.00", paid.getPaymentId()));
        assertEquals(1, next(PaymentCompletedEvent.class).getStatus());
        Payment refund = payment("25.00", paid.getPaymentId());
        manager.processRefund(refund);
        assertEquals(0, next(PaymentCompletedEvent.class).getStatus());
        assertEquals(new BigDecimal("25.00"), refund.getPaymentAmount().toBigDecimal());

        assertEquals(0, manager.processVoid(refund).getStatus());
        assertEquals("Voided", next(PaymentCompletedEvent.class).getMessage());
        assertEquals(0, manager.reprintReceipt(refund, ReceiptType.CUSTOMER, null, null).getStatus());
        // The reprinted customer receipt of the voided refund starts with a "VOID" line.
        assertTrue(next(PrintEvent.class).getReceipts().get(ReceiptType.CUSTOMER).getAsPlainText().startsWith("VOID\n"));
        assertEquals(0, manager.print("Thank you", null, ReceiptType.CUSTOMER, null, null).getStatus());
        assertEquals("Thank you", next(PrintEvent.class).getReceipts().get(ReceiptType.CUSTOMER).getAsPlainText());
        assertTrue(manager.endSession());
        assertEquals("SESSION_ENDED", next(TransactionEvent.class).getType());
    }

    @Test
    public void reconciliationReportsTheBookedTotals() throws InterruptedException {
        TransactionManager manager = inSession();
        // Two purchases of 100.00 and 50.50 give a count of 2 and a total of 150.50.
        for (Payment payment : new Payment[] {payment("100.00", null), payment("50.50", null)}) {
            manager.startPayment(payment);
            assertEquals(0, next(PaymentCompletedEvent.class).getStatus());
        }
        // A refund without a referenced payment still succeeds here.
        manager.processRefund(payment("30.00", null));
        assertEquals(0, next(PaymentCompletedEvent.class).getStatus());

        assertEquals(0, manager.getReportManager().reconcileWithAcquirers(null).getStatus());
        String report = next(ReconciliationEvent.class).getReport().getAsPlainText();
        assertTrue(report, report.contains("PURCHASE 2 150.50\nREFUND 1 30.00\n"));
        // The net is purchases less refunds: 150.50 - 30.00 = 120.50.
        assertTrue(report, report.endsWith("NET 120.50\n"));
    }

    @Test
    public void peripheralsReadBackAsTheirOwnArrayType() {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new Scanner[]{new Scanner(null, 16)}, 0);
        // Rewinding to position 0 lets the same parcel be read from its start.
        parcel.setDataPosition(0);

        // Reading through the base type's CREATOR must still return a Scanner rather than a plain
        // Peripheral.
        Peripheral[] read = parcel.createTypedArray(Peripheral.CREATOR);

        assertTrue(read[0] instanceof Scanner);
    }
}
