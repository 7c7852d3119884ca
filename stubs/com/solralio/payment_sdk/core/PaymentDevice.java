// Stand-in for the Payment SDK's native core (libPaymentSdk) together with the payment device it
// drives: one per SDK instance. It connects to the device that the initialisation values name
// (connection type and address), logs in, opens and ends sessions, and runs payments, refunds and
// voids against its test card, whose available funds (CARD_FUNDS) fall with each payment and rise
// with each refund or void: a payment above them is declined, a refund above what was booked is
// refused. It keeps what it booked for receipts, reprints and the reconciliation report, which
// closes the batch. Statuses come back at once; events reach the listeners from the device's own
// thread, as the native core sends them.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.AuthorizationResult;
import com.solralio.payment_sdk.CardInformation;
import com.solralio.payment_sdk.CommerceListener2;
import com.solralio.payment_sdk.Decimal;
import com.solralio.payment_sdk.Payment;
import com.solralio.payment_sdk.PaymentCompletedEvent;
import com.solralio.payment_sdk.PaymentDeviceState;
import com.solralio.payment_sdk.PrintEvent;
import com.solralio.payment_sdk.PsdkDeviceInformation;
import com.solralio.payment_sdk.Receipt;
import com.solralio.payment_sdk.ReceiptType;
import com.solralio.payment_sdk.ReconciliationEvent;
import com.solralio.payment_sdk.Status;
import com.solralio.payment_sdk.Transaction;
import com.solralio.payment_sdk.TransactionEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

final class PaymentDevice {

    /** The funds on the device's test card. */
    static final BigDecimal CARD_FUNDS = new BigDecimal("1000.00");
    private static final String CARD_BRAND = "VISA";
    private static final String CARD_LAST4 = "0001";
    private static final String MERCHANT = "M-1";

