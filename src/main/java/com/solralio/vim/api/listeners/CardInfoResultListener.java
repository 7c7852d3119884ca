/*
 * Callbacks for a card info request: onFailure and onSuccess give the outcome, and inherited
 * interfaces add display, input and print request handling plus onTimeout, so one object serves
 * the whole request.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.results.CardInfoFailureResult;
import com.solralio.vim.api.results.CardInfoResult;

/**
 * Receives the result of a card info request.
 */
public interface CardInfoResultListener extends DisplayRequestListener,
                                                        InputRequestListener,
                                                        PrintRequestListener,
                                                        ResultListener,
                                                        TimeoutListener {
    void onFailure(CardInfoFailureResult failure);

    void onSuccess(CardInfoResult success);
}
