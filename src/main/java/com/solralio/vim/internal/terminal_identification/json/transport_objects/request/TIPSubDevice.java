package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

/**
 * Holder for POI unit details
 */

public class TIPSubDevice {
    public String           ID;
    /**
     * Gson sets this to null when the JSON value matches neither constant name.
     */
    public TIPSubDeviceType Type;
}
