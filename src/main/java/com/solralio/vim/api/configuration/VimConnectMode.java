/*
 * Three connection modes a VimConfig carries, defaulting to TerminalConnectMode.
 */
package com.solralio.vim.api.configuration;

public enum VimConnectMode {
    TerminalConnectMode,
    EcrConnectMode,
    MixedConnectMode
}
