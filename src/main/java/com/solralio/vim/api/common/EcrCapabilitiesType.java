package com.solralio.vim.api.common;

/**
 * Holds all ECR capabilities.
 *
 */
public enum EcrCapabilitiesType {

    /**
     * Device is able to issue or receive cashier status messages.
     */
    CashierStatus,

    /**
     * Device is able to issue or receive cashier error messages.
     */
    CashierError,

    /**
     * Device is able to issue or receive cashier display messages.
     */
    CashierDisplay,

    /**
     * Terminal replication.
     */
    TerminalReplication,

    /**
     * Device is able to issue or receive cashier input events.
     */
    CashierInput,

    /**
     * Device is able to issue or receive customer display messages.
     */
    CustomerDisplay,

    /**
     * Device is able to issue or receive customer error messages.
     */
    CustomerError,

    /**
     * Device is able to issue or receive customer input events.
     */
    CustomerInput,

    /**
     * Device is able to print receipts.
     */
    PrinterReceipt,

    /**
     * Device is able to print documents.
     */
    PrinterDocument,

    /**
     * Device is able to capture signatures.
     */
    SignatureCapture,

    /**
     * Device is able to verify signatures.
     */
    SignatureVerification
}
