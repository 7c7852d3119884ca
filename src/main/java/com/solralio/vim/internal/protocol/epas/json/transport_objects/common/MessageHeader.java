package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;

/**
 * EPAS message envelope
 */
public class MessageHeader implements Serializable {

    /**
     * Protocol version
     */
    public String ProtocolVersion;

    /**
     * Message class
     */
    public MessageClass MessageClass;

    /**
     * Message category
     */
    public MessageCategory MessageCategory;

    /**
     * Message type
     */
    public MessageType MessageType;

    /**
     * Service id, responder tries to use the same value as notifier in response
     * message *
     */
    public String ServiceID;

    /**
     * Optional, must be present in case of sale services
     */
    public String SaleID;

    /**
     * Optional, must be present in case of sale services
     */
    public String POIID;

    /**
     * Device identificator, required if {@link #MessageClass} is Device
     */
    public String DeviceID;

    /**
     * Builds a reply header carrying over ServiceID, DeviceID, SaleID and POIID, so the responder
     * reuses the notifier's ServiceID as MessageHeader expects. ProtocolVersion is not copied and
     * stays null.
     */
    public MessageHeader cloneAsResponse() {
        MessageHeader responseMessageHeader = new MessageHeader();
        responseMessageHeader.MessageClass = MessageClass;
        responseMessageHeader.MessageCategory = MessageCategory;
        responseMessageHeader.MessageType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType.Response;
        responseMessageHeader.ServiceID = ServiceID;
        responseMessageHeader.DeviceID = DeviceID;
        responseMessageHeader.SaleID = SaleID;
        responseMessageHeader.POIID = POIID;

        return responseMessageHeader;
    }
}
