/*
 * Lombok @Data generates accessors, equals, hashCode and toString for this serializable message
 * record.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

/*
Event for POS service messages
 */
@Data
public class PosEventMessage implements Serializable {
    private String eventId;
    /**
     * Primitive: unset reads as 0.
     */
    private int type;
    private String orderUuid;
    private String customerId;
    private Integer areaId;
    private Integer tableId;
    private String note;
}
