/*
 * Callbacks for a transaction: onFailure and onSuccess give its outcome, and the inherited
 * interfaces add display, input and print request handling plus onTimeout for the same
 * transaction.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;

public interface TransactionResultListener extends  DisplayRequestListener,
                                                        InputRequestListener,
                                                        PrintRequestListener,
                                                        ResultListener,
                                                        TimeoutListener {
    void onFailure(TransactionFailureResult failure);

    void onSuccess(TransactionResult success);
}
