/*
 * Serializable Lombok data holder linking one barcode string to a product id.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductBarcode implements Serializable {
    String productId;
    String barcode;
}
