package com.solralio.vim.internal.terminal_identification.json.transport_objects.response;

/**
 * Holder for the Response part of POIIdentificationResponse
 */

public class TIPResponse {
    public TIPResult         Result;
    /**
     * Null is left out of the serialized JSON by Gson's default settings.
     */
    public TIPErrorCondition ErrorCondition;
    public String            AdditionalResponse;
}
