/*
 * Outcome callbacks for a logout, plus onTimeout; unlike the transaction listener it takes no
 * display, input or print requests.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.LogoutResult;

public interface LogoutResultListener extends  ResultListener,
                                                        TimeoutListener {
    void onFailure(LogoutFailureResult failure);

    void onSuccess(LogoutResult success);
}
