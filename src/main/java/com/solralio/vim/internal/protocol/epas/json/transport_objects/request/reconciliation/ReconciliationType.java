/*
 * Four reconciliation kinds, sent in ReconciliationRequest's ReconciliationType field.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation;

public enum ReconciliationType {
    SaleReconciliation,
    AcquirerSynchronisation,
    AcquirerReconciliation,
    PreviousReconciliation
}
