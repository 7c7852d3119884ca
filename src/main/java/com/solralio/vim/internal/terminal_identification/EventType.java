/*
 * Kinds of events the identification worker's queue dispatches on.
 */
package com.solralio.vim.internal.terminal_identification;

public enum EventType {
    RECEIVE,
    TERMINAL_ACCEPT,
    TERMINAL_REJECT,
    SEND_FAILED,
    CONNECTION_CLOSED,
    TERMINATE
}
