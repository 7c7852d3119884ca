/*
 * Serializable Lombok category record with five id levels and a name; Lombok generates accessors,
 * equals, hashCode and toString over all six fields.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductCategory implements Serializable {
    private String id1;
    private String id2;
    private String id3;
    private String id4;
    private String id5;
    private String name;
}
