/*
 * Serializable customer category with package-private fields and Lombok accessors, where selected
 * starts false.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomerCategory implements Serializable {
    String id;
    String name;
    boolean selected = false;
}
