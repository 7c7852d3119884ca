/*
 * Serializable vendor id and name; Lombok generates accessors, equals, hashCode and toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class Vendor  implements Serializable {
    private String id;
    private String name;
}
