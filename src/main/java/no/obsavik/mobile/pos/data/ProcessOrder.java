/*
 * Carries one serializable order with customer, delivery and line data; @Data generates accessors
 * and an equals covering every field, nested ones included.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ProcessOrder implements Serializable {

    private long id;
    private String uuid;
    private String shopId;
    private long orderId;
    private long parkedOrderId;
    private int type;
    /**
     * Dates stay plain strings; nothing here parses or checks them.
     */
    private String orderDate;
    private String salesPersonName;

    private String customerId;
    private String customerFirstName;
    private String customerLastName;
    private String customerEmail;
    private String customerMobile;

    private long areaId;
    private long tableId;
    private int useAlternative;
    private int source;
    private String pickupDate;
    private String note;
    private int queueNumber;
    private int cleaningNumber;

    /**
     * Java serialization also writes this and each line, so their classes must be serializable.
     */
    private DeliveryInfo deliveryInfo;
    private List<ProcessOrderLine> lines;
}
