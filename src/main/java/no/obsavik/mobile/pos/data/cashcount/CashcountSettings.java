/*
 * Serializable Lombok bean of four strings; @Data generates accessors, equals, hashCode and
 * toString.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;

import lombok.Data;

@Data
public class CashcountSettings implements Serializable {

    private String shopId;
    private String posId;
    private String type;
    private String value;
}
