/*
 * Kinds of payment PaymentData can name, from a normal sale to refunds and reservations.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

public enum PaymentType {
    Normal,
    Refund,
    OneTimeReservation,
    FirstReservation,
    UpdateReservation,
    Completion,
    CashAdvance,
    CashDeposit,
    PaidOut
}
