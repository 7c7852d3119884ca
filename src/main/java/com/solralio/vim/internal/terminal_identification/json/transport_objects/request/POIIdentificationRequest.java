package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;

/**
 * TIP message containing POI Identification Request
 * Converted from JSON object: "POIIdentificationRequest"
 */

public class POIIdentificationRequest {
    /**
     * The serial number here is mandatory for a valid request; POIID and SubDevice are not
     * checked.
     */
    public POITerminal   POITerminal;
    public TIPProtocol   Protocol;
    /**
     * May be null when the key is absent from the JSON.
     */
    public TIPProtocol[] SupportedProtocols;
}
