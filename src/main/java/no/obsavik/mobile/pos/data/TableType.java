/*
 * Serializable table type template with type code, name, shape, size, rotation and party range,
 * all given Lombok accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class TableType implements Serializable {
    int type;
    String name;
    int shape, width, height, rotation;
    int minParty, maxParty;
}
