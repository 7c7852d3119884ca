/*
 * Callbacks for an admin operation: besides onFailure and onSuccess, it inherits display, input
 * and print request handling, the ResultListener marker and onTimeout, so one object serves the
 * whole admin exchange.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;

/**
 * This admin result listener receives the result of a requested admin operation.
 */
public interface AdminResultListener extends DisplayRequestListener,
                                                        InputRequestListener,
                                                        PrintRequestListener,
                                                        ResultListener,
                                                        TimeoutListener {
    void onFailure(AdminFailureResult failure);

    void onSuccess(AdminResult success);
}
