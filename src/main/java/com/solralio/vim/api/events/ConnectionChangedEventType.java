/*
 * Connection changes a ConnectionChangedEvent reports: failed connect, closed, or reestablished.
 */
package com.solralio.vim.api.events;

public enum ConnectionChangedEventType {
    ConnectFailed,
    Closed,
    Reestablished
}
