/*
 * Serializable holder for one event ticket and its seats, with Lombok generating getters, setters,
 * toString, equals and hashCode over every field.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EventTicket implements Serializable {

    private Long id;
    private String shopId;
    private String uuid;
    private String eventId;
    private String eventName;
    /**
     * Start and end dates are plain strings and are never parsed here.
     */
    private String eventStartDate;
    private String eventEndDate;
    private String code;
    private String text;
    private String notes;
    /**
     * Equality compares this list, so tickets with the same seats in another order are unequal.
     */
    private List<EventTicketSeat> seats;

}
