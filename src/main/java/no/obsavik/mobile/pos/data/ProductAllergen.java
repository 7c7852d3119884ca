/*
 * Serializable Lombok data holder pairing a product id with an allergen id.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductAllergen implements Serializable {
    String productId;
    Integer allergenId;
}
