package com.solralio.vim.internal.terminal_identification;

/**
 * Decision handed to the listener for an identified terminal; only one of the two methods is meant
 * to be called.
 */
public interface DecisionCallback {

    /**
     *  Call this function to accept terminal.
     */
    void accept();

    /**
     *  Call this function to reject terminal.
     */
    void reject();
}
