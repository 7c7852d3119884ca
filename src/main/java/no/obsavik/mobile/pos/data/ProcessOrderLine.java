package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Product bought in order.
 */
@Data
public class ProcessOrderLine implements Serializable {

    /**
     * Status codes are plain ints, not an enum, so the status field can hold any value; code that
     * reads it should not assume it is always one of these five.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_READY = 2;
    public static final int STATUS_DELIVERED = 3;
    public static final int STATUS_CANCELLED = 4;

    private String shopId;           //	shop ID
    private long orderId;            //	order ID
    private long lineId;             //	order line ID
    private long refLineId;          //	referenced order line ID
    private String processDate;      //	process date
    private String productId;        //	product ID
    private String productName;      //	product
    private String productCode;      //	product code
    private Decimal qty;             //	quantity
    private String locationId;       //	location
    private int servingOrder;        //	order in which products are given
    private String servingName;      //	name for serving groups
    private int cookingTime;         //	cooking time
    private String note;             //	note

    // one of the STATUS_ constants
    private int status;

    private boolean useAlternative;

}
