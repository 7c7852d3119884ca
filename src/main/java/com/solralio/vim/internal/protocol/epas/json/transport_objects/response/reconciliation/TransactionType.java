package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

/**
 * This enum lists the types of transaction
 */
public enum TransactionType
{
    /**
     * debit transaction
     */
    Debit,
    /**
     * credit transaction
     */
    Credit,
    /**
     * reverse debit
     */
    ReverseDebit,
    /**
     * reverse credit
     */
    ReverseCredit,
    /**
     * one time reservation
     */
    OneTimeReservation,
    /**
     * complete deferred
     */
    CompleteDeferred,
    /**
     * first reservation
     */
    FirstReservation,
    /**
     * update reservation
     */
    UpdateReservation,
    /**
     * completed reservation
     */
    CompletedReservation,
    /**
     * cash advance
     */
    CashAdvance,
    /**
     * declined transaction
     */
    Declined,
    /**
     * failed transaction
     */
    Failed,
    /**
     * Award transaction. The values from here on are loyalty kinds, each with a reverse
     * counterpart. Since the field name is the value matched from JSON, renaming any constant
     * changes which input text it accepts.
     */
    Award,
    /**
     * reverse award transaction
     */
    ReverseAward,
    /**
     * redemption transaction
     */
    Redemption,
    /**
     * reverse redemption transaction
     */
    ReverseRedemption,
    /**
     * rebate transaction
     */
    Rebate,
    /**
     * reverse rebate transaction
     */
    ReverseRebate
}
