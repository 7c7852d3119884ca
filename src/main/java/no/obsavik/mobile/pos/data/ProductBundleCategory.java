/*
 * Serializable Lombok record tying a product to a group id, with a free quantity, a mandatory flag
 * and a sort order.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductBundleCategory implements Serializable {
    String productId;
    String groupId;
    double freeQty;
    boolean mandatory;
    int sortOrder;
}
