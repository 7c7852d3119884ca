/*
 * Holds one reservation as a mutable Lombok data object, so getters, setters, equals, hashCode and
 * toString are generated from its fields. Type and status are stored as enums, and attributes and
 * tables are nested lists of ReservationAttribute and ReservationTable.
 */
package no.obsavik.mobile.pos.data.reservation;

import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.data.Customer;

/**
 * Represents reservation model
 */
@Data
public class Reservation {
    private Long id;
    private String shopId;
    private ReservationType type;
    private ReservationStatus status;
    private String from;
    private String to;
    private Customer customer;
    private String guestName;
    private Integer numberOfGuests;
    private Integer customerTotalReservations;
    private String createDate;
    private String phone;
    private String email;
    private String note;
    private String guestNote;
    private String kitchenNote;
    /**
     * These lists have no default value, so they are null until set.
     */
    private List<ReservationAttribute> attributes;
    private List<ReservationTable> tables;
    private String color;
}
