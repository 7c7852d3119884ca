package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

/**
 * JSON obejct with Point Of Interraction Terminal information
 * Converted from JSON object: "POITerminal"
 */

public class POITerminal {
    public String POIID;
    public String POISerialNumber;
    /**
     * May be null when the key is absent; the array is never checked for content.
     */
    public TIPSubDevice[] SubDevice;
}
