/*
 * Named duration with from and to strings and an integer value, using Lombok-generated accessors.
 */
package no.obsavik.mobile.pos.data.reservation;

import lombok.Data;

@Data
public class ReservationDuration {
    private String name;
    private String from;
    private String to;
    private Integer value;
}
