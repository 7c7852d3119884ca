package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Categories of messages
 * <ul>
 * <li>Cancellation of current request</li>
 * <li>Sending advanced administrative commands</li>
 * <li>Balance inquiry</li>
 * <li>Check service</li>
 * <li>Diagnosis services</li>
 * <li>Display format message with instruction for a
 * POI Component</li>
 * <li>Enabling the POI Terminal for a transaction</li>
 * <li>Sending information what abnormal situation was detected</li>
 * <li>Data for synchronously request</li>
 * <li>Input format message with instruction for a POI Terminal</li>
 * <li>Login</li>
 * <li>Transactions related to closing the POI Terminal for sales</li>
 * <li>Transactions related to personalised loyalty like cards,
 * vouchers</li>
 * <li>Payment</li>
 * <li>PIN services messages</li>
 * <li>Print format message with instruction for a POI
 * Component</li>
 * <li>APDU and mag. stripe, manual entry, OCR</li>
 * <li>Initialisation of the card reader and a communication protocol
 * with smart card</li>
 * <li>Deactivate card reader</li>
 * <li>Reconciliation services for a POI Terminal transactions</li>
 * <li>Reversal request of an already processed or processing
 * transaction</li>
 * <li>Services for personalised stored value cards</li>
 * <li>Services requested from an POI Terminal to an Cashier
 * Terminal to check the status of a transaction</li>
 * <li>Account selection services</li>
 * <li>Account payment services</li>
 * </ul>
 */
public enum MessageCategory {
    /**
     * Cancellation of current request
     */
    Abort,
    /**
     * Sending advanced administrative commands
     */
    Admin,
    /**
     * Balance inquiry
     */
    BalanceInquiry,
    /**
     * Check service
     */
    CardAcquisition,
    /**
     * Diagnosis services
     */
    Diagnosis,
    /**
     * Display format message with instruction for a
     * POI Component
     */
    Display,
    /**
     * Enabling the POI Terminal for a transaction
     */
    EnableService,
    /**
     * Sending information what abnormal situation was detected
     */
    Event,
    /**
     * Data for synchronously request.
     */
    GetTotals,
    /**
     * Input format message with instruction for a POI Terminal
     */
    Input,
    /**
     * Login message; per SaleProfile, a device that sends no profile here is treated as able to
     * process standard profile services only.
     */
    Login,
    /**
     * Transactions related to closing the POI Terminal for sales
     */
    Logout,
    /**
     * Transactions related to personalised loyalty like cards,
     * vouchers
     */
    Loyalty,
    /**
     * Payment service message.
     */
    Payment,
    /**
     * PIN services messages
     */
    PIN,
    /**
     * Print format message with instruction for a POI
     * Component
     */
    Print,
    /**
     * APDU and mag. stripe, manual entry, OCR
     */
    CardReaderAPDU,
    /**
     * Initialisation of the card reader and a communication protocol
     * with smart card
     */
    CardReaderInit,
    /**
     * Deactivate card reader
     */
    CardReaderPowerOff,
    /**
     * Reconciliation services for a POI Terminal transactions
     */
    Reconciliation,
    /**
     * Reversal request of an already processed or processing
     * transaction
     */
    Reversal,
    /**
     * Services for personalised stored value cards
     */
    StoredValue,
    /**
     * Services requested from an POI Terminal to an Cashier
     * Terminal to check the status of a transaction
     */
    TransactionStatus,
    /**
     * Account selection services
     */
    AccountSelection,
    /**
     * Account payment services
     */
    AccountOperationSelection;
}
