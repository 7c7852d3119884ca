/*
 * Runnable that holds one listener and one account operation selection failure result, and passes
 * the result to onFailure when run. AccountOperationSelectionResponseHandler starts it on a new
 * thread.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;

final class FailureNotifier implements Runnable {
    private AccountOperationSelectionResultListener listener;
    private AccountOperationSelectionFailureResult result;

    FailureNotifier(AccountOperationSelectionResultListener listener, AccountOperationSelectionFailureResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        this.listener.onFailure(this.result);
    }
}
