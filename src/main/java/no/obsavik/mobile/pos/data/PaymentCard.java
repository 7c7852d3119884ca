/*
 * Serializable card entry pairing an id with a name, with Lombok-generated accessors, toString and
 * equality over both fields.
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
public class PaymentCard implements Serializable {

    /**
     * Boxed Integer, so the id may be null.
     */
    private Integer id;

    private String name;
}
