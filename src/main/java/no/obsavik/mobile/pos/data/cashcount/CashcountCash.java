/*
 * Serializable bean for one cash-count line; its boxed Integer and Double fields stay null until
 * set.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;

import lombok.Data;

@Data
public class CashcountCash implements Serializable {

    private String name;
    private String currency;
    private Integer qty;
    private Double calculated;
    private Double counted;
    private Double diff;
}
