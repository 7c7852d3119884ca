/*
 * Serializable seating area with accessors made by Lombok; tables starts as an empty list rather
 * than null.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Area implements Serializable {

    String shopId;
    int id;
    String name;
    List<Table> tables = new ArrayList<>();

    public Area() {
    }

}
