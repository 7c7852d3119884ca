/*
 * Event message carrying a tenant id, a shop id, an event type name and a payload of any object
 * type. Both constructors fix the type to EVENT.
 */
package no.obsavik.mobile.pos.data.websocket.data;

import lombok.Data;
import no.obsavik.mobile.pos.data.websocket.enums.MessageType;

@Data
public class EventMessage extends BaseMessage {

    private Long tenantId;
    private String shopId;
    private String eventType;
    private Object data;

    /**
     * The no-argument form leaves tenant, shop, event type and data null until setters fill them.
     */
    public EventMessage() {
        super(MessageType.EVENT);
    }

    public EventMessage(Long tenantId, String shopId, String eventType, Object data) {
        super(MessageType.EVENT);
        this.tenantId = tenantId;
        this.shopId = shopId;
        this.eventType = eventType;
        this.data = data;
    }
}
