/*
 * Serializable Lombok pair of id and name, with package-private fields.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Serving implements Serializable {

    String id;
    String name;

}
