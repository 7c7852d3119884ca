/*
 * Serializable order-line event details; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class PosEventOrderLine implements Serializable {
    private String eventId;
    private Integer idx;
    private String productId;
    private String productName;
    private Double qty;
    private Double price;
    /**
     * Primitive: unset reads 0, while the other numeric fields stay null.
     */
    private int discountType;
    private Double discountAmount;
    private Double discountPercent;
    private Double totalAmount;
    private String serving;
    private String note;
}
