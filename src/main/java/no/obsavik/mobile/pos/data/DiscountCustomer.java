/*
 * Identifies a customer or a customer group by id. The type is TYPE_CUSTOMER (0) or
 * TYPE_CUSTOMER_GROUP (1), and it starts as TYPE_CUSTOMER.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class DiscountCustomer implements Serializable {

    public static final int TYPE_CUSTOMER = 0;
    public static final int TYPE_CUSTOMER_GROUP = 1;

    private Long id;
    private int type = TYPE_CUSTOMER;
    private String customerId;
    private int customerDirectoryId;
    private String customerGroupId;
}
