package com.solralio.vim.api.common.transaction_totals;

/**
 * Defines a type of the transaction total.
 */
public enum TransactionTotalType {
    /**
     * Each PaymentTotal carries one of these values to say which kind of transactions its count
     * and amount cover.
     */
    Debit,
    Credit,
    ReverseDebit,
    ReverseCredit,
    CashAdvance
}
