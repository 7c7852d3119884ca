package com.solralio.vim.api.device_requests.print;

/**
 * Callback interface for returning results of printing.
 */
public interface PrintReceiver {

    /**
     * Callback definition for successfully printed content.
     */
    void printSuccess();

    /**
     * Callback definition for printer failure.
     */
    void printFailure();
}
