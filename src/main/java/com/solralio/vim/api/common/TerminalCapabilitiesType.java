package com.solralio.vim.api.common;

/**
 * Capabilities a terminal may report.
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public enum TerminalCapabilitiesType {

    /**
     * Indicates that the real terminal attached to the ECR, if present,
     * supports cashier display messages.
     */
    CashierDisplay,

    /**
     * Indicates that the real terminal attached to the ECR, if present,
     * supports Cashier error events.
     */
    CashierError,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports cashier input events.
     */
    CashierInput,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports customer display messages.
     */
    CustomerDisplay,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports customer error events.
     */
    CustomerError,

    /**
     * Indicates that the real terminal attached to the ECR, if present,
     * supports customer input events.
     */
    CustomerInput,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports receipt printout jobs.
     */
    PrinterReceipt,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports printed document jobs.
     */
    PrinterDocument,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports printed voucher jobs.
     */
    PrinterVoucher,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports Mag Stripe.
     */
    MagStripe,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports Chip (IC Cards).
     */
    ICC,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports Contactless EMV NFC.
     */
    EMVContactless,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports cash handling.
     */
    CashHandling,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports barcode scan events.
     */
    BarcodeScan,

    /**
     * Indicates that the real terminal attached to the ECR,if
     * present, supports Force Offline (Override Online) events.
     */
    ForceOffline,

    /**
     * Indicates that the real terminal attached to the ECR, if
     * present, supports Chip Decision Overwrite Online/Declined events.
     */
    ChipDecisionOverwrite
}
