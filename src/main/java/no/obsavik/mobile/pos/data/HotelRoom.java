/*
 * Lombok data holder linking a room id to its customer and reservation.
 */
package no.obsavik.mobile.pos.data;

import lombok.Data;

@Data
public class HotelRoom
{
    private int id;
    private int customerId;
    private HotelCustomer customer;
    private HotelReservation reservation;
}
