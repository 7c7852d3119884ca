/*
 * Serializable Lombok record that ties a serial number string to a shop, order and order line.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SerialNumber implements Serializable {

    private long id;
    private String shopId;
    private long orderId;
    private long lineId;
    private String number;


}
