/*
 * Serializable currency id and Decimal rate, with accessors generated by Lombok.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class Currency implements Serializable {
    private String id;
    private Decimal rate;
}
