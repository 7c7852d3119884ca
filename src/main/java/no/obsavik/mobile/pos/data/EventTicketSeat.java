/*
 * Serializable seat location given by cabin, row and seat strings, with Lombok-generated
 * accessors, toString and value-based equality.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EventTicketSeat implements Serializable {

    private String cabin;
    private String row;
    private String seat;

}
