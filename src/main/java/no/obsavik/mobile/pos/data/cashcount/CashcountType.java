/*
 * Serializable Lombok bean pairing a CashcountPaymentType with descriptive fields and boxed
 * counters.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;

import lombok.Data;

@Data
public class CashcountType implements Serializable {

    private CashcountPaymentType type;
    private Integer customType;
    private String name;
    private String category;
    private String currency;
    private Integer cardId;

    /**
     * Boxed types, so each count or amount may be null when unset.
     */
    private Integer qty;
    private Double calculated;
    private Double counted;
    private Double tips;
}
