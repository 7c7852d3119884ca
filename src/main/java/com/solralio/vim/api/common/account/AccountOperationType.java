package com.solralio.vim.api.common.account;

/**
 * Types of Account operations.
 *
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public enum AccountOperationType {

    /**
     * Complete payment of Account amount.
     */
    CompletePayment,

    /**
     * Partial payment of Account amount.
     */
    PartialPayment,

    /**
     * Reversal of an Account payment.
     */
    Reversal,

    /**
     * Refund of an Account payment.
     */
    Refund,

    /**
     * Print Account.
     */
    PrintAccount,

    /**
     * Print Account receipt.
     */
    PrintReceipt
}
