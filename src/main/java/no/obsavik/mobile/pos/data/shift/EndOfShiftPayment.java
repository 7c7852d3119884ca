/*
 * Lombok @Data bean holding one payment's amount, count and tips.
 */
package no.obsavik.mobile.pos.data.shift;

import lombok.Data;
import no.obsavik.mobile.pos.data.cashcount.CashcountPaymentType;

@Data
public class EndOfShiftPayment {
    private CashcountPaymentType type;
    /**
     * Boxed Integer, unlike the primitive fields, so it may be null.
     */
    private Integer customType;
    private String name;
    private double amount;
    private int count;
    private double tips;
}
