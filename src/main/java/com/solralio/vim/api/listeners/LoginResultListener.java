/*
 * Outcome callbacks for a login, plus onTimeout; unlike the transaction listener it takes no
 * display, input or print requests.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;

public interface LoginResultListener extends  ResultListener,
                                                        TimeoutListener {
    void onFailure(LoginFailureResult failure);

    void onSuccess(LoginResult success);
}
