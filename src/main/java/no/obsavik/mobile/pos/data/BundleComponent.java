/*
 * One product inside a bundle, with its quantity, flags and sort order; Lombok supplies the
 * accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class BundleComponent implements Serializable {

    Product product;
    double qty;
    boolean mandatory;
    boolean printable;
    int sortOrder;

    public BundleComponent() {
    }

}
