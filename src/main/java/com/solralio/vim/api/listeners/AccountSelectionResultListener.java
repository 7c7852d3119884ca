/*
 * Callbacks for an account selection: onFailure and onSuccess carry the outcome, and the inherited
 * interfaces add display, input and print request handling plus onTimeout, so one implementation
 * covers the whole exchange.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.AccountSelectionFailureResult;
import com.solralio.vim.api.results.AccountSelectionResult;

/**
 * Receives the result of an account selection.
 */
public interface AccountSelectionResultListener extends DisplayRequestListener,
                                                        InputRequestListener,
                                                        PrintRequestListener,
                                                        ResultListener,
                                                        TimeoutListener {
    void onFailure(AccountSelectionFailureResult failure);

    void onSuccess(AccountSelectionResult success);
}
