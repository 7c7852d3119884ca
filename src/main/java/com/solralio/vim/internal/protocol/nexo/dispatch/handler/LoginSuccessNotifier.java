package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.results.LoginResult;

/**
 * Light runnable that can be used to notify listener that login has succeeded.
 */
final class LoginSuccessNotifier implements Runnable {

    // login result listener
    private LoginResultListener listener;
    // login result parameters
    private LoginResult result;

    /**
     * Create a login success notifier.
     *
     * @param listener results listener
     * @param result login result parameters
     */
    LoginSuccessNotifier(LoginResultListener listener, LoginResult result) {
        // Both references are stored unchecked; a null listener fails only later, inside the
        // notifier thread.
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        // Runs on whatever thread executes this runnable; LoginResponseHandler always starts a new
        // one.
        this.listener.onSuccess(this.result);
    }
}
