/*
 * Serializable loan line for one product, with price, quantity, discount and return status; its
 * amount feeds the loan total.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class LoanLine implements Serializable
{
    /**
     * Values for the status field.
     */
    public static final int STATUS_NOT_PROCESSED = 0;
    public static final int STATUS_PAYED = 1;
    public static final int STATUS_RETURNED = 2;

    private long id;
    private long loanId;
    private String shopId;
    private String productId;
    private String productName;
    private Decimal price;
    /**
     * Subtracted from the whole line's amount, not per unit.
     */
    private Decimal discount;
    private Decimal qty;
    private Date returnDate;
    private int status;

    /**
     * Price and qty must be set; e.g. price 20, qty 3, discount 5 gives 55, or 60 without
     * discount.
     */
    public Decimal getAmount(boolean includeDiscount)
    {
        Decimal amount = this.price.multiply(this.qty);
        if (includeDiscount && this.discount != null)
        {
            amount = amount.subtract(this.discount);
        }
        return amount;
    }
}
