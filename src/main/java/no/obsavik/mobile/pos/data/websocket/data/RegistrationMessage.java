/*
 * Registers a client for one tenant and shop. Both constructors set the type REGISTER, and the
 * inherited constructor stamps the time and a generated id.
 */
package no.obsavik.mobile.pos.data.websocket.data;

import lombok.Data;
import no.obsavik.mobile.pos.data.websocket.enums.MessageType;

@Data
public class RegistrationMessage extends BaseMessage {

    private Long tenantId;
    private String shopId;

    public RegistrationMessage() {
        super(MessageType.REGISTER);
    }

    public RegistrationMessage(Long tenantId, String shopId) {
        super(MessageType.REGISTER);
        this.tenantId = tenantId;
        this.shopId = shopId;
    }
}
