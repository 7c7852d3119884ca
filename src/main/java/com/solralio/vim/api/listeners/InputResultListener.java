/*
 * Outcome and timeout callbacks for an input request, without display, input or print handling.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.InputFailureResult;
import com.solralio.vim.api.results.InputResult;

public interface InputResultListener extends ResultListener, TimeoutListener {
    void onFailure(InputFailureResult failure);

    void onSuccess(InputResult success);
}
