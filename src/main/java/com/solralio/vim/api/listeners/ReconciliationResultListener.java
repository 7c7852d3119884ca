package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;

/**
 * Reconciliation result listener receives the result of a requested reconciliation operation.
 */
public interface ReconciliationResultListener extends DisplayRequestListener,
                                                        InputRequestListener,
                                                        PrintRequestListener,
                                                        ResultListener,
                                                        TimeoutListener {
    /**
     * Invoked on error conditions. The result contains the error details.
     *
     * @param failure the failure result
     */
    void onFailure(ReconciliationFailureResult failure);

    /**
     * Display, input and print requests may arrive before this result; a timeout comes through
     * onTimeout instead.
     */
    void onSuccess(ReconciliationResult success);
}
