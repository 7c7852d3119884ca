/*
 * Turnover line for one payment type. Its numbers are boxed and so may be null, unlike the
 * primitive fields of TurnoverCategory.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class TurnoverType implements Serializable {
    private TurnoverPaymentType type;
    private Integer customType;
    private String name;

    private String category;
    private String currency;
    private Integer cardId;
    private Integer qty;
    private Double calculated;
    private Double counted;
    private Double tips;
}
