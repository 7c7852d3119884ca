package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Sums per VAT rate for a receipt's VAT specification.
 */
@Data
public class VatGroup implements Serializable {
    private Double vatPercent;
    private Decimal sumWithoutVat = Decimal.ZERO;
    private Decimal sumVat = Decimal.ZERO;

    /**
     * Adds one line's net amount and VAT to this rate's running sums, which start at zero.
     */
    public void add(Decimal withoutVat, Decimal vat) {
        sumWithoutVat = sumWithoutVat.add(withoutVat);
        sumVat = sumVat.add(vat);
    }
}
