/*
 * Serializable value holding one table's layout, occupancy, lock and booking state; Lombok's @Data
 * generates its accessors, equals, hashCode and toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class Table implements Serializable {

    String shopId;
    int areaId;
    int number;
    int capacity;
    int orders;
    double amount;
    String salespersonId;
    String customerName;
    String servedBy;
    /**
     * openedDate is held as a Date, while lockedDate below is kept as a String.
     */
    Date openedDate;
    String lockedSalespersonId;
    String lockedSalespersonName;
    String lockedDeviceId;
    String lockedDate;
    int minParty;
    int maxParty;
    int width;
    int height;
    int shape;
    String note;
    boolean hidden;
    boolean bookable;

}
