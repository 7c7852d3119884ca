package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.results.TransactionStatusResult;

/**
 * Light runnable that can be used to notify listener that transaction status has succeeded.
 */
final class TransactionStatusSuccessNotifier implements Runnable {

    // TransactionStatus result listener
    private TransactionStatusResultListener listener;
    // transaction status result parameters
    private TransactionStatusResult result;

    /**
     * Create a transaction status success notifier.
     *
     * @param listener results listener
     * @param result TransactionStatus result parameters
     */
    TransactionStatusSuccessNotifier(TransactionStatusResultListener listener, TransactionStatusResult result) {
        // Neither reference is checked, so a null listener fails only when run is called on the
        // notifier thread.
        this.listener = listener;
        this.result = result;
    }

    /**
     * In a separate thread, notify using listener that transaction status has succeeded.
     */
    @Override
    public final void run() {
        // The listener is called on whatever thread executes this runnable;
        // TransactionStatusResponseHandler always starts a new one, so listener code must be
        // thread-safe.
        this.listener.onSuccess(this.result);
    }
}
