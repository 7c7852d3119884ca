/*
 * Serializable Lombok @Data bean holding one card's calculated and counted amounts, split into
 * manual and terminal entry, plus three tip totals.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;

import lombok.Data;

@Data
public class CashcountCard implements Serializable {

    private int id;
    private String name;
    private double manualCalculated;
    private double manualCounted;
    private double terminalCalculated;
    private double terminalCounted;
    private double tips;
    private double tipsTerminal;
    private double tipsManual;
}
