/*
 * Value holder pairing an amount with date, shopId, posId and salespersonId; Lombok generates the
 * accessors.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.util.Date;

import lombok.Data;

@Data
public class CashVoucher {

    private Date date;
    private String shopId;
    private String posId;
    private String salespersonId;
    private double amount;

}
