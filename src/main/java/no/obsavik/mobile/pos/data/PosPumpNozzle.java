/*
 * Serializable per-nozzle record that links a product id to that nozzle's volume and amount
 * totals.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class PosPumpNozzle implements Serializable {
    private Integer nozzleId;
    private Integer productId;
    private Decimal totalVolume;
    private Decimal totalAmount;
}
