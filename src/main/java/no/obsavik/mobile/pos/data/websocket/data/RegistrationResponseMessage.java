/*
 * Reply to a registration, pairing a MessageStatus with a text under the type
 * REGISTRATION_RESPONSE. It gets its own generated id rather than copying the request's id.
 */
package no.obsavik.mobile.pos.data.websocket.data;

import lombok.Data;
import no.obsavik.mobile.pos.data.websocket.enums.MessageStatus;
import no.obsavik.mobile.pos.data.websocket.enums.MessageType;

@Data
public class RegistrationResponseMessage extends BaseMessage {

    private MessageStatus status;
    private String message;

    public RegistrationResponseMessage() {
        super(MessageType.REGISTRATION_RESPONSE);
    }

    /**
     * Status and message are stored as given, and null is accepted for either.
     */
    public RegistrationResponseMessage(MessageStatus status, String message) {
        super(MessageType.REGISTRATION_RESPONSE);
        this.status = status;
        this.message = message;
    }
}
