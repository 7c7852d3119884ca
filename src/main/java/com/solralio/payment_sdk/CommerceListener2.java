package com.solralio.payment_sdk;

/**
 * Listener for events delivered by the payment SDK.
 */
public abstract class CommerceListener2 extends CommerceListener {
    /**
     * Delivers a status.
     */
    public abstract void handleStatus(Status status);

    /**
     * Delivers a transaction event.
     */
    public abstract void handleTransactionEvent(TransactionEvent event);

    /**
     * Delivers a card information received event.
     */
    public abstract void handleCardInformationReceivedEvent(CardInformationReceivedEvent event);

    /**
     * Delivers a device management event.
     */
    public abstract void handleDeviceManagementEvent(DeviceManagementEvent event);

    /**
     * Delivers a scanner state event.
     */
    public abstract void handleScannerStateEvent(ScannerStateEvent event);

    /**
     * Delivers a scanner data event.
     */
    public abstract void handleScannerDataEvent(ScannerDataEvent event);

    /**
     * Delivers a notification event.
     */
    public abstract void handleNotificationEvent(NotificationEvent event);

    /**
     * Delivers a user input event.
     */
    public abstract void handleUserInputEvent(UserInputEvent event);

    /**
     * Delivers a PIN event.
     */
    public abstract void handlePinEvent(PinEvent event);

    /**
     * Delivers a reconciliation event.
     */
    public abstract void handleReconciliationEvent(ReconciliationEvent event);

    /**
     * Delivers a reconciliations list event.
     */
    public abstract void handleReconciliationsListEvent(ReconciliationsListEvent event);

    /**
     * Delivers a transaction query event.
     */
    public abstract void handleTransactionQueryEvent(TransactionQueryEvent event);

    /**
     * Delivers a commerce event.
     */
    public abstract void handleCommerceEvent(CommerceEvent event);

    /**
     * Delivers a loyalty received event.
     */
    public abstract void handleLoyaltyReceivedEvent(LoyaltyReceivedEvent event);

    /**
     * Delivers a stored value card event.
     */
    public abstract void handleStoredValueCardEvent(StoredValueCardEvent event);

    /**
     * Delivers a device vitals information event.
     */
    public abstract void handleDeviceVitalsInformationEvent(DeviceVitalsInformationEvent event);

    /**
     * Delivers a basket event.
     */
    public abstract void handleBasketEvent(BasketEvent event);

    /**
     * Delivers a host finalize transaction event.
     */
    public abstract void handleHostFinalizeTransactionEvent(HostFinalizeTransactionEvent event);

    /**
     * Delivers a payment completed event.
     */
    public abstract void handlePaymentCompletedEvent(PaymentCompletedEvent event);

    /**
     * Delivers an amount adjusted event.
     */
    public abstract void handleAmountAdjustedEvent(AmountAdjustedEvent event);

    /**
     * Delivers a receipt delivery method event.
     */
    public abstract void handleReceiptDeliveryMethodEvent(ReceiptDeliveryMethodEvent event);

    /**
     * Delivers a host authorization event.
     */
    public abstract void handleHostAuthorizationEvent(HostAuthorizationEvent event);

    /**
     * Delivers a print event.
     */
    public abstract void handlePrintEvent(PrintEvent event);

    /**
     * Delivers a basket adjusted event.
     */
    public abstract void handleBasketAdjustedEvent(BasketAdjustedEvent event);
}
