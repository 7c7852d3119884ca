/*
 * Serializable order-level event details; every field is a nullable object type, so unset values
 * stay null.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class PosEventOrder implements Serializable {
    private String eventId;
    private String alternativeId;
    private String customerId;
    private Integer areaId;
    private Integer tableId;
    private Double amount;
    private String note;

}
