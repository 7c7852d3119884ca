package com.solralio.vim.api.terminal_information.terminal_connection;

/**
 * Base class for terminal connections.
 */
public abstract class TerminalConnection {

}
