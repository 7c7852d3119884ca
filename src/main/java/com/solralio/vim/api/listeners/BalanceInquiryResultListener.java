/*
 * Callbacks for a balance inquiry: onFailure and onSuccess give the outcome, while inherited
 * interfaces add display, input and print request handling and onTimeout, so one implementation
 * handles the whole inquiry.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.BalanceInquiryFailureResult;
import com.solralio.vim.api.results.BalanceInquiryResult;

/**
 * Receives the result of a balance inquiry.
 */
public interface BalanceInquiryResultListener extends DisplayRequestListener,
                                                        InputRequestListener,
                                                        PrintRequestListener,
                                                        ResultListener,
                                                        TimeoutListener {
    void onFailure(BalanceInquiryFailureResult failure);

    void onSuccess(BalanceInquiryResult success);
}
