package com.solralio.vim.api.common;

/**
 * Holds all possible transaction result status.
 *
 */
public enum TransactionStatusType {

    /**
     * Payment.
     */
    Payment,

    /**
     * Reversal.
     */
    Reversal
}
