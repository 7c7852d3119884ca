/*
 * Serializable payment event details with Lombok-generated accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class PosEventOrderPayment implements Serializable {

    private String eventId;
    private String type;
    /**
     * Primitive, so unset reads 0.
     */
    private int customType;
    private Double amount;

}
