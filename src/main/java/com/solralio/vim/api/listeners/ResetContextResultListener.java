/*
 * Callbacks for a context reset: onFailure and onSuccess give the outcome, and inherited
 * interfaces add display, input and print request handling plus onTimeout, so one object serves
 * the whole reset.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.ResetContextFailureResult;
import com.solralio.vim.api.results.ResetContextResult;

/**
 * Receives the result of a context reset.
 */
public interface ResetContextResultListener extends DisplayRequestListener,
                                                        InputRequestListener,
                                                        PrintRequestListener,
                                                        ResultListener,
                                                        TimeoutListener {
    void onFailure(ResetContextFailureResult failure);

    void onSuccess(ResetContextResult success);
}
