package com.solralio.vim.internal.protocol;

/**
 * Events of the protocol dialogue.
 */
public enum ProtocolEvent {
    /**
     * Events that drive the protocol dialogue.
     */
    SEND, RECEIVE, TIMEOUT, CONNECTION_CLOSED, TERMINATE
}
