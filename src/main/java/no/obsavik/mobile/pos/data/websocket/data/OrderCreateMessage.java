/*
 * Message reporting a created order, identified by tenant, shop and order number. Construction
 * sets the type to ORDER_CREATE, although the inherited setter can still change it.
 */
package no.obsavik.mobile.pos.data.websocket.data;

import lombok.Data;
import no.obsavik.mobile.pos.data.websocket.enums.MessageType;

@Data
public class OrderCreateMessage extends BaseMessage {

    private Long tenantId;
    private String shopId;
    private Long orderNo;

    /**
     * Leaves tenantId, shopId and orderNo null so they can be filled later through setters.
     */
    public OrderCreateMessage() {
        super(MessageType.ORDER_CREATE);
    }

    public OrderCreateMessage(Long tenantId, String shopId, Long orderNo) {
        super(MessageType.ORDER_CREATE);
        this.tenantId = tenantId;
        this.shopId = shopId;
        this.orderNo = orderNo;
    }
}
