/*
 * Serializable loan record whose total is summed from the amounts of its lines.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class Loan implements Serializable
{
    private long id;
    private String shopId;
    private Date date;
    private String salesPersonId;
    private String customerId;
    private String note;
    /**
     * Starts empty, so a new loan totals zero.
     */
    private List<LoanLine> lines = new ArrayList<>();

    /**
     * Adds each line's amount, e.g. lines worth 50 and 30 with 5 off the first give 75 with
     * discount, 80 without.
     */
    public Decimal getAmount(boolean includeDiscount)
    {
        Decimal amount = Decimal.ZERO;
        for (LoanLine line : lines)
        {
            amount = amount.add(line.getAmount(includeDiscount));
        }
        return amount;
    }
}
