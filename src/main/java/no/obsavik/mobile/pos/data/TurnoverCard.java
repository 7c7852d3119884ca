/*
 * Serializable Lombok @Data value pairing calculated and counted card totals, manual and terminal,
 * with tips, under an id and name.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class TurnoverCard implements Serializable {

    private int id;
    private String name;
    private double manualCalculated;
    private double manualCounted;
    private double terminalCalculated;
    private double terminalCounted;
    private double tips;

}
