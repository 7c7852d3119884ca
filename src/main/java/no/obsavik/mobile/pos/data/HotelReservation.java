/*
 * Lombok data holder for one hotel reservation: status, stay dates and times, guest count, linked
 * booking, room and room type, and its guests.
 */
package no.obsavik.mobile.pos.data;

import java.util.List;

import lombok.Data;

@Data
public class HotelReservation {

    private int id;
    private String status;
    /**
     * Arrival, departure and check-in or check-out values are kept as raw strings, not as date
     * types.
     */
    private String arrival;
    private String departure;
    private String arrivalTime;
    private String departureTime;
    private int adults;
    private String checkedIn;
    private String checkedOut;
    private int bookingId;
    private int roomTypeId;
    private int roomId;
    private List<HotelReservationGuest> reservationGuests;
}
