/*
 * Callbacks for an account operation selection: onFailure and onSuccess carry the outcome, while
 * the inherited interfaces add display, input and print request handling, the empty ResultListener
 * marker and onTimeout, so a single implementation covers every terminal interaction for that
 * request.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;

/**
 * Receives the result of an account operation selection.
 */
public interface AccountOperationSelectionResultListener extends DisplayRequestListener,
                                                                 InputRequestListener,
                                                                 PrintRequestListener,
                                                                 ResultListener,
                                                                 TimeoutListener {
    void onFailure(AccountOperationSelectionFailureResult failure);

    void onSuccess(AccountOperationSelectionResult success);
}
