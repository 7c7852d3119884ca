package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Terminal environment
 * <ul>
 * <li>Attended terminal.</li>
 * <li>Semi-attended terminal.</li>
 * <li>Unattended terminal.</li>
 * </ul>
 */
public enum TerminalEnvironment {
    /**
     * Attended terminal.
     */
    Attended,
    /**
     * Semi-attended terminal.
     */
    SemiAttended,
    /**
     * Unattended terminal.
     */
    Unattended;
}