    private final List<CommerceListener2> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "payment-device");
        t.setDaemon(true);
        return t;
    });
    private final List<Map<String, Object>> booked = new ArrayList<>();
    private PsdkDeviceInformation information;
    private boolean loggedIn;
    private Transaction session;
    private BigDecimal funds = CARD_FUNDS;
    private int counter;

    // the SDK instance

    synchronized void initialize(CommerceListener2 listener, Map<String, String> values) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        String type = values.get(PsdkDeviceInformation.DEVICE_CONNECTION_TYPE_KEY);
        String address = values.get(PsdkDeviceInformation.DEVICE_ADDRESS_KEY);
        if (type == null || address == null || address.isEmpty()) {
            Status status = status(-1, "No device to connect to", "STATUS_ERROR");
            send(l -> l.handleStatus(status));
            return;
        }
        String protocol = values.get("DEVICE_PROTOCOL_KEY");
        String logicalId = values.get(PsdkDeviceInformation.DEVICE_LOGICAL_ID_KEY);
        information = new PsdkDeviceInformation(type, address, "", "", "SN-" + address, "Payment device",
                Boolean.FALSE, protocol != null ? protocol : "NEXO", "Payment app", "1.0",
                logicalId != null ? logicalId : PsdkDeviceInformation.ACCEPT_ANY_DEVICE_VALUE,
                PaymentDeviceState.CONNECTED, false, new ArrayList<>(), "", new ArrayList<>(), 0);
        Status status = status(0, "Connected to " + address, "STATUS_INITIALIZED");
        send(l -> l.handleStatus(status));
    }

    void addListener(CommerceListener2 listener) {
        listeners.add(listener);
    }

    void removeListener(CommerceListener2 listener) {
        listeners.remove(listener);
    }

    synchronized PsdkDeviceInformation getInformation() {
        return information;
    }

    // the transaction manager

    synchronized Status login() {
        if (information == null) return status(-1, "Not connected", "STATUS_ERROR");
        loggedIn = true;
        TransactionEvent event = event("LOGIN_COMPLETED", 0, "Logged in", null);
        send(l -> l.handleTransactionEvent(event));
        return status(0, "Login sent", "STATUS_SUCCESS");
    }

    synchronized Status logout() {
        loggedIn = false;
        session = null;
        TransactionEvent event = event("LOGOUT_COMPLETED", 0, "Logged out", null);
        send(l -> l.handleTransactionEvent(event));
        return status(0, "Logout sent", "STATUS_SUCCESS");
    }

    synchronized boolean startSession(Transaction transaction) {
        if (!loggedIn || session != null) return false;
        NativeHeap.fieldsOf(transaction).put("transactionId", "T-" + (++counter));
        session = transaction;
        TransactionEvent event = event("SESSION_STARTED", 0, "Session started", transaction);
        send(l -> l.handleTransactionEvent(event));
        return true;
    }

    synchronized Transaction getSession() {
        return session;
    }

    synchronized boolean endSession() {
        if (session == null) return false;
        Transaction ended = session;
        session = null;
        TransactionEvent event = event("SESSION_ENDED", 0, "Session ended", ended);
        send(l -> l.handleTransactionEvent(event));
        return true;
    }

    synchronized Status pay(Payment payment) {
        if (session == null) return status(-1, "No session", "STATUS_ERROR");
        BigDecimal amount = requested(payment);
        if (amount == null) return status(-1, "No amount", "STATUS_ERROR");
        if (amount.compareTo(funds) > 0) {
            complete(payment, amount, 1, "Declined: insufficient funds");
        } else {
            funds = funds.subtract(amount);
            book(payment, "PURCHASE", amount);
            complete(payment, amount, 0, "Approved");
        }
        return status(0, "Payment sent", "STATUS_SUCCESS");
    }

    synchronized Status refund(Payment payment) {
        if (session == null) return status(-1, "No session", "STATUS_ERROR");
        BigDecimal amount = requested(payment);
        if (amount == null) return status(-1, "No amount", "STATUS_ERROR");
        String reference = (String) NativeHeap.fieldsOf(payment).get("referencePaymentId");
        BigDecimal refundable = BigDecimal.ZERO;
        for (Map<String, Object> entry : booked) {
            if (reference == null || reference.equals(entry.get("paymentId"))) {
                refundable = refundable.add(signed(entry));
            }
        }
        if (amount.compareTo(refundable) > 0) {
            complete(payment, amount, 1, "Refused: refund above the booked " + refundable);
        } else {
            funds = funds.add(amount);
            book(payment, "REFUND", amount);
            complete(payment, amount, 0, "Refunded");
        }
        return status(0, "Refund sent", "STATUS_SUCCESS");
    }

    synchronized Status voidPayment(Payment payment) {
        Map<String, Object> fields = NativeHeap.fieldsOf(payment);
        Object id = fields.get("paymentId") != null ? fields.get("paymentId") : fields.get("referencePaymentId");
        for (Map<String, Object> entry : booked) {
            if (entry.get("paymentId").equals(id) && !"VOID".equals(entry.get("operation"))) {
                BigDecimal amount = signed(entry);
                funds = funds.add(amount);
                entry.put("operation", "VOID");
                entry.put("receipts", receipts("VOID", amount.abs(), (String) entry.get("authCode")));
                PaymentCompletedEvent event = completed(payment, 0, "Voided");
                send(l -> l.handlePaymentCompletedEvent(event));
                return status(0, "Void sent", "STATUS_SUCCESS");
            }
        }
        return status(-1, "No booked payment " + id, "STATUS_ERROR");
    }

    synchronized Status reprint(Payment payment, ReceiptType type) {
        @SuppressWarnings("unchecked")
        HashMap<ReceiptType, Receipt> receipts = (HashMap<ReceiptType, Receipt>) NativeHeap.fieldsOf(payment).get("receipts");
        if (receipts == null || receipts.get(type) == null) return status(-1, "No receipt to print", "STATUS_ERROR");
        HashMap<ReceiptType, Receipt> printed = new HashMap<>();
        printed.put(type, receipts.get(type));
        PrintEvent event = NativeHeap.wrap(PrintEvent.class, "type", "PRINT_COMPLETED", "status", 0,
                "message", "Printed", "receipts", printed);
        send(l -> l.handlePrintEvent(event));
        return status(0, "Print sent", "STATUS_SUCCESS");
    }

    synchronized Status print(String message, ReceiptType type) {
        HashMap<ReceiptType, Receipt> printed = new HashMap<>();
        printed.put(type, receipt(type, message));
        PrintEvent event = NativeHeap.wrap(PrintEvent.class, "type", "PRINT_COMPLETED", "status", 0,
                "message", "Printed", "receipts", printed);
        send(l -> l.handlePrintEvent(event));
        return status(0, "Print sent", "STATUS_SUCCESS");
    }

    // the report manager

    synchronized Status reconcile() {
        if (!loggedIn) return status(-1, "Not logged in", "STATUS_ERROR");
        Map<String, BigDecimal> totals = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Map<String, Object> entry : booked) {
            String operation = (String) entry.get("operation");
            totals.merge(operation, (BigDecimal) entry.get("amount"), BigDecimal::add);
            counts.merge(operation, 1, Integer::sum);
        }
        StringBuilder report = new StringBuilder("RECONCILIATION\n");
        BigDecimal net = BigDecimal.ZERO;
        for (String operation : new String[] {"PURCHASE", "REFUND", "VOID"}) {
            BigDecimal total = totals.getOrDefault(operation, BigDecimal.ZERO);
            report.append(operation).append(' ').append(counts.getOrDefault(operation, 0)).append(' ')
                    .append(total.toPlainString()).append('\n');
            net = "PURCHASE".equals(operation) ? net.add(total) : "REFUND".equals(operation) ? net.subtract(total) : net;
        }
        report.append("NET ").append(net.toPlainString()).append('\n');
        booked.clear();
        Receipt receipt = receipt(ReceiptType.CUSTOMER, report.toString());
        ReconciliationEvent event = NativeHeap.wrap(ReconciliationEvent.class, "type",
                "RECONCILIATION_COMPLETED", "status", 0, "message", "Batch closed", "report", receipt);
        send(l -> l.handleReconciliationEvent(event));
        return status(0, "Reconciliation sent", "STATUS_SUCCESS");
    }

    // the device's work

    private void book(Payment payment, String operation, BigDecimal amount) {
        Map<String, Object> fields = NativeHeap.fieldsOf(payment);
        String authCode = String.format("%06d", ++counter);
        fields.put("paymentId", "P-" + counter);
        fields.put("authResult", AuthorizationResult.AUTHORIZED);
        fields.put("authCode", authCode);
        fields.put("paymentAmount", Decimal.valueOf(amount));
        fields.put("cardInformation", NativeHeap.wrap(CardInformation.class, "paymentBrand", CARD_BRAND,
                "panLast4", CARD_LAST4));
        fields.put("receipts", receipts(operation, amount, authCode));
        fields.put("operation", operation);
        fields.put("amount", amount);
        booked.add(fields);
    }

    private void complete(Payment payment, BigDecimal amount, int status, String message) {
        Map<String, Object> fields = NativeHeap.fieldsOf(payment);
        fields.put("authResponseText", message);
        fields.put("transactionId", NativeHeap.fieldsOf(session).get("transactionId"));
        NativeHeap.fieldsOf(session).put("amount", Decimal.valueOf(amount));
        NativeHeap.fieldsOf(session).put("acquirerMerchantId", MERCHANT);
        PaymentCompletedEvent event = completed(payment, status, message);
        send(l -> l.handlePaymentCompletedEvent(event));
    }

    private PaymentCompletedEvent completed(Payment payment, int status, String message) {
        return NativeHeap.wrap(PaymentCompletedEvent.class, "type", "TRANSACTION_PAYMENT_COMPLETED",
                "status", status, "message", message, "payment", payment, "transaction", session);
    }

    private HashMap<ReceiptType, Receipt> receipts(String operation, BigDecimal amount, String authCode) {
        HashMap<ReceiptType, Receipt> receipts = new HashMap<>();
        receipts.put(ReceiptType.CUSTOMER, receipt(ReceiptType.CUSTOMER, operation + "\n" + CARD_BRAND + " ****"
                + CARD_LAST4 + "\nAMOUNT " + amount.toPlainString() + "\nAUTH " + authCode + "\n"));
        return receipts;
    }

    private static Receipt receipt(ReceiptType type, String text) {
        return NativeHeap.wrap(Receipt.class, "receiptType", type, "text", text);
    }

    private static BigDecimal signed(Map<String, Object> entry) {
        BigDecimal amount = (BigDecimal) entry.get("amount");
        Object operation = entry.get("operation");
        return "PURCHASE".equals(operation) ? amount : "REFUND".equals(operation) ? amount.negate() : BigDecimal.ZERO;
    }

    private static BigDecimal requested(Payment payment) {
        Object totals = NativeHeap.fieldsOf(payment).get("requestedAmounts");
        Decimal total = totals == null ? null : (Decimal) NativeHeap.fieldsOf(totals).get("total");
        return total == null ? null : total.toBigDecimal();
    }

    private TransactionEvent event(String type, int status, String message, Transaction transaction) {
        return NativeHeap.wrap(TransactionEvent.class, "type", type, "status", status, "message", message,
                "sessionId", transaction != null ? NativeHeap.fieldsOf(transaction).get("transactionId") : null,
                "transaction", transaction);
    }

    static Status status(int status, String message, String type) {
        return NativeHeap.wrap(Status.class, "status", status, "message", message, "type", type, "sessionId", null);
    }

    /** Hands an event to every listener on the device's thread. */
    private void send(Consumer<CommerceListener2> delivery) {
        thread.execute(() -> {
            for (CommerceListener2 listener : listeners) {
                try {
                    delivery.accept(listener);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
