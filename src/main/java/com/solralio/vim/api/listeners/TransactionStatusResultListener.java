package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;

/**
 * Receives the result of a transaction status request.
 */
public interface TransactionStatusResultListener extends ResultListener, TimeoutListener {
    /**
     * Extends only the result and timeout listeners, so no display, input or print callbacks
     * arrive.
     */
    void onFailure(TransactionStatusFailureResult failure);

    void onSuccess(TransactionStatusResult success);
}
