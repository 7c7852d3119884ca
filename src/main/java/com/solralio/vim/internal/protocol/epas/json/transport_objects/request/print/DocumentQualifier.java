/*
 * Enum of six document kinds that a PrintOutput can be tagged with.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

public enum DocumentQualifier {
    SaleReceipt,
    CashierReceipt,
    CustomerReceipt,
    Document,
    Voucher,
    Journal
}
