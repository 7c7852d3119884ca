package com.solralio.vim.api.common;

/**
 * defines type of reconciliation to perform.
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public enum ReconciliationType {
    /**
     * Acquirer reconciliation.
     */
    AcquirerReconciliation,

    /**
     * Previous reconciliation.
     */
    PreviousReconciliation
}
