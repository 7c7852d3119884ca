package com.solralio.vim.internal.terminal_identification.json.transport_objects.common;

/**
 * Holder for Terminal Identification Protocol name and version together
 * Converted from/to JSON object: "Protocol"
 */

public class TIPProtocol {
    /**
     * Capitalised names match the JSON keys "Name" and "Version" under Gson's default naming.
     */
    public String Name;
    public String Version;
}
