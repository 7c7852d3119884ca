/*
 * Lombok data holder for a reservation guest's name and contact details, plus customer links.
 */
package no.obsavik.mobile.pos.data;

import lombok.Data;

@Data
public class HotelReservationGuest
{
    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private int id;
    private int customerId;
    private HotelCustomer customer;
}
