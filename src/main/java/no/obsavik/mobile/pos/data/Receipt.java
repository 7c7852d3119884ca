package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A card terminal receipt kept with an order (ORDER_RECEIPT).
 */
@Data
public class Receipt implements Serializable {
    private long id;
    /**
     * The uuid of the order this receipt belongs to, not an id of the receipt itself.
     */
    private String uuid;
    private Date date;
    private String content;
}
