/*
 * Paid or unpaid state of a single SaleItem line.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

public enum _vf_ItemStatus {
    Unpaid,
    Paid
}
