/*
 * Outcome and timeout callbacks for a print request, without display, input or print handling.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;

public interface PrintResultListener extends ResultListener, TimeoutListener {
    void onFailure(PrintFailureResult failure);

    void onSuccess(PrintResult success);
}
