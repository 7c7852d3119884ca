package com.solralio.vim.internal.terminal_identification.json.transport_objects.response;

/**
 * Type of TIP Response
 */

public enum TIPResult {
    /**
     * Constant names are the JSON strings; renaming one breaks compatibility.
     */
    Success,
    Failure
}
