/*
 * Serializable Lombok shipping option with price, free-shipping amount, VAT and an active flag. It
 * can be made through the builder, the all-arguments constructor or an empty constructor with
 * setters.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ShippingMethod implements Serializable {
    private String id;
    private String name;
    private String type;
    private String productId;
    private Decimal price;
    private Decimal freeShippingAmount;
    private double vat;
    private boolean active;

}
