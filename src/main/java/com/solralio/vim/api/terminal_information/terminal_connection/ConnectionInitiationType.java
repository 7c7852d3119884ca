/*
 * Which party starts a terminal connection: the terminal or Ecr.
 */
package com.solralio.vim.api.terminal_information.terminal_connection;

public enum ConnectionInitiationType {
    TerminalInitiated,
    EcrInitiated,
}
