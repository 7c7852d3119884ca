/*
 * Lombok data holder for a hotel customer's id, name and contact fields.
 */
package no.obsavik.mobile.pos.data;

import lombok.Data;

@Data
public class HotelCustomer {
    private int id;
    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private String g1Id;
}
