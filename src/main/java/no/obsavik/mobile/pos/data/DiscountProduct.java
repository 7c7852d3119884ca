/*
 * Describes which products a discount filter targets: by product id, by up to five category
 * levels, or by vendor.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class DiscountProduct implements Serializable {

    /**
     * As a boxed Long, id starts as null after the no-argument constructor.
     */
    private Long id;

    private String productId;
    private String productCategory1;
    private String productCategory2;
    private String productCategory3;
    private String productCategory4;
    private String productCategory5;
    private Boolean isRecursiveCategory;
    private String vendorId;

    public DiscountProduct() {
    }

}
