/*
 * Serializable Lombok record of one bundle entry: a referenced id, its quantity, sort position,
 * and mandatory and printable flags.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductBundle implements Serializable {
    String productId;
    String refId;
    double qty;
    int sortOrder;
    boolean mandatory;
    boolean printable;
}
