/*
 * Holds one serializable pricebook record; Lombok's @Data generates its accessors, equals,
 * hashCode and toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class Pricebook implements Serializable {
    private long id;
    private String shopId;
    private int status;
    private String name;
    private String description;
}
