/*
 * Pairs one attribute type with a free-text note, using Lombok-generated accessors.
 */
package no.obsavik.mobile.pos.data.reservation;

import lombok.Data;

@Data
public class ReservationAttribute {
    private ReservationAttributeType type;
    private String note;
}
