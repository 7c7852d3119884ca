package com.solralio.vim.internal.terminal_identification.json.transport_objects.response;

import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;

/**
 * JSON holder for propriate Terminal Identification Protocol response message.
 * Converted from JSON Object: "POIIdentificationResponse"
 */

public class POIIdentificationResponse {
    /**
     * May be null when absent; the envelope does not validate response contents.
     */
    public TIPProtocol ChosenProtocol;
    public TIPResponse Response;
}
