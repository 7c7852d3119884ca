/*
 * Holds one table of a reservation by area id and number, with its reserved seat count.
 */
package no.obsavik.mobile.pos.data.reservation;

import lombok.Data;

@Data
public class ReservationTable {
    private int areaId;
    private int number;
    private int reservedSeats;
}
