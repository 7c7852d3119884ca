package com.solralio.vim.api.common;

/**
 * possible transaction types.
 *
 */
public enum TransactionType {

    /**
     * Normal sale.
     */
    Purchase,

    /**
     * return of goods.
     */
    Refund,

    /**
     * Reverses a previous transaction.
     */
    Reversal,

    /**
     * Reservation of an amount with a one-time token.
     */
    OneTimeReservation,

    /**
     * Completion of a previous one-time reservation.
     */
    ReservationCompletion
}
