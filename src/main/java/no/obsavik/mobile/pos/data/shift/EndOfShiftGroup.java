/*
 * Lombok @Data bean with a group's id, name, amount and count.
 */
package no.obsavik.mobile.pos.data.shift;

import lombok.Data;

@Data
public class EndOfShiftGroup {
    private String id;
    private String name;
    private double amount;
    private int count;
}
