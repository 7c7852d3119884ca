/*
 * Serializable Lombok holder of two boolean flags, menu and wizard, for one product id.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductBundleProps implements Serializable {
    String productId;
    boolean menu;
    boolean wizard;
}
