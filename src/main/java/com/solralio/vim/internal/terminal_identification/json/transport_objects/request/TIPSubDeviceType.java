package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

/**
 * Enumeration with types of POI unit
 */

public enum TIPSubDeviceType {
    /**
     * Constant names must match the JSON strings exactly.
     */
    Hardware,
    Logical
}
