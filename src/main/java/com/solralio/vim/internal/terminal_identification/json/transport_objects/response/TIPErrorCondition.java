package com.solralio.vim.internal.terminal_identification.json.transport_objects.response;

/**
 * Enumeration of Terminal Identification Protocol Error conditions
 */

public enum TIPErrorCondition {
    /**
     * Constant names are the JSON strings written and read by Gson, so renaming one changes the
     * wire format.
     */
    MessageFormat,
    UnavailableService,
    Refusal
}
