/*
 * Serializable Lombok bean of three primitive doubles, each defaulting to zero.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;

import lombok.Data;

@Data
public class CashcountVat implements Serializable {

    private double vat;
    private double amount;
    private double vatAmount;
}
