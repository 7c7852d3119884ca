package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A gift card or credit voucher issued by a shop.
 */
@Data
public class Prepaid implements Serializable {
    private long id;
    private String type;
    private String shopId;
    private String number;
    private long orderNo;
    private String salespersonId;
    private Date issuedDate;
    /**
     * Unlike Payment, the amount has no default and may be null.
     */
    private Decimal amount;
}
