/*
 * Serializable snapshot of one pump: its status and reserve state as enums, its current and total
 * figures, and its nozzle list. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PosPump implements Serializable {
    private Integer pumpId;
    private Boolean online;
    private Boolean open;
    private PosPumpStatus pumpStatus;
    private PosPumpReserveState reserveState;
    private Decimal currentVolume;
    private Decimal currentAmount;
    private Decimal totalVolume;
    private Decimal totalAmount;
    private List<PosPumpNozzle> nozzles;
}
