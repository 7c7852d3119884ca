package com.solralio.vim.api.device_requests.print;

/**
 * Interpretation of the print content in the {@link PrintContent}.
 */
public enum PrintFormatType {
    /**
     * Print as a canvas styled text.
     */
    Text,
    /**
     * Print as pre-defined receipt.
     */
    Predefined
}
