/*
 * Pairs a payment count with its amounts through Lombok-generated accessors.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class Payments {

    private Integer numberOfPayments;

    private Amounts amounts;
}
