package com.solralio.vim.internal.terminal_identification.json.transport_objects;

import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POIIdentificationRequest;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POITerminal;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;

/**
 * It is a root element for TIP messages
 */

public class TIPMessageEnvelope {
    /**
     * Field names double as the JSON keys of the root object, so renaming them changes the wire
     * format.
     */
    private POIIdentificationRequest  POIIdentificationRequest;
    private POIIdentificationResponse POIIdentificationResponse;

    public TIPMessageEnvelope(POIIdentificationRequest msg) {
        POIIdentificationRequest = msg;
    }
    public TIPMessageEnvelope(POIIdentificationResponse msg) {
        POIIdentificationResponse = msg;
    }

    /**
     * Perform basic checking of message validity.
     * @return True if the TIP message contains mandatory fields
     */
    public boolean isValid() {
        /// First check if whole message is valid
        return (POIIdentificationRequest != null && isValidRequest(POIIdentificationRequest)) || POIIdentificationResponse != null;
    }

    /**
     * Perform basic checking of incoming POI Identification Request
     * @param request POIIdentificationRequest to check
     * @return True if all mandatory fields are present
     */
    private boolean isValidRequest(POIIdentificationRequest request) {
        return hasTerminalSerialNumber(request) && hasProtocolNameAndVersion(request);
    }

    /**
     * Checks if Terminal object is not null and contain POISerialNumber.
     * @param request POIIdentificationRequest to check mandatory POITerminal.POISerialNumber in
     * @return True if mandatory Terminal fields are present
     */
    private boolean hasTerminalSerialNumber(POIIdentificationRequest request) {
        // An empty serial number is rejected the same way as a missing one.
        return request.POITerminal != null && request.POITerminal.POISerialNumber != null && !request.POITerminal.POISerialNumber.isEmpty();
    }

    /**
     * Checks if Terminal Protocol object is present and has mandatory Name and Version fields.
     * @param request POIIdentificationRequest to check mandatory protocol Name and Version fields in
     * @return True if mandatory protocol fields are present
     */
    private boolean hasProtocolNameAndVersion(POIIdentificationRequest request) {
        // Name and Version must both be non-empty; SupportedProtocols is not checked.
        return request.Protocol != null && request.Protocol.Name != null && !request.Protocol.Name.isEmpty() &&
            request.Protocol.Version != null && !request.Protocol.Version.isEmpty();
    }

    /**
     * Both request and response may be set at once after parsing, so isRequest and isResponse are
     * not exclusive.
     */
    public boolean isRequest() {
        return POIIdentificationRequest != null;
    }

    public boolean isResponse() {
        return POIIdentificationResponse != null;
    }

    public POIIdentificationRequest getRequest() {
        return POIIdentificationRequest;
    }

    public POIIdentificationResponse getResponse() {
        return POIIdentificationResponse;
    }
}
