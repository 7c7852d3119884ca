/*
 * Three double fields for each VAT rate, each 0.0 until set.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class TurnoverVat implements Serializable {
    private double vat;
    private double amount;
    private double vatAmount;
}
