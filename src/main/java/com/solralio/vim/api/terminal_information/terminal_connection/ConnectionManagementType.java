/*
 * Connection lifetime choices: kept persistent or opened per session.
 */
package com.solralio.vim.api.terminal_information.terminal_connection;

public enum ConnectionManagementType {
    ConnectionPersistent,
    ConnectionPerSession,
}
