/*
 * Four reasons that an EpasReversalRequest can give, spelled exactly as written.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal;

public enum ReversalReason {
    CustCancel,
    MerchantCancel,
    Malfunction,
    Unable2Compl
}
