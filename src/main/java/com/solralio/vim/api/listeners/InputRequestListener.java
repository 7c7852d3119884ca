package com.solralio.vim.api.listeners;

import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.device_requests.input.InputRequestData;

/**
 * Input Request Listener. Handles input requests from the terminal; the input is
 * returned through the given {@link InputReceiver}.
 */
public interface InputRequestListener {
    /**
     * The input is sent back through inputReceiver.
     */
    void onInputRequest(InputRequestData data, InputReceiver inputReceiver);

    /**
     * Announces that an input request was aborted.
     */
    void onInputRequestAborted(InputRequestAbortedData data);
}
