/*
 * Runnable that holds one listener and one account operation selection result, and passes the
 * result to the listener's onSuccess when run. AccountOperationSelectionResponseHandler starts it
 * on a new thread.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.results.AccountOperationSelectionResult;

final class SuccessNotifier implements Runnable {
    private AccountOperationSelectionResultListener listener;
    private AccountOperationSelectionResult result;

    SuccessNotifier(AccountOperationSelectionResultListener listener, AccountOperationSelectionResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        this.listener.onSuccess(this.result);
    }
}
