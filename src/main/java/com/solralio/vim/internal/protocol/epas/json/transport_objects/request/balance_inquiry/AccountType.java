/*
 * Fixed set of account kinds that PaymentAccountReq carries in its AccountType field.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

public enum AccountType {
    Default,
    Savings,
    Checking,
    CreditCard,
    Universal,
    Investment,
    CardTotals,
    EpurseCard
}
