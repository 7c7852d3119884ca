/*
 * Serializable chain record whose accessors, equals, hashCode and toString are generated by
 * Lombok's @Data.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class Chain implements Serializable {
    private int id;
    private long tenantId;
    private String dbp;
    private String name;
    private boolean active;
}
