package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A search or list hit for an order; the full order is loaded by id or uuid when opened.
 */
public class OrderPointer implements Serializable {
    /**
     * Plain public fields. The amount starts at zero; the rest start at null or 0.
     */
    public long id;
    public String uuid;
    public String shopId;
    public String alternativeId;
    public String posNo;
    public Date date;
    public String deliveryDate;
    public String salesPersonId;
    public String salesPersonName;
    public String customerName;
    public int tableId;
    public boolean useAlternative;
    public Decimal amount = Decimal.ZERO;
    public String lockedSalespersonId;
    public String lockedSalespersonName;
    public String lockedDeviceId;
    public String lockedDate;
}
