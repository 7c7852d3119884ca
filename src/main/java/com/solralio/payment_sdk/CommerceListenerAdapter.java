/*
 * Gives a ready-made listener whose overridden handlers each print one line to standard output and
 * do nothing else. Each line joins the object's type, status and message as "Received event
 * TYPE:STATUS MESSAGE", or with the "Received status" prefix in the last three handlers. A caller
 * can subclass it, override only the handlers it needs, and leave the rest logging. No state is
 * kept between calls, so the handlers may be called in any order.
 */
package com.solralio.payment_sdk;

/**
 * Every handler here is non-final, so a subclass may replace any one of them without touching the
 * rest.
 */
public class CommerceListenerAdapter extends CommerceListener2 {

    private static final String TAG = CommerceListenerAdapter.class.getSimpleName();

    @Override
    public void handleCommerceEvent(CommerceEvent event) {
        // For type T, status S and message M this prints "Received event T:S M"; a null event
        // throws NullPointerException at the first getter, while null fields print as "null".
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleTransactionEvent(TransactionEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleAmountAdjustedEvent(AmountAdjustedEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleBasketAdjustedEvent(BasketAdjustedEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }


    @Override
    public void handleBasketEvent(BasketEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleCardInformationReceivedEvent(CardInformationReceivedEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }


    @Override
    public void handleDeviceManagementEvent(DeviceManagementEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleLoyaltyReceivedEvent(LoyaltyReceivedEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handlePaymentCompletedEvent(PaymentCompletedEvent event) {
        // Only logs the completion, so any action on a completed payment belongs in an overriding
        // subclass.
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }


    @Override
    public void handleReceiptDeliveryMethodEvent(ReceiptDeliveryMethodEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }


    @Override
    public void handleStoredValueCardEvent(StoredValueCardEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleUserInputEvent(UserInputEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleReconciliationEvent(ReconciliationEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleReconciliationsListEvent(ReconciliationsListEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleTransactionQueryEvent(TransactionQueryEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleHostAuthorizationEvent(HostAuthorizationEvent event) {
        // Host authorization events are only printed here; nothing is returned or sent back from
        // this method.
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleHostFinalizeTransactionEvent(HostFinalizeTransactionEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleNotificationEvent(NotificationEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handlePrintEvent(PrintEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleScannerDataEvent(ScannerDataEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleScannerStateEvent(ScannerStateEvent event) {
        System.out.println("Received event " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handleStatus(Status status) {
        // Status objects log with the "Received status" prefix, which tells their lines apart from
        // the event lines above.
        System.out.println("Received status " + status.getType() + ":" + status.getStatus() + " " + status.getMessage());
    }

    @Override
    public void handleDeviceVitalsInformationEvent(DeviceVitalsInformationEvent event) {
        // Although this receives an event, it prints the "Received status" prefix like
        // handleStatus, so a log search for "Received event" will not find these lines.
        System.out.println("Received status " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }

    @Override
    public void handlePinEvent(PinEvent event) {
        // Uses the same "Received status" prefix as the handler above, for PIN events.
        System.out.println("Received status " + event.getType() + ":" + event.getStatus() + " " + event.getMessage());
    }
}
