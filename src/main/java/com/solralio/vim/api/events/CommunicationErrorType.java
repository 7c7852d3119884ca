/*
 * The two causes a CommunicationErrorEvent can report: failed send or terminal rejection.
 */
package com.solralio.vim.api.events;

public enum CommunicationErrorType {
    SendMessageToTerminalFailed,
    MessageRejectedByTerminal
}
